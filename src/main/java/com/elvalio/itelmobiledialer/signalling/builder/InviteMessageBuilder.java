/*
 * Assembles an invite signalling message as KEY=value lines in a ByteArray. Setters record fields
 * and, except setFromTag, return the builder for chaining. build checks the five required fields
 * in order and throws InvalidParameterException for the first empty one. It then always writes
 * codec and audio status. Optional lines are added only when a string is non-empty, a number is
 * positive or a flag is true.
 */
package com.elvalio.itelmobiledialer.signalling.builder;

import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ByteArray;

public class InviteMessageBuilder {
    private String  fromUser = null;
    private String  toUser = null;
    private String  inviteCallId = null;
    private String  fromTag = null;
    private String  password = null;
    /**
     * These defaults appear in every message, because build always emits the AC and AS lines.
     * Unless overwritten, they come out as AC=18 and AS=0.
     */
    private int     audioCodec = 18;
    private int     audioStatus = 0;
    private String  localIp = null;
    private int     localPort = 0;
    private int     remotePort = 0;
    private String  userAgent = null;

    private String  instantMessage = null;
    private boolean requirePrack = false;
    private boolean requireReliable = false;
    private boolean requireDialog = false;
    private boolean requireReplaces = false;
    private boolean requireOption = false;
    private boolean requireFlagF = false;
    private boolean requireSession = false;
    /**
     * Zero or negative values omit the DB and RH lines entirely.
     */
    private int     delayBuffer = 0;
    private int     retryHeader = 0;
    private String  replyTo = null;

    public ByteArray build() throws InvalidParameterException {
        // 2000 is only the argument given to ByteArray's constructor; what happens past it depends
        // on ByteArray.
        ByteArray inviteMsg = new ByteArray(2000);
        // TextUtils.isEmpty treats null and "" alike, so an unset field and an empty string both
        // throw. With fromUser "alice" and toUser "", the INVFR line is appended first, then the
        // TO check throws and the partial message is dropped.
        if (TextUtils.isEmpty(fromUser)) {
            throw new InvalidParameterException("From User not set in Invite message");
        } else {
            inviteMsg.append("INVFR=").append(fromUser).append("\n");
        }
        if (TextUtils.isEmpty(toUser)) {
            throw new InvalidParameterException("To User not set in Invite message");
        } else {
            inviteMsg.append("TO=").append(toUser).append("\n");
        }
        if (TextUtils.isEmpty(password)) {
            throw new InvalidParameterException("Password not set in Invite message");
        } else {
            inviteMsg.append("P=").append(password).append("\n");
        }
        if (TextUtils.isEmpty(inviteCallId)) {
            throw new InvalidParameterException("inviteCallID not set in Invite message");
        } else {
            inviteMsg.append("CI=").append(inviteCallId).append("\n");
        }
        if (TextUtils.isEmpty(fromTag)) {
            throw new InvalidParameterException("fromTag not set in Invite message");
        } else {
            inviteMsg.append("FT=").append(fromTag).append("\n");
        }

        // With only the five required fields set to 100, 200, p, c1 and t1, the result is
        // INVFR=100, TO=200, P=p, CI=c1, FT=t1, AC=18, AS=0, each ending in a newline.
        inviteMsg.append("AC=").append(audioCodec).append("\n");
        inviteMsg.append("AS=").append(audioStatus).append("\n");

        if (!TextUtils.isEmpty(localIp)) {
            inviteMsg.append("LI=").append(localIp).append("\n");
        }
        if (localPort > 0) {
            inviteMsg.append("LP=").append(localPort).append("\n");
        }
        if (remotePort > 0) {
            inviteMsg.append("PT=").append(remotePort).append("\n");
        }
        if (!TextUtils.isEmpty(userAgent)) {
            inviteMsg.append("UA=").append(userAgent).append("\n");
        }
        if (!TextUtils.isEmpty(instantMessage)) {
            inviteMsg.append("IM=").append(instantMessage).append("\n");
        }
        // A true flag is written as "=1". A false flag writes nothing, never "=0".
        if (requirePrack) {
            inviteMsg.append("RP=1").append("\n");
        }
        if (requireReliable) {
            inviteMsg.append("RR=1").append("\n");
        }
        if (requireDialog) {
            inviteMsg.append("RD=1").append("\n");
        }
        if (requireReplaces) {
            inviteMsg.append("RX=1").append("\n");
        }
        if (requireOption) {
            inviteMsg.append("RO=1").append("\n");
        }
        if (delayBuffer > 0) {
            inviteMsg.append("DB=").append(delayBuffer).append("\n");
        }
        if (retryHeader > 0) {
            inviteMsg.append("RH=").append(retryHeader).append("\n");
        }
        if (requireSession) {
            inviteMsg.append("RS=1").append("\n");
        }
        if (requireFlagF) {
            inviteMsg.append("RF=1").append("\n");
        }
        if (!TextUtils.isEmpty(replyTo)) {
            inviteMsg.append("RT=").append(replyTo).append("\n");
        }
        return inviteMsg;
    }

    /**
     * This is a non-static inner class, so an instance can only be created through an enclosing
     * builder.
     */
    public class InvalidParameterException extends Exception {
        public InvalidParameterException(String message) {
            // getMessage returns the prefixed text, such as "InvalidParameterException: To User
            // not set in Invite message".
            super("InvalidParameterException: " + message);
        }
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain and must be
     * its own statement.
     */
    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    public InviteMessageBuilder setFromUser(String fromUser) {
        this.fromUser = fromUser;
        return this;
    }

    public InviteMessageBuilder setRemotePort(int remotePort) {
        this.remotePort = remotePort;
        return this;
    }

    public InviteMessageBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public InviteMessageBuilder setToUser(String toUser) {
        this.toUser = toUser;
        return this;
    }

    public InviteMessageBuilder setUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public InviteMessageBuilder setAudioCodec(int audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public InviteMessageBuilder setRequireOption(boolean requireOption) {
        this.requireOption = requireOption;
        return this;
    }

    public InviteMessageBuilder setRequirePrack(boolean requirePrack) {
        this.requirePrack = requirePrack;
        return this;
    }

    public InviteMessageBuilder setInstantMessage(String instantMessage) {
        this.instantMessage = instantMessage;
        return this;
    }

    public InviteMessageBuilder setRequireSession(boolean requireSession) {
        this.requireSession = requireSession;
        return this;
    }

    public InviteMessageBuilder setRequireReplaces(boolean requireReplaces) {
        this.requireReplaces = requireReplaces;
        return this;
    }

    public InviteMessageBuilder setDelayBuffer(int delayBuffer) {
        this.delayBuffer = delayBuffer;
        return this;
    }

    public InviteMessageBuilder setRequireReliable(boolean requireReliable) {
        this.requireReliable = requireReliable;
        return this;
    }

    public InviteMessageBuilder setRetryHeader(int retryHeader) {
        this.retryHeader = retryHeader;
        return this;
    }

    public InviteMessageBuilder setInviteCallId(String inviteCallId) {
        this.inviteCallId = inviteCallId;
        return this;
    }

    public InviteMessageBuilder setAudioStatus(int audioStatus) {
        this.audioStatus = audioStatus;
        return this;
    }

    public InviteMessageBuilder setRequireDialog(boolean requireDialog) {
        this.requireDialog = requireDialog;
        return this;
    }
}
