package com.zallador.estd.ebms.util.security;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.MessageVOUtil;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.zallador.estd.ebms.vo.pmode.Security;
import com.zallador.estd.ebms.vo.pmode.UsernameToken;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;
import org.apache.neethi.Assertion;
import org.apache.neethi.Policy;
import org.apache.ws.secpolicy.SPConstants;
import org.apache.ws.secpolicy.WSSPolicyException;
import org.apache.ws.secpolicy.model.AlgorithmSuite;
import org.apache.ws.secpolicy.model.SignedEncryptedElements;
import org.apache.ws.secpolicy.model.SignedEncryptedParts;
import org.apache.ws.secpolicy.model.SymmetricAsymmetricBindingBase;
import org.apache.ws.security.SOAP11Constants;
import org.apache.ws.security.SOAP12Constants;
import org.apache.ws.security.SOAPConstants;
import org.apache.ws.security.WSSecurityException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class has all the security validations to be made before loading or creating the policy
 * file. Has all the utility function needed for security/policy file manipulation
 */

public final class SecurityUtil {

	/**
	 * Constructor- not used.
	 */
	private SecurityUtil() {
		// DO NOTHING
	}

	public static final String SECURITY_KEYSTORE_TYPE = "org.apache.ws.security.crypto.merlin.keystore.type";

	public static final String SECURITY_KEYSTORE_TYPE_VALUE = "jks";

	public static final String SECURITY_CRYPTO_PROVIDER = "org.apache.ws.security.crypto.provider";

	public static final String SECURITY_KEYSTORE_PASSWORD = "org.apache.ws.security.crypto.merlin.keystore.password";

	public static final String SECURITY_CRYPTO_MERLIN_FILE = "org.apache.ws.security.crypto.merlin.file";

	public static final String SECURITY_PASSWORD_HANDLER = "com.zallador.estd.ebms.util.security.PWCBHandler";

	public static final String SECURITY_KEYSTORE_GETKEYANDCHAIN_SERVICE = "pub.security.keystore:getKeyAndChain";

	public static final String SECURITY_CRYPTO_INTERFACE = "org.apache.ws.security.components.crypto.Merlin";

	/**
	 * Compared ignoring case against each encrypt element. A match turns on body encryption
	 * instead of adding an XPath.
	 */
	public static final String SECURITY_ELEMENT_EXCLUSION = "/soapenv:Envelope/soapenv:Body";

	public static final String SECURITY_KEYSTORE_USERALIAS = "alias";

	public static final String SECURITY_KEYSTORE_PARTNERALIAS = "encryptPartnerTrustAlias0";

	public static final String SECURITY_KEYSTORE_USERALIAS_PASS = "CHANGE_ME_KEYSTORE_PASSWORD";

	public static final String PACKAGE_FOLDER = "packages";

	public static final String PACKAGE_NAME = "WmAS4";

	/**
	 * For example, "Temp/keyStoreTemp" where the separator is "/".
	 */
	public static final String KEYSTORE_FOLDER = "Temp" + File.separator
			+ "keyStoreTemp";

	public static final String SIGN_KEYSTORE = "_$sign.";

	public static final String DECRYPT_KEYSTORE = "_$decrypt.";

	public static final String DECRYPT_TRUST_ALIAS = "decrypttrustalias";

	public static final String ENCRYPT_PARTNER_TRUST_ALIAS = "encryptpartnertrustalias";

	public static final String SIGN_TRUST_ALIAS = "signtrustalias";

	public static final String SIGN_PARTNER_TRUST_ALIAS = "signPartnerTrustAlias";

	public static final String SECURITY_RAMPART = "rampart";

	/**
	 * This function checks whether it either has a policy or it has either sign or encrypt
	 * parameters
	 * 
	 * @param security
	 * @return boolean (true or false)
	 */
	public static boolean validateSecurityParam(Security security)
			throws EBMSException {
		EBMSLogger.logDebug("Validating security p-mode paramters ");

		boolean isEnabled = false;

		UsernameToken userNameToken = security.getUsernameToken();

		// If Policy file is there or username token is enabled, then enabled else check
		// for Sign/encrypt

		if (!StringUtil.isEmptyString(security.getPolicyFile())
				|| PModeUtil.isUserNametokenEnabled(userNameToken)) {

			isEnabled = true;

		} else if (checkSignOrEncryptParams(security)) {
			isEnabled = true;
		}

		return isEnabled;
	}

