/*
 * Defines an XML document type for HL7 envelopes: two static factories build a default type and an
 * acknowledgement type, each with preset attribute transforms and required attributes. Recognition
 * takes XML from the pipeline's parsed node or its raw stream and passes it to the
 * wm.ip.hl7.tn.utils createBizDoc service. The resulting bizdoc is stored in the pipeline under
 * CONTENT_BIZDOC, and createEnvelope and createPipeline later read that same stored object.
 * Message content is kept in the single content part named by CONTENT_PART_NAME_XML.
 */
package com.zallador.estd.hl7.tn.doc;

import com.zallador.estd.hl7.WmHL7Logger;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.tn.doc.BizDocAttribute;
import com.wm.app.tn.doc.BizDocAttributeTransform;
import com.wm.app.tn.doc.BizDocContentPart;
import com.wm.app.tn.doc.BizDocEnvelope;
import com.wm.app.tn.doc.BizDocType;
import com.wm.app.tn.doc.BizDocTypeException;
import com.wm.app.tn.doc.XMLDocType;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

public class WmHL7XMLEnvelopeDocType extends XMLDocType implements WmHL7EnvelopeConstants
{
  public static IData create()
  {
    return new WmHL7XMLEnvelopeDocType();
  }

  public static BizDocType createDefaultDocType()
  {
    WmHL7XMLEnvelopeDocType hl7XMLType = new WmHL7XMLEnvelopeDocType();
    hl7XMLType.setName(DOCTYPE_XML_DEFAULT);
    hl7XMLType.setId(DOCTYPEID_XML_DEFAULT);
    hl7XMLType.setDescription(WmHL7Logger.serverFormat(4, 3005));
    hl7XMLType.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
    BizDocAttribute[] defaultAttributes = WmHL7EnvelopeAttribute.createDefaultAttributes();
    // Every default attribute gets a transform built with the same arguments; only the four
    // attributes below are then marked required.
    for (int i = 0; i < defaultAttributes.length; ++i)
    {
      BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(defaultAttributes[i], -1, (String) null);
      hl7XMLType.setAttributeTransform(hl7Transform);
    }
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_MESSAGETYPE, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_MESSAGECONTROLID, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_PROCESSINGID, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_VERSIONID, true);
    return hl7XMLType;
  }

  public static BizDocType createAckDocType()
  {
    WmHL7XMLEnvelopeDocType hl7XMLType = new WmHL7XMLEnvelopeDocType();
    hl7XMLType.setName(DOCTYPE_XML_ACK);
    hl7XMLType.setId(DOCTYPEID_XML_ACK);
    hl7XMLType.setDescription(WmHL7Logger.serverFormat(4, 3002));
    hl7XMLType.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
    BizDocAttribute[] defaultAttributes = WmHL7EnvelopeAttribute.createDefaultAttributes();
    // The acknowledgement type carries the default attributes plus the ACK attributes, and it
    // requires two more IDs than the default type.
    BizDocAttribute[] ackAttributes = WmHL7EnvelopeAttribute.createACKAttributes();
    for (int i = 0; i < defaultAttributes.length; ++i)
    {
      BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(defaultAttributes[i], -1, (String) null);
      hl7XMLType.setAttributeTransform(hl7Transform);
    }
    for (int i = 0; i < ackAttributes.length; ++i)
    {
      BizDocAttributeTransform hl7Transform = new BizDocAttributeTransform(ackAttributes[i], -1, (String) null);
      hl7XMLType.setAttributeTransform(hl7Transform);
    }
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_MESSAGETYPE, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_MESSAGECONTROLID, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_PROCESSINGID, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_VERSIONID, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_CODE, true);
    hl7XMLType.setAttributeRequirement(ATTRIBUTE_ID_CONTROLID, true);
    return hl7XMLType;
  }

  /**
   * Always answers false, so isType never matches a pipeline; matching is done by recognize
   * instead.
   */
  public static boolean s_isType(IData pipeline)
  {
    return false;
  }

  public WmHL7XMLEnvelopeDocType()
  {
    init();
  }

  private void init() {
    setValidationService(null);
  }

  /**
   * init runs after setIData, so the null validation service is the last value this constructor
   * sets, whatever the incoming IData held.
   */
  public WmHL7XMLEnvelopeDocType(IData in) {
    super.setIData(in);
    init();
  }

  public IData createPipeline(BizDocEnvelope bizDoc) throws BizDocTypeException {
    IData pipeline = IDataFactory.create();
    // Only a bizdoc of this type fills the pipeline; any other type gets an empty pipeline back.
    if (bizDoc.getDocType() instanceof WmHL7XMLEnvelopeDocType) {
      // A receive service already set on the bizdoc is kept; the HL7 default fills in only when
      // none is set.
      if (bizDoc.getReceiveSvc() == null) {
        bizDoc.setReceiveSvc(HL7_RECEIVE_SERVICE);
      }
      ValuesEmulator.put(pipeline, CONTENT_BIZDOC, bizDoc);
    }
    return pipeline;
  }

  public String getContentType(BizDocEnvelope bizdoc) {
    return CONTENT_TYPE_XML;
  }

  public boolean isType(IData in) {
    return s_isType(in);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("Type: ");
    sb.append(getName());
    return sb.toString();
  }

  public byte[] getContentBytes(BizDocEnvelope bizdoc)
  {
    BizDocContentPart dataPart = bizdoc.getContentPart(CONTENT_PART_NAME_XML);
    if (dataPart != null) {
      return dataPart.getBytes();
    }
    // Returns an empty array rather than null, so callers can read the length without a null
    // check.
    return new byte[0];
  }

  public boolean recognize(IData pipeline)
  {
    boolean hl7Data = false;

    Boolean dataPresent = (Boolean)ValuesEmulator.get(pipeline, CONTENT_HL7DATA);
    // If an earlier pass already flagged the pipeline as HL7 data, nothing is parsed again.
    if ((dataPresent == null) || (!dataPresent.booleanValue())) {
      InputStream inStream = null;
      Document node = (Document)ValuesEmulator.get(pipeline, CONTENT_NODE);
      if (node != null)
      {
        StringBuffer buffer = new StringBuffer();
        try {
          // The node's original markup is rebuilt as text and then turned into bytes with the
          // platform default charset; any failure is ignored so the raw stream below can be used.
          node.appendOriginalMarkup(buffer);
          inStream = new ByteArrayInputStream(buffer.toString().getBytes());
        }
        catch (Exception ex) {
        }
      }
      if (inStream == null) {
        // The raw stream is read only when no node was present or the node could not be
        // serialized.
        inStream = (InputStream)ValuesEmulator.get(pipeline, CONTENT_STREAM);
      }
      if (inStream != null) {
        try {
          IData input = IDataFactory.create();
          ValuesEmulator.put(input, "message", inStream);
          // The service takes the stream under "message" and returns the parsed envelope under
          // "bizDoc".
          IData output = Service.doInvoke("wm.ip.hl7.tn.utils", "createBizDoc", input);
          Object bizDocObj = ValuesEmulator.get(output, "bizDoc");
          // A null bizDoc leaves the pipeline unchanged, and the method returns false.
          if (bizDocObj != null)
          {
            ValuesEmulator.put(pipeline, CONTENT_BIZDOC, bizDocObj);
            ValuesEmulator.put(pipeline, CONTENT_HL7DATA, Boolean.TRUE);
            hl7Data = true;
          } } catch (Exception ex) {
          // logged, and not recognized
          ServerAPI.logError(ex);
        }
      }
    }
    return hl7Data;
  }

  public void setContentBytes(BizDocEnvelope bizdoc, byte[] data)
  {
    BizDocContentPart part = bizdoc.getContentPart(CONTENT_PART_NAME_XML);
    // An existing part has its bytes replaced; otherwise a new XML part is added, so there is
    // never a second part of this name.
    if (part != null)
      part.setBytes(data);
    else
      bizdoc.addContentPart(CONTENT_PART_NAME_XML, CONTENT_TYPE_XML, data, 0);
  }

  public Object getDeliveryContent(BizDocEnvelope bizdoc)
    throws IOException
  {
    BizDocContentPart part = bizdoc.getContentPart(CONTENT_PART_NAME_XML);
    if (part != null) {
      return part.getContent();
    }
    // Returns null when no part exists, unlike getContentBytes, which returns an empty array.
    return null;
  }

  public String getDisplayName()
  {
    return "HL7 2.x XML Message";
  }

  public BizDocType copy()
  {
    WmHL7XMLEnvelopeDocType envelopeDocType = new WmHL7XMLEnvelopeDocType();
    envelopeDocType.setIData(getIData());
    // A copy is always visible, whatever hidden flag the source's IData carried.
    envelopeDocType.setHidden(false);
    return envelopeDocType;
  }

  public BizDocEnvelope createEnvelope(IData pipeline) throws BizDocTypeException
  {
    // Returns the bizdoc that recognize stored; a non-bizdoc value under that key makes the cast
    // fail.
    return (BizDocEnvelope)ValuesEmulator.get(pipeline, CONTENT_BIZDOC);
  }
}
