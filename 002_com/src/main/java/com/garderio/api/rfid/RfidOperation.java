package com.garderio.api.rfid;

import android.util.Base64;

import com.garderio.api.SdkApiException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.stream.IntStream;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

/**
 * One RFID command for a label. data holds Base64 of a 4-byte little-endian original length
 * followed by the LZ4 block, and getCompression always reports lz4.
 */
public class RfidOperation {

	private final String compression = "lz4";
	private RfidCommandType command;
	private RfidLocation location;
	private String data;
	private Long password;
	private Integer offset;
	private Integer numberOfBlocks;
	private Integer value;

	/**
	 * Constructs an RfidOperation instance with specified parameters.
	 *
	 * @param command         The RFID command type to be executed. Must not be null.
	 * @param dataType        The type of data input (e.g., ASCII or HEX)
	 * @param location        The location for the RFID operation.
	 * @param rawData         The raw data as a String. It will be converted to a
	 *                        Base64-encoded LZ4 compressed format.
	 * @param password        The password for the operation. Must be a valid unsigned 32-bit integer.
	 * @param offset          The offset for the operation.
	 * @param numberOfBlocks  The number of blocks to operate on.
	 * @param value           The value to be used in the operation.
	 *
	 * @throws SdkApiException If the command is null, if the data is not valid Base64, or if the password is not a
	 *                         valid unsigned 32-bit integer.
	 */
	public RfidOperation(RfidCommandType command, RfidInputType dataType, RfidLocation location, String rawData, Long password,
						 Integer offset, Integer numberOfBlocks, Integer value) {

		// Only the command is required. location, offset, numberOfBlocks and value may all be
		// null.
		if (command == null) {
			throw new SdkApiException("Command cannot be null for RfidOperation.");
		}

		this.command = command;
		this.location = location;

		String compressedData = convertRfidDataIntoLz4String(rawData, dataType);

		if (isValidBase64(compressedData)) {
			this.data = compressedData;
		} else {
			throw new SdkApiException("Invalid Base64 data provided for RfidOperation.");
		}

		// A null password is accepted and stored. Otherwise the allowed range is 0 to 4294967295,
		// which is 2^32 - 1.
		if (isValidUnsigned32Bit(password)) {
			this.password = password;
		} else {
			throw new SdkApiException("Invalid password provided for RfidOperation. Must be an unsigned 32-bit integer.");
		}

		this.offset = offset;
		this.numberOfBlocks = numberOfBlocks;
		this.value = value;
	}


	/**
	 * Converts raw RFID data (either ASCII or HEX) into a Base64-encoded LZ4 compressed string.
	 *
	 * @param rawData      The raw data string to be converted. This can be in either ASCII or HEX format,
	 *                     depending on the provided dataType. If this parameter is null, an empty byte array
	 *                     will be used.
	 * @param dataType     The type of the raw data input, indicating whether it is in ASCII or HEX format.
	 *
	 * @return             A Base64-encoded string of the LZ4 compressed data, including a 32-bit integer
	 *                     prefix that indicates the original length of the data before compression.
	 */
	private String convertRfidDataIntoLz4String(String rawData, RfidInputType dataType) {
		byte[] byteArrayToCompress = getRfidFormattedByteArray(dataType, rawData);

		// Create an instance of the LZ4 compressor
		LZ4Compressor compressor = LZ4Factory.fastestInstance().fastCompressor();

		byte[] compressed = compressor.compress(byteArrayToCompress, 0, byteArrayToCompress.length);

		// Prepare the final byte array to hold the length of the original data
		byte[] originalLengthHex = ByteBuffer.allocate(4)
		  .order(ByteOrder.LITTLE_ENDIAN) // Set byte order to little-endian
		  .putInt(byteArrayToCompress.length)
		  .array();

		// Create a new byte array to hold the final output
		byte[] finalOutput = new byte[originalLengthHex.length + compressed.length];
		// The length prefix comes first, then the compressed block, so a reader can size the
		// decompression buffer. Example: 5 input bytes give the prefix 05 00 00 00.
		System.arraycopy(originalLengthHex, 0, finalOutput, 0, originalLengthHex.length);
		System.arraycopy(compressed, 0, finalOutput, originalLengthHex.length, compressed.length);

		// Encode to Base64
		return Base64.encodeToString(finalOutput, Base64.NO_WRAP);
	}
	private byte[] getRfidFormattedByteArray(RfidInputType dataType, String rawData) {
		byte[] byteArrayToCompress;

		// Null or empty rawData compresses an empty array, so the length prefix records 0.
		if (rawData != null && !rawData.isEmpty()) {
			if (dataType == RfidInputType.ASCII) {
				// Characters outside US-ASCII become '?' during encoding.
				byteArrayToCompress = rawData.getBytes(StandardCharsets.US_ASCII);
			} else {
				// Every type except ASCII, including a null dataType, is read as hex.
				byteArrayToCompress = hexStringToByteArray(rawData);
			}
		} else {
			byteArrayToCompress = new byte[0];
		}
		return byteArrayToCompress;
	}

	private byte[] hexStringToByteArray(String hexString) {
		int length = hexString.length();
		// Each pair of characters becomes one byte. Example: "0aFF" gives 0x0A and (byte) 0xFF,
		// which is -1. Odd-length input throws StringIndexOutOfBoundsException at the last
		// character, and non-hex characters throw NumberFormatException.
		byte[] byteArray = new byte[length / 2];

		// For each pair of hex characters, parse as byte
		IntStream.range(0, length)
		  .filter(i -> i % 2 == 0) // only process pairs (even indices)
		  .forEach(i -> byteArray[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16));

		return byteArray;
	}


	// Method to check if a string is valid Base64
	private boolean isValidBase64(String data) {
		// Null counts as valid, so setData(null) clears the stored data.
		if (data == null) {
			return true;
		}

		// Matches groups of four Base64 characters with an optional final group padded by one or
		// two '='. An empty string also matches.
		String base64Pattern = "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$";
		return data.matches(base64Pattern);
	}

	// Method to check if a number is a valid unsigned 32-bit integer
	private boolean isValidUnsigned32Bit(Long password) {
		// Null means no password and passes the check.
		if (password == null) {
			return true;
		}

		return password >= 0 && password <= 4294967295L;
	}

	public RfidCommandType getCommand() {
		return command;
	}

	public void setCommand(RfidCommandType command) {
		this.command = command;
	}

	public RfidLocation getLocation() {
		return location;
	}

	public void setLocation(RfidLocation location) {

		this.location = location;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		// Invalid input is ignored without an error, and the previous data stays.
		if (isValidBase64(data)) {
			this.data = data;
		}
	}

	public String getCompression() {
		return compression;
	}

	public void setNumberOfBlocks(Integer numberOfBlocks) {
		this.numberOfBlocks = numberOfBlocks;
	}

	public Integer getNumberOfBlocks() {
		return this.numberOfBlocks;
	}

	public Long getPassword() {
		return password;
	}

	public void setPassword(Long password) {
		// Out-of-range values are ignored and the previous password is kept, while the constructor
		// throws for the same input.
		if (isValidUnsigned32Bit(password)) {
			this.password = password;
		}
	}

	public Integer getValue() {
		return this.value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getOffset() {
		return this.offset;
	}

	public void setOffset(Integer offset) {
		this.offset = offset;
	}
}