	/**
	 * This function checks if either sign or encrypt is enabled
	 * 
	 * @param security
	 * @return boolean true or false
	 * @throws EBMSException
	 */
	public static boolean checkSignOrEncryptParams(Security security)
			throws EBMSException {

		if (PModeUtil.isSignOrEncryptEnabled(security)) {
			return true;
		}

		return false;
	}

	/**
	 * Updates the sign and encrypt elements from the p-Mode in the policy file.
	 * 
	 * @param policy
	 * @param security
	 */
	public static void updateSignAndEncryptElements(Policy policy,
			Security security) {

		if (PModeUtil.isSignEnabled(security)) {

			String[] allSignedElements = security.getX509().getSign()
					.getElement();

			if (allSignedElements != null && allSignedElements.length > 0) {
				Iterator iterator = policy.getAlternatives();
				// Only the first policy alternative is edited. A policy with no alternative makes
				// next() throw.
				List assertions = (List) iterator.next();

				Iterator assertionsIt = assertions.iterator();

				// Iterate and check for signed elements being present
				SignedEncryptedElements signedEncryptedElement = checkifPresentAndAdd(
						assertionsIt, allSignedElements, true);

				// An existing sign element assertion was refilled in place. In that case the
				// signed parts are left as they are and nothing new is added.
				if (signedEncryptedElement == null) {

					// We might not have any such entries.
					signedEncryptedElement = new SignedEncryptedElements(true,
							SPConstants.SP_V12);
					addDefaultNameSpace(signedEncryptedElement);

					// Populate the sign elements to be added
					for (String element : allSignedElements) {
						signedEncryptedElement.addXPathExpression(element);
					}

					// Remove the already added, in case its createSign Token(this is as per the
					// policy file parsing)
					removeSignedEncryptedParts(policy, assertions.iterator(),
							true, false);
					policy.addAssertion(signedEncryptedElement);

					EBMSLogger
							.logDebug("Added the individual elements for signing ");
				}
			}
		}

		if (PModeUtil.isEncryptEnabled(security)) {

			String[] allEncryptElements = null;

			boolean isBody = false;

			allEncryptElements = security.getX509().getEncrypt().getElement();

			if (allEncryptElements != null && allEncryptElements.length > 0) {
				Iterator iterator = policy.getAlternatives();
				List assertions = (List) iterator.next();

				Iterator assertionsIt = assertions.iterator();

				// Iterate and check for encrypted elements being present
				SignedEncryptedElements signedEncryptedElement = checkifPresentAndAdd(
						assertionsIt, allEncryptElements, false);

				if (signedEncryptedElement == null) {

					// We might not have any such entries.
					signedEncryptedElement = new SignedEncryptedElements(false,
							SPConstants.SP_V12);
					addDefaultNameSpace(signedEncryptedElement);

					// Populate the encrypt elements to be added, the body is handled separately
					for (String element : allEncryptElements) {
						// The body XPath is matched ignoring case. It is not put in the element
						// list. It only keeps body encryption on in the encrypt parts assertion.
						if (element
								.equalsIgnoreCase(SecurityUtil.SECURITY_ELEMENT_EXCLUSION)) {
							isBody = true;
						} else {
							signedEncryptedElement.addXPathExpression(element);
						}
					}

					// Remove the already added, in case its createEncrypt Token
					// Sign Token and Encrypt Token shares the SignedEncryptedParts Class
					removeSignedEncryptedParts(policy, assertions.iterator(),
							false, isBody);

					policy.addAssertion(signedEncryptedElement);

					EBMSLogger
							.logDebug("Added the individual elements for encryption ");
				}
			}
		}
	}

	/**
	 * adds the default namespace for all
	 * 
	 * @param signedEncryptedElement
	 */
	private static void addDefaultNameSpace(
			SignedEncryptedElements signedEncryptedElement) {

		signedEncryptedElement.addDeclaredNamespaces(
				"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", "eb");

		signedEncryptedElement.addDeclaredNamespaces(
				"http://www.w3.org/2003/05/soap-envelope", "soapenv");

	}

