/*
 * Checks the TOTP generator against RFC 6238's published codes and an HMAC-MD5 case, then the
 * Base32 decoder and the key check that every secret must pass. Time is set through SystemClock,
 * which the instrumented library reads as its current time.
 */
package com.bravatro.eagletotpauth;

import android.os.SystemClock;

import com.bravatro.eagletotpauth.utils.Utils;
import com.zhangyf.library.utils.Base32String;
import com.zhangyf.library.utils.TotpUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules beneath the codes: TOTP, Base32 and the secret's size. */
public class CodeRulesTest extends AppTestCase {
    static final String S = MainListTest.S;

    @Test
    public void totpGivesTheRfc6238Vectors() {
        // RFC 6238 appendix B: time, then SHA1, SHA256 and SHA512 codes (8 digits)
        String[][] vectors = {
                {"59", "94287082", "46119246", "90693936"},
                {"1111111109", "07081804", "68084774", "25091201"},
                {"1234567890", "89005924", "91819424", "93441116"},
                {"2000000000", "69279037", "90698825", "38618901"}};
        // Built from S (16 characters, 10 bytes), these decode to 20, 32 and 64 bytes: S+S is 32
        // characters; 52 characters give 260 bits, 32 whole bytes; the 103 data characters before
        // the pad give 515 bits, 64 bytes.
        String[] secrets = {S + S, S + S + S + "GEZA", S + S + S + S + S + S + "GEZDGNA="};
        String[] algorithms = {"HMACSHA1", "HMACSHA256", "HMACSHA512"};
        for (String[] vector : vectors) {
            // Seconds become milliseconds; with a 30-second step, 59 s is counter 1 and 1111111109
            // s is counter 37037036.
            SystemClock.setCurrentTimeMillis(Long.parseLong(vector[0]) * 1000);
            for (int i = 0; i < 3; i++) {
                // The message names the time and the hash, so a failure points at its vector.
                assertEquals(vector[0] + " " + algorithms[i], vector[i + 1], TotpUtil.generate(secrets[i], algorithms[i], 30, "8"));
            }
        }
    }

    @Test
    public void totpMd5ReadsInsideItsSixteenByteHash() {
        SystemClock.setCurrentTimeMillis(59 * 1000); // step 1: the hash's last byte asks for offset 15
        assertEquals("761551", TotpUtil.generate(S, "HMACMD5", 30, "6"));
    }

    @Test
    public void secretsMustBeBase32OfAtLeast80Bits() throws Exception {
        try {
            // The decoder rejects the whole string for one character outside its alphabet.
            Base32String.decode("GEZA8");
            fail("8 is not Base32");
        } catch (Base32String.DecodingException expected) {
        }
        assertTrue(Utils.validateKey(S)); // 16 characters: 80 bits
        // Dropping one character leaves 15, below the 80-bit floor.
        assertFalse(Utils.validateKey(S.substring(1))); // 75 bits
        assertTrue(Utils.validateKey("GEZDGNBVGY3TQ0J1")); // 0 and 1 read as O and I
        // 8 is outside the Base32 alphabet, so this key fails even at full length.
        assertFalse(Utils.validateKey("GEZDGNBVGY3TQOJ8"));
    }
}
