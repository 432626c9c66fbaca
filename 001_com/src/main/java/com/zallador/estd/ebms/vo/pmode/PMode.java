/*
 * Represents an ebMS parameter mode for a sender, a receiver and a PMode id, and chooses the leg a
 * message should use. loadPmode runs a service, maps its result into a PMode, records the three
 * ids and then calls initLegs, which sorts the raw legs by label. getRequestUMLeg and
 * getReplyUMleg pick a leg by service and action through getLeg and matchServiceAction, and throw
 * when none fits. The ids and the derived leg fields are filled only by loadPmode; setLegs alone
 * leaves them untouched.
 */
package com.zallador.estd.ebms.vo.pmode;

import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.ServiceUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.VirtualObjectFactory;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The VirtualObject representation of an ebMS Parameter Mode 
 * 
 */
public class PMode implements VirtualObject{
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = -220470616266950185L;
	public static final String TPA_INFO_SERVICE="wm.ip.estd.as4.admin:getTPAInfo";
	public static final String MEP_BINDING_ONE_WAY_PUSH = "One-Way/Push";
	public static final String MEP_BINDING_ONE_WAY_PULL = "One-Way/Pull";
	public static final String MEP_BINDING_TWO_WAY_SYNC = "Two-Way/Sync";
	public static final String MEP_BINDING_TWO_WAY_PUSH_PULL = "Two-Way/PushPull";
	
	private String agreement;  
	private String mepBinding; 
	private Party initiator;
	private Party responder;
	private Leg[] legs;
	private Leg[] requestUMLegs;
	/**
	 * The last leg labelled requestSM in legs order; replySM legs get no field of their own.
	 */
	private Leg requestSMLeg;
	private Leg[] replyUMLegs;
	private String senderId;
	private String receiverId;
	private String pmodeId;
	private PayloadService payloadService;
	private Splitting splitting;
	
