/*
 * Turns a message's PartInfo entries into Payload objects. By part type, each one is taken from a
 * MIME attachment, from the first child of the SOAP body, or from a fetched http or https URL.
 * Read failures do not escape these methods: each is recorded on the returned Payload as an error
 * flag and reason. On inbound flows compressed attachments are decompressed, and a gzip failure is
 * remembered on the PartInfo through CompressionProperty.
 */
package com.zallador.estd.ebms.message.payload;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.MessageUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.messaging.PartInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.activation.DataHandler;
import javax.activation.DataSource;

import org.apache.axiom.attachments.Attachments;
import org.apache.axiom.ext.activation.SizeAwareDataSource;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.commons.io.IOUtils;

public class PayloadResolver 
{
   private final PartInfo[] partInfo;
   private final OMElement messageEnvelope;   
   private final Attachments attachments;
   /**
    * True when resolving an outbound request; then compressed attachments are passed through
    * without decompression.
    */
   private final boolean isRequestOutFlow;
   

   public PayloadResolver(PartInfo[] partInfo, 
         OMElement messageEnvelope, Attachments attachments, boolean isRequestOutFlow)
   {      
      this.attachments = attachments;
      this.messageEnvelope = messageEnvelope;
      this.partInfo = partInfo;
      this.isRequestOutFlow = isRequestOutFlow;
      
   }
   
   public ArrayList<Payload> resolveAllPayload()
   {
      ArrayList<Payload> payloads = new ArrayList<Payload>();
      
      // Produces one Payload per PartInfo, in the same order, including failed ones. A null array
      // throws NullPointerException here.
      for (PartInfo info : partInfo)
      {
         Payload payload = resolvePayload(info);
         payloads.add(payload);
      }
      
      return payloads;
   }
   
   public Payload resolvePayload(PartInfo partInfo)
   {
      String partType = partInfo.getType();
      String partId = partInfo.getId();
      CompressionProperty compProp =  new CompressionProperty(partInfo);
      // The MIME test is an exact, case-sensitive match. A type that passes neither test is
      // handled as an external reference URL.
      if ("MIME PART".equals(partType))
      {
         return getMIMEAttachmentContent(partId,compProp);
      }
      else if ("SOAP BODY".startsWith(partType))
      {
         return getSOAPBodyElementContent(partId);
      }
      else
      {
         return getExternalResourceContent(partId);
      }
   }

   private Payload getMIMEAttachmentContent(String contentId, CompressionProperty compressionProp)
   {
      Payload payload = new Payload();
      payload.setType("MIME PART");
      payload.setContentId(contentId);
      DataHandler dataHandler = attachments.getDataHandler(contentId);
      payload.setContentType(dataHandler.getContentType());

      DataSource dataSource = dataHandler.getDataSource();
      long dataSize = 0;
      try
      {            
         if (dataSource instanceof SizeAwareDataSource)
            dataSize = ((SizeAwareDataSource) dataSource).getSize();
         else
         {
            // count the bytes of a stream of its own: a DataSource returns a new stream per call
            InputStream biStream = dataSource.getInputStream();
            byte[] data = new byte[8192];
            long dataLength = biStream.read(data);
            while (dataLength != -1)
            {
               dataSize += dataLength;
               dataLength = biStream.read(data);
            }
            biStream.close();            
         }
         
         // This is the attachment's size as received, measured before any decompression.
         payload.setSize(dataSize);
         if (StringUtil.isLarge(dataSize))
            payload.setLarge(true);

         // A fresh stream is taken from the handler because the counting stream above was consumed
         // and closed.
         setPayLoadContent(payload, dataHandler.getInputStream(), compressionProp);
      }
      catch (EBMSException e)
      {
         payload.setPayloadInError(true);
         payload.setProcessingFailureReason(e);
      }
      catch (Exception e)
      {
         payload.setPayloadInError(true);
         payload.setProcessingFailureReason(new EBMSException(EBMSLogger.FAC_GENERAL, 3023, 
               new String[]{contentId, e.getMessage()}, e));
      }

      return payload;
   }
   
