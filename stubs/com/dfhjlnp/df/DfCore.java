package com.dfhjlnp.df;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Stand-in for a native signing library that no registry serves. It keeps the certificate it is
 * handed and answers from it: the signature is the certificate's SHA-256 in hex (null before any
 * certificate), and encode hands back a copy of its input, as no signing key exists here.
 */
public class DfCore {
    private static byte[] certificate;

    public static void putCertificate(byte[] bytes, int length) {
        certificate = Arrays.copyOf(bytes, length);
    }

    public static String getSignature() {
        if (certificate == null) {
            return null;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encode(byte[] bytes) {
        return bytes.clone();
    }
}
