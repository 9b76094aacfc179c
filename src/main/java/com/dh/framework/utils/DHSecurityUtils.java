package com.dh.framework.utils;

import com.dh.logsdk.log.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Digests and the RSA encryption of passwords.
 */
public final class DHSecurityUtils {

	private DHSecurityUtils() {
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMd5(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return DHTextUtils.byteToHexString(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static class RSAUtils {

		/** The public key of the given modulus and exponent; null when they are not numbers. */
		public static PublicKey getPublicKey(String modulus, int modulusRadix, String exponent, int exponentRadix) {
			try {
				RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, modulusRadix),
						new BigInteger(exponent, exponentRadix));
				return KeyFactory.getInstance("RSA").generatePublic(spec);
			} catch (Exception e) {
				Log.e("RSA public key: " + e);
				return null;
			}
		}

		public static void printPublicKeyInfo(PublicKey key) {
			if (key instanceof RSAPublicKey) {
				Log.d("RSA public key: " + ((RSAPublicKey) key).getModulus().bitLength() + " bits, exponent "
						+ ((RSAPublicKey) key).getPublicExponent());
			}
		}

		/** RSA with PKCS#1 v1.5 padding; null on failure. */
		public static byte[] encryptDataWithPadding(byte[] data, PublicKey key) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key);
				return cipher.doFinal(data);
			} catch (Exception e) {
				Log.e("RSA encrypt: " + e);
				return null;
			}
		}
	}
}
