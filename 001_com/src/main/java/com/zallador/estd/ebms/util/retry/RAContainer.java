package com.zallador.estd.ebms.util.retry;

import com.zallador.estd.ebms.caching.CacheManager;

import java.io.Serializable;

/**
 *
 * Serializable retry state of a message, kept in the CacheManager and used by the
 * EBMSRetryEngine.
 *
 *
 */
public class RAContainer implements Serializable {

    /**
     * Instances are serialized into the cache. Changing this id makes previously serialized
     * containers fail to deserialize.
     */
    private static final long serialVersionUID = 2490292744171879250L;

    private String msgID = null;
    private String bizDocID = null;
    private String schedulerID = null;
    /**
     * Starts at -1 so the first EBMSRetryEngine's increment makes it 0 before the first resend.
     */
    private int retriesMade = -1;
    private String soapAction = null;
    /**
     * Set true by EBMSRetryEngine while it works on the message. flushContainerFromCache will not
     * remove a container while this is true.
     */
    private boolean inUse;
    private int retriesConfigured;

    /**
     * @return the retriesConfigured
     */
    public int getRetriesConfigured() {
        return retriesConfigured;
    }

    /**
     * @param retriesConfigured the retriesConfigured to set
     */
    public void setRetriesConfigured(int retriesConfigured) {
        this.retriesConfigured = retriesConfigured;
    }

    /**
     * @return the inUse
     */
    public boolean isInUse() {
        return inUse;
    }

    /**
     * @param inUse the inUse to set
     */
    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }

    /**
     * @return the soapAction
     */
    public String getSoapAction() {
        return soapAction;
    }

    /**
     * @param soapAction the soapAction to set
     */
    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    /**
     *
     * msgId of the document, also used as the cache key
     *
     * @return (String) the msgID
     */
    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    /** unique id of the bizdoc with which this is associated */
    public String getBizDocID() {
        return bizDocID;
    }

    public void setBizDocID(String bizDocID) {
        this.bizDocID = bizDocID;
    }

    /** unique id of the taskID with which this is associated */
    public String getSchedulerID() {
        return schedulerID;
    }

    public void setSchedulerID(String schedulerID) {
        this.schedulerID = schedulerID;
    }

    /** number of retries made so far for this document */
    public int getRetriesMade() {
        return retriesMade;
    }

    public void setRetriesMade(int attemptsMade) {
        this.retriesMade = attemptsMade;
    }

    /** increments the retries which have been made so far */
    public void incrementRetriesMade() {

        retriesMade++;
    }

    public int getRetriesRemaining() {

        // Example: with 3 configured, a fresh container gives 4, and 3 after the first increment.
        return retriesConfigured - retriesMade;
    }

    /**
     *
     * Stores this container in the CacheManager under its msgID.
     *
     */
    public void updateThyselfInCache() {

        // Changes to this object are written back by calling this. The engine calls it right after
        // counting an attempt.
        CacheManager.getInstance().put(getMsgID(), this);
    }
}
