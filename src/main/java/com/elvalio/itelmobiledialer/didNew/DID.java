/*
 * Holds one number's id, owner, number, forwarded number and expiry date, plus seconds to expiry
 * and a rate for numbers on offer. Only the forwarded number can change after construction. The
 * two shorter constructors pass 0 and null for the values they do not take. All fields are Strings
 * or a long, so the object serializes into a Bundle.
 */
package com.elvalio.itelmobiledialer.didNew;

import java.io.Serializable;

/**
 * A virtual number (DID): the user's own, or one offered for sale with its monthly rate. Travels in
 * Bundles, so it is Serializable.
 */
public class DID implements Serializable {

    private final String didID;
    private final String didOwner;
    private final String didNumber;
    /**
     * The only mutable field, so a forwarding change can be written into a DID that is already
     * held.
     */
    private String forwardedNumber;
    private final String expireDate;
    /**
     * 0 when built by the five-value constructor, such as for rows from the server list or the
     * local table.
     */
    private final long expireAfterInSec;
    /**
     * null unless the seven-value constructor was given a rate.
     */
    private final String rate;

    public DID(String didID, String didOwner, String didNumber, String forwardedNumber, String expireDate) {
        this(didID, didOwner, didNumber, forwardedNumber, expireDate, 0, null);
    }

    public DID(String didID, String didOwner, String didNumber, String forwardedNumber, String expireDate,
               long expireAfterInSec) {
        this(didID, didOwner, didNumber, forwardedNumber, expireDate, expireAfterInSec, null);
    }

    public DID(String didID, String didOwner, String didNumber, String forwardedNumber, String expireDate,
               long expireAfterInSec, String rate) {
        this.didID = didID;
        this.didOwner = didOwner;
        this.didNumber = didNumber;
        this.forwardedNumber = forwardedNumber;
        this.expireDate = expireDate;
        this.expireAfterInSec = expireAfterInSec;
        this.rate = rate;
    }

    public String getDidID() {
        return didID;
    }

    public String getDidOwner() {
        return didOwner;
    }

    public String getDidNumber() {
        return didNumber;
    }

    public String getForwardedNumber() {
        return forwardedNumber;
    }

    public void setForwardedNumber(String forwardedNumber) {
        this.forwardedNumber = forwardedNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public long getExpireAfterInSec() {
        return expireAfterInSec;
    }

    public String getRate() {
        return rate;
    }
}
