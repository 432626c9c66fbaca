package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.packaging.PackagingFactory;
import com.zallador.estd.ebms.message.packaging.core.Messaging;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.pmode.ComplexSelectionItems;
import com.zallador.estd.ebms.vo.pmode.SelectionItem;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;

/**
 * Static helpers that classify an ebMS Messaging header and copy Axiom elements into value
 * objects. Every array builder returns an empty array, never null, for a null or empty list.
 */
public class MessageVOUtil {
  public static final String MESSAGE_TYPE_UNKNOWN = "Unknown";

  /**
   * @param messageVO messageVO
   * @return true if a user message
   */
  public static boolean isUserMessage(MessageVO messageVO) {
    return (messageVO != null && "UserMessage".equals(messageVO.getMessageType()));
  }

  /**
   * @param messageVO The message VO object.
   * @return true if it is a signal message (PullSignal, Receipt or Error)
   */
  public static boolean isSignalMessage(MessageVO messageVO) {
    // This checks the class rather than the type string, so a null argument gives false and any
    // SignalMessageVO counts, whatever its type string is.
    return (messageVO instanceof SignalMessageVO);
  }

  /**
   * @param messageVO The message VO object
   * @return true if it is a pull signal
   */
  public static boolean isPullSignal(MessageVO messageVO) {
    return (messageVO != null && "PullRequest".equals(messageVO.getMessageType()));
  }

  /**
   * @param messageVO The message VO object.
   * @return true if it is a receipt
   */
  public static boolean isReceipt(MessageVO messageVO) {
    return (messageVO != null && "Receipt".equals(messageVO.getMessageType()));
  }

  /**
   * @param messageVO The message VO object.
   * @return true if it is an error
   */
  public static boolean isError(MessageVO messageVO) {
    return (messageVO != null && "Error".equals(messageVO.getMessageType()));
  }

  /**
   * @param messageVO messageVO
   * @return true if it is a messageFragment
   */
  public static boolean isMessageFragment(MessageVO messageVO) {
    return (messageVO != null && "MessageFragment".equals(messageVO.getMessageType()));
  }

  /**
   * Method determines the message type
   *
   * @param ebMessaging The messaging element
   * @return message type
   * @throws EBMSException Thrown in case of error.
   */
  public static String getMessageType(OMElement ebMessaging) 
      throws EBMSException {
    // Counts the recognized child elements of the Messaging element and maps the combination to
    // one type name. Unknown children are ignored.
    Iterator<OMElement> messagingElements = ebMessaging.getChildElements();
    String localName;
    int userMsgCount = 0;
    int pullSignalCount = 0;
    int rcptSignalCount = 0;
    int errorSignalCount = 0;
    int fragmentCount = 0;
    
    while(messagingElements.hasNext()) {
      OMElement element = messagingElements.next();
      localName = element.getLocalName();
      if("UserMessage".equals(localName)) {
        userMsgCount++;
      } else if("SignalMessage".equals(localName)) {
        // The signal kind is given by the SignalMessage's children, so those children are counted,
        // not the SignalMessage itself.
        Iterator<OMElement> EBSignalList = element.getChildElements();
        while(EBSignalList.hasNext()) {
          OMElement ebSignalElement = EBSignalList.next();
          localName = ebSignalElement.getLocalName();

          if("PullRequest".equals(localName)) {
            pullSignalCount++;
          } else if("Receipt".equals(localName)) {
            rcptSignalCount++;
          } else if("Error".equals(localName)) {
            errorSignalCount++;
          }
        }
        // Counts build up over every SignalMessage seen so far. This throws when none of them has
        // yet held a PullRequest, Receipt or Error.
        if(pullSignalCount == 0 && rcptSignalCount == 0 && errorSignalCount == 0) {
          throw new EBMSException("EBMS:0009", EBMSLogger.FAC_INBOUND, 3006);
        }
      } else if ("MessageFragment".equalsIgnoreCase(localName)) {
        fragmentCount++;
      }
    }
   // A Messaging element with no recognized child is rejected, with a different code than an empty
   // SignalMessage.
   if(userMsgCount == 0 && pullSignalCount == 0 && rcptSignalCount == 0 && errorSignalCount == 0 && fragmentCount == 0) {
     throw new EBMSException("EBMS:0009", EBMSLogger.FAC_INBOUND, 3005);
   } else if(userMsgCount == 1 && pullSignalCount == 0 && rcptSignalCount == 0 && errorSignalCount == 0 && fragmentCount == 0) {
     return("UserMessage");
   } else if(userMsgCount == 0 && pullSignalCount == 1 && rcptSignalCount == 0 && errorSignalCount == 0) {
     return("PullRequest");
   } else if(userMsgCount == 0 && pullSignalCount == 0 && rcptSignalCount == 1 && errorSignalCount == 0) {
     return("Receipt");
   } else if(userMsgCount == 0 && pullSignalCount == 0 && rcptSignalCount == 0 && errorSignalCount == 1) {
     return("Error");
   } else if(userMsgCount == 1 && fragmentCount == 1) {
     return("MessageFragment");
   } else {
     // Any other mix, for example two UserMessages or a UserMessage with a Receipt, is reported as
     // Bundled.
     return("Bundled");
   }
  }

