package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import com.netease.ntunisdk.base.UniSdkUtils;

public class Crypto {
	/**
	 * Checks a Base64 SHA256withRSA signature of data against a Base64 X.509 public key. Any
	 * malformed input is a failed check.
	 */
	public static boolean rsaVerify(byte[] data, String signature, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(key);
			verifier.update(data);
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			UniSdkUtils.w("Crypto", "rsaVerify: " + e);
			return false;
		}
	}
}
