/*
 * Holds shared column names and an otpauth URI template for building TOTP QR codes.
 */
package com.bravatro.eagletotpauth.utils;

public class DbConst {
    public static final String SECRET_COLUMN = "secret";
    public static final String TYPE_COLUMN = "type";
    public static final String COUNTER_COLUMN = "counter";
    public static final String PROVIDER_COLUMN = "provider";
    public static final String EMAIL_COLUMN = "email";
    public static final String REMARK = "remark";

    /**
     * The six %s slots are filled in this order: label, secret, period, digits, algorithm, issuer.
     */
    public static final String QRFORMAT = "otpauth://totp/%s?secret=%s&period=%s&digits=%s&algorithm=%s&issuer=%s";
}