  /**
   * Method to read partInfo elements.
   *
   * @param ebPartInfo List of Part Info Element
   * @return PartInfo array
   */
  public static PartInfo[] getPartInfo(List<OMElement> ebPartInfo) {
    if(ebPartInfo == null || ebPartInfo.isEmpty()) {
      return new PartInfo[0];
    }

    // The array size matches the list, and each element fills exactly one slot.
    PartInfo[] partInfo = new PartInfo[ebPartInfo.size()];
    Iterator<OMElement> itrPartInfo = ebPartInfo.iterator();
    List<OMElement> ebPropertyList;
    String partId;

    int i = 0;
    while(itrPartInfo.hasNext()) {
      PartInfo partInfoVO = new PartInfo();
      OMElement omElement = itrPartInfo.next();
      partId = MessageUtil.getAttributeValue(omElement, "href");
      // Properties come from grandchildren named Property of the PartInfo element.
      ebPropertyList = MessageUtil.getGrandChildrenName(omElement, "Property");
      if(partId != null) {
        // "cid:abc" becomes id "abc", a MIME attachment.
        if(partId.startsWith(PartInfo.CONTENT_ID_URI_PREFIX)) {
          partId = partId.substring(partId.indexOf(':') + 1);
          partInfoVO.setType(PartInfo.PART_TYPE_MIME_PART);
        } else if(partId.charAt(0) == PartInfo.XML_FRAGMENT_ID_PREFIX.charAt(0)) {
          partId = partId.substring(partId.indexOf('#') + 1);
          partInfoVO.setType(PartInfo.PART_TYPE_SOAP_BODY);
        } else {
          // Any other href is kept whole as an external reference.
          partInfoVO.setType(PartInfo.PART_TYPE_EXTERNAL_REF);
        }
      } else {
        // With no href, the payload is the SOAP Body itself, and it gets a fixed id.
        partInfoVO.setType(PartInfo.PART_TYPE_SOAP_BODY);
        partId = "SOAP Body";
      }
      partInfoVO.setId(partId);
      partInfoVO.setProperty(getProperties(ebPropertyList));
      partInfo[i++] = partInfoVO;
    }
    return partInfo;
  }

  /**
   * Method to read the properties from message
   *
   * @param ebProperty List of properties
   * @return Array of property elements
   */
  public static Property[] getProperties(List<OMElement> ebProperty) {
    if(ebProperty == null || ebProperty.isEmpty()) {
      return new Property[0];
    }

    Property[] property = new Property[ebProperty.size()];
    Iterator<OMElement> itrProperty = ebProperty.iterator();

    int i = 0;
    while(itrProperty.hasNext()) {
      Property propertyVO = new Property();
      OMElement omElement = itrProperty.next();
      // The name comes from the attribute and the value is the element's text content.
      String name = MessageUtil.getAttributeValue(omElement, "name");
      String value = omElement.getText();
      propertyVO.setName(name);
      propertyVO.setValue(value);
      property[i++] = propertyVO;
    }
    return property;
  }
  
