/*
 * Models an ebMS 3.0 UserMessage for incoming and outgoing traffic. For incoming traffic, the
 * package-private constructor reads parties, agreement, ids, part info, properties, service and
 * action from the Messaging header, and records problems as messageInError plus a failure reason
 * instead of throwing; lateBinding then completes and checks the remaining fields. preProcess
 * marks duplicates and validates against the P-Mode leg, process builds a receipt or waits for a
 * synchronous reply, and persist stores the envelope and payloads as a document. For outgoing
 * traffic, init fills ids, prepareForSend sets flags and attaches payloads, and updateSendStatus
 * maps the stored status. getPMode and getLeg choose the agreement data that most later steps
 * depend on.
 */
package com.zallador.estd.ebms.vo.messaging;

import com.zallador.estd.ebms.caching.CacheManager;
import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.exception.PModeException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.message.payload.Payload;
import com.zallador.estd.ebms.message.payload.PayloadResolver;
import com.zallador.estd.ebms.module.twoway.TwoWaySyncResponseHandler;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.MessageContextUtil;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.zallador.estd.ebms.vo.VirtualObjectException;
import com.zallador.estd.ebms.vo.pmode.Authorization;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.PMode;
import com.wm.app.tn.doc.BizDocEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPHeader;
import org.apache.axiom.soap.SOAPHeaderBlock;
import org.apache.axis2.context.MessageContext;

/**
 * This class represents a UserMessage. It aggregates property and payload information.
 */
public class UserMessageVO extends MessageVO
{
	private static final long serialVersionUID = -1160081523509003020L;
	/**
	 * Read from the PartyId text and its type attribute under PartyInfo/From and PartyInfo/To, or
	 * copied swapped from a cached request in setMessageParams; initPartnerIds turns them into
	 * internal partner ids.
	 */
	String toPartyId;
    String toPartyIdType;
    String fromPartyId;
    String fromPartyIdType;
    private String conversationId;
    /**
     * Comes from the pmode attribute of AgreementRef; when it is non-null, getPMode loads by it
     * and ignores agreementRef.
     */
    private String pmodeId;
    private Property[] property;
    private PartInfo[] partInfo;
    /**
     * Outgoing payload content, matched by index to partInfo: addPayloads uses partInfo[i] to
     * decide how partContent[i] is attached.
     */
    private Object[] partContent;
    /**
     * Set only by getPMode from the found P-Mode; stays null until then, and updateSendStatus and
     * updateCacheForTwoWay compare it with the two-way binding names.
     */
    private String mepBinding;
   
    private String agreementRef;
    private String agreementRefType;
    
    private String service;
    private String serviceType;
    private String action;
   
    /**
     * Set by prepareForSend for a One-Way/Pull P-Mode; updateSendStatus then turns a submitted
     * request into QUEUED.
     */
    private boolean queueForPull;    
    /**
     * Set by prepareForSend when the leg asks for receipts; a sent message then becomes
     * WAIT_FOR_RECEIPT.
     */
    private boolean waitForReceipt;
    /**
     * Set by preProcess when the message id is already in the Duplicate_Detection cache; persist
     * then stores a DUPLICATE_RECEIVED copy and process flags the receipt as a duplicate receipt.
     */
    private boolean duplicate;
    /**
     * Size limit from the leg, loaded only for duplicates; -1 means any size is stored by
     * processDuplicate.
     */
    private long duplicateMessageLogLimit;
    /**
     * Set by prepareForSend when the P-Mode enables splitting; persist then stores a request as
     * TOBE_FRAGMENTED instead of SUBMITTED.
     */
    private boolean split;
    
    String compressionAlgorithm;
    String compressedMessageSize;
    
    
    
    /**
     * Records that preProcess found duplicate detection enabled on the leg, whether or not this
     * message was a duplicate.
     */
    private boolean isDuplicateDetectionEnabled;

    /**
     * Leaves every field null or false; updateCacheForTwoWay uses it to build a cached snapshot
     * that carries only party, id and agreement data.
     */
    public UserMessageVO() {

    }

