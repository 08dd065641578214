/*
 * Computes a one-time numeric response from a hex key and the data inputs named by a suite string.
 * generateOCRA reads the HMAC algorithm and the digit count from the suite's second field and the
 * data inputs from its third. It lays the inputs out at fixed lengths after the suite text and a
 * zero byte, HMACs the result and truncates it to the digit count. getTimeReference supplies the
 * time input.
 */
package be.obnonia.homecontrol.ui;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OATH challenge-response algorithm of RFC 6287, which answers the sign-in service's
 * challenge when the app registers.
 */
public class OCRA {

	/**
	 * The response for the suite (e.g. "OCRA-1:HOTP-SHA256-8:QA64-T5m"). key, counter, question,
	 * password (its hash), sessionInformation and timeStamp are hex strings; the parts the suite
	 * does not use are ignored.
	 */
	public static String generateOCRA(String ocraSuite, String key, String counter, String question,
			String password, String sessionInformation, String timeStamp) {
		// The suite needs at least three ':'-separated fields, or the index 2 below throws.
		String cryptoFunction = ocraSuite.split(":")[1];
		String dataInput = ocraSuite.split(":")[2].toLowerCase();
		String algorithm = "HmacSHA1";
		// Stays HmacSHA1 when neither sha256 nor sha512 appears.
		if (cryptoFunction.toLowerCase().contains("sha256")) {
			algorithm = "HmacSHA256";
		} else if (cryptoFunction.toLowerCase().contains("sha512")) {
			algorithm = "HmacSHA512";
		}
		// The digits follow the last '-': HOTP-SHA256-8 gives 8.
		int digits = Integer.parseInt(cryptoFunction.substring(cryptoFunction.lastIndexOf('-') + 1));

		byte[] suite = ocraSuite.getBytes();
		// Byte lengths of the used parts. "qa64-t5m" gives question 128 and time 8; it has no
		// counter because it does not start with "c".
		int counterLength = dataInput.startsWith("c") ? 8 : 0;
		int questionLength = dataInput.contains("-q") || dataInput.startsWith("q") ? 128 : 0;
		int passwordLength = 0;
		if (dataInput.contains("psha1")) {
			passwordLength = 20;
		} else if (dataInput.contains("psha256")) {
			passwordLength = 32;
		} else if (dataInput.contains("psha512")) {
			passwordLength = 64;
		}
		int sessionLength = 0;
		if (dataInput.contains("s064")) {
			sessionLength = 64;
		} else if (dataInput.contains("s128")) {
			sessionLength = 128;
		} else if (dataInput.contains("s256")) {
			sessionLength = 256;
		} else if (dataInput.contains("s512")) {
			sessionLength = 512;
		}
		int timeLength = dataInput.startsWith("t") || dataInput.contains("-t") ? 8 : 0;

		// suite, 0x00, then each used part left- or right-padded to its fixed length
		byte[] msg = new byte[suite.length + 1 + counterLength + questionLength + passwordLength
				+ sessionLength + timeLength];
		// For a 29-character suite with question and time: 29 + 1 + 128 + 8 = 166 bytes. Byte 29
		// stays 0 as the separator.
		System.arraycopy(suite, 0, msg, 0, suite.length);
		int offset = suite.length + 1;
		if (counterLength > 0) {
			copy(leftPad(counter, 16), msg, offset);
			offset += counterLength;
		}
		if (questionLength > 0) {
			// Zero-padded on the right to 256 hex digits, which is 128 bytes; a longer question
			// does not fit, and the copy throws.
			copy(rightPad(question, 256), msg, offset);
			offset += questionLength;
		}
		if (passwordLength > 0) {
			// The padded length is twice the byte length: a SHA-256 password hash fills 64 hex
			// digits.
			copy(leftPad(password, passwordLength * 2), msg, offset);
			offset += passwordLength;
		}
		if (sessionLength > 0) {
			copy(leftPad(sessionInformation, sessionLength * 2), msg, offset);
			offset += sessionLength;
		}
		if (timeLength > 0) {
			copy(leftPad(timeStamp, 16), msg, offset);
		}

		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(hexToBytes(key), "RAW"));
			byte[] hash = mac.doFinal(msg);
			// The low nibble of the last byte picks a 4-byte window starting at 0 to 15, always
			// inside even a 20-byte SHA-1 hash. Masking the top byte with 0x7f keeps the value
			// non-negative.
			int start = hash[hash.length - 1] & 0xf;
			int binary = ((hash[start] & 0x7f) << 24) | ((hash[start + 1] & 0xff) << 16)
					| ((hash[start + 2] & 0xff) << 8) | (hash[start + 3] & 0xff);
			// With 8 digits the value is taken modulo 100000000, and a result of 12345 is padded
			// to 00012345.
			String result = Integer.toString(binary % (int) Math.pow(10, digits));
			return leftPad(result, digits);
		} catch (Exception e) {
			// An unknown algorithm or an unusable key surfaces as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The current time step of the suite's T5m, as the hex string generateOCRA takes.
	 */
	public static String getTimeReference() {
		// Milliseconds divided by 300000, the length of a 5-minute step: 900000 ms gives 3, hex
		// "3", which generateOCRA pads to 16 hex digits.
		return Long.toHexString(System.currentTimeMillis() / (5 * 60 * 1000L));
	}

	private static void copy(String hex, byte[] msg, int offset) {
		byte[] bytes = hexToBytes(hex);
		// The hex must have an even length, and its bytes must fit in msg after offset.
		System.arraycopy(bytes, 0, msg, offset, bytes.length);
	}

	private static String leftPad(String s, int length) {
		StringBuilder padded = new StringBuilder(s);
		while (padded.length() < length) {
			padded.insert(0, '0');
		}
		return padded.toString();
	}

	private static String rightPad(String s, int length) {
		StringBuilder padded = new StringBuilder(s);
		while (padded.length() < length) {
			padded.append('0');
		}
		return padded.toString();
	}

	private static byte[] hexToBytes(String hex) {
		// The leading 0x10 byte keeps leading zeros; it is dropped again.
		byte[] array = new BigInteger("10" + hex, 16).toByteArray();
		// "00ff" is parsed as "1000ff", which gives the bytes 10 00 ff; dropping the first byte
		// leaves 00 ff with its leading zero.
		byte[] result = new byte[array.length - 1];
		System.arraycopy(array, 1, result, 0, result.length);
		return result;
	}
}