	/**
	 * This will iterate and remove the assertions which are there for signing or encrypting Headers
	 * 
	 * @param policy
	 * @param assertionIterartor
	 * @param isSignedPart
	 * @param isBody
	 */
	private static void removeSignedEncryptedParts(Policy policy,
			Iterator assertionIterartor, boolean isSignedPart, boolean isBody) {

		Assertion assertion = null;

		SignedEncryptedParts signedEncryptedPart = null;

		while (assertionIterartor.hasNext()) {
			assertion = (Assertion) assertionIterartor.next();

			if (assertion instanceof SignedEncryptedParts) {
				signedEncryptedPart = (SignedEncryptedParts) assertion;

				// Only the parts assertion of the same kind (sign or encrypt) is changed. The
				// break means just the first match is cleared.
				if (Boolean.valueOf(isSignedPart).compareTo(
						Boolean.valueOf(signedEncryptedPart.isSignedParts())) == 0) {
					// Clearing the Header Collection from the existing
					// SignedEncryptedParts
					// regardless its getting added or not

					signedEncryptedPart.getHeaders().clear();

					// Disable the body part unless the body is among the
					// elements
					if (!isBody) {
						signedEncryptedPart.setBody(false);

					}
					break;
				}

			}

		}

	}

	/**
	 * For sign and encrypt -it checks if the SignedEncryptedElements assertion is already there in
	 * the policy. If present then overwrites the old elements with the new one
	 * 
	 * @param assertionIterartor
	 * @param allElements
	 * @param isSign
	 *            - if true then its for sign and If false then encrypt
	 * @return SignedEncryptedElements
	 */
	public static SignedEncryptedElements checkifPresentAndAdd(
			Iterator assertionIterartor, String[] allElements, boolean isSign) {

		Assertion assertion = null;

		SignedEncryptedElements signedEncryptedElement = null;

		while (assertionIterartor.hasNext()) {

			assertion = (Assertion) assertionIterartor.next();

			if (assertion instanceof SignedEncryptedElements) {

				// Check if its for sign or encrypt, as sign and encrypt is handled differently
				signedEncryptedElement = (SignedEncryptedElements) assertion;

				// Both kinds share one class, so the flag tells them apart. Only the first
				// assertion of the wanted kind is refilled.
				if (Boolean.valueOf(isSign).compareTo(
						Boolean.valueOf(signedEncryptedElement
								.isSignedElemets())) == 0) {

					// The old XPaths are replaced, not merged. Duplicates in allElements are added
					// as given.
					signedEncryptedElement.getXPathExpressions().clear();
					// Populate the elements to be added
					for (String element : allElements) {
						signedEncryptedElement.addXPathExpression(element);
					}

					return signedEncryptedElement;

				}
			}
		}

		// No such elements were added to the policy via createSignToken or
		// encrypt Token
		return null;
	}

	/**
	 * updates the sign and encrypt AlgorithmSuite from p-Mode. This will change the
	 * policy if the value is passed from the p-mode. Default scenario the static value is retained
	 * 
	 * @param policy
	 * @param security
	 * @throws EBMSException
	 */
	@SuppressWarnings("unchecked")
	public static void updateSignAndEncryptAlgorithmDetails(Policy policy,
			Security security) throws EBMSException {

		if (!PModeUtil.isSignOrEncryptEnabled(security)) {
			return;
		}

		// A null suite name throws here. "Default" in any case keeps the suite already in the
		// policy.
		String algorithmSuiteName = security.getX509().getAlgorithmSuite();

		if (!algorithmSuiteName.equalsIgnoreCase("Default")) {
			Iterator iterator = policy.getAlternatives();
			List assertions = (List) iterator.next();

			Iterator assertionsIt = assertions.iterator();

			// Only the first assertion of the first alternative is looked at. If the binding is
			// not first, the policy is left unchanged.
			Assertion assertion = (Assertion) assertionsIt.next();

			if (assertion instanceof SymmetricAsymmetricBindingBase) {

				SymmetricAsymmetricBindingBase binding = (SymmetricAsymmetricBindingBase) assertion;

				AlgorithmSuite oldAlgorithmicSuite = binding.getAlgorithmSuite();
				// The new suite keeps the version of the old one, so only the algorithm names
				// change.
				AlgorithmSuite algorithmSuite = new AlgorithmSuite(
						oldAlgorithmicSuite.getVersion());
				try {
					algorithmSuite.setAlgorithmSuite(algorithmSuiteName);
					binding.setAlgorithmSuite(algorithmSuite);
					EBMSLogger.logDebug("Algorithm Suite to be used : "
							+ algorithmSuiteName);

				} catch (WSSPolicyException e) {
					// A suite name the policy model rejects becomes error 3045, carrying the
					// original message.
					throw new EBMSException(EBMSLogger.FAC_GENERAL,
							3045, new String[] { e
									.getMessage() }, e);
				}

			}

		}
	}

