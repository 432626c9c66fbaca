/*
 * Shared string constants for the Trading Networks side of the ebMS handling. They cover names of
 * built-in services in folder:service form and, for each document type, its name, ID, XPath
 * recognition query and description. The rest are user status values, activity log text, content
 * part names, and defaults for party ID type and the AS4 processing rule.
 */
package com.zallador.estd.ebms.util.tn;

/**
 * Interface fields are implicitly public static final, so an implementer such as AS4BizDocType can
 * use these constants unqualified.
 */
public interface TNConstants {

  // Common constants
  String QUERY_CREATE_DOCUMENT_QUERY = "wm.tn.query:createDocumentQuery";

  /**
   * Service names use the folder:service form that NSName.create accepts, as in AS4BizDocType's
   * call to wm.tn.doctype:add.
   */
  String QUERY_DOCUMENT_QUERY = "wm.tn.query:documentQuery";

  String DOC_CHANGE_STATUS = "wm.tn.doc:changeStatus";

  String DOC_RELATE_DOCUMENTS = "wm.tn.doc:relateDocuments";

  String BIZ_DOC_SAVE_SERVICE = "wm.tn.doc:persist";

  String RECOGNIZE_SERVICE = "wm.tn.doc:recognize";

  String RETRIEVE_BIZDOC = "wm.tn.doc:view";

  String DOC_GET_CONTENT_PART = "wm.tn.doc:getContentPart";

  String STRING_BYTES_TO_STRING = "pub.string:bytesToString";

  /**
   * Holds the same service name as DOC_CHANGE_STATUS.
   */
  String CHANGE_TN_STATUS = "wm.tn.doc:changeStatus";

  /**
   * wm.tn.query:createTPAQuery
   */
  String CREATE_TPA_QUERY = "wm.tn.query:createTPAQuery";

  /**
   * wm.tn.query:tpaQuery
   */
  String TPA_QUERY = "wm.tn.query:tpaQuery";

  /**
   * wm.tn.doc:updateSystemAttributes
   */
  String DOC_UPDATE_SYSTEM_ATTRIBUTES = "wm.tn.doc:updateSystemAttributes";

  /**
   * wm.tn.profile:getHostProfile
   */
  String GET_HOST_PROFILE = "wm.tn.profile:getHostProfile";

  // BizDocTypes Constants
  String DOCTYPE_USERMESSAGE = "ebMS 3.0 UserMessage";

  /**
   * Each type ID is padded with dashes to 24 characters; for example, this one is ebMS30, then
   * twelve dashes, then usrmsg.
   */
  String DOCTYPE_USERMESSAGE_ID = "ebMS30------------usrmsg";

