/*
 * Signs text with an RSA private key and returns the signature encoded as base64.
 */
package com.project.electrician.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {
    // SHA1withRSA with a base64 PKCS#8 key; null if the key or content is unusable.
    public static String sign(String content, String privateKeyBase64) {
        try {
            // DEFAULT decoding accepts key text that contains line breaks.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            // Content is signed as UTF-8 bytes, so the verifier must use the same encoding.
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line, whereas DEFAULT would break it every 76
            // characters.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