	/**
	 * Variant of the apache framework function
	 * org.apache.ws.security.WSSecurityUtil.getSecurityHeader
	 * 
	 * @param doc
	 * @param actor
	 * @return Element
	 * @throws WSSecurityException
	 */
	@SuppressWarnings("deprecation")
	public static Element getSecurityHeader(Document doc, String actor)
			throws WSSecurityException {

		String soapNamespace = getSOAPNamespace(doc.getDocumentElement());

		// The document element must also be an Axiom OMElement, or this cast throws
		// ClassCastException. A message with no Header returns null rather than failing.
		Element soapHeaderElement = (Element) MessageUtil
				.getFirstChildWithName((OMElement) (doc.getDocumentElement()),
						"Header");

		if (soapHeaderElement == null) {
			return null;
		}

		// SOAP 1.1 marks the target of a header with "actor" and SOAP 1.2 with "role". The
		// attribute is looked up in the envelope namespace.
		String actorName = "actor";
		if ("http://www.w3.org/2003/05/soap-envelope".equals(soapNamespace)) {
			actorName = "role";
		}

		Element securityHeader = null;
		for (Node currentChild = soapHeaderElement.getFirstChild(); currentChild != null; currentChild =

		currentChild.getNextSibling()) {
			// Node type 1 is a DOM element node. Text and comment children are skipped.
			if ((Node.ELEMENT_NODE == currentChild.getNodeType())
					&& ("Security".equals(currentChild
							.getLocalName()))
					&& ("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"
							.equals(currentChild.getNamespaceURI()))) {
				Element elem = (Element) currentChild;

				Attr attr = elem.getAttributeNodeNS(soapNamespace, actorName);
				String messageActor = attr != null ? attr.getValue() : null;

				if (isActorEqual(actor, messageActor)) {

					// A second Security header for the same actor makes the target unclear, so the
					// message is rejected and no header is returned.
					if (securityHeader != null) {

						throw new WSSecurityException(WSSecurityException.INVALID_SECURITY);
					}
					securityHeader = elem;
				}
			}
		}

		return securityHeader;

	}

