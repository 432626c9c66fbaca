/*
 * Asks a configured routing service where a user message should go next. getNextDestination builds
 * a RoutingInput document from the message's party, collaboration, property and payload data using
 * the four builder methods. It then invokes the service named by the as4.multihop.routingfunction
 * setting and reads destination and routingMode from its "result" output. Non-user messages yield
 * null. Any failure, including an empty destination, surfaces as an EBMSException with code
 * EBMS:0020.
 */
package com.zallador.estd.ebms.util.multihop;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.ServiceUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.messaging.PartInfo;
import com.zallador.estd.ebms.vo.messaging.Property;
import com.zallador.estd.ebms.vo.messaging.UserMessageVO;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;

public class RoutingFunction {

    public static NextDestination getNextDestination(MessageVO messageVO)
            throws EBMSException {

        NextDestination info = null;
        UserMessageVO userMsgVO = null;

        try {

            // Only a UserMessageVO is routed; any other MessageVO skips this block and the method
            // returns null.
            if (messageVO instanceof UserMessageVO) {

                userMsgVO = (UserMessageVO) messageVO;

                IData routingInput = IDataFactory.create();
                ValuesEmulator.put(routingInput, "PartyInfo", getPartyInfo(userMsgVO));
                ValuesEmulator.put(routingInput, "CollaborationInfo", getCollaborationInfo(userMsgVO));
                ValuesEmulator.put(routingInput, "MessageProperties", getMessageProperties(userMsgVO));
                ValuesEmulator.put(routingInput, "PayloadInfo", getPayloadInfo(userMsgVO));
                // The service name is read from configuration on every call, so a changed setting
                // takes effect on the next routed message.
                String routingService = EBMSConfig.getValue("as4.multihop.routingfunction");
                IData result =
                        (IData) ServiceUtil.executeServiceWithResult(routingService, "result",
                                "RoutingInput", routingInput);

                String destination = ValuesEmulator.getString(result, "destination");
                // isEmptyString treats null and whitespace-only values alike, so a destination of
                // "  " is rejected here as well.
                if (StringUtil.isEmptyString(destination)) {

                    throw new EBMSException("EBMS:0020", EBMSLogger.FAC_OUTBOUND,
                            3009, new String[] {"Routing function did not return a destination"});
                }

                // routingMode is not checked, so a missing value is passed into NextDestination as
                // null.
                String mode = ValuesEmulator.getString(result, "routingMode");
                info = new NextDestination(destination, mode);

            }


        } catch (Exception e) {

            // This catch covers Exception, so the EBMSException thrown above for an empty
            // destination is also caught here. It is rethrown as a new EBMSException whose only
            // parameter is the caught exception's message.
            throw new EBMSException("EBMS:0020", EBMSLogger.FAC_OUTBOUND,
                    3009, new String[] {e.getMessage()});
        }

        return info;
    }

    public static IData getPartyInfo(UserMessageVO messageVO)
    {
        IData partyInfo = IDataFactory.create();
        IData from = IDataFactory.create();
        IData to = IDataFactory.create();
        // From and To each get their own nested document holding a single PartyId field.
        ValuesEmulator.put(from, "PartyId", messageVO.getFromPartyId());
        ValuesEmulator.put(to, "PartyId", messageVO.getToPartyId());

        ValuesEmulator.put(partyInfo, "From", from);
        ValuesEmulator.put(partyInfo, "To", to);

        return partyInfo;
    }

    public static IData getCollaborationInfo(UserMessageVO messageVO)
    {
        IData collaborationInfo = IDataFactory.create();
        ValuesEmulator.put(collaborationInfo, "Service", messageVO.getService());
        ValuesEmulator.put(collaborationInfo, "Action", messageVO.getAction());
        ValuesEmulator.put(collaborationInfo, "ConversationId", messageVO.getConversationId());
        IData agreementRef = IDataFactory.create();
        // The agreement reference value, its type and the PMode id are grouped into one nested
        // AgreementRef document.
        ValuesEmulator.put(agreementRef, "Value", messageVO.getAgreementRef());
        ValuesEmulator.put(agreementRef, "Type", messageVO.getAgreementRefType());
        ValuesEmulator.put(agreementRef, "PMode", messageVO.getPmodeId());

        ValuesEmulator.put(collaborationInfo, "AgreementRef", agreementRef);

        return collaborationInfo;
    }

    public static IData[] getMessageProperties(UserMessageVO messageVO)
    {
        Property[] properties = messageVO.getProperty();

        // When the message has no properties, this stays null rather than becoming an empty array,
        // so MessageProperties is put as null.
        IData[] messageProperties = null;
        if (properties != null && properties.length > 0)
        {
            messageProperties = new IData[properties.length];

            for (int i = 0; i < properties.length; i++)
            {
                IData messageProperty = IDataFactory.create();
                ValuesEmulator.put(messageProperty, "Name", properties[i].getName());
                ValuesEmulator.put(messageProperty, "Value", properties[i].getValue());
                messageProperties[i] = messageProperty;
            }
        }

        return messageProperties;
    }

    public static IData getPayloadInfo(UserMessageVO messageVO)
    {
        IData payloadInfo = IDataFactory.create();

        PartInfo[] infos = messageVO.getPartInfo();
        // infos is used without a null check, so getPartInfo must return an array. An empty array
        // produces an empty PartInfo list.
        IData[] partInfos = new IData[infos.length];

        for (int i = 0; i < infos.length; i++)
        {
            IData partInfo = IDataFactory.create();

            IData schema = IDataFactory.create();
            ValuesEmulator.put(schema, "Location", infos[i].getSchemaLocation());
            ValuesEmulator.put(schema, "Version", infos[i].getSchemaVersion());
            ValuesEmulator.put(schema, "Namespace", infos[i].getSchemaNamespace());
            ValuesEmulator.put(partInfo, "Schema", schema);
            ValuesEmulator.put(partInfo, "Description", infos[i].getDescription());

            // PartProperties is added only when the part has at least one property. For a part
            // without properties the key is absent, not null.
            IData[] partProperties = null;
            Property[] properties = infos[i].getProperty();
            if (properties != null && properties.length > 0)
            {
                partProperties = new IData[properties.length];
                for (int j = 0; j < properties.length; j++)
                {
                    IData partProperty = IDataFactory.create();
                    ValuesEmulator.put(partProperty, "Name", properties[j].getName());
                    ValuesEmulator.put(partProperty, "Value", properties[j].getValue());
                    partProperties[j] = partProperty;
                }
                ValuesEmulator.put(partInfo, "PartProperties", partProperties);
            }

            partInfos[i] = partInfo;
        }
        ValuesEmulator.put(payloadInfo, "PartInfo", partInfos);
        return payloadInfo;
    }


}
