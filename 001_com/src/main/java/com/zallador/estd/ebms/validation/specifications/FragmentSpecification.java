/*
 * Checks one received message fragment against the shared state of its fragment group. Three
 * scenario objects register themselves in scenarioMap under fixed ids as the specification is
 * built. The base bench adds only the basic checks: rejected, complete or expired group. The
 * strict bench adds the content checks, which let each group-level value be set by just one
 * fragment and then check fragment numbers. getLock returns the group, so specifications for
 * fragments of the same group share one lock.
 */
package com.zallador.estd.ebms.validation.specifications;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.splitnjoin.FragmentEntry;
import com.zallador.estd.ebms.splitnjoin.FragmentGroup;
import com.zallador.estd.ebms.validation.BaseSpecification;
import com.zallador.estd.ebms.validation.SpecificScenario;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;

import java.util.concurrent.ConcurrentSkipListMap;

public class FragmentSpecification extends BaseSpecification{

	/**
	 * Mutable state shared by the scenarios: the content checks read and write its size, count,
	 * flags and entries, and the basic checks read its status and expiry.
	 */
	private FragmentGroup fGroup;
	private MessageFragmentVO msgVO;

	/**
	 * Keys under which the scenarios register in scenarioMap.
	 */
	public static final int CONTENT_RELATED_SCENARIOS_SID = 10041;
	public static final int BASIC_SCENARIOS_SID = 10040;
	public static final int UNPACKING_RELATED_SCENARIOS_SID = 10047;

	public FragmentSpecification(MessageFragmentVO msgVO, FragmentGroup fg) {
		this.fGroup = fg;
		this.msgVO = msgVO;
	}

	public FragmentGroup getfGroup() {
		return fGroup;
	}

	public void setfGroup(FragmentGroup fGroup) {
		this.fGroup = fGroup;
	}

	public MessageFragmentVO getMsgVO() {
		return msgVO;
	}

	public void setMsgVO(MessageFragmentVO msgVO) {
		this.msgVO = msgVO;
	}
	
	
	/**
	 * The instance initializer runs during construction. validate reads msgVO and fGroup only when
	 * it is called, after the constructor has set them.
	 */
	private SpecificScenario CONTENT_RELATED_SCENARIOS = new SpecificScenario() {
		{
			scenarioMap.put(CONTENT_RELATED_SCENARIOS_SID, this);
		}

		@Override
		public boolean validate() throws EBMSException {
			// Becomes true if any check below records a value on the group, or if the fragment
			// number passes the range check.
			boolean scenarioPassed = false;
			// EBMS:0041
			String messageSize = msgVO.getMessageSize();
			
			// A null or "0" size counts as absent. For example, "2048" on a group with size 0 sets
			// the size to 2048; a later fragment carrying "100" then sees 2048 > 0, rejects the
			// group and throws EBMS:0041.
			if (messageSize != null && !messageSize.equalsIgnoreCase("0")) {
				if (fGroup.getMessageSize() > 0) {
					fGroup.setRejected();
					throw new EBMSException("EBMS:0041", EBMSLogger.FAC_INBOUND, 3040,
							new String[] { fGroup.getGroupId() });
				}
				scenarioPassed = true;
				fGroup.setMessageSize(Long.parseLong(messageSize));
			}
			
			// EBMS:0042
			if (msgVO.getFragmentCount() != null) {
				if (fGroup.getFragmentCount() > 0) {
					fGroup.setRejected();
					throw new EBMSException("EBMS:0042", EBMSLogger.FAC_INBOUND, 3041,
							new String[] { fGroup.getGroupId() });
				} else {
					
					ConcurrentSkipListMap<Integer, FragmentEntry> fgEntries = fGroup.getFgEntries();
					int fragmentCount = Integer.parseInt(msgVO.getFragmentCount());
					
					// The declared count must be non-zero and not below the highest fragment
					// number already stored. For example, stored keys 1..5 with count "3" give
					// lastKey 5 > 3, which throws EBMS:0049.
					if(fragmentCount==0 || (!fgEntries.isEmpty() && fgEntries.lastKey()
							.compareTo(Integer.parseInt(msgVO.getFragmentCount())) > 0)){
						throw new EBMSException("EBMS:0049", EBMSLogger.FAC_INBOUND, 3047,
								new String[] { fGroup.getGroupId() });
					}
					
					scenarioPassed = true;
					
					fGroup.setFragmentCount(Integer.parseInt(msgVO
							.getFragmentCount()));
				}
			}
			// EBMS:0043
			if (msgVO.getMessageFragmentHeader() != null) {
				if (fGroup.isMessageHeaderReceived()) {
					fGroup.setRejected();
					throw new EBMSException("EBMS:0043", EBMSLogger.FAC_INBOUND, 3042,
							new String[] { fGroup.getGroupId() });
				} else {
					scenarioPassed = true;
					fGroup.setMessageHeaderReceived(true);
				}
			}
			// EBMS:0044
			if (msgVO.getAction() != null) {
				if (fGroup.isActionValueSet()) {
					fGroup.setRejected();
					throw new EBMSException("EBMS:0044", EBMSLogger.FAC_INBOUND, 3043,
							new String[] { fGroup.getGroupId() });
				} else {
					scenarioPassed = true;
					fGroup.setActionValueSet(true);
				}
			} 
			// EBMS:0045
			if (msgVO.getCompressedMessageSize() != null && msgVO.getCompressionAlgorithm() != null) {
				if (fGroup.isCompressionInfoSet()) {
					fGroup.setRejected();
					throw new EBMSException("EBMS:0045", EBMSLogger.FAC_INBOUND, 3044,
							new String[] { fGroup.getGroupId() });
				} else {
					scenarioPassed = true;
					fGroup.setCompressionInfoSet(true);
				}
			} 
			
			// EBMS:0046
		    if (fGroup.getFgEntries().containsKey(Integer.parseInt(msgVO.getFragmentNumber()))){
		    	fGroup.setRejected();
		        throw new EBMSException("EBMS:0046", EBMSLogger.FAC_INBOUND, 3045, new String[] { fGroup.getGroupId() });
		    }

		    // EBMS:0048
		    final int fragmentCount = fGroup.getFragmentCount();
		    // A count of 0 means the total is not yet known, so the range check is skipped. With a
		    // count of 4, fragment "5" throws EBMS:0048.
		    if(fragmentCount > 0){
		    	if(Integer.parseInt(msgVO.getFragmentNumber()) > fragmentCount){
		    		throw new EBMSException("EBMS:0048", EBMSLogger.FAC_INBOUND, 3046, new String[] { fGroup.getGroupId() });
		    	}
		    	scenarioPassed=true;
		    }
			
			return scenarioPassed;
		}
	};
	
