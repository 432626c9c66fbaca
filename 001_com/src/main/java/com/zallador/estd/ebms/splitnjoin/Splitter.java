/*
 * Cuts a serialized message stream into consecutive byte arrays of at most fragmentSize bytes and
 * submits one FragmentTransmissionTask per array to the Inventory queue. The stream and
 * currentPointer are consumed as it goes, so one Splitter sends a message once. readFile is a
 * separate helper that loads a whole file into memory.
 */
package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.throttlingFramework.Inventory;
import com.zallador.estd.ebms.throttlingFramework.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.axis2.context.MessageContext;

public class Splitter{
	long fragmentSize = 0, messageSize = 0;
	int fragmentCount = 0;
	private InputStream serializedFileInputStream = null;	
	private long currentPointer = -1;


	public Splitter (InputStream inputStream, int fragmentSize, long messageSize) throws FileNotFoundException{
		this.serializedFileInputStream = inputStream;
		this.fragmentSize = fragmentSize; 
		this.messageSize = messageSize;
		// Rounded up: a 10-byte message with 4-byte fragments gives ceil(2.5) = 3 fragments, and a
		// zero-size message gives 0.
		this.fragmentCount = (int)Math.ceil((double)messageSize/this.fragmentSize);		
		
	}  
	
	public int getFragmentCount() {
		return fragmentCount;
	}
	
	public long getFragmentSize() {
		return fragmentSize;
	}
	
	public void splitNSendFragments(String contentID, String boundary, MessageContext msgContext, String groupID) throws IOException{
		int fragNum = 0;
 		byte[] fragment = null;
		while((fragment = getNextFragment())!=null)
		{
			fragNum = fragNum + 1;
			Task worker = new FragmentTransmissionTask(msgContext, fragment, fragNum, getFragmentCount(), contentID, boundary);
			// submitTask may block while the Inventory queue is full, which slows this loop;
			// fragment numbers run from 1 in stream order.
			Inventory.getInstance().submitTask(worker);
			EBMSLogger.logInfo(EBMSLogger.FAC_OUTBOUND, 3022, new String[]{Integer.toString(fragNum), groupID});
		}		
	}
	
	private byte[] getNextFragment () throws IOException {

		// currentPointer is the index of the last byte handed out, starting at -1. For messageSize
		// 10 and fragmentSize 4 the ranges are 0-3, 4-7 and 8-9 after clamping; then start 10
		// gives zero elements, and null ends the loop.
		long startIndex = currentPointer + 1;
		long endIndex = startIndex + fragmentSize -1;
		if( endIndex >= messageSize)
			endIndex = messageSize - 1;
		currentPointer = endIndex;
		byte[] fragment;

		int noOfElements = (int)(endIndex - startIndex + 1);

		if(noOfElements <= 0)
			return null;

		fragment = new byte[noOfElements];
		// a single read may return fewer bytes than requested
		int offset = 0;
		while (offset < noOfElements) {
			// read may return fewer bytes than asked, so the loop keeps filling from offset until
			// the fragment is full or the stream ends.
			int read = serializedFileInputStream.read(fragment, offset, noOfElements - offset);
			if (read < 0)
				break;
			offset += read;
		}
		return fragment;
	}	
	
	
	public static void main(String[] args) throws Exception {
	}
	
	public static byte[] readFile(String file) throws IOException {
        return readFile(new File(file));
    } 

    public static byte[] readFile(File file) throws IOException {
        // Open file
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // Get and check length
            long longlength = f.length();
            // The cast to int loses bits for files of 2^31 bytes or more, which the comparison
            // detects before any array is allocated.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            // Read file and return data
            byte[] data = new byte[length];
            // readFully blocks until the array is filled and throws EOFException if the file ends
            // first.
            f.readFully(data);
            return data;
        } finally {
            f.close();
        }
    }
}
