/*
 * Static helpers that read settings out of PMode and Leg configuration objects, so that callers
 * need not walk the nested security, receipt, error-handling, business-info and
 * reception-awareness parts themselves. Most getters turn absent parts into a default such as
 * false, null, an empty array, -1 or the ebMS default MPC. Textual flags are read with
 * Boolean.parseBoolean, so only "true" in any case counts as enabled. A few methods combine PMode
 * and message state to decide pulling, compression and validation. No state is kept between calls.
 */
package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.validation.pmode.PModeValidator;
import com.zallador.estd.ebms.vo.messaging.MessageFragmentVO;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.zallador.estd.ebms.vo.pmode.BusinessInfo;
import com.zallador.estd.ebms.vo.pmode.DuplicateDetection;
import com.zallador.estd.ebms.vo.pmode.ErrorHandling;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Property;
import com.zallador.estd.ebms.vo.pmode.Protocol;
import com.zallador.estd.ebms.vo.pmode.Receipt;
import com.zallador.estd.ebms.vo.pmode.ReceptionAwareness;
import com.zallador.estd.ebms.vo.pmode.Retry;
import com.zallador.estd.ebms.vo.pmode.RetryParameters;
import com.zallador.estd.ebms.vo.pmode.Security;
import com.zallador.estd.ebms.vo.pmode.UsernameToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class PModeUtil {
	
	/**
	 * Builds a map of signal message MPCs and the PModes using them
	 * @param pmodes
	 * @return map of MPC as key and set of PModes as values
	 */
	public static HashMap<String, HashSet<PMode>> buildMPCPModeMap(PMode[] pmodes) throws PModeException{
		// Any runtime failure, such as a null pmodes array or a null element in it, is caught and
		// rethrown as PModeException code 3020, carrying the original message and cause.
		try{
			HashMap<String, HashSet<PMode>> mpcPModeMap = new HashMap<String, HashSet<PMode>>();
			
			// A PMode is added under every signal MPC it reports. For example, p1 with {A,B} and
			// p2 with {A} give A→{p1,p2} and B→{p1}.
			for (PMode pmode : pmodes) {
				
				Set<String> mpcs = pmode.getAllSignalMessageMPCs();

				// A PMode that reports no signal MPCs does not appear in the map at all.
				if(!mpcs.isEmpty()){
	
					Iterator<String> iterator = mpcs.iterator();
	
					while(iterator.hasNext()){
	
						String mpc = iterator.next();
						// The set for an MPC is created on first use. The put below stores the
						// same reference again when the set already existed, which leaves the map
						// unchanged.
						HashSet<PMode> pmodeSet = mpcPModeMap.get(mpc);
						if(pmodeSet == null){
							pmodeSet = new HashSet<PMode>();
						}
						pmodeSet.add(pmode);
						mpcPModeMap.put(mpc, pmodeSet);
					}
				}
			}
	
			// Logs the whole map, including each PMode's toString, at DEBUG level.
			EBMSLogger.log(EBMSLogger.DEBUG,mpcPModeMap.toString());
			
			return mpcPModeMap;
		}
		catch(Exception e){
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3020,new String[]{e.getMessage()},e);
		}
	}
	
	public static PMode getPMode(HashSet<PMode> pmodeSet, String pmodeId) throws PModeException {

		// A null set yields null rather than an exception.
		if(pmodeSet == null || pmodeSet.iterator() == null){
			return null;
		} else if(!StringUtil.isEmptyString(pmodeId)){

			Iterator<PMode> pmodeIterator = pmodeSet.iterator();

			while(pmodeIterator.hasNext()){
				PMode pmode = pmodeIterator.next();
				// The equals call is made on the requested id, so a PMode with a null id in the
				// set is simply skipped.
				if(pmodeId.equals(pmode.getPmodeId())){
					return pmode;
				}
			}
			return null;

		} else {
			// With no id given, one element is returned. HashSet order is unspecified, so which
			// one is returned is arbitrary when there are several. Callers must pass a non-empty
			// set here, since next() on an empty iterator throws NoSuchElementException.
			return pmodeSet.iterator().next();
		}
	}
	/**
	  * Checks whether PModeAuthorize is set to true in the security of the request signal message leg
	  */
	 public static boolean isPModeAuthorizeSetInTPA(PMode pmode) throws PModeException{
		boolean pModeAuthorize = false;
		// Only the security of the request signal-message leg is consulted. A null or any
		// non-"true" PmodeAuthorize value leaves the result false.
		Leg leg = pmode.getRequestSMLeg();
		if (leg.getSecurity() != null)
		{
			if ("true".equalsIgnoreCase(leg.getSecurity().getPmodeAuthorize()))
			{
				pModeAuthorize = true;
			}
		}
		return pModeAuthorize;
	 }
	
	/**
	 * Method to return protocol Object
	 * 
	 * @param leg
	 * @return Protocol
	 */
	private static Protocol getProtocol(Leg leg) {

		// Returns null for a null leg, so the public protocol getters below need no leg check of
		// their own.
		if (leg != null) {
			return leg.getProtocol();
		}
		return null;

	}

	/**
	 * Method to return protocol address from PMode
	 * 
	 * @param leg
	 * @return
	 */
	public static String getProtocolAddress(Leg leg) {

		Protocol protocol = getProtocol(leg);

		// An empty address is reported as null, the same as a missing protocol.
		if (protocol != null && !StringUtil.isEmptyString(protocol.getAddress())) {
			return protocol.getAddress();
		}
		return null;

	}

	/**
	 * Method to return value of the add actor or role attribute setting from PMode
	 * @param leg
	 * @return
	 */
	public static boolean addRoleAttribute(Leg leg){
		
		Protocol protocol = getProtocol(leg);

		if (protocol != null){
			String addRoleAttribute = protocol.getAddActorOrRoleAttribute();
			// A missing attribute value or any text other than "true" (ignoring case) gives false.
			return Boolean.parseBoolean(addRoleAttribute); 	
		}
		return false;
	}
	
	public static boolean isSecurityEnabled(Leg leg) {
		if (leg != null) {
			Security security = leg.getSecurity();
			if (security != null && security.getEnableSecurity() != null) {
				return Boolean.parseBoolean(security.getEnableSecurity());
			}
		}
		return false;
	}

	private static Receipt getReceiptParams(Leg leg) {
		if (leg != null) {
			Security security = leg.getSecurity();
			// Shared by the receipt flag getters and getReceiptReplyTo. It gives null when the
			// leg, its security or its receipt part is absent.
			if (security != null && security.getReceipt() != null) {
				return security.getReceipt();
			}
		}
		return null;
	}

	public static boolean isSendReceiptEnabled(Leg leg) {
		if (leg != null) {
			Receipt receiptParams = getReceiptParams(leg);
			if (receiptParams != null && receiptParams.getSendReceipt() != null) {
				return Boolean.parseBoolean(receiptParams.getSendReceipt());
			}
		}
		return false;
	}

	public static boolean isNonRepudationEnabled(Leg leg) {
		if (leg != null) {
			Receipt receiptParams = getReceiptParams(leg);
			if (receiptParams != null && receiptParams.getNonRepudiation() != null) {
				return Boolean.parseBoolean(receiptParams.getNonRepudiation());
			}
		}
		return false;
	}

	public static String getReceiptReplyPattern(Leg leg) {
		if (leg != null) {
			Receipt receiptParams = getReceiptParams(leg);
			// The reply pattern is only reported while sending receipts is enabled. For example,
			// pattern "callback" with sendReceipt "false" yields null, so both receiptAsResponse
			// and receiptAsCallback return false.
			if (receiptParams != null && isSendReceiptEnabled(leg)) {
				return receiptParams.getReplyPattern();
			}
		}
		return null;
	}

	public static boolean receiptAsResponse(Leg leg) {
		String receiptReplyPattern = getReceiptReplyPattern(leg);
		// The match is exact and case-sensitive, so "Response" counts as neither response nor
		// callback.
		return "response".equals(receiptReplyPattern);
	}

	public static boolean receiptAsCallback(Leg leg) {
		String receiptReplyPattern = getReceiptReplyPattern(leg);
		return "callback".equals(receiptReplyPattern);
	}
	
	public static boolean errorAsResponse(Leg leg) {
		// Defaults to true when there is no leg or no error handling. Once error handling exists,
		// an absent asResponse value parses to false. The report part is dereferenced without a
		// check, so any ErrorHandling present must carry one.
		boolean errorAsResponse = true;
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String sErrorAsResponse = errorHandling.getReport().getAsResponse();
				errorAsResponse = Boolean.parseBoolean(sErrorAsResponse);
			}
		}
		return errorAsResponse;
	}

	public static List<String> senderErrorsTo(Leg leg) {
		String[] arrayOfAddresses = null;
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String listOfAddressesStr = errorHandling.getReport().getSenderErrorsTo();
				if (!StringUtil.isEmptyString(listOfAddressesStr)) {
					// The text is split on commas without trimming, so "a, b" yields "a" and " b".
					// Arrays.asList returns a fixed-size list, so callers cannot add to or remove
					// from it. Null rather than an empty list signals that nothing is configured.
					arrayOfAddresses = listOfAddressesStr.split(",");
					return Arrays.asList(arrayOfAddresses);
				}
			}
		}
		return null;
	}

	public static List<String> receiverErrorsTo(Leg leg) {
		String[] arrayOfAddresses = null;
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String listOfAddressesStr = errorHandling.getReport().getReceiverErrorsTo();
				if (!StringUtil.isEmptyString(listOfAddressesStr)) {
					// Same splitting rules as senderErrorsTo, applied to the receiver address
					// list.
					arrayOfAddresses = listOfAddressesStr.split(",");
					return Arrays.asList(arrayOfAddresses);
				}
			}
		}
		return null;
	}

	public static boolean processErrorNotifyConsumer(Leg leg) {
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String reportProcessingErrorsToConsumer = errorHandling.getReport().getProcessErrorNotifyConsumer();
				// Like the other notify flags, this is false when no leg or no error handling is
				// present. It relies on the report part being set.
				return Boolean.parseBoolean(reportProcessingErrorsToConsumer);
			}
		}
		return false;
	}

	public static boolean processErrorNotifyProducer(Leg leg) {
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String reportProcessingErrorsToProducer = errorHandling.getReport().getProcessErrorNotifyProducer();
				return Boolean.parseBoolean(reportProcessingErrorsToProducer);
			}
		}
		return false;
	}

	public static boolean deliveryFailuresNotifyProducer(Leg leg) {
		if (leg != null) {
			ErrorHandling errorHandling = leg.getErrorHandling();
			if (errorHandling != null) {
				String reportDeliveryFailuresToProducer = errorHandling.getReport().getDeliveryFailuresNotifyProducer();
				return Boolean.parseBoolean(reportDeliveryFailuresToProducer);
			}
		}
		return false;
	}

	private static BusinessInfo getBusinessInfo(Leg leg) {
		if (leg != null) {
			return leg.getBusinessInfo();
		}
		return null;
	}

	public static String getService(Leg leg) {
		if (leg != null) {
			BusinessInfo businessInfo = getBusinessInfo(leg);
			if (businessInfo != null) {
				return businessInfo.getService();
			}
		}
		return null;
	}

	public static String getAction(Leg leg) {
		if (leg != null) {
			BusinessInfo businessInfo = getBusinessInfo(leg);
			if (businessInfo != null) {
				return businessInfo.getAction();
			}
		}
		return null;
	}

	/**
	 * Falls back to the ebMS 3.0 default MPC URI when the leg, its business info, or a non-empty
	 * mpc is missing.
	 */
	public static String getMPC(Leg leg) {
		if (leg != null) {
			BusinessInfo businessInfo = getBusinessInfo(leg);
			if (businessInfo != null) {
				String mpc = businessInfo.getMpc();
				if (!StringUtil.isEmptyString(mpc)) {
					return mpc;
				}
			}
		}
		/**
		 * Default MPC
		 */
		return "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";
	}

	public static Property[] getProperties(Leg leg) {
		if (leg != null) {
			BusinessInfo businessInfo = getBusinessInfo(leg);
			if (businessInfo != null) {
				return businessInfo.getProperties();
			}
		}
		// Gives an empty array instead of null when there is no leg or business info. Business
		// info may still return null properties, which the caller below checks.
		return new Property[0];
	}

	/*
	 * Method to return list of required message properties which client must specify
	 */
	public static ArrayList<String> getRequiredMessageProperties(Leg leg) {
		ArrayList<String> requiredProperties = new ArrayList<String>();

		if (leg != null) {
			Property[] properties = getProperties(leg);
			if (properties != null && properties.length > 0) {
				for (Property property : properties) {
					String propertyName = property.getName();
					String required = property.getRequired();
					// A property counts as required only when its required flag parses as true and
					// its name is non-empty. For example, {name "x", required "TRUE"} is included,
					// while {name "", required "true"} is skipped. The list is empty when nothing
					// qualifies.
					if ((!StringUtil.isEmptyString(required))
							&& ((Boolean.parseBoolean(required))) && !StringUtil.isEmptyString(propertyName)) {
						requiredProperties.add(propertyName);
					}
				}
			}
		}
		return requiredProperties;
	}

	public static boolean isReceptionAwarenessEnabled(Leg leg) {
		// Unlike most getters here, the leg must be non-null.
		return leg.getReceptionAwareness() != null && leg.getReceptionAwareness().isEnabled();
	}

	public static boolean isDuplicateDetectionEnabled(Leg leg) {
		// Short-circuits, so duplicate detection counts as enabled only when reception awareness
		// is itself enabled.
		return isReceptionAwarenessEnabled(leg)
				&& (leg.getReceptionAwareness().getDuplicateDetection() != null && leg.getReceptionAwareness()
						.getDuplicateDetection().isEnabled());
	}

	/**
	 * Returns true if a user name and password are set; throws if the user name is set without a password.
	 */
	public static boolean isUserNametokenEnabled(UsernameToken userNameToken)
			throws EBMSException {
		// A null or empty user name returns false without looking at the password. A user name
		// without a password raises EBMSException 3067, naming that user.
		if (userNameToken != null && (userNameToken.getUsername() != null)
				&& !userNameToken.getUsername().isEmpty()) {
			if (userNameToken.getPassword() != null
					&& !userNameToken.getPassword().isEmpty()) {
				return true;
			} else {
				throw new EBMSException(EBMSLogger.FAC_GENERAL, 3067,
						new String[] { userNameToken.getUsername() });
			}
		}
		return false;
	}

	public static boolean isSignAndEncryptEnabled(Security security) {
		// Requires both signing and encryption to be enabled. A null security, X509, sign or
		// encrypt part makes the result false rather than throwing.
		return (security != null)
				&& security.isEnableSecurity()
				&& (security.getX509() != null)
				&& (security.getX509().getSign() != null && security.getX509().getSign()
						.isEnableSign())
				&& (security.getX509().getEncrypt() != null && security.getX509().getEncrypt()
						.isEnableEncrypt());
	}

	public static boolean isSignOrEncryptEnabled(Security security) {
		// Same null-safe chain as isSignAndEncryptEnabled, but either signing or encryption is
		// enough.
		return (security != null)
				&& security.isEnableSecurity()
				&& (security.getX509() != null)
				&& ((security.getX509().getSign() != null && security.getX509().getSign()
						.isEnableSign()) || (security.getX509().getEncrypt() != null && security
						.getX509().getEncrypt().isEnableEncrypt()));
	}

	public static boolean isSignEnabled(Security security) {
		return (security != null)
				&& security.isEnableSecurity()
				&& (security.getX509() != null)
				&& (security.getX509().getSign() != null && security.getX509().getSign()
						.isEnableSign());
	}

	public static boolean isSignAttachmentsEnabled(Security security) {
		// The getSign() dereference is safe only because isSignEnabled has already checked the
		// X509 and sign parts for null. The attachment and receipt-body variants below rely on the
		// same ordering.
		return isSignEnabled(security)
				&& security.getX509().getSign().isEnableAttachments();
	}

	public static boolean isEncryptEnabled(Security security) {
		return (security != null)
				&& security.isEnableSecurity()
				&& (security.getX509() != null)
				&& (security.getX509().getEncrypt() != null && security.getX509().getEncrypt()
						.isEnableEncrypt());
	}

	public static boolean isEncryptAttachmentsEnabled(Security security) {
		return isEncryptEnabled(security)
				&& security.getX509().getEncrypt().isEnableAttachments();
	}

	public static boolean isSignReceiptBody(Security security) {
		return isSignEnabled(security)
				&& security.getX509().getSign().isSignReceiptBody();
	}

	/*
	 * Method to return duplicate detection check window in seconds
	 */
	public static int getDuplicateDetectionCheckWindow(Leg leg) {

		// No null checks are made here. Callers should first confirm isDuplicateDetectionEnabled,
		// so that reception awareness and duplicate detection exist. The result is -1 when the
		// window is empty or unparsable.
		DuplicateDetection duplicateDetection = leg.getReceptionAwareness().getDuplicateDetection();
		return getTimeinSeconds(duplicateDetection.getCheckWindow());
	}

	/*
	 * Method to return duplicate detection max size
	 */
	public static long getDuplicateDetectionMaxSize(Leg leg) {

		DuplicateDetection duplicateDetection = leg.getReceptionAwareness().getDuplicateDetection();
		String maxSizeLimit = duplicateDetection.getMaxSize();
		if (!StringUtil.isEmptyString(maxSizeLimit)) {
			// Long.valueOf throws NumberFormatException on non-numeric text, and this method does
			// not catch it. An empty value returns -1.
			return Long.valueOf(maxSizeLimit);
		}
		return -1;
	}
	
	public static boolean isSplittingEnabled(PMode pmode) {
		return pmode != null && pmode.getSplitting() != null
				&& pmode.getSplitting().isEnabled();
	}

	/*
	 * Method returns the time in seconds given a time either in Days or Seconds.
	 */
	private static int getTimeinSeconds(String checkWindow) {

		// -1 stays when the input is empty or unparsable. Examples: "2D" gives 2 → 172800, "30S"
		// gives 30, and "45" gives 45. The suffixes are case-sensitive, so "2d" fails to parse,
		// logs error 3046 and returns -1.
		int timeinSec = -1;
		try {
			if (!StringUtil.isEmptyString(checkWindow)) {
				if (checkWindow.endsWith("D")) {
				    // check window in Days
					timeinSec = Integer.valueOf(checkWindow.substring(0,checkWindow.indexOf('D')));
					// The long is cast to int, so a day count above 24855 exceeds
					// Integer.MAX_VALUE seconds and wraps around.
					timeinSec = (int) TimeUnit.DAYS.toSeconds(timeinSec);
				} else if (checkWindow.endsWith("S")) {				
					timeinSec = Integer.valueOf(checkWindow.substring(0,checkWindow.indexOf('S')));
				} else { // assume seconds
					timeinSec = Integer.valueOf(checkWindow);
				}
			}
			
		} catch (NumberFormatException ex) {
			EBMSLogger.logError(EBMSLogger.FAC_GENERAL, 3046, new String[]{checkWindow});
		}
		return timeinSec;
	}
	
	public static String getReceiptReplyTo(Leg leg) {
		String replyTo = null;

		// Unlike getReceiptReplyPattern, this does not require sendReceipt to be enabled. A null
		// leg gives null through getReceiptParams.
		Receipt receiptParams = getReceiptParams(leg);
		if (receiptParams != null) {
			replyTo = receiptParams.getReplyTo();
		}
		return replyTo;
	}
	
	/*
	 * Method validates the specified PMode and raise an error if it is invalid.
	 */
	public static void validatePMode(PMode pmode) throws EBMSException {
		try{
		// When the validator is disabled, the PMode passes unchecked. A PModeException is wrapped
		// as EBMSException 3007 with the PMode id and the cause's message, and it is tagged with
		// ebMS error code EBMS:0010.
		if(PModeValidator.isEnabled()){
			PModeValidator validator = new PModeValidator(pmode);
			validator.validate();
		}
		}catch (PModeException pme){
			EBMSException ebmsException=new EBMSException(EBMSLogger.FAC_GENERAL, 3007,new String[]{pmode.getPmodeId(),pme.getMessage()},pme);
			String ebmsErrorCode = "EBMS:0010";
			ebmsException.setErrorCode(ebmsErrorCode);
			throw ebmsException;
		}
	}
	
	
	private static Retry getRetry(Leg leg) {
		
		// The leg must be non-null. A missing reception-awareness part yields null, which the
		// retry getters below turn into false or null.
		ReceptionAwareness receptionAwareness = leg.getReceptionAwareness();
		if (receptionAwareness != null) {
			return receptionAwareness.getRetry();
		}
		return null;
	}

	private static RetryParameters getRetryParameters(Leg leg) {
		Retry retry = getRetry(leg);
		if (retry == null) {
			return null;
		}
		return retry.getRetryParameters();
	}
	
	public static boolean isRetryEnabled(Leg leg) {
		Retry retry = getRetry(leg);
		if (retry != null) {
			// A missing or empty enabled value means retry is off.
			String enabled = retry.getEnabled();
			if (!StringUtil.isEmptyString(enabled)) {
				return Boolean.parseBoolean(enabled);
			}
		}
		return false;
	}
	
	
	/**
	 * Max retries and period are returned as raw strings. Parsing them is left to the caller.
	 */
	public static String getMaxRetries(Leg leg) {
		RetryParameters retryParameters = getRetryParameters(leg);
		if (retryParameters != null) {
			return retryParameters.getMaxRetries();
		}
		return null;
	}

	public static String getRetryPeriod(Leg leg) {
		RetryParameters retryParameters = getRetryParameters(leg);
		if (retryParameters != null) {
			return retryParameters.getPeriod();
		}
		return null;
	}
	
	/*
	 * Method to return the reply user message leg, if configured.
	 */
	public static Leg getReplyUMLeg(PMode pmode) {
		
		// Returns the first leg whose label is exactly "replyUM", or null if no leg matches.
		for(Leg leg : pmode.getLegs()){
			if(leg.getLabel().equals("replyUM")){
				return leg;
			}
		}
		return null;
	}
	
	/*
	 * Method to determine if the Two way sync exchange is configured.
	 */
	public static boolean isTwoWaySync(PMode pmode) {

		// Exact, case-sensitive match on the MEP binding. A null pmode gives false.
		if (pmode != null && "Two-Way/Sync".equals(pmode.getMepBinding())) {
			return true;
		}
		return false;
	}
	
	public static boolean isTwoWayPushPull(PMode pmode) {
		if (pmode != null && "Two-Way/PushPull"
				.equals(pmode.getMepBinding())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Determines whether a message is to be queued for pull and marks it accordingly.
	 * Messages are queued for a One-Way/Pull request flow, for a Two-Way/PushPull
	 * request and reply flow, and for fragments of a Two-Way/PushPull user message
	 * in the request and reply flow.
	 */
	public static boolean tobeQueued(MessageVO messageVO, PMode pmode) {
		boolean isQueuable = false;
		// The pmode and its MEP binding must be non-null. One-Way/Pull needs a request out-flow
		// message, and Two-Way/PushPull needs one that is both request and reply out-flow. For
		// example, under One-Way/Pull a user message is queued only while splitting is off; with
		// splitting on, its fragments are queued instead.
		if ((pmode.getMepBinding().equals("One-Way/Pull")
				&& messageVO
						.isRequestOutFlow())
				|| (pmode.getMepBinding().equals("Two-Way/PushPull")
						&& messageVO.isRequestOutFlow() && messageVO.isReplyOutFlow())) {
			// If splitting is enabled user messages are not queued.
			if (MessageVOUtil.isUserMessage(messageVO) && !PModeUtil.isSplittingEnabled(pmode)) {
				isQueuable = true;
				((UserMessageVO) messageVO).setQueueForPull(true);
			} else if (MessageVOUtil.isMessageFragment(messageVO)) {
				isQueuable = true;
				((MessageFragmentVO) messageVO).setQueueForPull(true);
			}
		} else if (pmode.getMepBinding().equals("Two-Way/PushPull")
				&& MessageVOUtil.isMessageFragment(messageVO)) {
			// Here the fragment's own flow flags did not qualify, so the flags of its parent user
			// message decide. That parent must be non-null.
			UserMessageVO userMessageVO = ((MessageFragmentVO) messageVO)
					.getUserMessageVO();
			if (userMessageVO.isRequestOutFlow()
					&& userMessageVO.isReplyOutFlow()) {
				isQueuable = true;
				((MessageFragmentVO) messageVO).setQueueForPull(true);
			}
		}
		return isQueuable;
	}
	
	/**
	 * Method to determine if a message should be compressed.
	 * True for request flows, or reply flows of a Two-Way/Sync exchange,
	 * when a payload service is configured.
	 */
	public static boolean tobeCompressed(UserMessageVO userMessageVO,PMode pmode){
		
		// True for request out-flow, or for reply out-flow only under Two-Way/Sync, and only when
		// a payload service is configured. For example, a reply in Two-Way/PushPull is not
		// compressed.
		if((userMessageVO.isRequestOutFlow()||(userMessageVO.isReplyOutFlow() && isTwoWaySync(pmode))) && pmode.getPayloadService() != null) {
			return true;
		}
		return false;	
	}
}
