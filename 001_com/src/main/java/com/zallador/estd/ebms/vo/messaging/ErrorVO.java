/*
 * Models one ebMS error signal as origin, category, error code, severity, short description and
 * free-text description. An instance comes either from a received eb:Error element through the
 * OMElement constructor, or from getErrorVO, which fills the fields from the CATALOGUE map built
 * once in the static block; each named factory only passes its code to getErrorVO. On the inbound
 * side, process takes the MessageVO from the message context and moves the business document of
 * the message this error refers to into the ERROR_RECEIVED status. The remaining members are plain
 * accessors and VirtualObject callbacks that do no checking.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObject;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.HashMap;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.context.MessageContext;

/**
 * Error signal Virtual Object. The static factories build a new error from the ebMS 3.0 error
 * catalogue (Core 6.7, AS4, Part 2 multihop and split/join) on every call, because callers change
 * the result.
 */
public class ErrorVO implements VirtualObject {
  private static final long serialVersionUID = -3052196728846641920L;

  /**
   * errorCode to { shortDescription, severity, category, origin }.
   */
  private static final Map<String, String[]> CATALOGUE = new HashMap<String, String[]>();

  static {
    // Each row is the error code followed by the four catalogue values in the order given above; a
    // row with fewer than five entries would throw during class initialisation and leave ErrorVO
    // unusable, and a repeated code would keep only its last row.
    String[][] rows = {
        {EBMSException.ERROR_CODE_VALUE_NOT_RECOGNIZED, "ValueNotRecognized", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_FEATURE_NOT_SUPPORTED, "FeatureNotSupported", "warning", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_VALUE_IN_CONSISTENT, "ValueInconsistent", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_OTHER, "Other", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_CONNECTION_FAILURE, "ConnectionFailure", "failure", "Communication", "ebMS"},
        {EBMSException.ERROR_CODE_EMPTY_MESSAGE_PARTITION_CHANNEL, "EmptyMessagePartitionChannel", "warning", "Communication", "ebMS"},
        {EBMSException.ERROR_CODE_MIME_INCONSISTENCY, "MimeInconsistency", "failure", "Unpackaging", "ebMS"},
        {EBMSException.ERROR_CODE_INVALID_HEADER, "InvalidHeader", "failure", "Unpackaging", "ebMS"},
        {EBMSException.ERROR_CODE_PROCESSING_MODE_MISMATCH, "ProcessingModeMismatch", "failure", "Processing", "ebMS"},
        {EBMSException.ERROR_CODE_EXTERNAL_PAYLOAD_ERROR, "ExternalPayloadError", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_FAILED_AUTHENTICATION, "FailedAuthentication", "failure", "Processing", "security"},
        {EBMSException.ERROR_CODE_FAILED_DECRYPTION, "FailedDecryption", "failure", "Processing", "security"},
        {EBMSException.ERROR_CODE_POLICY_NON_COMPLIANCE, "PolicyNoncompliance", "failure", "Processing", "security"},
        {"EBMS:0201", "DysfunctionalReliability", "failure", "Processing", "reliability"},
        {"EBMS:0202", "DeliveryFailure", "failure", "Communication", "reliability"},
        {EBMSException.ERROR_CODE_MISSING_RECEIPT, "MissingReceipt", "failure", "Communication", "ebMS"},
        {EBMSException.ERROR_CODE_INVALID_RECEIPT, "InvalidReceipt", "failure", "Communication", "ebMS"},
        {EBMSException.ERROR_CODE_DECOMPRESSION_FAILURE, "DecompressionFailure", "failure", "Communication", "ebMS"},
        {EBMSException.ERROR_CODE_ROUTING_FAILURE, "RoutingFailure", "failure", "Processing", "ebMS"},
        {EBMSException.ERROR_CODE_BAD_FRAGMENT_GROUP, "BadFragmentGroup", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_MESSAGE_SIZE, "DuplicateMessageSize", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_FRAGMENT_COUNT, "DuplicateFragmentCount", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_MESSAGE_HEARDER, "DuplicateMessageHeader", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_ACTION, "DuplicateAction", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_COMPRESSION_INFO, "DuplicateCompressionInfo", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_DUPLICATE_FRAGMENT, "DuplicateFragment", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_BAD_FRAGMENT_STRUCTURE, "BadFragmentStructure", "failure", "Unpackaging", "ebMS"},
        {EBMSException.ERROR_CODE_BAD_FRAGMENT_NUMBER, "BadFragmentNum", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_BAD_FRAGMENT_COUNT, "BadFragmentCount", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_FRAGMENT_SIZE_EXCEEDED, "FragmentSizeExceeded", "warning", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_RECEIVE_INTERVAL_EXCEEDED, "ReceiveIntervalExceeded", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_BAD_PROPERTIES, "BadProperties", "warning", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_HEADER_MISMATCH, "HeaderMismatch", "failure", "Content", "ebMS"},
        {EBMSException.ERROR_CODE_STATUS_COMPLETE, "StatusComplete", "failure", "Processing", "ebMS"},
        {EBMSException.ERROR_CODE_STATUS_EXPIRED, "StatusExpired", "failure", "Processing", "ebMS"}};
    for (String[] row : rows) {
      // The code is dropped from the stored array so that indices 0 to 3 line up with the reads in
      // getErrorVO.
      CATALOGUE.put(row[0], new String[] {row[1], row[2], row[3], row[4]});
    }
  }

