package com.zallador.estd.ebms.util;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.webmethods.sc.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *
 * This is a utility class that provides many utility methods for String manipulations/operations.
 *
 *
 */
public class StringUtil {

    /**
     *
     * Removes a leading '<' and a trailing '>' from the string. Only the first and the last
     * character are checked. For example, if "originalString" had the value <ABCD-1234><> (note
     * the double angle brackets), the result will be ABCD-1234><
     *
     * @param originalString
     *            (String) the original string with angle brackets
     * @return (String) string without the angle brackets, or null if null was passed in
     */
    public static String replaceAngleBrackets(String originalString) {

        // Null passes straight through, so callers can apply this to optional header values
        // without their own null check.
        if (originalString == null) {
            return null;
        }

        StringBuilder workerVariable = new StringBuilder(originalString);

        // Each end is checked once and at most one character is removed from it. The length guard
        // keeps "<" from failing at the second check: "<" becomes "", "<>" becomes "" and "<<a>>"
        // becomes "<a>".
        if (workerVariable.length() > 0 && workerVariable.charAt(0) == '<') {
            workerVariable.replace(0, 1, "");
        }

        if (workerVariable.length() > 0 && workerVariable.charAt(workerVariable.length() - 1) == '>') {
            workerVariable.replace(workerVariable.length() - 1, workerVariable.length(), "");
        }

        return workerVariable.toString();

    }

    /**
     *
     * A utility method to parse a string value from an XML document of a specified tag name. The
     * assumption here is that the value starts immediately after the tag name and is terminated by
     * the start of another tag. This method is useful to parse short values for SOAP header
     * elements out of a SOAP envelope. The limitation however is if the actual value of the
     * parameter itself contains the '<' character. But unless all the control information is in
     * cdata sections, this shouldn't be a major concern.
     *
     * @param parameterName
     *            (String) the name of the XML tag whose value is required. Example 'eb:MessageId>'
     *            (note both angle brackets)
     * @param fullXML
     *            (String) the full XML document
     * @return (String) the XML tag value parsed
     */
    public static String parseParameterValueFromPreambleXML(String parameterName, String fullXML) {

        String parsedParameter = null;

        if ((parameterName != null) && (fullXML != null)) {

            // Only the first occurrence counts. "eb:MessageId>" also matches the tail of
            // "</eb:MessageId>", so the opening tag must come first in the text.
            int indexOfParameter = fullXML.indexOf(parameterName);

            if (indexOfParameter != -1) {

                // Skips past the tag so the value starts right after '>'. For
                // "<eb:MessageId>abc</eb:MessageId>" the value runs from index 14 up to the '<' at
                // 17, giving "abc".
                indexOfParameter += parameterName.length();

                parsedParameter =
                        fullXML.substring(indexOfParameter, fullXML.indexOf('<', indexOfParameter));
            }
        }

        return parsedParameter;
    }

    /**
     *
     * Replaces all colons in the input string with underscores.
     *
     * @param inputString
     *            (String) the string to convert
     * @return String returns the input string where all colons are converted to underscore. If null
     *         is passed in, then returns null.
     */
    public static String convertColonsToUnderscore(String inputString) {

        String modifiedString = null;

        if (inputString != null) {

            // replaceAll takes a regular expression, but ":" has no special meaning there, so
            // every colon is replaced literally: "eb:Messaging" gives "eb_Messaging".
            modifiedString = inputString.replaceAll(":", "_");
        }

        return modifiedString;
    }

    /**
     *
     * Used to persist any byte array to a file of the given name. If the <b>fileName</b> is not
     * present and the <b>createIfNotExists</b> is true, this method will attempt to create the file
     * for you. However if the directory structure is not present (you specify C:\sample\path.xml
     * for example when the sample folder is not present, this method would raise an exception.)
     * Ensure that the directory structure exists.
     *
     *
     * @param fileName
     *            (String) the name of the file to where the given bytes are to be persisted
     * @param byteArray
     *            (byte[]) the byte array whose contents are to be persisted to a file
     * @param createIfNotExists
     *            (boolean) true if you want the method to also attempt to create the file for you.
     * @return (boolean) true if the operation was successful, else false
     * @throws IOException
     */
    public static boolean persistByteArrayToFile(String fileName, byte[] byteArray,
            boolean createIfNotExists) throws IOException {

        boolean persisted = false;

        // A null or blank name, or a null array, returns false without touching the file system.
        // An empty array still goes on to the write.
        if ((fileName != null) && (!fileName.trim().equals(""))) {

            if (byteArray != null) {

                File outputFile = new File(fileName);

                // The result of createNewFile is not checked. It throws IOException when the
                // parent directory is missing, which is the failure the method comment warns
                // about.
                if ((createIfNotExists) && (!outputFile.exists())) {

                    outputFile.createNewFile();
                }

                FileUtil.write(outputFile, byteArray);

                persisted = true;
            }
        }

        return persisted;
    }

