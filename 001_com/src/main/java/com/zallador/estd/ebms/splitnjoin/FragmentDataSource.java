package com.zallador.estd.ebms.splitnjoin;

import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.StringUtil;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.util.SharedByteArrayInputStream;

import org.apache.axiom.ext.activation.SizeAwareDataSource;

/**
 * The Class FragmentDataSource.
 */
public class FragmentDataSource implements SizeAwareDataSource {

	/** The default content type. */
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	/**
	 * Set once the running total counts as large for StringUtil.isLarge; from then on data goes to
	 * tspace reservations instead of mergedStream.
	 */
	private boolean large;

	/** The content type. */
	private final String contentType = DEFAULT_CONTENT_TYPE;

	/** The total data length. */
	private int totalDataLength;

	/**
	 * Buffers small messages in memory. It is set to null once its bytes move to a reservation,
	 * and getSize and getInputStream use that null to tell the two modes apart.
	 */
	private AS4ByteArrayOutputStream mergedStream = new AS4ByteArrayOutputStream();
	private long reservationSize;

	/**
	 * Created on the first large fragment and read back in list order, so order of addition is
	 * order of the data.
	 */
	private List<Reservation> reservations;

	/**
	 * This method creates a new reservation and writes the current merged stream
	 * contents to it.
	 * 
	 * @param mergedStream
	 * @throws Exception
	 */
	private void addCurrentMergedStreamToReservation(
			ByteArrayOutputStream mergedStream) throws Exception {

		Reservation reservation = null;
		OutputStream reservationOutputStream = null;

		try {

			// The reservation is sized to exactly the bytes already buffered.
			reservation = ReservationAgent.current().createReservation(
					reservationSize);

			reservationOutputStream = reservation.getOutputStream();

			// The argument is an AS4ByteArrayOutputStream, so toByteArray returns its buffer
			// uncopied; the length limits the write to size() because the array can be longer.
			reservationOutputStream.write(mergedStream.toByteArray(), 0,
					mergedStream.size());
			reservationOutputStream.flush();
			reservations.add(reservation);
		} finally {

			if (mergedStream != null) {
				mergedStream.flush();
				mergedStream.close();
			}

			if (reservationOutputStream != null) {
				reservationOutputStream.flush();
				reservationOutputStream.close();
			}
		}
	}

	/**
	 * Adds the fragment.
	 * 
	 * @param fragment
	 *            the fragment
	 * @return true, if successful
	 */
	public boolean addFragment(byte[] fragment, FragmentGroup fragmentGroup,
			int fragmentNum) {

		boolean added = false;

		if (fragment != null) {
			try {

				InputStream inputStream = new ByteArrayInputStream(fragment);
				byte[] data = new byte[8192];
				// Added before the size check, so the check sees the total including this
				// fragment.
				totalDataLength += fragment.length;

				this.large = StringUtil.isLarge(totalDataLength);
				if (!large) {
					mergedStream.write(fragment);
					// Resyncs the total with the bytes actually buffered.
					totalDataLength = mergedStream.size();
					added = true;
				} else {
					EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 3073, new String[] {
									fragmentGroup.getGroupId(),
									fragmentGroup.getSender(),
									fragmentGroup.getReceiver(),
									String.valueOf(fragmentNum),
									String.valueOf(this.large) });
					if (reservations == null) {

						reservations = new ArrayList<Reservation>();
					}

					// On the first large fragment the buffered data gets its own reservation;
					// later fragments find mergedStream null and take the else branch.
					if (mergedStream != null && mergedStream.size() > 0) {
						reservationSize = mergedStream.size();
						addCurrentMergedStreamToReservation(mergedStream);
						mergedStream = null;
					} else {

						reservationSize = fragment.length;
					}

					// The fragment itself is streamed in 8192-byte chunks into a new reservation.
					added = processReservation(inputStream, data);
				}
			} catch (Exception inEx) {
				// Any failure is logged and reported as false to the caller.
				EBMSLogger.logWarning(inEx.getMessage());
			}
		}

