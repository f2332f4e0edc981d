/*
 * Immutable holder for a uid, an integer ticket type and an app ticket string, all set once in the
 * constructor. toString prints all three fields.
 */
package com.yy.pushsvc.model;

public class TicketInfo {

    public final String uid;
    public final int tickType;
    public final String appTicket;

    public TicketInfo(String uid, int tickType, String appTicket) {
        this.uid = uid;
        this.tickType = tickType;
        this.appTicket = appTicket;
    }

    @Override
    public String toString() {
        return "TicketInfo{" +
                "uid='" + uid + '\'' +
                ", tickType=" + tickType +
                ", appTicket='" + appTicket + '\'' +
                '}';
    }
}
