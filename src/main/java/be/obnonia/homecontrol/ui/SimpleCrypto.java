/*
 * AES encryption keyed from a string. The constructor hashes the seed into a 16-byte key. encrypt
 * and decrypt each build a new Cipher from that key, so no cipher state is shared between calls,
 * and they convert between UTF-8 text and lowercase hex.
 */
package be.obnonia.homecontrol.ui;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the app keeps in its preferences. The key is derived from the seed, so the
 * same seed reads back what it wrote, also after a restart. Cipher text is hex.
 */
public class SimpleCrypto {

	private final SecretKeySpec mKey;

	public SimpleCrypto(String seed) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
			// The first 16 of the 32 digest bytes, an AES-128 key.
			mKey = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String encrypt(String cleartext) {
		try {
			// PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text give 16 bytes, or
			// 32 hex digits, and 16 bytes give 32 bytes, or 64 digits.
			return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(cleartext.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when the text was not written with this seed.
	 */
	public String decrypt(String encrypted) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(toByte(encrypted)), "UTF-8");
		} catch (Exception e) {
			// Also null for null input, for text that is not hex, and for a byte length that is
			// not a whole number of blocks.
			return null;
		}
	}

	private Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, mKey);
		return cipher;
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(2 * buf.length);
		for (byte b : buf) {
			// Masking with 0xff keeps a negative byte as two digits: -1 gives ff.
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		// Two hex digits per byte; an odd trailing digit is ignored.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