  /**
   * Recognition queries are XPath boolean expressions that test whether an element exists. The
   * soapenv, eb and mf prefixes must be bound to namespaces wherever a query is evaluated.
   */
  String DOCTYPE_USERMESSAGE_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:UserMessage[0])";

  String DOCTYPE_USERMESSAGE_DESC = "Document type for ebMS 3.0 user message";

  String DOCTYPE_RECEIPT = "ebMS 3.0 Receipt Signal";

  String DOCTYPE_RECEIPT_ID = "ebMS30--------------rcpt";

  /**
   * The receipt, error and pull request queries differ only in which child of eb:SignalMessage
   * they test for.
   */
  String DOCTYPE_RECEIPT_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:Receipt[0])";

  String DOCTYPE_RECEIPT_DESC = "Document type for ebMS 3.0 Receipt signal message";

  String DOCTYPE_ERROR = "ebMS 3.0 Error Signal";

  String DOCTYPE_ERROR_ID = "ebMS30---------------err";

  String DOCTYPE_ERROR_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:Error[0])";

  String DOCTYPE_ERROR_DESC = "Document type for ebMS 3.0 Error signal message";

  String DOCTYPE_PULLREQUEST = "ebMS 3.0 PullRequest Signal";

  String DOCTYPE_PULLREQUEST_ID = "ebMS30-----------pllrqst";

  String DOCTYPE_PULLREQUEST_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:PullRequest[0])";

  String DOCTYPE_PULLREQUEST_DESC = "Document type for ebMS 3.0 PullRequest signal message";

  String DOCTYPE_BUNDLED = "ebMS 3.0 Bundled";

  String DOCTYPE_BUNDLED_ID = "ebMS30-------------bndld";

  String DOCTYPE_BUNDLED_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/eb:Messaging[0]/eb:SignalMessage[0]/eb:Error[0])";

  String DOCTYPE_BUNDLED_DESC = "Document type for ebMS 3.0 bundled message";

  /**
   * The only type not prefixed with ebMS; both its name and its ID start with soap instead.
   */
  String DOCTYPE_SOAPFAULT = "Soap Fault";

  String DOCTYPE_SOAPFAULT_ID = "soap-----------------flt";

  String DOCTYPE_SOAPFAULT_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Fault[0]/)";

  String DOCTYPE_SOAPFAULT_DESC = "Document type for Soap Fault";

  String DOCTYPE_MESSAGEFRAGMENT = "ebMS 3.0 Message Fragment";

  String DOCTYPE_MESSAGEFRAGMENT_ID = "ebMS30------------msgfrg";

  /**
   * This query tests for mf:MessageFragment directly under soapenv:Header rather than inside
   * eb:Messaging.
   */
  String DOCTYPE_MESSAGEFRAGMENT_QUERY = "boolean(/soapenv:Envelope[0]/soapenv:Header[0]/mf:MessageFragment[0])";

  String DOCTYPE_MESSAGEFRAGMENT_DESC = "Document type for ebMS 3.0 message fragment";

  // User status constants

  String USER_STATUS_SUBMITTED = "SUBMITTED";

  /**
   * Status values are upper-case words joined by underscores, and a constant's name can differ
   * from its value; for example, USER_STATUS_WAIT_RESPONSE holds WAIT_FOR_RESPONSE.
   */
  String USER_STATUS_TOBE_FRAGMENTED = "TOBE_FRAGMENTED";

  String USER_STATUS_FRAGMENTED = "FRAGMENTED";

  String USER_STATUS_SENT = "SENT";

  String USER_STATUS_RESENT = "RESENT";

  String USER_STATUS_SEND_ERROR = "SEND_ERROR";

  String USER_STATUS_QUEUED = "QUEUED";

  String USER_STATUS_RETRYING = "RETRYING";

  String USER_STATUS_ATTEMPTS_EXHAUSTED = "ATTEMPTS_EXHAUSTED";

  String USER_STATUS_WAIT_RESPONSE = "WAIT_FOR_RESPONSE";

  String USER_STATUS_WAIT_FOR_RECEIPT = "WAIT_FOR_RECEIPT";

  String USER_STATUS_RESPONE_RECEIVED = "RESPONSE_RECEIVED";

  String USER_STATUS_RECEIPT_RECEIVED = "RECEIPT_RECEIVED";

  String USER_STATUS_ERROR_RECEIVED = "ERROR_RECEIVED";

  String USER_STATUS_SEND = "SEND";

  String USER_STATUS_ROUTED = "ROUTED";

  String USER_STATUS_ROUTE_ERROR = "ROUTE_ERROR";

  String USER_STATUS_RECEIVED = "RECEIVED";

  String USER_STATUS_MESSAGE_IN_ERROR = "MESSAGE_IN_ERROR";

  String USER_STATUS_DUPLICATE_RECEIVED = "DUPLICATE_RECEIVED";

  String USER_STATUS_PROCESSED = "PROCESSED";

  String USER_STATUS_NEW = "NEW";

  // Activity Log constants

  String ACTIVITY_LOG_RETRY_EXHAUSTED_DESC = "System has exhausted all the configured retry attempts";

  /**
   * Brief messages and description text for activity log entries.
   */
  String ACTIVITY_LOG_PROCESSING_ERROR_BRIEF_MSG = "Processing Error";

  String ACTIVITY_LOG_ROUTING_ERROR_BRIEF_MSG = "Routing Error";

  String ACTIVITY_LOG_ROUTING_COMPLETE_BRIEF_MSG = "Routing complete";

  String PARTNER_ID_UNKNOWN = "000000000000000000000000";

  /**
   * Content part names, matched by their exact text including spaces and case.
   */
  String CONTENT_PART_SOAP_MESSAGE_ENVELOPE = "SOAP Envelope";

  String SOAP_MESSAGE_PAYLOAD = "SOAP Body";

  String CONTENT_PART_SECURED_SOAP_ENVELOPE = "Secured SOAP Envelope";

  String CONTENT_PART_SOAP_MESSAGE = "SOAP Message";

  String CONTENT_PART_SOAP_FAULT_MESSAGE = "SOAP Fault Message";

  /**
   * The default processing rule uses the same text for its name and its description.
   */
  String DEFAULT_PARTY_ID_TYPE = "DUNS";

  String AS4_DEFAULT_PROCESSING_RULE_NAME = "AS4 Default Rule";

  String AS4_DEFAULT_PROCESSING_RULE_DESC = "AS4 Default Rule";

}
