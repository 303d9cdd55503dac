/*
 * Serializable bundle of update data: a last message ID plus separate lists of requests, results
 * and messages. Every list starts as null and stays null until its setter is called, so readers
 * must check for null.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.List;

public class UpdatePackage implements Serializable {

    /**
     * Defaults to 0 unless given to the constructor or setter.
     */
    protected int lastMessageId = 0;
    protected List requestList = null;
    protected List resultList = null;
    protected List messageList = null;

    public UpdatePackage() {
    }

    public UpdatePackage(int lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public int getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(int messageId) {
        this.lastMessageId = messageId;
    }

    public List getMessageList() {
        return messageList;
    }

    public void setMessageList(List messageList) {
        this.messageList = messageList;
    }

    public List getRequestList() {
        return requestList;
    }

    public void setRequestList(List requestList) {
        this.requestList = requestList;
    }

    public List getResultList() {
        return resultList;
    }

    public void setResultList(List resultList) {
        this.resultList = resultList;
    }
}