    /**
     * Parses the UserMessage under the given Messaging element. A missing element just leaves its
     * field null, and problems are recorded through setMessageInError and
     * setProcessingFailureReason rather than thrown. initPartnerIds runs at the end even when the
     * message is in error.
     */
    UserMessageVO(OMElement ebMessaging)  throws
            EBMSException {

        // All later lookups in the constructor are relative to this UserMessage element in the
        // ebMS 3.0 core namespace.
        OMElement userMessageElement = MessageUtil.getGrandChildNameNS(ebMessaging,"UserMessage","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        OMElement ebPartyInfo = MessageUtil.getGrandChildNameNS(userMessageElement,"PartyInfo","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        OMElement ebFrom = null;
        OMElement ebFromPartyId = null;
        OMElement ebTo = null;
        OMElement ebToPartyId = null;
        
        // From and To are looked for only inside PartyInfo, so without PartyInfo all four party
        // fields stay null and the required checks report code 3007.
        if(ebPartyInfo!=null){
            ebFrom = MessageUtil.getGrandChildNameNS(ebPartyInfo,"From","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            if(ebFrom!=null){
                ebFromPartyId = MessageUtil.getGrandChildNameNS(ebFrom,"PartyId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
                if(ebFromPartyId!=null){
                    this.fromPartyId = ebFromPartyId.getText();
                    this.fromPartyIdType = MessageUtil.getAttributeValue(ebFromPartyId,"type");
                }
            }

            ebTo = MessageUtil.getGrandChildNameNS(ebPartyInfo,"To","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            if(ebTo!=null){
                ebToPartyId = MessageUtil.getGrandChildNameNS(ebTo,"PartyId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
                if(ebToPartyId!=null){
                    this.toPartyId = ebToPartyId.getText();
                    this.toPartyIdType = MessageUtil.getAttributeValue(ebToPartyId,"type");
                }
            }
        }

        OMElement ebAgreementRef = MessageUtil.getGrandChildNameNS(userMessageElement,"AgreementRef","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        if(ebAgreementRef!=null){
            this.agreementRef = ebAgreementRef.getText();
            this.agreementRefType = MessageUtil.getAttributeValue(ebAgreementRef,"type");
            // A non-null pmodeId makes getPMode load by id rather than by agreement reference.
            this.pmodeId = MessageUtil.getAttributeValue(ebAgreementRef,"pmode");
        }
        
        OMElement ebMessageId =MessageUtil.getGrandChildNameNS(userMessageElement,"MessageId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        if(ebMessageId!=null){
            this.messageId = ebMessageId.getText();
        }
        OMElement ebRefToMessageId = MessageUtil.getGrandChildNameNS(userMessageElement,"RefToMessageId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        
        if(ebRefToMessageId!=null){
            this.refToMessageId = ebRefToMessageId.getText();
        }

        OMElement ebConversationId = MessageUtil.getGrandChildNameNS(userMessageElement,"ConversationId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        if(ebConversationId!=null){
            this.conversationId = ebConversationId.getText();
        }
       
        List<OMElement> ebPartInfo = MessageUtil.
                getGrandChildrenNameNS(userMessageElement,"PartInfo","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        
        // MessageVOUtil.getPartInfo turns the PartInfo elements into the array that persist,
        // resolvePayloads and addPayloads use.
        this.partInfo = MessageVOUtil.getPartInfo(ebPartInfo);

        readMessageProperties(userMessageElement);

        OMElement ebService = MessageUtil.getGrandChildNameNS(userMessageElement,"Service","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        if(ebService!=null){
            this.service = ebService.getText();
        }
        OMElement ebAction = MessageUtil.getGrandChildNameNS(userMessageElement,"Action","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
        if(ebAction!=null){
            this.action =ebAction.getText();
        }
       
        // The required-element checks only run when at least one of these five values is empty;
        // the content checks run when all of them are present.
        if(StringUtil.isEmptyString(fromPartyId) || StringUtil.isEmptyString(toPartyId) || StringUtil.isEmptyString(agreementRef)
                || StringUtil.isEmptyString(service)||StringUtil.isEmptyString(action)){ 
         
           // The found element references are passed along so the required check can tell an
           // absent element from one with empty text.
           checkRequiredElementsForTPA(ebPartyInfo, ebFrom, ebFromPartyId, ebTo,
                    ebToPartyId, ebAgreementRef, ebService, ebAction);
        }
        // The content checks are skipped once the required checks have flagged the message.
        if(!messageInError){ 
          checkRequiredElementsForTPAForContent();                                          
        }
        
       // Runs whatever the validation result, so partner lookup may see null ids and types.
       initPartnerIds();
                     
    }

    /**
     * Each of the three checks runs on its own, and a value that has a type attribute is not
     * checked. For example, a fromPartyId of "party one" with no type fails URI parsing because of
     * the space, and the message is flagged with EBMS:0003 and code 3020.
     */
    private void checkRequiredElementsForTPAForContent() {
       // Without a type, the party ids and the agreement reference must be valid URIs
        if(StringUtil.isEmptyString(fromPartyIdType)){            
            try{
               // The URI is built only so that its parse check runs; the object is discarded.
               new URI(fromPartyId); 
            }catch(URISyntaxException e){
                setMessageInError(true);
               setProcessingFailureReason(new EBMSException ("EBMS:0003",EBMSLogger.FAC_INBOUND,3020));
            }
        }
        if(StringUtil.isEmptyString(toPartyIdType)){ 
         
            try{
               new URI(toPartyId); 
            }catch(URISyntaxException e){
                setMessageInError(true);
                setProcessingFailureReason(new EBMSException ("EBMS:0003",EBMSLogger.FAC_INBOUND,3021));
            }
         
        }
     
        if(StringUtil.isEmptyString(agreementRefType)){ 
         
            try{
               new URI(agreementRef); 
            }catch(URISyntaxException e){
                setMessageInError(true);
                setProcessingFailureReason(new EBMSException ("EBMS:0003",EBMSLogger.FAC_INBOUND,3022));
            }
         
        }
       
    }

    /**
     * Called only when one of the required values is empty, so it flags the message first. The
     * if-else chain then records just the first gap in order: PartyInfo, From, From PartyId, its
     * text, To, To PartyId, its text, AgreementRef, its text, Service, its text, Action, its text.
     * For example, with From present but empty PartyId text, code 3010 is set and later gaps are
     * not reported.
     */
    private void checkRequiredElementsForTPA(OMElement ebPartyInfo, OMElement ebFrom, OMElement ebFromPartyId, OMElement ebTo, OMElement ebToPartyId, OMElement ebAgreementRef, OMElement ebService, OMElement ebAction) {
      setMessageInError(true);
         if(ebPartyInfo==null){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3007));
         }else if(ebFrom==null){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3008));
         }else if(ebFromPartyId==null){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3009));
         }else if(StringUtil.isEmptyString(fromPartyId)){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3010));
         }else if(ebTo==null){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3011));
         }else if(ebToPartyId==null){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3012));
         }else if(StringUtil.isEmptyString(toPartyId)){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3013));
         }else
         if(ebAgreementRef==null ){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3014));
         }else if(StringUtil.isEmptyString(agreementRef)){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3015));
         }
         else if(ebService==null ){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3033));
         }else if(StringUtil.isEmptyString(service)){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3034));
         }
          else if(ebAction==null ){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3035));
         }else if(StringUtil.isEmptyString(action)){
             setProcessingFailureReason(new EBMSException ("EBMS:0009",EBMSLogger.FAC_INBOUND,3036));
         }
       
    }

    @Override
    public  void lateBinding(MessageContext inMessageContext) {
        // Reads the UserMessage again from the envelope on the context, so fields the constructor
        // left empty can be filled from it.
        SOAPEnvelope messageEnvelope = inMessageContext.getEnvelope();
        OMElement ebMessaging = MessageUtil.getEBMSHeader(messageEnvelope);
        OMElement userMessageElement = MessageUtil.getGrandChildNameNS(ebMessaging,"UserMessage","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");         
        initializeMessageFields(userMessageElement);
    }
        
   /**
    * Completes the fields and checks service and action content. messageId, refToMessageId and
    * partInfo keep any value they already have. service, action and properties are always re-read,
    * and conversationId is replaced only by non-empty text. The Service and Action elements must
    * exist, because their text is read without a null check.
    */
   public void initializeMessageFields(OMElement userMessageElement){
      
      // An id already set, by the constructor or setMessageId, takes precedence over the element.
      if(StringUtil.isEmptyString(this.messageId)){  
      	OMElement ebMessageId = MessageUtil.getGrandChildNameNS(userMessageElement,"MessageId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
      	this.messageId = ebMessageId.getText();
      }
      OMElement ebRefToMessageId = MessageUtil.getGrandChildNameNS(userMessageElement,"RefToMessageId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    
      if(ebRefToMessageId!=null){
        // Filled only while the field is still null, so an empty string already held is kept.
        if(this.refToMessageId == null){
          this.refToMessageId = ebRefToMessageId.getText();
        }
      }

            OMElement ebService = MessageUtil.getGrandChildNameNS(userMessageElement,"Service","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            this.service = ebService.getText();
            this.serviceType = MessageUtil.getAttributeValue(ebService,"type");
            // As with party ids, a service without a type attribute must parse as a URI, or the
            // message is flagged with EBMS:0003 and code 3023.
            if(StringUtil.isEmptyString(serviceType)){  				
                try{
                   new URI(this.service); 
                }catch(URISyntaxException e){
                    setMessageInError(true);
                   setProcessingFailureReason(new EBMSException ("EBMS:0003",EBMSLogger.FAC_INBOUND,3023));
                }
            }
            OMElement ebAction = MessageUtil.getGrandChildNameNS(userMessageElement,"Action","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            this.action = ebAction.getText();
            
            // The test action is only allowed together with the ebMS service
            if("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/test".equals(this.action)){
                if("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/service".equals(this.service)){                
                    // Do nothing : authorized message_Service
                }else{
                    // Any other service together with the test action flags the message with code
                    // 3024.
                    setMessageInError(true);
                   setProcessingFailureReason(new EBMSException ("EBMS:0003",EBMSLogger.FAC_INBOUND,3024));
                }
            }
            
            OMElement ebConversationId = MessageUtil.getGrandChildNameNS(userMessageElement,"ConversationId","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
          if(ebConversationId!=null){
						String convID = ebConversationId.getText();
						if(!StringUtil.isEmptyString(convID)){
							setConversationId(convID);
						}
            }
         // Part info parsed by the constructor is kept; it is read here only when it is null or
         // empty.
         if(partInfo==null || partInfo.length<=0){          
            List<OMElement> ebPartInfo = MessageUtil.getGrandChildrenNameNS(userMessageElement,"PartInfo","http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            this.partInfo = MessageVOUtil.getPartInfo(ebPartInfo);
         }
                   
            // Properties are replaced on every call, which overwrites anything set through
            // setProperty.
            readMessageProperties(userMessageElement);
   
    }

    /**
     * The Property children of the optional MessageProperties element become the property array
     * through MessageVOUtil.getProperties, replacing the previous array.
     */
    private void readMessageProperties(OMElement userMessageElement) {
            OMElement ebMessageProperties = MessageUtil.getGrandChildNameNS(userMessageElement, "MessageProperties", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
            List<OMElement> ebProperty = MessageUtil.getGrandChildrenNameNS(ebMessageProperties, "Property", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
           this.property = MessageVOUtil.getProperties(ebProperty);
    }
    /**
     * @return the refToMessageId
     */
    @Override
    public String getRefToMessageId() {
      return refToMessageId;
    }
    /**
     * @param refToMessageId the refToMessageId to set
     */
    public void setRefToMessageId(String refToMessageId) {
      this.refToMessageId = refToMessageId;
    }
    /**
     * @return the messageId
     */
    @Override
    public String getMessageId() {
      return messageId;
    }
    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
      this.messageId = messageId;
    }
    /**
     * @return Returns the toPartyId.
     */
    public String getToPartyId() {
        return toPartyId;
    }
    /**
     * @param toPartyId The toPartyId to set.
     */
    public void setToPartyId(String toPartyId) {
        this.toPartyId = toPartyId;
    }
    /**
     * @return Returns the toPartyIdType.
     */
    public String getToPartyIdType() {
        return toPartyIdType;
    }
    /**
     * @param toPartyIdType The toPartyIdType to set.
     */
    public void setToPartyIdType(String toPartyIdType) {
        this.toPartyIdType = toPartyIdType;
    }
    /**
     * @return Returns the fromPartyId.
     */
    public String getFromPartyId() {
        return fromPartyId;
    }
    /**
     * @param fromPartyId The fromPartyId to set.
     */
    public void setFromPartyId(String fromPartyId) {
        this.fromPartyId = fromPartyId;
    }
    /**
     * @return Returns the fromPartyIdType.
     */
    public String getFromPartyIdType() {
        return fromPartyIdType;
    }
    /**
     * @param fromPartyIdType The fromPartyIdType to set.
     */
    public void setFromPartyIdType(String fromPartyIdType) {
        this.fromPartyIdType = fromPartyIdType;
    }

    /**
     * @return the conversationId
     */
    public String getConversationId() {
        return conversationId;
    }
    /**
     * @param conversationId the conversationId to set
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
   
    
    /**
     * @return the agreementRef
     */
    public String getAgreementRef() {
        return this.agreementRef;
    }
   
    /**
     * @return the agreementRefType
     */
    public String getAgreementRefType() {
        return this.agreementRefType;
    }
    /**
     * @return the pmodeId
     */
    public String getPmodeId() {
        return pmodeId;
    }
    /**
     * @param pmode the pmode to set
     */
    public void setPmodeId(String pmode) {
        this.pmodeId = pmode;
    }
    /**
     * @return the service
     */
    public String getService() {
        return service;
    }
    /**
     * @param service the service to set
     */
    public void setService(String service) {
        this.service = service;
    }
    /**
     * @return the action
     */
    public String getAction() {
        return action;
    }
    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
    }
    /**
     * @return the property
     */
    public Property[] getProperty() {
        return property;
    }
    /**
     * @param property the property to set
     */
    public void setProperty(Property[] property) {
        this.property = property;
    }
    /**
     * @return the partInfo
     */
    @Override
    public PartInfo[] getPartInfo() {
        return partInfo;
    }
    /**
     * @param partInfo the partInfo to set
     */
    public void setPartInfo(PartInfo[] partInfo) {
        this.partInfo = partInfo;
    }

    /**
     * Returns false for every field error, whatever the field, value or exception.
     */
    @Override
    public boolean errorOccured(String fieldName, Object actualValue, Exception e) throws VirtualObjectException {
       
        return false;
    }

    /**
     * Prepares an outgoing message. A missing message id is generated. For a reply, meaning
     * refToMessageId is set, the request snapshot that updateCacheForTwoWay stored under
     * "Two-Way/PushPull_" plus that id supplies party and P-Mode data, and the entry is removed so
     * it is used once. The conversation id is generated only after that, because the snapshot may
     * already supply it. Partner ids are resolved last from the values that may have been copied.
     */
    @Override
    public void init() {
      //Creates a new message id if not present
        if(StringUtil.isEmptyString(messageId)){ 
            this.setMessageId(MessageUtil.getMessageId());
        }
      // get from cache 
       if(!StringUtil.isEmptyString(refToMessageId)){ 
          // The key prefix must match the one used in updateCacheForTwoWay, otherwise the snapshot
          // is never found and only a warning is logged.
          UserMessageVO messageVO = (UserMessageVO)CacheManager.getInstance().get("Two-Way/PushPull_"+refToMessageId);
           if(messageVO!=null){       
              EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,1001, new String[]{"Cache update:","Message with refToMessageId: "+refToMessageId+" has been found in cache"});
              setMessageParams(messageVO);
                CacheManager.getInstance().remove("Two-Way/PushPull_"+refToMessageId);              
           }else{
              EBMSLogger.logWarning(EBMSLogger.FAC_OUTBOUND,1001, new String[]{"Cache update:","Message with refToMessageId: "+refToMessageId+" is not present in cache"});
           }
       }
       
       //Creates a new conversation id if not present
      if(StringUtil.isEmptyString(conversationId)){ 
         this.setConversationId(MessageUtil.getConverstationId());
      }
      
      initPartnerIds();
      
    }

   
    /**
     * @param messageVO
     */
    private void setMessageParams(UserMessageVO messageVO) {
        if(StringUtil.isEmptyString(fromPartyId)){
          setFromPartyId(messageVO.getToPartyId());
        }
        if(StringUtil.isEmptyString(toPartyId)){
          setToPartyId(messageVO.getFromPartyId());
        }
        
        if(StringUtil.isEmptyString(fromPartyIdType)){
          setFromPartyIdType(messageVO.getToPartyIdType());
        }
        if(StringUtil.isEmptyString(toPartyIdType)){
          setToPartyIdType(messageVO.getFromPartyIdType());
        }
        
        if(StringUtil.isEmptyString(pmodeId)){
          setPmodeId(messageVO.getPmodeId());
        }
        
        setConversationId(messageVO.getConversationId());
      
    }

    /**
     * A missing type only logs a warning; the lookup still runs with it. The internal ids computed
     * here form part of getPMode's lookup and cache key, so they must be current before getPMode
     * is called.
     */
    private void initPartnerIds(){
      if( StringUtil.isEmptyString(fromPartyIdType) || StringUtil.isEmptyString(toPartyIdType) ){
        if(StringUtil.isEmptyString(fromPartyIdType)){
          EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND,3025);
        } 
        if(StringUtil.isEmptyString(toPartyIdType)){
          EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND,3026);
        }
        
      }
      
      fromPartyInternalId = TNUtil.getPartnerId(fromPartyId, fromPartyIdType);
      toPartyInternalId = TNUtil.getPartnerId(toPartyId, toPartyIdType);
  }
   
  

    @Override
    public boolean variableChanged(String variableName, Object originalValue,
            Object value) throws VirtualObjectException {
        
        return true;
    }

  @Override
  public String getMessageType() {
	  return "UserMessage";
  }

  /**
   * @throws EBMSException 
   */
  @Override
  public BizDocEnvelope persist(SOAPEnvelope messageEnvelope, Attachments attachments, String userStatus) throws EBMSException {
   
    ArrayList<Payload> payloads = null;
    try{
		// Payloads are resolved only for a message that is not routed and has part info; otherwise
		// null is passed on to saving.
		if (!route && partInfo != null) {
			payloads = resolvePayloads(messageEnvelope, attachments);
		}

		if (duplicate) {
			processDuplicate(messageEnvelope, payloads);
			return null;	
		} else {
			if (requestOutFlow) {
				if (split) {
					userStatus = "TOBE_FRAGMENTED";
				} else {
					userStatus = "SUBMITTED";
				}
			} else if (replyOutFlow) {
				userStatus = "SUBMITTED";
			}
			  
			BizDocEnvelope bizDocEnvelope = createBizDocEnvelope(messageEnvelope, getMessageType(), userStatus);
			// The conversation id is put on the envelope before saving so the stored document
			// carries it.
			bizDocEnvelope.setConversationId(conversationId);
			// messageBizDoc keeps the saved document; it is what this method returns.
			messageBizDoc = TNUtil.saveNewBizDoc(messageEnvelope, payloads, bizDocEnvelope, "SOAP Envelope");

			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,1009,new String[]{messageBizDoc.getDocumentId()});
			  
		//Changes for caching
		String cacheKey=CacheManager.getKey(messageBizDoc.getUserStatus(), messageBizDoc.getDocumentId());
		// An existing cache entry for this status and document id is refreshed with the internal
		// id; no new entry is created here.
		if(CacheManager.getInstance().get(cacheKey)!=null)
		{	
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,1000, new String[]{"Updating the cache for the messageID "+messageBizDoc.getDocumentId()+" with user status "+messageBizDoc.getUserStatus()});
			CacheManager.getInstance().put(cacheKey,messageBizDoc.getInternalId());
		}
			// Large payload streams are closed only after the document has been saved.
			closePayloadStream(payloads);
		}	 
	}catch(EBMSException e){
            throw e;
	}catch(Exception e){
            throw new EBMSException(EBMSLogger.FAC_GENERAL,3002, new String[]{messageId, e.getMessage()},e);
    }
    return messageBizDoc;
    
  }
  /**
	 * Closes the streams of large payloads.
	 * @param payloads
	 * @throws IOException
	 */
	private static void closePayloadStream(ArrayList<Payload> payloads)
			throws IOException {
		
		// Only large payloads hold a stream to close, and a null or empty list is ignored. An
		// IOException from close propagates, and persist wraps it with code 3002.
		EBMSLogger.logDebug("Closing the payloadStreams");
		if(payloads!=null && !payloads.isEmpty())
		{
			for(Payload payld:payloads){
				if(payld.isLarge()){
					InputStream stream = payld.getContentAsStream();
					if(stream!=null){
						//Close the payloadStream here.
						stream.close();
					}
				}
			}
		}
	}
 /**
 * @param messageEnvelope
 * @return
 * @throws EBMSException 
 */
  private ArrayList<Payload> resolvePayloads(SOAPEnvelope messageEnvelope, Attachments attachments)
                throws EBMSException {
        
        // The last argument tells PayloadResolver whether the message is outgoing, either a
        // request or a reply out flow.
        PayloadResolver resolver = new PayloadResolver(partInfo, messageEnvelope, attachments,isRequestOutFlow() || isReplyOutFlow());
        ArrayList<Payload> payloads = resolver.resolveAllPayload();
        for(Payload payload:payloads){
            if(payload.isPayloadInError()){
                EBMSException failureReason = payload.getProcessingFailureReason();
                String errorCode =failureReason.getErrorCode();
                
                // Payload errors EBMS:0011 and EBMS:0303 abort resolution by being thrown. Any
                // other payload error is only logged, and that payload stays in the returned list.
                if("EBMS:0011".equals(errorCode) || "EBMS:0303".equals(errorCode)){
                    throw failureReason;
                }else{
                    EBMSLogger.logError(failureReason);
                }
                
            }
        }
        
        return payloads;
    }
  /**
 * @param messageEnvelope
 * @param payloads
 */
  private void processDuplicate(SOAPEnvelope messageEnvelope, ArrayList<Payload> payloads) {
        
        
      // The size is the envelope's string length plus every payload's getSize(). For example, a
      // 2000-character envelope and one payload of 5000 give 7000: with a limit of 6000 only
      // message 1007 is logged, while with a limit of 8000 or -1 a DUPLICATE_RECEIVED document is
      // saved.
      int messageSize = messageEnvelope.toString().length();            
      // payloads is null for a routed message or one without part info
      if(payloads!=null){
        for(Payload payload:payloads){
            messageSize = (int)(messageSize + payload.getSize());
        }
      }
     
      // -1 switches the limit off; otherwise the size must be strictly below it, so a size equal
      // to the limit is only logged.
      if((duplicateMessageLogLimit)==-1 || messageSize < duplicateMessageLogLimit){
          try{
              BizDocEnvelope bizdoc = createBizDocEnvelope(messageEnvelope,getMessageType(),"DUPLICATE_RECEIVED");
              TNUtil.saveNewBizDoc(messageEnvelope, payloads, bizdoc, "SOAP Envelope");
              updateMessageBizDoc(bizdoc);
          }catch(Exception e){
              
              // Save failures are logged with code 3032 and not rethrown, so persist still returns
              // null for the duplicate.
              EBMSLogger.logError(EBMSLogger.FAC_INBOUND,3032, new String[]{messageId,e.getMessage()},e);
          }
          
      }else{
          EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,1007, new String[]{messageId});
       
      }                               
        
  }

  /**
 * @throws EBMSException 
   */
  public void validate(Leg leg) throws EBMSException {
    if(!service.equals(PModeUtil.getService(leg))){
      throw new EBMSException("EBMS:0010",EBMSLogger.FAC_INBOUND,3028,new String[]{"UserMessage/CollaborationInfo/Service",PModeUtil.getService(leg),service});
    }
    if(!action.equals(PModeUtil.getAction(leg))){
      throw new EBMSException("EBMS:0010",EBMSLogger.FAC_INBOUND,3028,new String[]{"UserMessage/CollaborationInfo/Action",PModeUtil.getAction(leg),action});
    }
    ArrayList<String> requiredMessageProperties = PModeUtil.getRequiredMessageProperties(leg);
    if(!requiredMessageProperties.isEmpty() ){
      ArrayList<String> messageProperties = new ArrayList<String>();
      if(property!=null && property.length > 0){
        for(Property value:property){
          messageProperties.add(value.getName());
        }
      }
      if(messageProperties.isEmpty()){
        StringBuffer requiredMessagePropertiesStr = new StringBuffer();
        for(String propertyName:requiredMessageProperties){
          requiredMessagePropertiesStr.append(propertyName);
          requiredMessagePropertiesStr.append(',');
        }
        throw new EBMSException("EBMS:0010",EBMSLogger.FAC_INBOUND,3029,new String[]{requiredMessagePropertiesStr.toString()});
      }else{
        for(String propertyName:requiredMessageProperties){
          if(!messageProperties.contains(propertyName)){
            throw new EBMSException("EBMS:0010",EBMSLogger.FAC_INBOUND,3030,new String[]{propertyName});
          }
         }
      }
    }
   
    
  }
    /**
     * Decides the response to an incoming user message. A first-time request on a Two-Way/Sync
     * P-Mode is handed to TwoWaySyncResponseHandler, whose result is returned. Otherwise a reply
     * on such a P-Mode marks the request's document RESPONSE_RECEIVED and invokes its processing
     * rule. When the leg asks for receipts, a receipt signal is built and returned, and a null
     * receipt throws code 3000. Without receipts, null is returned.
     */
    @Override
    public MessageVO process(MessageContext inMsgContext) throws EBMSException {
        
        SOAPEnvelope userMessageEnvelope = inMsgContext.getEnvelope();
        Leg leg = (Leg) inMsgContext.getProperty("PMODE_LEG");
        PMode pmode = (PMode) inMsgContext.getProperty("PMODE");
        boolean sendReceipt = PModeUtil.isSendReceiptEnabled(leg);
        boolean isTwoWaySync = PModeUtil.isTwoWaySync(pmode);
               
        List<OMElement> signatureReferences = null;
        OMElement userMessageElement = null;                     
       
        
        // Duplicates and incoming replies never reach the wait.
        if(isTwoWaySync && !isReplyInFlow() && !isDuplicate()){            
            return TwoWaySyncResponseHandler.getInstance().waitForUserResponse(inMsgContext,pmode);
        }else{
            
            if(getRefToMessageVO()!=null){
							if(isTwoWaySync && isReplyInFlow()){
								BizDocEnvelope refToMessageBizDoc = getRefToMessageVO().getMessageBizDoc();
								refToMessageBizDoc = TNUtil.updateBizDoc(refToMessageBizDoc,"RESPONSE_RECEIVED");
								TNUtil.invokeProcessingRule(refToMessageBizDoc);
							}                
            }
              
           if(sendReceipt){
            boolean nonRepudiation = PModeUtil.isNonRepudationEnabled(leg);
            if(nonRepudiation){
                 // The receipt refers to the signature references of the message
                 signatureReferences = MessageUtil.getSignatureReferences(userMessageEnvelope);
                 
             }else{
               // Without non-repudiation the receipt is built from the UserMessage element
               // instead, so exactly one of the two arguments below is non-null.
               userMessageElement = MessageUtil.getFirstGrandChildWithName(userMessageEnvelope,"UserMessage");
                 
             }
             
            SignalMessageVO signalMessageVO= MessageVOFactory.createReceiptMessageVO(this,signatureReferences,userMessageElement);
             if(signalMessageVO!=null){
              
              if(duplicate){
                signalMessageVO.setDuplicateReceipt(true);
              }
              
              return signalMessageVO;
							}else{
								throw new EBMSException(EBMSLogger.FAC_INBOUND,3000, new String[]{messageId});
						}
            }            
      }
       return null;
    }
    
    public Object[] getPartContent() {
        return partContent;
    }
    @Override
    public void setPartContent(Object[] partContent)
    {
    	this.partContent = partContent;
    }
    
  @Override
  public boolean supportsAuthorization() {   
    return true;
  }
  /**
   * @throws EBMSException 
   */
  @Override
  public Authorization getAuthorization(PMode pmode, Leg leg) throws EBMSException {

    Authorization authInfo = null;
    // check leg attributes
		String legLabel = leg.getLabel();
		if ("requestUM".equals(legLabel)) {
			authInfo = pmode.getInitiator().getAuthorization();
			if (authInfo == null) {
				throw new EBMSException(EBMSLogger.FAC_GENERAL,
						3022, new String[] { "Initiator", pmode.getPmodeId() });
			} else {
				return authInfo;
			}
		} else {

			authInfo = pmode.getResponder().getAuthorization();
			if (authInfo == null) {
				throw new EBMSException(EBMSLogger.FAC_GENERAL,3022,new String[] { "Responder", pmode.getPmodeId() });
			} else {
				return authInfo;
			}
		}
  }
  
 
  /**
   * Loads the P-Mode for the parties and the pmode id or agreement reference of this message.
   */
  @Override
  public PMode getPMode() throws EBMSException {
 
    try {
      boolean cacheTPAs = EBMSConfig.getBooleanValue("as4.pmode.cache");
      String pmodeKey=null;
      CacheManager cacheManagerInstance=null;
      if(cacheTPAs){
        // The cache key joins the internal partner ids and the pmode id with "$$", as in
        // "P1$$P2$$pm1". Without a pmode id the agreement reference follows an empty pmode id, as
        // in "P1$$P2$$$$agr1", so P-Modes found by agreement are kept apart.
        pmodeKey = new StringBuffer(fromPartyInternalId).append("$$").append(toPartyInternalId).append("$$")
                    .append(pmodeId != null ? pmodeId : "$$" + agreementRef).toString();
                cacheManagerInstance = CacheManager.getInstance();
                // Cached P-Modes live in the "MPC_pmode_map" region under the key built above.
                Object pmodeObject = cacheManagerInstance.get("MPC_pmode_map",pmodeKey);
        if(pmodeObject!=null){
          mepBinding = ((PMode)pmodeObject).getMepBinding();
          return (PMode)pmodeObject;
        }
      }
      PMode pmode=null;
    	if(pmodeId!=null)
    	{
    	   pmode = PMode.loadPmode(fromPartyInternalId, toPartyInternalId, pmodeId);
    	}
    	else if (agreementRef!=null)
    	{
    		pmode = PMode.loadPmodeForAgreement(fromPartyInternalId, toPartyInternalId, agreementRef);
    		EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL,1025, new String[]{agreementRef,pmode.getPmodeId()});
    	}
    	else
    		throw (new PModeException(EBMSLogger.FAC_GENERAL, 1000, new String[]{"Neither pmodeId nor AgreementRef is present.TPA loading failed. "}));
      if(cacheTPAs){
        // The P-Mode just loaded is stored under the same key, so the next message between these
        // partners with the same pmode id or agreement is served from the cache.
        cacheManagerInstance.put("MPC_pmode_map",pmodeKey, pmode);
      }
      if(pmode != null) {
        mepBinding = pmode.getMepBinding();
      }
      return pmode;
               
    } catch (PModeException e) {
      EBMSException ebmsException =  new EBMSException(EBMSLogger.FAC_GENERAL,3036, new String[] {fromPartyId,fromPartyIdType,toPartyId,toPartyIdType,pmodeId,e.getMessage()},e);
    	String ebmsErrorCode="EBMS:0010";
			ebmsException.setErrorCode(ebmsErrorCode);
			throw ebmsException;
    }
  }
  @Override
  public boolean authorize(MessageContext inMsgContext) throws EBMSException {
  
    return true;
  }
  /**
   * @throws EBMSException 
   */
  @Override
  public Leg getLeg(PMode pmode) throws EBMSException {
   
    try{
        if((isReplyInFlow() && (PModeUtil.isTwoWaySync(pmode) || PModeUtil.isTwoWayPushPull(pmode)))
                || (PModeUtil.isTwoWayPushPull(pmode) && isReplyOutFlow())){
            return pmode.getReplyUMleg(service,action);
        }
   
        return pmode.getRequestUMLeg(service,action);
    }catch(PModeException e){
        throw new EBMSException(e);
    }
    
  }
  /**
   * @param queueForPull the queueForPull to set
   */
  public void setQueueForPull(boolean queueForPull) {
    this.queueForPull = queueForPull;
  }
  
  /**
   * @param waitForReceipt the waitForReceipt to set
   */
  public void setWaitForReceipt(boolean waitForReceipt) {
    this.waitForReceipt = waitForReceipt;
  }
  /**
   * @return the duplicate
   */
  public boolean isDuplicate() {
    return duplicate;
  }
  /**
   * @param duplicate the duplicate to set
   */
  public void setDuplicate(boolean duplicate) {
    this.duplicate = duplicate;
  }
  /**
 * @throws EBMSException 
   */
  @Override
  public void preProcess(Leg leg) throws EBMSException {
    
   
    // check for DuplicateDetection
    if(PModeUtil.isDuplicateDetectionEnabled(leg)){
    	isDuplicateDetectionEnabled=true;
        int timeToLiveSec = PModeUtil.getDuplicateDetectionCheckWindow(leg);
        CacheManager cacheManagerInstance = CacheManager.getInstance();
        if( cacheManagerInstance.get("Duplicate_Detection",messageId)!=null ){
          duplicate = true;
          duplicateMessageLogLimit = PModeUtil.getDuplicateDetectionMaxSize(leg);
          EBMSLogger.logWarning(EBMSLogger.FAC_INBOUND,3004,new String[]{getMessageType(),messageId,messageId});
        }else{
          cacheManagerInstance.put("Duplicate_Detection",messageId,messageId, timeToLiveSec);
        }
      }
    
   validate(leg);

  }
  /**
   * Called with the saved document after a send attempt; the document is written through
   * updateMessageBizDoc only when one of the branches changed its status.
   */
  @Override
  public void updateSendStatus(BizDocEnvelope bizDoc) {
    boolean updated = false;
    String userStatus = bizDoc.getUserStatus();
    // A submitted request that is queued for pull becomes QUEUED. Submitted, queued, sent or
    // waiting messages then become SEND_ERROR, WAIT_FOR_RESPONSE, WAIT_FOR_RECEIPT or SENT, in
    // that order of precedence. TOBE_FRAGMENTED becomes FRAGMENTED, or SEND_ERROR when the split
    // failed. Any other status is left alone
    // and not saved.
    if("SUBMITTED".equals(userStatus) && queueForPull &&isRequestOutFlow()){
      bizDoc.setUserStatus("QUEUED");
       updated = true;
    }else if("SUBMITTED".equals(userStatus) ||
        "QUEUED".equals(userStatus) ||
        "SENT".equals(userStatus) ||
        "WAIT_FOR_RESPONSE".equals(userStatus)){
      if(messageInError){
        bizDoc.setUserStatus("SEND_ERROR");
      }else if("Two-Way/Sync".equals(mepBinding) && isRequestOutFlow()){
           bizDoc.setUserStatus("WAIT_FOR_RESPONSE");
      }else if(waitForReceipt){
        bizDoc.setUserStatus("WAIT_FOR_RECEIPT");
      }else{
        bizDoc.setUserStatus("SENT");
      }
        updated = true;
    }else if("TOBE_FRAGMENTED".equals(userStatus)){
      bizDoc.setUserStatus(messageInError ? "SEND_ERROR" : "FRAGMENTED");  
      updated = true;
    }
    if(updated){
      updateMessageBizDoc(bizDoc);
    }
    
  }
  
  /**
   * @throws EBMSException 
   */
  @Override
  public void prepareForSend(MessageContext outMsgContext) throws EBMSException {
    if(partContent!=null){
    	addPayloads(outMsgContext);
    }
    PMode pmode = (PMode)outMsgContext.getProperty("PMODE");
    if("One-Way/Pull".equals(pmode.getMepBinding())){
      queueForPull = true;
    }
    
    Leg leg = (Leg) outMsgContext.getProperty("PMODE_LEG");
      if(PModeUtil.isSendReceiptEnabled(leg)){
        waitForReceipt = true;
      }
    
      if(PModeUtil.isSplittingEnabled(pmode)){
        split = true;  
      }
    
  }/**
  * This method will set the payload on the outgoing message context
  * @throws EBMSException 
  */
  public void addPayloads(MessageContext outMsgContext) throws EBMSException
  {int partContentIndex = 0;
  	int partContentLength = partContent.length;
		for (; partContentIndex < partContentLength; partContentIndex++) {
		  PartInfo partInfoForContent = partInfo[partContentIndex];
			String partType = partInfoForContent.getType();
			String partId = partInfoForContent.getId();
			if (!StringUtil.isEmptyString(partType) && !StringUtil.isEmptyString(partId)) {
				if ("MIME PART".equals(partType)) {
				  EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3015,
							new String[] { partId });
					PMode pmode = (PMode) outMsgContext.getProperty("PMODE");
					// The compression type is recorded on the PartInfo before the attachment is
					// added, so addAsMIMEAttachment sees it.
					if(PModeUtil.tobeCompressed(this, pmode)){
				    	String compressionType = pmode.getPayloadService().getCompressionType();
				    	partInfoForContent.setIsCompressionEnabled(compressionType);
				    }
				    MessageContextUtil.addAsMIMEAttachment(outMsgContext,partContent[partContentIndex], partInfoForContent, partId);
				  
				} else if ("SOAP BODY".equals(partType)) {
					
				  EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,3016,new String[]{partId});						
					// The index returned equals the one passed in, so the loop goes on with the
					// next part.
					partContentIndex = addAsSOAPBodyElement(outMsgContext,partContentIndex,partId);
				}
			} else if ("SOAP BODY".equals(partType)){					
				partContentIndex = addAsSOAPBodyElement(outMsgContext,partContentIndex,partInfoForContent.getId());
        EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND,3016,new String[]{"SOAP Body"});
			}
		}
  }
  