	/**
	 * Any failure in the try is logged with code 3009 and the exception message, then reported as
	 * a PModeException with the same code and an empty message slot, so callers never receive
	 * null. This covers the service call, the mapping and initLegs.
	 */
	public static PMode loadPmode(String fromPartyId, String toPartyId, String pmodeId) throws PModeException 
	{
		PMode pmode = null;
		try
		{			
			IData result=ServiceUtil.executeService(TPA_INFO_SERVICE,"senderID",fromPartyId,"receiverID",toPartyId,"docTypeName",pmodeId);
			VirtualObject object= VirtualObjectFactory.readEbXMLObject(result, "Pmode",PMode.class);			
			// A null result or an object of another type leaves pmode null, which leads to the
			// exception below.
			if(object instanceof PMode)
			{
				pmode = (PMode)object;
				pmode.senderId = fromPartyId;
				pmode.receiverId =  toPartyId;
				pmode.pmodeId = pmodeId;
				pmode.initLegs();
			}
		}
		catch(Exception e)
		{
			EBMSLogger.log(EBMSLogger.ERROR, EBMSLogger.FAC_GENERAL, 3009, new String[]{fromPartyId, toPartyId, pmodeId, e.getMessage()});
		}
		
		if(pmode == null)
		{
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3009, new String[]{fromPartyId, toPartyId, pmodeId,""});
		}
		return pmode;
	}
	
	/**
	 * Returns the first PMode whose agreement equals the given one, ignoring case. It returns
	 * null, not an exception, when nothing matches or agreement is null. PModes without an
	 * agreement match nothing.
	 */
	public static PMode loadPmodeForAgreement(String initiatorId, String responderId, String agreement) throws PModeException 
	{
		PMode retPMode = null;
		PMode[] pmodes = TNUtil.fetchPModes(initiatorId, responderId);
		
		for (PMode pmode : pmodes)
		{
			// Only the first match in the fetched order is returned, so later PModes with the same
			// agreement are never reached.
			if(pmode.agreement != null && pmode.agreement.equalsIgnoreCase(agreement))
			{
				retPMode = pmode;
				break;
			}
		}
		return retPMode;
	}
	
	/**
	 * Walks legs once. A requestSM leg sets requestSMLeg; requestUM and replyUM legs go to their
	 * lists in their original order. Other labels, including replySM and null, are skipped. With
	 * no legs it returns at once, so both arrays stay null rather than empty.
	 */
	private void initLegs() throws PModeException 
	{
		List<Leg> requestUMList = new ArrayList<Leg>();
		List<Leg> replyUMList = new ArrayList<Leg>();
		if(legs == null)
			return;
		for (Leg leg:legs)
		{
			if(Leg.LEG_LABEL_REQUEST_SIGNAL_MESSAGE.equals(leg.getLabel()))
			{
				requestSMLeg = leg;
			}
			else if(Leg.LEG_LABEL_REQUEST_USER_MESSAGE.equals(leg.getLabel()))
			{
				requestUMList.add(leg);
			}
			else if(Leg.LEG_LABEL_REPLY_USER_MESSAGE.equals(leg.getLabel()))
			{
				replyUMList.add(leg);
			}
		}
		this.requestUMLegs = requestUMList.toArray(new Leg[requestUMList.size()]);
		this.replyUMLegs = replyUMList.toArray(new Leg[replyUMList.size()]);
		
	}
	/**
	 * Returns the first leg with the given label whose service and action match; count and
	 * firstUMLeg track the labelled legs seen up to that point.
	 */
	private Leg getLeg(String legLabel, String service, String action) throws PModeException 
	{
		Leg returnLeg = null;
		int count = 0;
		Leg firstUMLeg = null;
		// a PMode without legs has none to match
		if (legs == null)
			return null;
		for (Leg leg:legs)
		{
			if(legLabel.equals(leg.getLabel()))
			{
				count++;
				firstUMLeg = leg;
				if(matchServiceAction(leg,service,action))
				{
					returnLeg = leg;
					break;
				}
			}
		}
		// a single leg with this label is used when no service/action is given
		if((count == 1) && StringUtil.isEmptyString(service) && StringUtil.isEmptyString(action))				
			returnLeg = firstUMLeg;
		// Example: with one requestUM leg configured for service S and action A, a call with empty
		// service and action fails the match. Because count is 1, that leg is returned anyway;
		// with two such legs the result is null.
		return returnLeg;
			
	}
	/**
	 * With no business info, a leg matches only when service and action are both empty. Otherwise
	 * service and action are joined on each side and compared exactly, so service X with action Y
	 * must equal the configured service plus action, XY.
	 */
	private boolean matchServiceAction(Leg leg, String service, String action)
	{
		if(leg.getBusinessInfo() == null)
			return  StringUtil.isEmptyString(service) && StringUtil.isEmptyString(action);
		String input = service+action;
		String configured = leg.getBusinessInfo().getService()+leg.getBusinessInfo().getAction();
		return input.equals(configured);
	}
	public String getAgreement()
	{
		return agreement;
	}
	public void setAgreement(String agreement)
	{
		this.agreement = agreement;
	}
	public String getMepBinding()
	{
		return mepBinding;
	}
	public void setMepBinding(String mepBinding)
	{
		this.mepBinding = mepBinding;
	}
	public Party getInitiator()
	{
		return initiator;
	}
	public void setInitiator(Party initiator)
	{
		this.initiator = initiator;
	}
	public Party getResponder()
	{
		return responder;
	}
	public void setResponder(Party responder)
	{
		this.responder = responder;
	}
	
	public Leg[] getLegs()
	{
		return legs;
	}
	public void setLegs(Leg[] legs)
	{
		this.legs = legs;
	}
	@Override
	public boolean errorOccured(String attributeName, Object attributeValue, Exception realException) throws VirtualObjectException
	{
		return true;
	}
	@Override
	public void init() throws VirtualObjectException
	{
		
	}
	@Override
	public boolean variableChanged(String variableName, Object oldValue, Object newValue) throws VirtualObjectException
	{
		return true;
	}
	
	/**
	 * Adds the MPC of each requestSM and replySM leg to a set, so repeated MPCs appear once. A
	 * signal leg without business info adds the fixed default MPC URI instead, and the result is
	 * an empty set when there are no legs.
	 */
	public Set<String> getAllSignalMessageMPCs()
	{
		Set<String> mpcs = new HashSet<String>();
			
		if(legs != null)
		{
			for (Leg leg:legs)
			{
				if(Leg.LEG_LABEL_REQUEST_SIGNAL_MESSAGE.equals(leg.getLabel()) || Leg.LEG_LABEL_REPLY_SIGNAL_MESSAGE.equals(leg.getLabel()))
				{
					BusinessInfo businessInfo = leg.getBusinessInfo();
					if(businessInfo != null) 
					{
						mpcs.add(businessInfo.getMpc());
					}
					else
					{
						mpcs.add("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC");
					}
				}
			}
		}
		return mpcs;
	}
	
	/**
	 * Throws PModeException code 3017 with the label, pmodeId, service and action when getLeg
	 * finds nothing, so it never returns null.
	 */
	public Leg getRequestUMLeg(String service, String action) throws PModeException
	{
		Leg leg =  getLeg(Leg.LEG_LABEL_REQUEST_USER_MESSAGE, service, action);
		if(leg != null)
			return leg;
		throw new PModeException(EBMSLogger.FAC_GENERAL, 3017, new String[]{Leg.LEG_LABEL_REQUEST_USER_MESSAGE, pmodeId,service, action});
		
	}
	public Leg getRequestSMLeg()
	{
		return requestSMLeg;
	}
	
	public String getSenderId()
	{
		return senderId;
	}
	public String getReceiverId()
	{
		return receiverId;
	}
	public String getPmodeId()
	{
		return pmodeId;
	}
	/**
	 * @return the payloadService
	 */
	public PayloadService getPayloadService()
	{
		return payloadService;
	}
	/**
	 * @param payloadService the payloadService to set
	 */
	public void setPayloadService(PayloadService payloadService)
	{
		this.payloadService = payloadService;
	}
	/**
	 * @return the splitting
	 */
	public Splitting getSplitting()
	{
		return splitting;
	}
	/**
	 * @param splitting the splitting to set
	 */
	public void setSplitting(Splitting splitting)
	{
		this.splitting = splitting;
	}
	
	public Leg[] getRequestUMLegs() {
		return requestUMLegs;
	}

	public Leg[] getReplyUMLegs() {
		return replyUMLegs;
	}

	/**
	 * Same lookup and 3017 error as getRequestUMLeg, but over replyUM legs.
	 */
	public Leg getReplyUMleg(String service, String action) throws PModeException {
		Leg leg = getLeg(Leg.LEG_LABEL_REPLY_USER_MESSAGE, service, action);
		if(leg != null)
			return leg;
		throw new PModeException(EBMSLogger.FAC_GENERAL, 3017, new String[]{Leg.LEG_LABEL_REPLY_USER_MESSAGE, pmodeId,service, action});
	}
}
