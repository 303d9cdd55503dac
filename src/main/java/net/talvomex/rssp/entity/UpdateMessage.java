/*
 * Base for serializable update messages, holding a message ID, a timestamp and an optional
 * identification token. IDs and timestamps start at 0 and the token at null until set.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.security.IdentificationToken;

public abstract class UpdateMessage implements Serializable {
    /**
     * 0 until setMessageId is called.
     */
    protected int messageId = 0;
    /**
     * 0 means not yet stamped; setTimeStamp() records the current time.
     */
    protected long timeStamp = 0;
    protected IdentificationToken identificationToken = null;

    public UpdateMessage() {
    }

    public UpdateMessage(IdentificationToken identificationToken) {
        this.identificationToken = identificationToken;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public IdentificationToken getIdentificationToken() {
        return identificationToken;
    }

    public void setIdentificationToken(IdentificationToken identificationToken) {
        this.identificationToken = identificationToken;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeStamp() {
        // Milliseconds since the epoch from the system clock.
        this.timeStamp = System.currentTimeMillis();
    }
}
