/*
 * Supplies the text patterns for inbound ebMS log entries as a Java ListResourceBundle keyed by
 * numeric code strings. ListResourceBundle calls getContents when a key is first looked up and
 * caches the pairs in a map. A caller fetches a pattern with getString and fills its numbered
 * placeholders with details of the event, such as message IDs, fragment group IDs, element names
 * or error text. Codes in the 1000 range hold progress notes, while codes from 3000 cover header,
 * fragment, security, routing, duplicate and receipt outcomes. The rows are not sorted, and lookup
 * depends only on the key string.
 */
package com.zallador.estd.ebms.logging.resources;

import java.util.ListResourceBundle;

/**
 * @desc This class EBMSInboundMsgRes is a resource bundle for EBMS inbound
 *       messages which are used for logging.
 */
public class EBMSInboundMsgRes extends ListResourceBundle {

	/**
	 * Returns the static array itself rather than a copy, so every lookup reads the same rows.
	 * ListResourceBundle reads this array when it builds its key map. Some codes have no row: 3055
	 * lies in the gap between 3054 and 3056, and 3003 is absent too. For a missing key, getString
	 * throws MissingResourceException unless a parent bundle supplies the key. The base method is
	 * protected and this override is public, which Java permits because an override may widen
	 * access but not narrow it.
	 */
	public Object[][] getContents() {
		// contents is a static field initialized once when the class loads, so every instance of
		// this bundle hands the same array to its lookup map.
		return contents;
	}

