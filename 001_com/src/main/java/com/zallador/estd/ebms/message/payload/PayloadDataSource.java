/*
 * Wraps an outbound payload stream as a size-aware data source, optionally gzipping it first. The
 * private constructor reads the stream into memory in chunks. Once the byte count passes the large
 * test, it copies what was buffered into a reservation and streams the rest there, growing the
 * reservation as needed. getInputStream then serves either the byte array or the reservation, and
 * doCleanUp releases the reservation. dataSize and large are set as side effects of the helpers,
 * so the helpers must run in the constructor's order.
 */
package com.zallador.estd.ebms.message.payload;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.StringUtil;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.axiom.ext.activation.SizeAwareDataSource;

public class PayloadDataSource implements SizeAwareDataSource
{
   private static final String CONTENT_TYPE_GZIP = "application/gzip";
   private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream"; 

   private byte[] dataBytes;
   private Reservation reservationData;
   /**
    * Running byte count shared by writeToBAOutput and writeToReservation. With compression on it
    * counts compressed bytes, because the source stream has been replaced by then.
    */
   private int dataSize;
   private boolean large;
   private String contentType;

   /**
    * Compression happens first, so the content type and every size count refer to the gzip output,
    * not the original data.
    */
   private PayloadDataSource(InputStream inputStream, boolean compressed, String partId) throws EBMSException
   {
      this.contentType = DEFAULT_CONTENT_TYPE;

      if (compressed)
      {
         contentType = CONTENT_TYPE_GZIP;
         inputStream = compressStream(inputStream, partId);
      }

      // small payloads stay in memory, large ones are moved to a tspace reservation
      ByteArrayOutputStream outputStream = writeToBAOutput(inputStream, partId);
      if (!large)
      {
         try
         {
            this.dataBytes = outputStream.toByteArray();
            // A payload that is not large was read until read returned -1, so the source is
            // exhausted and can be closed here.
            inputStream.close();
         }
         catch (IOException e)
         {
            throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 
                  3011, new String[]{partId, e.getLocalizedMessage()}, e);
         }
         finally
         {
            try
            {
               outputStream.flush();
               outputStream.close(); 
            }
            catch (IOException e)
            {
               EBMSLogger.logWarning(e.getMessage());
            }
         }
      }
      else
      {
         EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3014, new String[]{partId});
         long reservationSize;
         Reservation reservation = null;
         try
         {
            long defaultpayloadthreshold = EBMSConfig.getLongDefaultValue("as4.payload.large.threshold");
            // The starting reservation is twice the buffered byte count or the configured
            // threshold, whichever is larger. With 600 bytes buffered and a threshold of 1000 it
            // is 1200; with a threshold of 2000 it would be 2000.
            if ((dataSize * 2) > defaultpayloadthreshold)
            {
               reservationSize = dataSize * 2;
            }
            else
            {
               reservationSize = defaultpayloadthreshold;
            }
            EBMSLogger.logDebug("size of data read so far:\t" + dataSize);
            EBMSLogger.logDebug("initial reservation size:\t" + reservationSize);
            reservation = ReservationAgent.current().createReservation(reservationSize);
            OutputStream reservationOutputStream = reservation.getOutputStream();
            // The buffered head must go in before the rest of the stream so the reservation holds
            // the bytes in their original order.
            writeBAOutputToReservation(outputStream, reservationOutputStream, partId);
            // writeToReservation keeps adding to dataSize, so afterwards the count covers the
            // whole payload, not just the buffered head.
            writeToReservation(inputStream, reservation, reservationOutputStream, partId);
            this.reservationData = reservation;
         }
         catch (ReservationException | IOException e)
         {
            throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3012, 
                  new String[]{partId, e.toString()}, e);
         }
         finally
         {
            try
            {
               // The source is closed whether or not the copy succeeded, and an IOException from
               // close is swallowed.
               inputStream.close();
            }
            catch (IOException e)
            {
            }
         }
      }
   }

   /**
    * Only an InputStream is accepted. Any other object, including null, fails the instanceof test
    * and is rejected with message 3013.
    */
   public static PayloadDataSource createPayloadDataSource(Object object, boolean isCompressionEnabled, String partId) throws EBMSException
   {
      if (object instanceof InputStream)
         return new PayloadDataSource((InputStream)object, isCompressionEnabled, partId);
      else
         throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 
               3013, new String[]{partId});
   }

   private void writeToReservation(InputStream inputStream, Reservation reservation, 
         OutputStream reservationOutputStream, String partId) throws EBMSException
   {
      try
      {
         byte[] data = new byte[16384];
         long reservationSize = reservation.getReservationSize();
         for (int dataLength = inputStream.read(data); dataLength >= 0; dataLength = inputStream.read(data))
         {
            dataSize += dataLength;
            EBMSLogger.logDebug("size of data read so far:\t" + dataSize);
            EBMSLogger.logDebug("current size of reservation:\t" + reservationSize);
            // The check runs before each write, so the reservation is grown, one step per chunk
            // via calculateReservationSize from the current size, before the chunk that overshot
            // it is written.
            if (dataSize > reservationSize)
            {
               reservationSize = StringUtil.calculateReservationSize(reservationSize);
               ReservationAgent.current().resizeReservation(reservation, reservationSize);
               EBMSLogger.logDebug("size of re-sized reservation:\t" + reservationSize);
            }
            reservationOutputStream.write(data, 0, dataLength);
            reservationOutputStream.flush();
         }
         reservationOutputStream.close();
         // shrink the reservation to the actual payload size
         ReservationAgent.current().resizeReservation(reservation, dataSize);
      }
      catch (Exception e)
      {
         throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 
               3012, new String[]{partId, e.toString()}, e);
      }

   }

   private void writeBAOutputToReservation(ByteArrayOutputStream outputStream, OutputStream reservationOutputStream, 
         String partId) throws EBMSException
   {
      try
      {
         // Exactly size() bytes of the buffered head are written. The buffer is then closed
         // because nothing reads it afterwards.
         reservationOutputStream.write(outputStream.toByteArray(), 0, outputStream.size());
         reservationOutputStream.flush();
         outputStream.flush();
         outputStream.close();
      }
      catch (IOException e)
      {
         throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 
               3012, new String[]{partId, e.getLocalizedMessage()}, e);
      }
   }

   private ByteArrayOutputStream writeToBAOutput(InputStream inputStream, String partId) throws EBMSException
   {
      try
      {
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         byte[] data = new byte[8192];
         // dataSize grows per chunk, so the large test may trip partway through a chunk. The whole
         // chunk stays in the buffer, and the break leaves the remaining bytes unread in the
         // source for writeToReservation.
         for (int dataLength = inputStream.read(data); dataLength != -1; dataLength = inputStream.read(data))
         {
            dataSize += dataLength;
            outputStream.write(data, 0, dataLength);
            outputStream.flush();
            // stop buffering once the payload counts as large; the rest stays in the input stream
            if (StringUtil.isLarge(dataSize))
            {
               large = true;
               break;
            }
         }
         return outputStream;
      }
      catch (IOException e)
      {
         throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3011,
               new String[]{partId, e.getLocalizedMessage()}, e);
      }
   }

   private InputStream compressStream(InputStream stream, String partId) throws EBMSException
   {      
      // The pipe lets the constructor read compressed bytes while a worker thread writes them.
      // Doing both on one thread could block once the pipe's buffer fills.
      PipedOutputStream pipedOStream =  new PipedOutputStream();
      InputStream pipedIStream;
      try
      {
         pipedIStream = new PipedInputStream(pipedOStream);
         // gzip the source on a separate thread and feed the result into the pipe
         new Thread(
               new Runnable(){   
                  public void run()
                  {
                     boolean compressed = false;
                     try
                     {                                                                        
                        // The source is copied one byte at a time. Closing the buffered stream
                        // also finishes the gzip trailer and closes the pipe's write end, which
                        // ends the reader's stream.
                        BufferedOutputStream bufferedZipOStream = new BufferedOutputStream(new GZIPOutputStream(pipedOStream));
                        int c;                         
                        while ((c = stream.read()) != -1)
                        {
                           bufferedZipOStream.write(c);
                        }
                        bufferedZipOStream.close();
                        stream.close();                        
                        compressed = true;
                     }catch(Exception inEx){
                        EBMSLogger.logError(inEx);
                     }
                     finally
                     {
                        // After a failure the pipe is left open: once this thread has ended, the
                        // reader fails instead of taking the data read so far as the whole payload.
                        try
                        {
                           if (compressed)
                              pipedOStream.close();
                        }
                        catch (IOException inEx){}
                     }
                  }
               }
         ).start();
         return pipedIStream;
      }
      catch (IOException inEx)
      {
         throw new EBMSException(EBMSLogger.FAC_OUTBOUND, 3008,
               new String[]{partId, inEx.getLocalizedMessage()}, inEx);
      }
   }

   public String getContentType()
   {
      return contentType;
   }

   public InputStream getInputStream() throws IOException
   {
      InputStream is = null;
      // Bytes take precedence over the reservation. After doCleanUp a large payload has neither,
      // and the result is null.
      if (dataBytes != null)
         is = new ByteArrayInputStream(dataBytes);
      else if (reservationData != null)
         is = reservationData.getInputStream();
      return is;
   }

   public String getName()
   {
      return "PayloadDataSource";
   }

   public OutputStream getOutputStream() throws IOException
   {
      throw new IOException("Not Supported");
   }

   public long getSize()
   {
      // After construction this is the full byte count, counted after compression when compression
      // was on, widened from int.
      return this.dataSize;
   }

   public boolean isLarge()
   {
      return large;
   }

   /**
    * The field is cleared after the reference is removed, so a second call does nothing.
    */
   public void doCleanUp()
   {
      if (reservationData != null)
         ReservationAgent.current().removeReference(reservationData.getSoftReference());    
      reservationData = null;
   }

}
