/*
 * Reads little-endian numbers and UTF-8 strings of a given length from a DataInputStream, using
 * readFull to fill a buffer across short reads. On a short read both readers close the stream and
 * return a fallback: an empty string or -1.
 */
package com.telsazo.utils.download;

import com.telsazo.utils.log.ConfigFileChecker;

import java.io.DataInputStream;
import java.io.IOException;

public class MSPSResourceManager {
	/**
	 * These buffers are static and reused by every readNumber call.
	 */
	private static byte[] byte1Buffer = new byte[1];
	private static byte[] shortBuffer = new byte[2];
	private static byte[] intBuffer = new byte[4];

	public static int bytesToIntLE(byte[] b) {
		int[] i = new int[4];

		for (int k = 0; k < 4; k++)
			i[k] = b[3 - k] & 0xFF;

		// b[0] is the lowest byte: {0x01, 0x02, 0x00, 0x00} gives 513.
		return (i[0] << 24) + (i[1] << 16) + (i[2] << 8) + (i[3] << 0);
	}

	private static int readFull(DataInputStream receiver, byte[] buffer) throws IOException {
		int total = 0;
		while (total < buffer.length) {
			int n = receiver.read(buffer, total, buffer.length - total);
			if (n < 0)
				break;
			total += n;
		}
		return total;
	}

	public static String readString(DataInputStream receiver, int length) {
		byte[] byteBuffer = new byte[length];
		String str = "";

		try {
			int read = readFull(receiver, byteBuffer);

			if (read < length) {
				receiver.close();
			} else {
				str = new String(byteBuffer, "UTF-8").trim();
			}
		} catch (Exception e) {
			ConfigFileChecker.logException("MSPSResourceManager", e);
		}

		return str;
	}

	public static int readNumber(DataInputStream receiver, int length) {
		// -1 is also returned for any length other than 1, 2 or 4.
		int result = -1;

		try {
			if (length == 1) {
				int read = receiver.read(byte1Buffer);

				if (read <= 0) {
					receiver.close();
				} else {
					// The byte is sign-extended, so 0x80 yields -128.
					result = byte1Buffer[0];
				}
			} else if (length == 2) {
				int read = readFull(receiver, shortBuffer);

				if (read < shortBuffer.length) {
					receiver.close();
				} else {
					result = bytesToShortLE(shortBuffer);
				}
			} else if (length == 4) {
				int read = readFull(receiver, intBuffer);

				if (read < intBuffer.length) {
					receiver.close();
				} else {
					result = bytesToIntLE(intBuffer);
				}
			}
		} catch (Exception e) {
			ConfigFileChecker.logException("MSPSResourceManager", e);
		}

		return result;
	}

	public static int bytesToShortLE(byte[] b) {
		int[] i = new int[2];

		for (int k = 0; k < 2; k++)
			i[k] = b[1 - k] & 0xFF;

		// {0x34, 0x12} gives 0x1234, which is 4660; results stay within 0 to 65535.
		return (i[0] << 8) + (i[1] << 0);
	}
}
