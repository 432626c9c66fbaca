/*
 * Holds one resolved message part: its identifiers, content type details, size, flags, error state
 * and content. The content starts as a stream and can be turned once into cached bytes. After
 * getContentAsBytes has run, every later read goes through the cached bytes, so callers may close
 * the original stream.
 */
package com.zallador.estd.ebms.message.payload;

import com.zallador.estd.ebms.exception.EBMSException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.axiom.attachments.utils.IOUtils;

public class Payload
{  
   private String type;
   private String contentId;
   private String contentType;
   private String charSet;
   private String mimeType;
   /**
    * The source stream is read to its end by the first getContentAsBytes call and is not reset
    * afterwards.
    */
   private InputStream contentStream;
   private boolean payloadInError;
   /**
    * The resolver sets this together with payloadInError when a part cannot be read or
    * decompressed.
    */
   private EBMSException processingFailureReason;
   /**
    * The resolver sets this when the measured size passes the large-payload test. It does not
    * change how content is held in this class.
    */
   private boolean large;
   private long size;
   private byte[] contentBytes;
   
   public long getSize()
   {
      return size;
   }

   public void setSize(long size)
   {
      this.size = size;
   }

   public InputStream getContentAsStream()
   {
      // once read into bytes, the stream is spent: the bytes are handed out instead
      return contentBytes != null ? new ByteArrayInputStream(contentBytes) : contentStream;
   }
   
   
   public byte[] getContentAsBytes() throws IOException
   {
      // the stream is read once and the bytes are cached
      if(contentBytes == null)
         contentBytes =  IOUtils.getStreamAsByteArray(contentStream);
      
      return contentBytes;  
   }

   
   public void setContentStream(InputStream inputStream)
   {
      this.contentStream =  inputStream;
   }

   public boolean isLarge()
   {
      return large;
   }

   public void setLarge(boolean large)
   {
      this.large = large;
   }

   public String getContentId()
   {
      return contentId;
   }

   public void setContentId(String contentId)
   {
      this.contentId = contentId;
   }

   public String getContentType()
   {
      return contentType;
   }

   public void setContentType(String contentType)
   {
      this.contentType = contentType;
   }

   
   public java.lang.String getType()
   {
      return type;
   }

   
   public void setType(java.lang.String type)
   {
      this.type = type;
   }

   public boolean isPayloadInError()
   {
      return payloadInError;
   }

   public void setPayloadInError(boolean payloadInError)
   {
      this.payloadInError = payloadInError;
   }

   public EBMSException getProcessingFailureReason()
   {
      return processingFailureReason;
   }

   public void setProcessingFailureReason(EBMSException processingFailureReason)
   {
      this.processingFailureReason = processingFailureReason;
   }
   
   public void setCharSet(String charSet)
   {
      this.charSet = charSet;
   }
   
   public String getCharSet()
   {
      return charSet;
   }

   public String getMimeType()
   {
      return mimeType;
   }

   public void setMimeType(String mimeType)
   {
      this.mimeType = mimeType;
   }
}