  /**
   * Method to read the selectionItems from message
   *
   * @param selectionItems List of SelectionItems
   * @return Array of selectionItem element
   */
  public static SelectionItem[] getSelectionItems(List<OMElement> selectionItems) {
    if(selectionItems == null || selectionItems.isEmpty()) {
      return new SelectionItem[0];
    }

    SelectionItem[] selectionItem = new SelectionItem[selectionItems.size()];
    Iterator<OMElement> itrProperty = selectionItems.iterator();

    int i = 0;
    while(itrProperty.hasNext()) {
      SelectionItem selectionItemVO = new SelectionItem();
      OMElement omElement = itrProperty.next();
      // Only the element's own text and attributes are read; its child elements are not visited
      // here.
      String name = omElement.getLocalName();
      String value = omElement.getText();
      selectionItemVO.setElement(name);
      selectionItemVO.setElementvalue(value);
      
      Iterator<?> ebAttributeIterator = omElement.getAllAttributes();
      List<OMAttribute> ebAttributeList = new ArrayList<OMAttribute>();
      while(ebAttributeIterator.hasNext()) {
        OMAttribute ebAttribute = (OMAttribute) ebAttributeIterator.next();
        ebAttributeList.add(ebAttribute);
      }
      SelectionItem[] attributeList = getAttributeItems(ebAttributeList);
      selectionItemVO.setAttributeList(attributeList);
      selectionItem[i++] = selectionItemVO;
    }
    return selectionItem;
  }
  
  /**
   * Each attribute becomes a SelectionItem that holds only a name and a value, with no attribute
   * list of its own.
   */
  private static SelectionItem[] getAttributeItems(List<OMAttribute> selectionItems) {
    if(selectionItems == null || selectionItems.isEmpty()) {
      return new SelectionItem[0];
    }

    SelectionItem[] selectionItem = new SelectionItem[selectionItems.size()];
    Iterator<OMAttribute> itrProperty = selectionItems.iterator();

    int i = 0;
    while(itrProperty.hasNext()) {
      SelectionItem selectionItemVO = new SelectionItem();
      OMAttribute omAttribute = itrProperty.next();
      String name = omAttribute.getLocalName();
      String value = omAttribute.getAttributeValue();
      selectionItemVO.setElement(name);
      selectionItemVO.setElementvalue(value);
      
      selectionItem[i++] = selectionItemVO;
    }
    return selectionItem;
  }

  /**
   * Method to read the complex selectionItems from message
   *
   * @param selectionItems List of SelectionItems
   * @return Array of selectionItem element
   */
  public static ComplexSelectionItems[] getComplexSelectionItems(List<OMElement> selectionItems) {
    if(selectionItems == null || selectionItems.isEmpty()) {
      return new ComplexSelectionItems[0];
    }

    ComplexSelectionItems[] selectionItem = new ComplexSelectionItems[selectionItems.size()];
    Iterator<OMElement> itrProperty = selectionItems.iterator();

    int i = 0;
    while(itrProperty.hasNext()) {
      ComplexSelectionItems selectionItemVO = new ComplexSelectionItems();
      OMElement omElement = itrProperty.next();
      String name = omElement.getLocalName();
      String value = omElement.getText();
      selectionItemVO.setElement(name);
      selectionItemVO.setElementValue(value);
      
      Iterator<?> ebAttributeIterator = omElement.getAllAttributes();
      List<OMAttribute> ebAttributeList = new ArrayList<OMAttribute>();
      while(ebAttributeIterator.hasNext()) {
        OMAttribute ebAttribute = (OMAttribute) ebAttributeIterator.next();
        ebAttributeList.add(ebAttribute);
      }
      SelectionItem[] attributeList = getAttributeItems(ebAttributeList);
      selectionItemVO.setAttributeList(attributeList);
      
      // Children are read with getSelectionItems, which does not descend further. Nesting deeper
      // than one level is therefore not captured.
      List<OMElement> ebItemList = new ArrayList<OMElement>();
      Iterator<?> ebElementIterator = omElement.getChildElements();
      while(ebElementIterator.hasNext()) {
        OMElement ebElement = (OMElement) ebElementIterator.next();
        ebItemList.add(ebElement);
      }
      SelectionItem[] childSelectionItems = getSelectionItems(ebItemList);
      selectionItemVO.setChildItems(childSelectionItems);
      
      selectionItem[i++] = selectionItemVO;
    }
    return selectionItem;
  }
  
