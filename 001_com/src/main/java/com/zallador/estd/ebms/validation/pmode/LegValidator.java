package com.zallador.estd.ebms.validation.pmode;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.security.SecurityUtil;
import com.zallador.estd.ebms.validation.Validator;
import com.zallador.estd.ebms.vo.pmode.BusinessInfo;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Security;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Subclasses choose which legs to check for their MEP binding; missing required values throw
 * PModeException, while missing business info only logs a warning.
 */
public abstract class LegValidator implements Validator {

	PMode pmode = null;

	public static final String RECEIPT = "security/receipt";
	public static final String REPLY_PATTERN = "security/receipt/replyPattern";
	public static final String ERROR_HANDLING_ASRESPONSE = "errorHandling/report/asResponse";
	public static final String SPLITTING = "splitting/enabled";
	public static final String RETRY = "receptionAwareness/retry/enabled";
		
	public LegValidator(PMode pmode) {
		this.pmode = pmode;
	}

	/**
	 * Lists Errors when parameters are not specified. Following parameter violations  are validated:  UMLeg should
	 * exist
	 * 
	 * @param umLegs
	 * @throws PModeException
	 */
	protected void validateUMLegs(Leg[] umLegs) throws PModeException {
		// A null array and an empty array are rejected in the same way, with code 3029.
		if (umLegs == null || umLegs.length == 0) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3029, new String[] { pmode.getPmodeId(),
					"requestUM" });
		}

		for (Leg leg : umLegs) {
			validateUMLegParams(leg);
		}
	}

	/**
	 * Lists Errors when parameters are not specified. Following parameter violations  are validated: UMLeg should
	 * exist
	 * 
	 * @param replyUMLegs
	 * @throws PModeException
	 */
	protected void validateReplyUMLegs(Leg[] replyUMLegs) throws PModeException {
		if (replyUMLegs == null || replyUMLegs.length == 0) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3029, new String[] { pmode.getPmodeId(),
					"replyUMLeg" });
		}

		for (Leg leg : replyUMLegs) {
			validateReplyUMLegParams(leg);
		}

	}

	/**
	 * Lists Errors when parameters are not specified. Following parameter violations  are validated:BusinessInfo;
	 * errorHandling; receipt; splitJoin; security
	 * 
	 * @param umLeg
	 * @throws PModeException
	 */
	private void validateUMLegParams(Leg umLeg) throws PModeException {

		String pmodeId = pmode.getPmodeId();

		BusinessInfo businessInfo = umLeg.getBusinessInfo();
		if (businessInfo == null) {
			EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3027, new String[] { pmodeId,
					"businessInfo", "requestUM" });
		} else {
			validateBusinessInfoParams(pmodeId, businessInfo);
		}

		validateErrorHandlingParams(umLeg, pmodeId);

		validateReceiptParams(umLeg, pmodeId);

		validateSplitJoinParams(umLeg, pmodeId);

		validateSecurityParams(umLeg, pmodeId);

		validateSecurityParamsUMLeg(umLeg, pmodeId);
	}

	/**
	 * Lists Errors when parameters are not specified. Following parameter violations  are validated: BusinessInfo;
	 * errorHandling(asResponse has to be false); receipt(replyPattern should be configured as callback); splitJoin
	 * is not supported in Replies; Security
	 * 
	 * @param replyUMLeg
	 * @throws PModeException
	 */
	private void validateReplyUMLegParams(Leg replyUMLeg) throws PModeException {

		String pmodeId = pmode.getPmodeId();
		
		BusinessInfo businessInfo = replyUMLeg.getBusinessInfo();
		if (businessInfo == null) {
			EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3027, new String[] { pmodeId,
					"businessInfo", replyUMLeg.getLabel() });
		} 
		else {
			validateBusinessInfoParams(pmodeId, businessInfo);
		}
		
		// This runs before the general error-handling check, so a reply leg with asResponse set
		// reports 3091 and not 3053.
		boolean errorAsResponse = PModeUtil.errorAsResponse(replyUMLeg);
		if (errorAsResponse) {

			throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmodeId,
					ERROR_HANDLING_ASRESPONSE, replyUMLeg.getLabel(), "false", pmode.getMepBinding() });
		}
		validateErrorHandlingParams(replyUMLeg, pmodeId);

		boolean sendReceiptEnabled = PModeUtil.isSendReceiptEnabled(replyUMLeg);

		if (sendReceiptEnabled) {
			if (!PModeUtil.receiptAsCallback(replyUMLeg)) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmodeId,
						REPLY_PATTERN, replyUMLeg.getLabel(), "callback", pmode.getMepBinding() });
			}
		}
		validateReceiptParams(replyUMLeg, pmodeId);
		
		// Splitting is a PMode-wide setting, so any reply leg fails when splitting is enabled for
		// the PMode.
		if (PModeUtil.isSplittingEnabled(pmode)) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3091, new String[] { pmodeId,
					SPLITTING, replyUMLeg.getLabel(), "false", pmode.getMepBinding() });
		}
		validateSecurityParams(replyUMLeg, pmodeId);

		validateSecurityParamsUMLeg(replyUMLeg, pmodeId);
	}
	
	public void validateReceptionAwarenessParams(Leg leg) throws PModeException {
		
		String pmodeId = pmode.getPmodeId();
		// Reception awareness needs receipts; retry values are checked only when retry is enabled.
		boolean receptionAwarenessEnabled = PModeUtil.isReceptionAwarenessEnabled(leg);

		if (receptionAwarenessEnabled) {
			if (!PModeUtil.isSendReceiptEnabled(leg)) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3086,
						new String[] { pmodeId });
			} else {
				// check retry configuration
				if (PModeUtil.isRetryEnabled(leg)) {
					String maxRetries = PModeUtil.getMaxRetries(leg);
					boolean isValidNumber = isValidNumber(maxRetries);
					if (!isValidNumber) {
						throw new PModeException(
								EBMSLogger.FAC_GENERAL, 3087,
								new String[] { pmodeId });

					}
						
					String retryPeriod = PModeUtil.getRetryPeriod(leg);
					isValidNumber = isValidNumber(retryPeriod);
					if (!isValidNumber) {
						throw new PModeException(
								EBMSLogger.FAC_GENERAL, 3088,
								new String[] { pmodeId });
					}

				}
			}
		}
	}
	
	private void validateSecurityParams(Leg leg, String pmodeId) throws PModeException {
		
		Security security = leg.getSecurity();

		if (security != null) {
			// A security block with security disabled is not checked.
			if (security.isEnableSecurity()) {
				try {
					boolean isEnabled = SecurityUtil.validateSecurityParam(security);

					if (!isEnabled) {
						throw new PModeException(EBMSLogger.FAC_GENERAL, 3042,
								new String[] { pmodeId });
					}
				} catch (EBMSException e) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3001, new String[] { pmodeId,
							e.getLocalizedMessage() });

				}
			}
		}
	}
	
	private void validateSecurityParamsUMLeg(Leg leg, String pmodeId) throws PModeException {
	
		Security security = leg.getSecurity();

		if (security != null) {
			// Any case of "true" is rejected for user-message legs.
			if ("true".equalsIgnoreCase(security.getPmodeAuthorize())) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3089,
						new String[] { pmodeId });
			}
		}
	}
	
	private void validateSplitJoinParams(Leg leg, String pmodeId) throws PModeException {
		if (PModeUtil.isSplittingEnabled(pmode)) {
			boolean errorAsResponse = PModeUtil.errorAsResponse(leg);

			if (errorAsResponse) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3058,
						new String[] { pmodeId });
			}

			validateErrorHandlingParams(leg, pmodeId);

			// An empty or non-numeric fragment size fails with 3059.
			if (StringUtil.isEmptyString(pmode.getSplitting().getFragmentSize())) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3059,
						new String[] { pmodeId });
			}
			int fragmentSize;
			try {
				fragmentSize = Integer.parseInt(pmode.getSplitting().getFragmentSize());
			} catch (NumberFormatException e) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3059, new String[] { pmodeId }, e);
			}

			// Zero is accepted; only negative sizes fail.
			if (fragmentSize < 0) {
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3059,
						new String[] { pmodeId });
			}

			boolean sendReceiptEnabled = PModeUtil.isSendReceiptEnabled(leg);

			if (sendReceiptEnabled) {
				if (!PModeUtil.receiptAsCallback(leg)) {
					throw new PModeException(
							EBMSLogger.FAC_GENERAL, 3060,
							new String[] { pmodeId });

				}
			}
			
			// When this returns true the leg is rejected with 3085.
			boolean isRoleDefined = PModeUtil.addRoleAttribute(leg);
			if(isRoleDefined){
				throw new PModeException(EBMSLogger.FAC_GENERAL, 3085,new String[] { pmodeId });
			}
		}
	}

	/**
	 * when receipt is enabled and, receiptConfig pattern is equal to 'callback' , replyTo address is mandatory
	 * 
	 * @param leg
	 * @param pmodeId
	 * @throws PModeException
	 */
	private void validateReceiptParams(Leg leg, String pmodeId) throws PModeException {
		
		boolean sendReceiptEnabled = PModeUtil.isSendReceiptEnabled(leg);
		if (sendReceiptEnabled) {
			// The replyTo address is needed only for the callback pattern.
			if (PModeUtil.receiptAsCallback(leg)) {
				String receiptReplyTo = PModeUtil.getReceiptReplyTo(leg);
				if (StringUtil.isEmptyString(receiptReplyTo)) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3055,
							new String[] { pmodeId });
				} else {
					boolean validURI = isURI(receiptReplyTo);
					if (!validURI) {
						throw new PModeException(EBMSLogger.FAC_GENERAL, 3056,
								new String[] { pmodeId });
					}
				}

			}
			// NonRepudiation validations
			if (PModeUtil.isNonRepudationEnabled(leg)) {
				if (!PModeUtil.isSignEnabled(leg.getSecurity())) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3084,
							new String[] { pmodeId });
				}

			}
		}

	}

	/**
	 * Validates when ReceiverErrorsTo is not specified. Validates if ReceiverErrorsTo address is valid URL. Validates
	 * if asResponse is not specified ReceiverErrorsTo is mandatory
	 * 
	 * @param leg
	 * @param pmodeId
	 * @throws PModeException
	 */
	private void validateErrorHandlingParams(Leg leg, String pmodeId) throws PModeException {

		boolean errorAsResponse = PModeUtil.errorAsResponse(leg);
		List<String> receiverErrorsTo = PModeUtil.receiverErrorsTo(leg);

		// Either errors go back on the response or at least one ReceiverErrorsTo address is given;
		// both may be set.
		if (!errorAsResponse && (receiverErrorsTo == null || receiverErrorsTo.isEmpty())) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3053,
					new String[] { pmodeId });
		}

		if (receiverErrorsTo != null && !receiverErrorsTo.isEmpty()) {
			// Every address must pass isURI; one bad entry fails the whole leg.
			for (String uri : receiverErrorsTo) {
				boolean validURI = isURI(uri);
				if (!validURI) {
					throw new PModeException(EBMSLogger.FAC_GENERAL, 3054,
							new String[] { pmodeId });
				}
			}
		}
	}

	/**
	 * Only logs warnings, always labelled "requestUM", even when called for a reply leg.
	 */
	private void validateBusinessInfoParams(String pmodeId, BusinessInfo businessInfo) {
		// businessInfo/service validation
		String service = businessInfo.getService();
		if (StringUtil.isEmptyString(service)) {
			EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3027, new String[] { pmodeId,
					"businessInfo/service", "requestUM" });
		}

		// check service as URI
		String serviceType = businessInfo.getServiceType();
		// The service only has to parse as a URI when no serviceType is given.
		if (!StringUtil.isEmptyString(service) && StringUtil.isEmptyString(serviceType)) {
			try {
				new URI(service);
			} catch (URISyntaxException e) {
				EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3032,
						new String[] { pmodeId, "requestUM" });
			}
		}
		
		// businessInfo/action
		String action = businessInfo.getAction();
		if (StringUtil.isEmptyString(action)) {
			EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3027, new String[] { pmodeId,
					"businessInfo/action", "requestUM" });
		}

		// businessInfo/mpc
		String mpc = businessInfo.getMpc();
		if (StringUtil.isEmptyString(mpc)) {
			EBMSLogger.logWarning(EBMSLogger.FAC_GENERAL, 3027, new String[] { pmodeId,
					"businessInfo/mpc", "requestUM" });
		}
	}

	protected void validateSMLegParams(Leg smLeg, Leg[] umLegs) throws PModeException {

		String pmodeId = pmode.getPmodeId();

		if (smLeg == null) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3029, new String[] { pmodeId,
					"requestSM" });
		}
		validateSecurityParams(smLeg, pmodeId);

		// Without business info or an MPC in it, the leg uses the default MPC from the ebMS 3.0
		// core namespace.
		String mpcName = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";
		if (smLeg.getBusinessInfo() != null) {
			mpcName = PModeUtil.getMPC(smLeg);
		}

		// The signal leg's MPC must match the MPC of at least one user-message leg.
		boolean validmpc = validateMPC(mpcName, umLegs);
		if (!validmpc) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3066, new String[] { mpcName });
		}

	}

	private boolean validateMPC(String mpcName, Leg[] umLegs) {
		boolean found = false;
		for (int i = 0; i < umLegs.length; i++) {
			String umMpcName = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/defaultMPC";
			if (umLegs[i].getBusinessInfo() != null) {
				umMpcName = PModeUtil.getMPC(umLegs[i]);
			}
			// MPCs are URIs and match only with the same letter case, as the MPC queues do.
			if (mpcName.equals(umMpcName)) {
				found = true;
				break;
			}
		}

		return found;
	}

	public void validateProtocolAddressParams(Leg leg) throws PModeException {
		
		String pmodeId = pmode.getPmodeId();

		String address = PModeUtil.getProtocolAddress(leg);
		// An empty address fails with 3030; a malformed one fails with 3031.
		if (StringUtil.isEmptyString(address)) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3030, new String[] {pmodeId,
					"protocol/address", leg.getLabel()});
		}
		boolean validAddress = isURI(address);
		if (!validAddress) {
			throw new PModeException(EBMSLogger.FAC_GENERAL, 3031, new String[] {
					pmodeId, "requestUM" });
		}
	}

	/**
	 * Validates numeric value.
	 * 
	 * @param value
	 * @return boolean true if string contains a positive number
	 */
	private static boolean isValidNumber(String value) {

		// Example: "5" gives true; "0", "-3", "abc" and values beyond the int range give false.
		boolean isValidNumber = true;

		if (StringUtil.isEmptyString(value)) {
			isValidNumber = false;
		} else {

			try {
				int maxRetriesAsInt = Integer.parseInt(value);
				if (maxRetriesAsInt <= 0) {
					isValidNumber = false;
				}
			} catch (NumberFormatException e) {
				isValidNumber = false;
			}
		}

		return isValidNumber;
	}

	private static boolean isURI(String address) {
		// Validating the URI happens on below strategy:
		// 1.) First : if it doesn't have a `:' by which java.net.URI
		// interprets it as scheme, we consider it as an invalid address.
		// 2.) Second : the address must start with one of the schemes
		// listed below, otherwise it is invalid.
		// 3.) Invoke java.net.URI only to validate the Strings which refer to
		// some file name, device or device name, should not be allowed.
		if (address.indexOf(':') == -1)
			return false;

		address = address.toLowerCase().trim();
		if (address.startsWith("http://") || address.startsWith("https://") || address.startsWith("file://")
				|| address.startsWith("ftp://") || address.startsWith("mailto:") || address.startsWith("news:")
				|| address.startsWith("urn:")) {
			// This `try' should not fail at the scheme itself, and only
			// failing at individual
			// files, if any.
			try {
				URI uri = new URI(address);
				String proto = uri.getScheme();
				if (proto == null)
					return false;
				if (proto.equals("http") || proto.equals("https") || proto.equals("file") || proto.equals("ftp")) {
					if (uri.getHost() == null)
						return false;
					String path = uri.getPath();
					if (path != null) {
						int len = path.length();
						for (int i = 0; i < len; i++) {
							if ("?<>:*|\"".indexOf(path.charAt(i)) > -1)
								return false;
						}
						return true;
					}
				}
			} catch (Exception ex) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

}
