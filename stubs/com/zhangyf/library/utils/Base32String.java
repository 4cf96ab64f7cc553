/*
 * Small replacement written for this project: the original com.zhangyf.library
 * is not served by any package registry. RFC 4648 Base32 decoding (A-Z, 2-7).
 */
package com.zhangyf.library.utils;

public class Base32String {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Base32String() {
    }

    /**
     * Decodes Base32 text, case-insensitively. Spaces, hyphens and trailing '=' padding are
     * ignored; leftover bits (fewer than 8) at the end are dropped.
     */
    public static byte[] decode(String encoded) throws DecodingException {
        if (encoded == null) {
            throw new DecodingException("null input");
        }
        String text = encoded.replace(" ", "").replace("-", "").toUpperCase(java.util.Locale.US);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '=') {
            end--;
        }
        byte[] out = new byte[end * 5 / 8];
        int buffer = 0;
        int bitsLeft = 0;
        int next = 0;
        for (int i = 0; i < end; i++) {
            int value = ALPHABET.indexOf(text.charAt(i));
            if (value < 0) {
                throw new DecodingException("Illegal character: " + text.charAt(i));
            }
            buffer = (buffer << 5) | value;
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                out[next++] = (byte) (buffer >> (bitsLeft - 8));
                bitsLeft -= 8;
                buffer &= (1 << bitsLeft) - 1;
            }
        }
        return out;
    }

    public static class DecodingException extends Exception {
        public DecodingException(String message) {
            super(message);
        }
    }
}