    /**
     *
     * Convenience method to get an InputStream from the fileName passed in. Returns a null if the
     * fileName passed in is also null.
     *
     * @param fileName
     *            (String) the fileName whose InputStream is required
     * @return (InputStream) the InputStream to the file. If the file is not accessible, this method
     *         would throw a FileNotFoundException
     * @throws FileNotFoundException
     */
    public static InputStream getInputStream(String fileName) throws FileNotFoundException {

        InputStream inputStream = null;

        if (fileName != null) {

            // The caller owns the opened stream and must close it.
            inputStream = new FileInputStream(fileName);
        }

        return inputStream;
    }

    /**
     *
     * Increases the given reservation size by the large payload threshold.
     *
     * @param currentReservationSize
     *            (long) the number of bytes that was reserved
     * @return (long) the increased reservation size
     */
    public static long calculateReservationSize(long currentReservationSize) {

        // Example: with a threshold of 1000, a current reservation of 2500 becomes 3500. The
        // threshold is read again on every call.
        return currentReservationSize + EBMSConfig.getLargePayloadThreshold();
    }

    /**
     *
     * Checks if the given length of a MIME message is large enough define it as a "large" document.
     * Large Document Handling has to be enabled and totalDataLength > largePayloadThreshold.
     *
     * @param totalDataLength
     *            (long) the length of the document (headers plus business doc)
     * @return (boolean) true if we can build a large document, else false
     */
    public static boolean isLarge(long totalDataLength) {

        boolean large = false;

        if (EBMSConfig.isLargeDocHandlingEnabled()) {

            // The comparison is strict. With a threshold of 1000, a length of exactly 1000 is not
            // large but 1001 is. While large document handling is disabled, nothing is large.
            if (totalDataLength > EBMSConfig.getLargePayloadThreshold()) {

                large = true;
            }
        }

        return large;
    }

    /**
     *
     * Clips the part of the string between clipOne and clipTwo and returns it as a
     * ByteArrayInputStream.
     *
     * @param originalString
     *            (String) the original text String containing the bounding tags
     * @param clipOne
     *            (String) the string containing characters to skip before converting to stream
     * @param clipTwo
     *            (String) the string containing characters to include up to before converting to
     *            stream
     * @return (InputStream) ByteArrayInputStream containing the clipped part, or null if nothing
     *         was found
     */
    public static InputStream parseChunkStreamFromString(String originalString, String clipOne,
            String clipTwo) {

        InputStream chunk = null;

        String chunkString = parseChunkFromString(originalString, clipOne, clipTwo);

        // An empty chunk gives null rather than an empty stream, so callers get the same result
        // for "not found" and "found but empty".
        if ((chunkString != null) && (chunkString.length() > 0)) {

            // getBytes() encodes with the JVM's default charset, so non-ASCII text can yield
            // different bytes on differently configured servers.
            chunk = new ByteArrayInputStream(chunkString.getBytes());
        }

        return chunk;
    }

    /**
     *
     * Method used to clip off a certain part of a string and return it an as String.
     *
     * @param originalString
     *            (String) the original text String containing the bounding tags
     * @param clipOne
     *            (String) the string containing characters to skip before returning as String
     * @param clipTwo
     *            (String) the string containing characters to include up to before returning as
     *            String
     * @return (String) the clipped part, or null if it could not be found
     */
    public static String parseChunkFromString(String originalString, String clipOne, String clipTwo) {

        String chunk = null;

        if ((originalString != null) && (clipOne != null) && (clipTwo != null)) {

            StringBuilder workerVariable = new StringBuilder(originalString);

            // find clipOne tag
            int begin = workerVariable.indexOf(clipOne);

            // find clipTwo tag from the begin index
            int end = workerVariable.indexOf(clipTwo, begin);

            // get a true beginning (leave out clipOne)
            int newBegin = (begin + clipOne.length());

            // begin is -1 when clipOne is absent, and end is -1 when clipTwo is absent. Either
            // case returns null.
            if ((begin >= 0) && (newBegin >= 0) && (end >= 0)) {

                try {

                    // When clipTwo is found inside clipOne itself, end falls before newBegin and
                    // substring throws. This is logged as a warning and null is returned. Example:
                    // clipOne "<a>" and clipTwo "a>" give begin 0, end 1 and newBegin 3.
                    chunk = workerVariable.substring(newBegin, end);

                } catch (IndexOutOfBoundsException boundsException) {

                    EBMSLogger.logWarning(boundsException.getMessage());
                }
            }
        }

        return chunk;
    }

    /**
     * Null, "" and strings made only of whitespace count as empty. Character.isWhitespace covers
     * spaces, tabs and line breaks, but not the non-breaking space.
     */
    public static boolean isEmptyString(String inputStr) {

        if (inputStr == null) {

            return true;
        }

        for (int i = 0; i < inputStr.length(); i++) {

            if (!Character.isWhitespace(inputStr.charAt(i))) {

                return false;
            }
        }

        return true;
    }


    public static String dateToUtc(Date date) {

        // Null returns null rather than formatting the current time.
        if (date == null)
            return null;

        // A new formatter is created per call because SimpleDateFormat is not thread-safe. Output
        // has seconds resolution with no milliseconds.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }
}