		return added;
	}

	/**
	 * Process reservation.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @param data
	 *            the data
	 * @return true, if successful
	 * @throws Exception
	 *             the exception
	 */
	private boolean processReservation(InputStream inputStream, byte[] data)
			throws Exception {

		boolean added = false;

		if (inputStream != null && data != null) {

			Reservation reservation = ReservationAgent.current()
					.createReservation(reservationSize);
			OutputStream reservationOutputStream = reservation
					.getOutputStream();

			int dataLength = inputStream.read(data);
			// totalDataLength already counts this fragment; this counts what the reservation holds
			long written = 0;

			while (dataLength >= 0) {

				written += dataLength;

				// Grows the reservation when its data passes its size; a failed resize is only
				// logged and writing goes on.
				if (written > reservationSize) {

					reservationSize = StringUtil
							.calculateReservationSize(reservationSize);

					try {

						ReservationAgent.current().resizeReservation(
								reservation, reservationSize);

					} catch (Exception inEx) {
						EBMSLogger.logWarning(inEx.getMessage());
					}
				}

				reservationOutputStream.write(data, 0, dataLength);
				reservationOutputStream.flush();

				dataLength = inputStream.read(data);
			}

			// A reservation joins the list only after all its data is written.
			this.reservations.add(reservation);
			reservationOutputStream.close();

			added = true;
		}

		return added;
	}

	/**
	 * Cleanup the dataSource
	 */
	public void cleanup() {
		try {

			if (mergedStream != null) {
				mergedStream.close();
				mergedStream = null;
			}

			if (reservations != null) {
				for (Reservation reservation : reservations) {
					ReservationAgent.current().removeReference(
							reservation.getSoftReference());
					reservation = null;
				}
			}
		} catch (Exception exception) {
			EBMSLogger.logWarning(exception.getMessage());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.activation.DataSource#getContentType()
	 */
	public String getContentType() {

		return contentType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.activation.DataSource#getInputStream()
	 */
	public InputStream getInputStream() throws IOException {

		SharedByteArrayInputStream stream = null;

		// Buffered mode when mergedStream holds data; otherwise all reservations are concatenated
		// in order into one in-memory array. Returns null when neither holds data.
		if (mergedStream != null && mergedStream.size() > 0) {

			stream = new SharedByteArrayInputStream(mergedStream.toByteArray(), 0, mergedStream.size());

		} else if (this.reservations != null && !this.reservations.isEmpty()) {

			byte[] finalMerged = null;
			AS4ByteArrayOutputStream outputStream = new AS4ByteArrayOutputStream();

			try {

				List<InputStream> inputData = new ArrayList<InputStream>();

				for (Reservation reservation : this.reservations) {

					if (reservation != null) {

						writeToOutputStream(reservation.getInputStream(),
								outputStream);
					}
				}

				finalMerged = outputStream.toByteArray();

				stream = new SharedByteArrayInputStream(finalMerged, 0, outputStream.size());

				finalMerged = null;
				inputData = null;

			} finally {

				outputStream.close();
			}
		}

		return stream;
	}

	/**
	 * Write to output stream.
	 * 
	 * @param inputStream
	 *            the input stream
	 * @param outputStream
	 *            the output stream
	 * @return true, if successful
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private boolean writeToOutputStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {

		boolean written = false;
		int read = -1;
		if (inputStream != null && outputStream != null) {

			byte[] buf = new byte[4096];

			while ((read = inputStream.read(buf, 0, buf.length)) != -1) {

				outputStream.write(buf, 0, read);
			}

			outputStream.flush();
			// Closes the input stream it was given.
			inputStream.close();

			written = true;
		}

		return written;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.activation.DataSource#getName()
	 */
	public String getName() {

		return "FragmentDataSource";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.activation.DataSource#getOutputStream()
	 */
	public OutputStream getOutputStream() throws IOException {

		// This data source is read-only.
		throw new IOException("Not Supported");
	}

	/**
	 * @see org.apache.axiom.ext.activation.SizeAwareDataSource#getSize()
	 */
	public long getSize() {

		// Buffered data is measured in mergedStream; data in reservations is the running total.
		return mergedStream != null && mergedStream.size() > 0 ? mergedStream.size() : totalDataLength;
	}

	public boolean isLarge() {
		return large;
	}
	
}