   private void setPayLoadContent(Payload payload, InputStream contentStream, CompressionProperty compressionProp ) throws EBMSException
   {
      String compressionType = compressionProp.getCompresssionType();
      // inbound compressed parts are decompressed unless an earlier gzip error was recorded
      if (!isRequestOutFlow && !StringUtil.isEmptyString(compressionType) && !compressionProp.isGZipError())
      {
         try
         {
            contentStream = MessageUtil.decompressStream(payload, contentStream);
            // decompressStream may report a failure by flagging the payload rather than throwing.
            // Rethrowing its reason sends both kinds into the catch below.
            if((payload).isPayloadInError())
               throw payload.getProcessingFailureReason();
            // On success the part's declared character set and MIME type replace the attachment's
            // own content type.
            payload.setCharSet(compressionProp.getCharSet());
            payload.setMimeType(compressionProp.getMimeType());
            payload.setContentType(compressionProp.getMimeType());
         }
         catch (Exception e)
         {
            // Marks the PartInfo so that a later resolve of the same part skips decompression and
            // passes the raw stream through.
            compressionProp.setGZipError(true);
            throw new EBMSException("EBMS:0303", EBMSLogger.FAC_INBOUND, 
                  3039, new String[]{payload.getContentId(), e.getLocalizedMessage()}, e);
         }      
      }
      payload.setContentStream( contentStream);
   }
   
   

   private Payload getSOAPBodyElementContent(String contentId)
   {
      Payload payload = new Payload();
      payload.setType("SOAP BODY");
      payload.setContentId(contentId);

      try
      {
         OMElement soapBody = ((SOAPEnvelope) messageEnvelope).getBody();
         // Only the body's first child node is serialized, as UTF-8 text.
         payload.setContentStream(IOUtils.toInputStream(soapBody.getFirstOMChild().toString(), "UTF-8"));
         // Reading the bytes here caches them, so later reads through getContentAsStream work from
         // the cache rather than the spent stream.
         payload.setSize(payload.getContentAsBytes().length);
      }
      catch (IOException e)
      {
         payload.setPayloadInError(true);
         payload.setProcessingFailureReason(new EBMSException(EBMSLogger.FAC_GENERAL, 3024, 
               new String[]{contentId, e.getMessage()}, e));
      }
      // Set even when serialization failed and the payload is marked in error.
      payload.setContentType("text/xml");
      return payload;
   }

   private Payload getExternalResourceContent(String contentId)
   {
      Payload payload = new Payload();
      payload.setType("EXTERNAL REFERENCE");
      String id = null;
      String contentType = null;
      // content id is the last path segment without its extension
      id = contentId.substring(contentId.lastIndexOf('/') + 1);
      if (id.indexOf('.') != -1)
         id = id.substring(0, id.indexOf('.'));
      payload.setContentId(id);

      try
      {
         URL url = new URL(contentId);
         // only web resources are fetched: another scheme, such as file:, would hand out the
         // server's own files
         if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol()))
            throw new MalformedURLException(contentId);
         URLConnection urlCon = url.openConnection();
         contentType = urlCon.getContentType();
         InputStream stream = urlCon.getInputStream();
         payload.setContentStream(stream);
         payload.setContentType(contentType);
         try
         {
            // The whole resource is read into memory to size it, and the cached bytes keep the
            // content available after the stream is closed below.
            payload.setSize(payload.getContentAsBytes().length);
         }
         finally
         {
            stream.close();
         }
      }
      catch (Exception e)
      {
         // Malformed URLs, other schemes and network or read errors all end here as EBMS:0011 with
         // message 3025.
         payload.setPayloadInError(true);
         payload.setProcessingFailureReason(new EBMSException("EBMS:0011", EBMSLogger.FAC_GENERAL, 3025, 
               new String[]{contentId, e.getMessage()}, e));
      }

      return payload;
   }
   
   
   /**
    * A thin view over one PartInfo. setGZipError writes through to it, so the flag outlives this
    * wrapper.
    */
   class CompressionProperty 
   {
      private final PartInfo partInfo;

      public CompressionProperty(PartInfo partInfo)
      {
         this.partInfo = partInfo;
      }
      
      public String getCompresssionType()
      {
         return partInfo.getCompressionType();
      }
      
      public String getCharSet()
      {
         return partInfo.getCharacterSet();
      }

      public String getMimeType()
      {
         return partInfo.getMimeType();
      }       
      
      public boolean isGZipError()
      {
         return partInfo.isGZipError();
      }

      public void setGZipError(boolean isGZipError)
      {
         partInfo.setGZipError(isGZipError);
      }
   }
}