  /**
   * Catalogue errors use ebMS, security or reliability; an error read from a received eb:Error
   * keeps whatever its origin attribute held.
   */
  private String origin;
  private String category;
  private String errorCode;
  /**
   * Catalogue errors use failure or warning, and the fallback in getErrorVO uses failure.
   */
  private String severity;
  private String shortDescription;
  private String description;
  private boolean requestInflowError;
  private boolean replyInflowError;
  private boolean requestOutFlowError;
  private boolean replyOutFlowError;

  /**
   * Leaves every field null and every flag false; getErrorVO fills the fields afterwards.
   */
  public ErrorVO() {
  }

  /**
   * Reads the attributes and the Description text of a received eb:Error. Missing parts stay null.
   */
  public ErrorVO(OMElement ebError) {
    // Each attribute is looked up by name on the element itself, so the order of the five reads
    // does not matter.
    origin = MessageUtil.getAttributeValue(ebError, "origin");
    category = MessageUtil.getAttributeValue(ebError, "category");
    errorCode = MessageUtil.getAttributeValue(ebError, "errorCode");
    severity = MessageUtil.getAttributeValue(ebError, "severity");
    shortDescription = MessageUtil.getAttributeValue(ebError, "shortDescription");
    // Only the first Description child is read; any further ones are ignored.
    OMElement ebDescription = MessageUtil.getFirstChildWithName(ebError, "Description");
    if (ebDescription != null) {
      description = ebDescription.getText();
    }
  }

  /**
   * Never returns null. A code outside the catalogue is kept as given (EBMS:0004 for null), with
   * severity failure.
   */
  public static ErrorVO getErrorVO(String errorCode) {
    ErrorVO errorVO = new ErrorVO();
    // The lookup below uses the substituted code, so a null argument still gets the Other row of
    // the catalogue.
    errorVO.errorCode = errorCode == null ? EBMSException.ERROR_CODE_OTHER : errorCode;
    // Exact, case-sensitive match on the map key: a code spelled with different case or extra
    // spaces misses and takes the fallback below.
    String[] entry = CATALOGUE.get(errorVO.errorCode);
    if (entry == null) {
      // Fallback for unknown codes: getErrorVO("EBMS:9999") yields code EBMS:9999, severity
      // failure and origin ebMS, with shortDescription and category left null.
      entry = new String[] {null, "failure", null, "ebMS"};
    }
    // The array is the one held in CATALOGUE, but only its immutable strings are copied into
    // fields, so setters on the returned object cannot alter the catalogue.
    errorVO.shortDescription = entry[0];
    errorVO.severity = entry[1];
    errorVO.category = entry[2];
    errorVO.origin = entry[3];
    return errorVO;
  }

  /**
   * The named factories below differ only in the code they pass; each returns a new object whose
   * fields come from the matching catalogue row.
   */
  public static ErrorVO getValueNotRecognizedError() {
    return getErrorVO(EBMSException.ERROR_CODE_VALUE_NOT_RECOGNIZED);
  }

  public static ErrorVO getFeatureNotSupportedError() {
    return getErrorVO(EBMSException.ERROR_CODE_FEATURE_NOT_SUPPORTED);
  }

  public static ErrorVO getValueInconsistentError() {
    return getErrorVO(EBMSException.ERROR_CODE_VALUE_IN_CONSISTENT);
  }

  public static ErrorVO getConnectionFailureError() {
    return getErrorVO(EBMSException.ERROR_CODE_CONNECTION_FAILURE);
  }

