package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the app key, which is the account server's public key (Base64 of its X.509 encoding).
 * Data longer than one RSA block is handled block by block.
 */
public class RSAUtil {
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/**
	 * Encrypts data for the server: Base64 of the RSA blocks of its UTF-8 bytes.
	 */
	public static String RSAEncode(String appKey, String data) {
		try {
			return Base64.encode(crypt(Cipher.ENCRYPT_MODE, publicKey(appKey), data.getBytes("UTF-8")));
		} catch (Exception e) {
			LogUtil.LogE("RSAEncode error", e);
			return "";
		}
	}

	/**
	 * Recovers text the server encrypted with its private key.
	 */
	public static String RSAShortDecode(String appKey, String data) {
		try {
			return new String(crypt(Cipher.DECRYPT_MODE, publicKey(appKey), Base64.decode(data)), "UTF-8");
		} catch (Exception e) {
			LogUtil.LogE("RSAShortDecode error", e);
			return "";
		}
	}

	/**
	 * The value prefixed with the current time in seconds (ten digits), so the server can refuse
	 * an old one.
	 */
	public static String getPasswordWithTime(String value) {
		return String.format("%010d", System.currentTimeMillis() / 1000) + value;
	}

	/**
	 * Checks the server's SHA256withRSA signature of data.
	 */
	public static boolean verify(byte[] data, String appKey, byte[] sign) {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(publicKey(appKey));
			signature.update(data);
			return signature.verify(sign);
		} catch (Exception e) {
			LogUtil.LogE("RSA verify error", e);
			return false;
		}
	}

	private static PublicKey publicKey(String appKey) throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(appKey)));
	}

	private static byte[] crypt(int mode, Key key, byte[] input) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		int keyBytes = (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int offset = 0; offset < input.length; offset += block) {
			out.write(cipher.doFinal(input, offset, Math.min(block, input.length - offset)));
		}
		return out.toByteArray();
	}
}
