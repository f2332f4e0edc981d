/*
 * Immutable holder for one notification's push ID, message ID, channel and payload text. The final
 * fields are set once in the constructor, and the class implements Serializable.
 */
package com.yy.pushsvc.model;

import java.io.Serializable;

public class NotifyInfo implements Serializable {
    public final long pushid;
    public final long msgid;
    public final String channel;
    public final String payload;

    public NotifyInfo(long pushid, long msgid, String channel, String payload) {
        this.pushid = pushid;
        this.msgid = msgid;
        this.channel = channel;
        this.payload = payload;
    }

    @Override
    public String toString() {
        return "NotifyInfo{" +
                ", payload='" + payload + '\'' +
                ", pushid=" + pushid +
                ", msgid=" + msgid +
                ", channel='" + channel + '\'' +
                '}';
    }
}
