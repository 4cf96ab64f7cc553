/*
 * Small replacement written for this project: the original com.zhangyf.library
 * is not served by any package registry. TOTP (RFC 6238) over HOTP truncation (RFC 4226).
 */
package com.zhangyf.library.utils;

import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TotpUtil {

    private TotpUtil() {
    }

    /**
     * Code for the current time, or null when it cannot be computed.
     *
     * @param secret    Base32 secret
     * @param algorithm HMACSHA1, HMACSHA256, HMACSHA512 or HMACMD5 (any case)
     * @param period    time step in seconds
     * @param digits    number of digits, as a decimal string
     */
    public static String generate(String secret, String algorithm, long period, String digits) {
        if (secret == null || algorithm == null || digits == null || period <= 0) {
            return null;
        }
        String macName = macName(algorithm);
        if (macName == null) {
            return null;
        }
        int length;
        try {
            length = Integer.parseInt(digits.trim());
            byte[] key = Base32String.decode(secret);
            if (length <= 0 || length > 18 || key.length == 0) {
                return null;
            }
            long counter = System.currentTimeMillis() / 1000L / period;
            byte[] message = new byte[8];
            for (int i = 7; i >= 0; i--) {
                message[i] = (byte) counter;
                counter >>>= 8;
            }
            Mac mac = Mac.getInstance(macName);
            mac.init(new SecretKeySpec(key, macName));
            byte[] hash = mac.doFinal(message);
            int offset = Math.min(hash[hash.length - 1] & 0x0f, hash.length - 4); // MD5 has 16 bytes
            long truncated = ((hash[offset] & 0x7fL) << 24)
                    | ((hash[offset + 1] & 0xffL) << 16)
                    | ((hash[offset + 2] & 0xffL) << 8)
                    | (hash[offset + 3] & 0xffL);
            long modulus = 1L;
            for (int i = 0; i < length; i++) {
                modulus *= 10L;
            }
            StringBuilder code = new StringBuilder(Long.toString(truncated % modulus));
            while (code.length() < length) {
                code.insert(0, '0');
            }
            return code.toString();
        } catch (NumberFormatException e) {
            return null;
        } catch (Base32String.DecodingException e) {
            return null;
        } catch (java.security.GeneralSecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String macName(String algorithm) {
        String name = algorithm.trim().toUpperCase(Locale.US);
        if ("HMACSHA1".equals(name)) {
            return "HmacSHA1";
        } else if ("HMACSHA256".equals(name)) {
            return "HmacSHA256";
        } else if ("HMACSHA512".equals(name)) {
            return "HmacSHA512";
        } else if ("HMACMD5".equals(name)) {
            return "HmacMD5";
        }
        return null;
    }
}
