/*
 * Supplies the log and error message texts for outbound ebMS processing as a Java
 * ListResourceBundle, keyed by numeric code strings. Callers look up a code through the standard
 * ResourceBundle API and fill the {n} placeholders in the java.text.MessageFormat style. The
 * 3000-series entries cover errors and progress in scheduling, retry, routing, compression, large
 * payloads, splitting and the submit and sendPull services. The 1000-series entries trace outbound
 * messages, pulls, retry and security.
 */
package com.zallador.estd.ebms.logging.resources;

import java.util.ListResourceBundle;

/**
 * Holds no state of its own beyond the static contents table, so every lookup on any instance
 * reads the same entries.
 */
public class EBMSOutboundMsgRes extends ListResourceBundle {

    /**
     * ListResourceBundle calls this to build its key lookup, so the order of rows in the table has
     * no effect on which text a key returns.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a pair of a key string and a pattern. For example, "3027" with the arguments
     * "UserMessage", "m1" and "timeout" formats to "Error sending UserMessage with MessageId m1.
     * Error message: timeout". "1000" is only "{0}", so a caller can log any prepared text under
     * that code. Keys that are not listed here make ResourceBundle.getString throw
     * MissingResourceException.
     */
    static final Object[][] contents = {
            { "3005",
                    "There was an error while creating the scheduledTask. "
                            + "Error message: {0}" },
            { "3006",
                    "The scheduled task {0} is cancelled" },
            { "3003",
                    "Error while processing the retry parameters. The module will continue as though retry parameters are not set. "
                            + "Error message: {0}." },
            { "3004",
                    "There was an error while retrieving the Retry parameters from the TPA. Processing will continue. "
                            + "Error message: {0}" },
            { "3027",
                    "Error sending {0} with MessageId {1}. Error message: {2}" },
            { "3009",
                    "There was error in the routing function. "
                            + "Error message: {0}" },
            { "3025",
                    "Error while routing message to {0}. Error message: {1}" },
            { "3007",
                    "There was an error while cancelling the scheduled task {0}. "
                            + "Error message: {1}" },
            { "3026",
                    "There was an error while generating MissingReceipt ErrorSignal "
                            + "for message with messageId {0}. Detailed message: {1}" },
            { "3008",
                    "There was an error while compressing the content for payload {0}. Error message: {1}" },
            { "3013",
                    "Unsupported content format for payload {0}. The module provides support for payload content as stream only" },
            { "3012",
                    "There was an error while large payload handling for the payload {0}. Error message: {1}" },
            { "3011",
                    "There was an error while processing the content for payload {0}. Error message: {1}" },
            { "3010", "Sending a fragment of group {0}. Fragment Number {1}" },
            { "3018",
                    "One or more of the entries of partContent input passed to the 'submit' service is null" },
            { "3019",
                    "The partInfo/type or partInfo/id is missing for one of the partContent entries" },
            { "3014", "Handling content for {0} as a large payload" },
            { "3015", "Adding {0} as a SOAP attachment" },
            { "3016", "Adding {0} to the SOAP body" },
            { "3017",
                    "{0} is a required input field. Specify a value for this field" },
            { "3022",
                    "Fragment Num:{0} of group {1} is submitted to be sent." },
            { "3021",
                    "Splitting is enabled for message with MessageID: {0}. "
                            + "The message is being split into fragments and sent. "
                            + "Number of fragments: {1}" },
            { "3024",
                    "Message routed to {0}" },
            { "3023",
                    "{0}: Routing {1} with MessageId {2} to {3}" },
		// Start of submit service
		
		{
				"3020",
				"An error in the input to the 'submit' service. The number of entries "
				+ "in the partContent and partInfo inputs do not match" },
		
		// End of submit() service	
		
		// Start of sendPull
		{"3002",
				"The service wm.ip.estd.as4.msh:sendPull failed to process the input pipeline {0}. Error message {1}"},
		// End of sendPull
		
		// Start of submit service
		{ "3001",
				"The wm.ip.estd.as4.msh:submit service failed to process the input pipeline {0}. Error message {1}." },
		// End of submit service

        { "1000", "{0}" },
        { "1001", "{0}: Outbound message {1}" },
        { "1002", "{0}: Suspending outflow for message {1} {2}" },
        { "1003", "Message with messageID: {0} is stored in MPC:{1}" },
        { "1004", "A pull signal for mpc {0} is being sent " },
        { "1005", "Submitting a message with the parameters. FromPartyID:{0}, " +
                "toPartyID:{1}, PModeID:{2}, messageID:{3}" },
        { "1006", "Retry is enabled for message with messageID:{0}. Retries Configured: {1}. Retry period {2} secs" },
        { "1007", "Security is enabled for message with MessageID: {0}. Rampart module is engaged" },
        { "1008", "The EBMS Secure message content part is added to TN for message with MessageID: {0}" },

    };
}