	/**
	 * Each row pairs a code string with a pattern whose {n} markers are java.text.MessageFormat
	 * argument indexes counted from zero. For example, formatting key 1002 with the arguments
	 * "inbound", "UserMessage" and "m-1" fills {0}, {1} and {2} in turn and gives "inbound
	 * :Received UserMessage with MessageId m-1". Key 1000 is just {0}, so it outputs its first
	 * argument unchanged. Keys must stay unique, because when the map is built a later row with
	 * the same key silently replaces the earlier one. A literal apostrophe in a pattern starts a
	 * MessageFormat quote, so it must be doubled.
	 */
	final static Object[][] contents = { {"3049","The received fragment belongs to the group {0}. This is a completed group. The fragment is rejected."}, 
			{"1004","The received message is a reference to the message with messageID:{0}"}, 
			{"3048","The received fragment belongs to the group {0}. This is a rejected group. The fragment is rejected."}, 
			{"1001","{0} :Inbound message : {1}"}, 
			{"3047","The received fragment with groupID {0} has the FragmentCount value which is lesser than the FragmentCount received by a previous fragment. Rejecting this fragment group."}, 
			{"1002","{0} :Received {1} with MessageId {2}"}, 
			{"1005","Security is enabled for the received message with messageID:{0}. Rampart module is engaged."}, 
			{"1006","Validation Done for the received message with MessageID:{0}"}, 
			{"3005","Invalid ebMS Header error. Error Message: The Messaging element must contain at least one of the child elements UserMessage or SignalMessage."}, 
			{"3006","Invalid ebMS Header error. Error message: The SignalMessage element must contain at least one of the child elements PullRequest or Error or Receipt."}, 
			{"3004","Received a duplicate message with messageId {1}."}, 
			{"3009","EBMS processing error. Error Message: Either the UserMessage/PartyInfo/From/PartyId element is missing from the ebMS header or the element is encrypted."}, 
			{"3007","EBMS processing error. Error Message: Either the UserMessage/PartyInfo element is missing from the ebMS header or the element is encrypted."}, 
			{"3008","EBMS processing error. Error Message: Either the UserMessage/PartyInfo/From element is missing from the ebMS header or the element is encrypted."}, 
			{"3013","Inconsistent value error. Error Message: The UserMessage/PartyInfo/To/PartyId element cannot be empty."}, 
			{"3012","EBMS processing error. Error Message: Either the UserMessage/PartyInfo/To/PartyId element is missing from the ebMS header or the element is encrypted."}, 
			{"3011","EBMS processing error. Error Message: Either the UserMessage/PartyInfo/To element is missing from the ebMS header or the element is encrypted."}, 
			{"3010","Inconsistent value error. Error Message: The UserMessage/PartyInfo/From/PartyId element cannot be empty."}, 
			{"3052","{0}: {1} with MessageId {2} contains routing parameters"}, 
			{"3053","{0}: Routing {1} with MessageId {2}"}, 
			{"3050","The received fragment belongs to the group {0}. The JoinInterval time has expired. All the fragments of this group will be rejected."}, 
			{"3051","The size of the data part in the received fragment is greater than the FragmentSize parameter configured in the TPA"}, 
			{"3056","Non-Repudiation check for received Receipt with MessageId {0} failed.  Error message: The signature reference count does not match with the referenced message"}, 
			{"3057","No response from the consumer at the receiving MSH for the message ID {0}"}, 
			{"3054","{0}: Routing function output => {1}"}, 
			{"3037","No ebMS Error generated for the message in error {0}."}, 
			{"3036","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/Action value is missing."}, 
			{"3039","Error while decompressing the received payload part {0}, Error message: {1}"}, 
			{"3038","Unable to retrieve errorHandling parameters for the message in error {0}. Error message: the TPA leg is not available."}, 
			{"3000","An error occurred while generating Receipt for the received UserMessage which has messageId {0}. Error message {1}."}, 
			{"3002","Non-Repudiation check for received Receipt with messageId {0} failed. Error message: The digest value for the URI {1}  does not match with the referenced message"}, 
			{"3001","Error while processing the received message with messageType {0}, messageId {1}. Error message: {2}."}, 
			{"3040","The received fragment with groupID {0} has the MessageSize set. MessageSize has already been received by a previous fragment of this group. Rejecting this fragment group."}, 
			{"3041","The received fragment with groupID {0} has the FragmentCount set. FragmentCount has already been received by a previous fragment of this group. Rejecting this fragment group."}, 
			{"3042","The received fragment with groupID {0} has the MessageHeader set.MessageHeader has already been received by a previous fragment of this group. Rejecting this fragment group."}, 
			{"3043","The received fragment with groupID {0} has the Action parameter set. Action parameter has already been received by a previous fragment of this group. Rejecting this fragment group."}, 
			{"3044","The received fragment with groupID {0} has the CompressionInfo parameter set. CompressionInfo parameter has already been received by a previous fragment of this group. Rejecting this fragment group."}, 
			{"3045","The fragment received is a duplicate fragment. A frament with the same messageID is received before."}, 
			{"1000","{0}"}, 
			{"3046","The received fragment with groupID {0} has the FragmentNum value greater than the FragmentCount. Rejecting this fragment group."}, 
			{"3029","Processing mode mismatch error. Error Message: The Messaging/eb:UserMessage/eb:MessageProperties element is expected with the required properties  {0}."}, 
			{"3027","Incoming Message does not comply with the security parameters configured in the TPA. Error message: {0}."}, 
			{"3028","Processing mode mismatch error. Error Message: The expected content of the element {0} is {1}, the actual content is {2}."}, 
			{"3025","EBMS processing warning. Warning Message: Either the From/PartyId/@type attribute is not present or attribute is empty. "}, 
			{"3026","EBMS processing warning. Warning Message: Either the To/PartyId/@type attribute is not present or attribute is empty. "}, 
			{"3035","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/Action element is missing or encrypted."}, 
			{"3034","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/Service value is missing."}, 
			{"3033","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/Service element is missing or encrypted."}, 
			{"3032","Error saving duplicate message with MessageId {0}. Error Message: {1}"}, 
			{"3031","Security processing warning. Warning Message: Skipping security processing  for the message of type {0} with messageId {1} as the TPA leg is not available."}, 
			{"3030","Processing mode mismatch error. Error Message: The Messaging/eb:UserMessage/eb:MessageProperties element is expected to contain the required property {0}."}, 
			{"3058","The responding MSH not able to process the message with Id {0} at this time."}, 
			{"3018","Invalid ebMS Header error. Error Message: {0}."}, 
			{"3019","EBMS validation error. Error Message: {0}."}, 
			{"3014","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/AgreementRef element is required by the module to identify the agreement for processing an inbound message."}, 
			{"3015","EBMS processing error. Error Message:The UserMessage/CollaborationInfo/AgreementRef value  is required by the module to identify the agreement for processing an inbound message."}, 
			{"3016","Feature not supported error. Error Message: Processing of Bundled messages is not currently supported."}, 
			{"3017","EBMS processing error. Error message: Either the SignalMessage/MessageInfo/RefToMessageId element is missing from the ebMS header or the element is encrypted"}, 
			{"3022","Inconsistent value error: Error Message: The content of the AgreementRef element MUST be a URI if the AgreementRef/@type attribute is not present."}, 
			{"3021","Inconsistent value error: Error Message: The content of the To/PartyId element MUST be a URI  if the PartyId/@type attribute is not present."}, 
			{"3024","Inconsistent value error. Error message: When the value of the Action element is \"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/test\", then the eb:Service element MUST have the value \"http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/service\""}, 
			{"3023","Inconsistent value error: Error Message: The content of the Service element MUST be a URI if the Service/@type attribute is not present."}, 
			{"3020","Inconsistent value error: Error Message: The content of the From/PartyId element MUST be a URI if the PartyId/@type attribute is not present."}};
	
}