  public static ErrorVO getEmptyPartitionError() {
    return getErrorVO(EBMSException.ERROR_CODE_EMPTY_MESSAGE_PARTITION_CHANNEL);
  }

  public static ErrorVO getMimeInconsistencyError() {
    return getErrorVO(EBMSException.ERROR_CODE_MIME_INCONSISTENCY);
  }

  public static ErrorVO getInvalidHeaderError() {
    return getErrorVO(EBMSException.ERROR_CODE_INVALID_HEADER);
  }

  public static ErrorVO getProcessingModeMismatchError() {
    return getErrorVO(EBMSException.ERROR_CODE_PROCESSING_MODE_MISMATCH);
  }

  public static ErrorVO getFailedAuthenticationError() {
    return getErrorVO(EBMSException.ERROR_CODE_FAILED_AUTHENTICATION);
  }

  public static ErrorVO getFailedDecryptionError() {
    return getErrorVO(EBMSException.ERROR_CODE_FAILED_DECRYPTION);
  }

  public static ErrorVO getPolicyNoncomplianceError() {
    return getErrorVO(EBMSException.ERROR_CODE_POLICY_NON_COMPLIANCE);
  }

  /**
   * The two reliability codes are passed as literals; both have catalogue rows with origin
   * reliability.
   */
  public static ErrorVO getDysfunctionalReliabilityError() {
    return getErrorVO("EBMS:0201");
  }

  public static ErrorVO getDeliveryFailureError() {
    return getErrorVO("EBMS:0202");
  }

  /**
   * Last named factory; catalogue codes such as the fragment and status codes have none and are
   * reached through getErrorVO directly.
   */
  public static ErrorVO getMissingReceiptError() {
    return getErrorVO(EBMSException.ERROR_CODE_MISSING_RECEIPT);
  }

  /**
   * Marks the referenced message ERROR_RECEIVED and runs its processing rule. Retries are not
   * cancelled: ERROR_RECEIVED is a status the retry engine still resends. Always returns null.
   */
  public MessageVO process(MessageContext inMsgContext) {
    // The context must carry a MessageVO under MESSAGE_VO: a missing property ends in a
    // NullPointerException on the next line, and another type ends in a ClassCastException.
    MessageVO messageVO = (MessageVO) inMsgContext.getProperty("MESSAGE_VO");
    MessageVO refToMessageVO = messageVO.getRefToMessageVO();
    // The referenced message may be unknown here: initializeRefToMessageVO tolerates a missing
    // document.
    if (refToMessageVO != null && refToMessageVO.getMessageBizDoc() != null) {
      // The update returns an envelope, and the processing rule is run on that returned envelope,
      // not on the one read from the VO.
      BizDocEnvelope refToMessageBizDoc = TNUtil.updateBizDoc(refToMessageVO.getMessageBizDoc(),
          "ERROR_RECEIVED");
      TNUtil.invokeProcessingRule(refToMessageBizDoc);
      // Storing the returned envelope back on the referenced VO means later readers of that VO get
      // the updated document.
      refToMessageVO.setMessageBizDoc(refToMessageBizDoc);
    }
    return null;
  }

  public String getOrigin() {
    return origin;
  }

  public void setOrigin(String origin) {
    this.origin = origin;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public String getSeverity() {
    return severity;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }

  public String getShortDescription() {
    return shortDescription;
  }

  public void setShortDescription(String shortDescription) {
    this.shortDescription = shortDescription;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setRequestInflowError(boolean requestInflowError) {
    this.requestInflowError = requestInflowError;
  }

  public void setReplyInflowError(boolean replyInflowError) {
    this.replyInflowError = replyInflowError;
  }

  public void setRequestOutFlowError(boolean requestOutFlowError) {
    this.requestOutFlowError = requestOutFlowError;
  }

  public void setReplyOutFlowError(boolean replyOutFlowError) {
    this.replyOutFlowError = replyOutFlowError;
  }

  /**
   * Reports false for every field error, where the P-Mode objects and the messaging Property
   * return true.
   */
  public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
    return false;
  }

  /**
   * Nothing to prepare: fields come from a constructor, getErrorVO or the setters.
   */
  public void init() throws VirtualObjectException {
  }

  /**
   * Accepts every change without inspecting the values.
   */
  public boolean variableChanged(String variableName, Object originalValue, Object value) throws VirtualObjectException {
    return true;
  }
}
