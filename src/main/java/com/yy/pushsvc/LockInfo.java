/*
 * An immutable record of one lock-screen push message. FackDBHelper stores each field in its own
 * column.
 */
package com.yy.pushsvc;

/** A lock-screen push message as LockIntercept keeps it (locknotification/FackDBHelper). */
public class LockInfo {
    /**
     * This is the table's primary key, so a later message with the same msgId replaces the stored
     * one.
     */
    public final long msgId;
    public final long pushId;
    public final String payload;
    public final String channelType;
    public final String extra;

    public LockInfo(long msgId, long pushId, String payload, String channelType, String extra) {
        this.msgId = msgId;
        this.pushId = pushId;
        this.payload = payload;
        this.channelType = channelType;
        this.extra = extra;
    }
}