	/**
	 * Checks whether the given actor matches the message actor. Both being empty counts as a
	 * match.
	 * 
	 * @param actor
	 * @param messageActor
	 * @return boolean true or false
	 */
	public static boolean isActorEqual(String actor, String messageActor) {

		// Null and empty mean the same thing. For example, actor "" and no attribute match, but
		// actor "" and messageActor "next" do not.
		if ((messageActor == null || messageActor.length() == 0)
				&& (actor == null || actor.length() == 0)) {

			return true;
		}
		if (messageActor != null && actor != null) {
			// Actors are compared ignoring case.
			if (messageActor.equalsIgnoreCase(actor)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * Determines the SOAP envelope namespace of the document
	 * 
	 * @param startElement
	 * @return String SOAP VERSION NamespaceURI
	 */
	public static String getSOAPNamespace(Element startElement) {
		SOAPConstants soapConstants = new SOAP11Constants();
		Document doc = startElement.getOwnerDocument();
		// Only the root of the owning document decides the namespace, not startElement itself. Any
		// root other than SOAP 1.2, even with no namespace, gives the SOAP 1.1 envelope URI.
		String ns = doc.getDocumentElement().getNamespaceURI();
		if ("http://www.w3.org/2003/05/soap-envelope".equals(ns)) {
			soapConstants = new SOAP12Constants();
		}
		return soapConstants.getEnvelopeURI();
	}

	/**
	 * Updates only the Timestamp in the policy file via P-Mode
	 * 
	 * @param policy
	 * @param security
	 */
	@SuppressWarnings("unchecked")
	public static void updateTimeStamp(Policy policy, Security security) {

		Iterator iterator = policy.getAlternatives();
		List assertions = (List) iterator.next();

		Iterator assertionsIt = assertions.iterator();

		// Like the algorithm suite update, this only acts when the binding is the first assertion.
		// Otherwise the timestamp setting stays as the policy file has it.
		Assertion assertion = (Assertion) assertionsIt.next();

		if (assertion instanceof SymmetricAsymmetricBindingBase) {

			SymmetricAsymmetricBindingBase binding = (SymmetricAsymmetricBindingBase) assertion;
			binding.setIncludeTimestamp(security.isIncludeTimeStamp());

		}
	}

	/**
	 * Sets the sign and encrypt attachment parts
	 * 
	 * @param policy
	 * @param security
	 */
	public static void updateSignAndEncryptAttachements(Policy policy,
			Security security) {

		SignedEncryptedParts signedEncryptedPart = null;

		if (PModeUtil.isSignAttachmentsEnabled(security)) {
			// If no sign parts assertion exists, this gets the last encrypt parts assertion, and
			// the sign settings land there. If there is no parts assertion at all, the next line
			// throws NullPointerException.
			signedEncryptedPart = getSignedEncryptedPart(policy, true);
			signedEncryptedPart.setAttachments(true);
			// The content signature transform is set for signing only. The encrypt branch below
			// turns it off.
			signedEncryptedPart.setContentSignatureTransform(true);
			signedEncryptedPart.setNormalized(true);
			signedEncryptedPart.setAttachmentCompleteSignatureTransform(false);

		}

		if (PModeUtil.isEncryptAttachmentsEnabled(security)) {

			// This has the same fallback as above, so encrypt settings can land on a sign parts
			// assertion.
			signedEncryptedPart = getSignedEncryptedPart(policy, false);

			signedEncryptedPart.setAttachments(true);
			signedEncryptedPart.setContentSignatureTransform(false);
			signedEncryptedPart.setNormalized(true);
			signedEncryptedPart.setAttachmentCompleteSignatureTransform(false);
		}

	}

	/**
	 * Returns the SignedEncryptedParts assertion for sign or encrypt, or the last one found if
	 * none matches
	 * 
	 * @param policy
	 * @param isSignedPart
	 *            - true for sign, false for encrypt
	 * @return SignedEncryptedParts
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static SignedEncryptedParts getSignedEncryptedPart(Policy policy,
			boolean isSignedPart) {

		Iterator iterator = policy.getAlternatives();
		List assertions = (List) iterator.next();
		Iterator assertionsIt = assertions.iterator();

		SignedEncryptedParts signedEncryptedPart = null;

		while (assertionsIt.hasNext()) {

			Assertion assertion = (Assertion) assertionsIt.next();

			if (assertion instanceof SignedEncryptedParts) {

				// This is kept even when it does not match, so the last parts assertion found is
				// returned if none is of the wanted kind.
				signedEncryptedPart = (SignedEncryptedParts) assertion;

				if (Boolean.compare(signedEncryptedPart.isSignedParts(),
						isSignedPart) == 0) {

					break;
				}

			}

		}

		return signedEncryptedPart;

	}

	/**
	 * This method creates the keystores for the host and partner of the message
	 * 
	 * @param messageContext
	 * @param messageVO
	 * @param security
	 * @return the keystore path
	 * @throws EBMSException
	 */
	public static String createKeystores(MessageContext messageContext,
			MessageVO messageVO, Security security) throws EBMSException {

		// The PMode is read from the message context property "PMODE". It is passed on together
		// with messageVO to resolve the host and partner IDs.
		PMode pmode = (PMode) messageContext
				.getProperty("PMODE");

		HostAndParnterID hostAndPartnerIDs = TNUtil.getHostAndPartnerID(
				messageVO, pmode);

		// Sign and encrypt flags are passed so that only the key material those operations need is
		// prepared for this host and partner pair.
		return KeyStoreUtil.createKeystore(
				hostAndPartnerIDs.getHostID(),
				hostAndPartnerIDs.getPartnerID(),
				PModeUtil.isSignEnabled(security),
				PModeUtil.isEncryptEnabled(security));
	}

	/**
	 * Disables signing of the body for an &lt;eb:Receipt&gt; if Sign but NOT SignReceiptBody
	 * 
	 * @param messageVO
	 * @param policy
	 * @param security
	 */
	public static void checkAndDisableSignReceiptBody(MessageVO messageVO,
			Policy policy, Security security) {

		if (MessageVOUtil.isReceipt(messageVO)
				&& PModeUtil.isSignEnabled(security)
				&& !PModeUtil.isSignReceiptBody(security)) {
			// This has the same fallback as getSignedEncryptedPart, so with no sign parts
			// assertion the body flag may be cleared on the encrypt one.
			SignedEncryptedParts part = getSignedEncryptedPart(policy, true);
			part.setBody(false);

		}

	}

}