/**
 * @param outMsgContext
 * @param partContentIndex
 * @param partId
 * @return
 * @throws EBMSException
 */
private int addAsSOAPBodyElement(MessageContext outMsgContext,int partContentIndex, String partId) throws EBMSException {
  SOAPEnvelope envelope = outMsgContext.getEnvelope();
  try{
    StAXOMBuilder stAXOMBuilder = new StAXOMBuilder((InputStream)partContent[partContentIndex]);
    OMElement documentElement = stAXOMBuilder.getDocumentElement();
    envelope.getBody().addChild(documentElement);
    return partContentIndex;
  }catch(Exception e){
    throw new EBMSException(EBMSLogger.FAC_GENERAL,3051,new String[]{partId,e.getMessage()},e);
  }
  
 }
  @Override
  public boolean getReplyAsCallback(PMode pmode, Leg refToMessageLeg) {
    return false;
  }
 
	@Override
	BizDocEnvelope getRefToMessageBizDoc() throws Exception {
		// Looks up the document whose id is refToMessageId, using the response user status that
		// MessageVOUtil defines.
		return TNUtil.getBizDocWithDocumentId(refToMessageId, MessageVOUtil.refToMessage_UserStatus_Response);
	}

	@Override
	public boolean isRoutingEnabled(Leg leg) {
	
		// Outgoing messages follow the leg's role setting; incoming ones depend on whether routing
		// input is present.
		if(requestOutFlow || replyOutFlow){
			return PModeUtil.addRoleAttribute(leg);
		}else{
			return containsRoutingInput();
		}
	
	}
	/**
	 * @param messageEnvelope
	 * When forwarding messages the Messaging header element SHALL set the value of its role attribute to "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/part2/200811/nextmsh".
	 */
  @Override
  public void addRoutingParameters(SOAPEnvelope messageEnvelope) {
    
    SOAPHeader header = messageEnvelope.getHeader();
    ArrayList<SOAPHeaderBlock> headerBlocks =  
        header.getHeaderBlocksWithNSURI("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/");
    // The first header block in the ebMS core namespace is taken as the Messaging header, so the
    // envelope must contain at least one.
    SOAPHeaderBlock messagingHeader = headerBlocks.get(0);
    messagingHeader.setRole("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/part2/200811/nextmsh");    
  }
  
  public String getCompressionAlgorithm() {
		return this.compressionAlgorithm;
	}

	public void setCompressionAlgorithm(String compressionAlgorithm) {
		this.compressionAlgorithm = compressionAlgorithm;
	}

	public String getCompressedMessageSize() {
		return this.compressedMessageSize;
	}

	public void setCompressedMessageSize(String compressedMessageSize) {
		this.compressedMessageSize = compressedMessageSize;
	}

	  @Override
	  public boolean isSplittable() {     
	    return true;
	  }

    /**
     * @return the isRetryValid
     */
    @Override
    public boolean isRetryValid() {
        return true;
    }
    public boolean isDuplicateDetectionEnabled() {
		return isDuplicateDetectionEnabled;
	}
	public void setDuplicateDetectionEnabled(boolean isDuplicateDetectionEnabled) {
		this.isDuplicateDetectionEnabled = isDuplicateDetectionEnabled;
	}
  @Override
  public boolean supportsErrorReporting() {
    return true;
  }
  /**
   * For an incoming request on a Two-Way/PushPull P-Mode, caches a snapshot of parties,
   * conversation, message id, pmode id and agreement under "Two-Way/PushPull_" plus the message
   * id. init of the outgoing reply, whose refToMessageId is this id, reads the snapshot and
   * removes it. Payloads and properties are not copied, and mepBinding must already be set by
   * getPMode.
   */
  @Override
  public void updateCacheForTwoWay() {
      
      if(mepBinding.equals("Two-Way/PushPull") && isRequestInFlow()){              
        UserMessageVO messageVO = new UserMessageVO();
        messageVO.setFromPartyId(fromPartyId);
        messageVO.setFromPartyIdType(fromPartyIdType);
        messageVO.setToPartyId(toPartyId);
        messageVO.setToPartyIdType(toPartyIdType);
        messageVO.setConversationId(conversationId);
        messageVO.setMessageId(messageId);
        messageVO.setPmodeId(getPmodeId());
        messageVO.setAgreementRef(agreementRef);
        messageVO.setAgreementRefType(agreementRefType);
        CacheManager.getInstance().put("Two-Way/PushPull_"+messageId,messageVO);            
      }        
  }

  /**
   * Private because only the snapshot built in updateCacheForTwoWay needs to set the agreement
   * data directly.
   */
  private void setAgreementRef(String agreementRef) {
    this.agreementRef = agreementRef;
  }

  private void setAgreementRefType(String agreementRefType) {
    this.agreementRefType = agreementRefType;
  }

/**
 * Null until getPMode has run.
 */
public String getMepBinding() {
	return mepBinding;
}

  
}