  /**
   * This method returns whether the message is fragment or normal message
   * @param messageElem the message element to inspect
   * @return true if a MessageFragment element is present
   */
  public static boolean isMessageFragmentElem(OMElement messageElem){
    // This matches by namespace, unlike getMessageType, which matches the MessageFragment local
    // name in any namespace and case.
    OMElement fragmentElem = MessageUtil.getGrandChildNameNS(messageElem, "MessageFragment",
        "http://docs.oasis-open.org/ebxml-msg/ns/v3.0/mf/2010/04/");
    if (null != fragmentElem) {
      return true;
    }
    return false;
  }
  /**
   * This method returns RoutingInput elemnt. If routing input element is not present in the
   * message header then get Messaging element.
   *
   * @param envelope this is the web service envelope object
   * @return UserMessageVO object
   * @throws EBMSException exception
   */
  public static UserMessageVO getRoutingInput(SOAPEnvelope envelope) throws EBMSException {
    // A multihop RoutingInput header takes precedence over the core Messaging header. The result
    // is null when neither is present.
    OMElement ebintRoutingInput = MessageUtil.getGrandChildNameNS(envelope, "RoutingInput",
        "http://docs.oasis-open.org/ebxml-msg/ns/ebms/v3.0/multihop/200902/");
    if(ebintRoutingInput != null) {
      return new UserMessageVO(ebintRoutingInput);
    }
    OMElement eb3Messaging = MessageUtil.getGrandChildNameNS(envelope, "Messaging",
        "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    if(eb3Messaging != null) {
      return new UserMessageVO(eb3Messaging);
    }
    return null;
  }

  /**
   * The Response set holds every Receipt status plus WAIT_FOR_RESPONSE.
   */
  public static final HashSet<String> refToMessage_UserStatus_Receipt = new HashSet<String>();
  public static final HashSet<String> refToMessage_UserStatus_Response = new HashSet<String>();

  static {
    refToMessage_UserStatus_Receipt.add("WAIT_FOR_RECEIPT");
    refToMessage_UserStatus_Receipt.add("RETRYING");
    refToMessage_UserStatus_Receipt.add("ERROR_RECEIVED");
    refToMessage_UserStatus_Receipt.add("ATTEMPTS_EXHAUSTED");
    refToMessage_UserStatus_Receipt.add("SUBMITTED");
    refToMessage_UserStatus_Receipt.add("QUEUED");

    refToMessage_UserStatus_Response.add("WAIT_FOR_RESPONSE");
    refToMessage_UserStatus_Response.add("RETRYING");
    refToMessage_UserStatus_Response.add("ERROR_RECEIVED");
    refToMessage_UserStatus_Response.add("ATTEMPTS_EXHAUSTED");
    refToMessage_UserStatus_Response.add("SUBMITTED");
    refToMessage_UserStatus_Response.add("QUEUED");
    refToMessage_UserStatus_Response.add("WAIT_FOR_RECEIPT");
  }

  /**
   * This method contains the common code to persist the errorMessageVO and in case of non blocking
   * error update the relationship with the message bizdoc.
   *
   * @param messageVO - the MessageVO object.
   * @param errorMessageVO - the ErrorMessageVO object.
   */
  public static void persistAndUpdateError(MessageVO messageVO, SignalMessageVO errorMessageVO) {
    // The header is added before persisting, so the stored error document carries the Messaging
    // element.
    SOAPEnvelope soapEnvelope = MessageUtil.createEnvelope(1.2);
    Messaging ebMessaging = PackagingFactory.createMessagingElement(errorMessageVO);
    ebMessaging.addToHeader(soapEnvelope);
    try {
      // Persist the Error Message VO
      BizDocEnvelope errorMessageBizDoc = errorMessageVO.persist(soapEnvelope, null, null);

      // Invoke the TN Processing rule of the Error Signal
      TNUtil.invokeProcessingRule(errorMessageBizDoc);

      // Update the relationship of the original message and the Error Message
      if(errorMessageBizDoc != null && messageVO.getMessageBizDoc() != null) {
        TNUtil.relateDocuments(errorMessageVO.getMessageBizDoc(), messageVO.getMessageBizDoc(), "Error");
      }
    } catch(EBMSException l_ex) {
      EBMSLogger.logError(l_ex);
    }
  }

  /**
   * This method contains the common code to process and generate error message.
   * <p/>
   *
   * @param failureReason The exception which caused failure.
   * @param messageVO the messageVO object corresponding to current inbound message.
   * @return SignalMessageVO the messageVO object corresponding to current outbound message.
   */
  public static SignalMessageVO generateErrorMessage(Exception failureReason, MessageVO messageVO) {
    SignalMessageVO errorMessageVO = MessageVOFactory.createErrorMessageVO(failureReason, messageVO);

    // The factory may return null, and null is passed back unchanged.
    if (null != errorMessageVO) {
      // If from-partyInternalId is not available in the messageVO then we need set from enterprise.
      if(("000000000000000000000000".equals(errorMessageVO.getFromPartyInternalId()))
          || (StringUtil.isEmptyString(errorMessageVO.getFromPartyInternalId()))){
        errorMessageVO.setFromPartyInternalId(TNUtil.getEnterprisePartnerID());
      }
    }
    return errorMessageVO;
  }
}
