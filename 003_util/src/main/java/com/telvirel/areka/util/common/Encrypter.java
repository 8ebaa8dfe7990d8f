/*
 * Encrypts and decrypts passwords with AES under a fixed built-in key, and carries the ciphertext
 * as Base64 text. One lazily created instance serves all callers.
 */
package com.telvirel.areka.util.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the passwords kept in the local storage (AES, Base64 text). A password
 * of up to 95 bytes gives at most 128 characters, the size of the PASSWORD columns.
 */
public class Encrypter {

	private static final String ALGORITHM = "AES";
	/**
	 * PKCS5 padding always adds 1 to 16 bytes. For example, 95 bytes pad to 96, which Base64 turns
	 * into 128 characters, while 96 bytes pad to 112 and give 152 characters.
	 */
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final byte[] KEY = "Areka#Admin$Key!".getBytes(StandardCharsets.US_ASCII);

	private static Encrypter instance;

	private final SecretKeySpec mKey = new SecretKeySpec(KEY, ALGORITHM);

	private Encrypter() {
	}

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized Encrypter getDefault() {
		if (instance == null) {
			instance = new Encrypter();
		}
		return instance;
	}

	/**
	 * @return the encrypted text, or null for null
	 */
	public String encrypt(String aPlain) {
		if (aPlain == null) {
			return null;
		}
		byte[] bytes = crypt(Cipher.ENCRYPT_MODE, aPlain.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @return the plain text, or null for null
	 */
	public String decrypt(String aEncrypted) {
		if (aEncrypted == null) {
			return null;
		}
		// Text that is not Base64 makes the decoder throw IllegalArgumentException. Bytes that do
		// not decrypt surface from crypt as IllegalStateException.
		byte[] bytes = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(aEncrypted));
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private byte[] crypt(int aMode, byte[] aInput) {
		try {
			// A new Cipher is made for each call, because Cipher objects keep state and are not
			// thread-safe.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(aMode, mKey);
			return cipher.doFinal(aInput);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
