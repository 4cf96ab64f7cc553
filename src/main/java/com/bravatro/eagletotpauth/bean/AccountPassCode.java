/*
 * OrmLite-mapped account record: each @DatabaseField is a column of the AccountPassCode table, and
 * id is generated by the database on insert. It holds the secret and code settings, stored as
 * strings with defaults "30", "6" and "HMACSHA1", along with the last passcode and phase, display
 * issuer and color, and rankId for list order. selected has no @DatabaseField, so it is never
 * stored. Serializable lets instances be written with Java serialization.
 */
package com.bravatro.eagletotpauth.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class AccountPassCode implements Serializable {

    /**
     * Stays 0 until the DAO's create fills it in, which is why AccountPassCodeManager.addAccount
     * indexes by id only after create.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String remark = "";
    @DatabaseField
    private String email = "";
    @DatabaseField
    private String secret = "";
    @DatabaseField
    private String passcode = "";
    @DatabaseField
    private String period = "30";
    @DatabaseField
    private String digits = "6";
    @DatabaseField
    private String algorithm = "HMACSHA1";
    /**
     * MainAdapter shows this on the countdown only when it lies strictly between 0 and 1.
     */
    @DatabaseField
    private double phase = 0.0;
    @DatabaseField
    private String issuer = "";
    /**
     * This column, rankId and color were added in schema version 2; rows upgraded from version 1
     * get 0 here and in rankId, and a null color.
     */
    @DatabaseField
    private long timeMillions;
    @DatabaseField
    //摆放规则 第几序号
    private long rankId;
    /**
     * Null until AccountPassCodeManager.getAccountList derives one from the secret with
     * Utils.getRandColorFromSecret.
     */
    @DatabaseField
    private String color;
    /**
     * Lives only in memory, so it resets to false whenever rows are read back from the database.
     */
    private boolean selected;

    /**
     * OrmLite builds rows read from queries with this no-argument constructor before setting each
     * field.
     */
    public AccountPassCode() {
    }

    /**
     * Every other field keeps its declared default, so period is "30", digits "6" and color null.
     */
    public AccountPassCode(String email, String secret) {
        this.email = email;
        this.secret = secret;
    }

    public AccountPassCode(String remark, String email, String secret, String passcode, String period, String digits, String algorithm) {
        this.remark = remark;
        this.email = email;
        this.secret = secret;
        this.passcode = passcode;
        this.period = period;
        this.digits = digits;
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        return "AccountPassCode{" +
                "id=" + id +
                ", remark='" + remark + '\'' +
                ", email='" + email + '\'' +
                ", secret='" + secret + '\'' +
                ", passcode='" + passcode + '\'' +
                ", period='" + period + '\'' +
                ", digits='" + digits + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", phase=" + phase +
                ", issuer='" + issuer + '\'' +
                ", timeMillions=" + timeMillions +
                ", rankId=" + rankId +
                ", color='" + color + '\'' +
                ", selected=" + selected +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getDigits() {
        return digits;
    }

    public void setDigits(String digits) {
        this.digits = digits;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public double getPhase() {
        return phase;
    }

    public void setPhase(double phase) {
        this.phase = phase;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public long getTimeMillions() {
        return timeMillions;
    }

    public void setTimeMillions(long timeMillions) {
        this.timeMillions = timeMillions;
    }

    public long getRankId() {
        return rankId;
    }

    public void setRankId(long rankId) {
        this.rankId = rankId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