	private SpecificScenario UNPACKING_RELATED_SCENARIOS = new SpecificScenario() {
		{
			// Registers under 10047; its validate makes no checks and returns false.
			scenarioMap.put(UNPACKING_RELATED_SCENARIOS_SID, this);
		}

		@Override
		public boolean validate() throws EBMSException {
			return false;
		}
	};
	
	
	private SpecificScenario BASIC_SCENARIOS = new SpecificScenario() {

	// put itself in scenario map.
	{
		scenarioMap.put(BASIC_SCENARIOS_SID, this);
	}

		@Override
		public boolean validate() throws EBMSException {
			// Status is checked before expiry. An expiry time of 0 means the group never expires;
			// otherwise, once the current time reaches it, the group is marked expired and
			// EBMS:0051 is thrown. Reaching the return means scenarioPassed is true.
			boolean scenarioPassed = false;
			// EBMS:0040 E2E:3048
			if (FragmentGroup.STATUS_REJECTED == fGroup.getStatus()) {
				throw new EBMSException("EBMS:0040", EBMSLogger.FAC_INBOUND, 3048,
						new String[] { fGroup.getGroupId() });
			} else
				scenarioPassed = true;
			
			// EBMS:0056 E2E:3049
			if (fGroup.getStatus() == FragmentGroup.STATUS_COMPLETE) {
				throw new EBMSException("EBMS:0056", EBMSLogger.FAC_INBOUND, 3049,
						new String[] { fGroup.getGroupId() });
			} else
				scenarioPassed = true;
			
			// EBMS:0051 E2E:3050
			if (fGroup.getExpiryTime() != 0 && System.currentTimeMillis() >= fGroup.getExpiryTime()) {
				fGroup.setExpired();
				throw new EBMSException("EBMS:0051", EBMSLogger.FAC_INBOUND, 3050,
						new String[] { fGroup.getGroupId() });
			} else
				scenarioPassed = true;
			return scenarioPassed;
		}
	};

	@Override
	public void createBaseValidationBench() {
		// Adds only the basic checks.
		scenarios.add(BASIC_SCENARIOS);
	}

	@Override
	public void createStrictValidationBench() {
		// Adds the basic scenario first, ahead of the content and unpacking scenarios.
		createBaseValidationBench();
		scenarios.add(CONTENT_RELATED_SCENARIOS);
		scenarios.add(UNPACKING_RELATED_SCENARIOS);
	}

	@Override
	public int getSpecificationType() {
		return FRAGMENT_SPECIFICATION_TYPE;
	}
	
	@Override
	public Object getLock() {
		return fGroup;
	}		
}
