package com.alvetix.publics;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes RegisterUser's hashData: AES/ECB/PKCS5Padding with the fixed protocol key, UTF-8 input,
 * Base64 (no line breaks) output. The server decrypts it with the same key.
 */
public class MyCrypto {
	static final byte[] KEY = "IicMobileApp2015".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Each call builds its own Cipher, so calls from several threads do not share state.
	 */
	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}
}
