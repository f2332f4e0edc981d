package com.yy.pushsvc.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/** A batch of offline messages pulled by the fetch service: the channel they came by and their JSON array text. */
public class PushUnreadMsg implements Parcelable {
    public final String channel;
    public final String msgsJson;

    public PushUnreadMsg(String channel, String msgsJson) {
        this.channel = channel;
        this.msgsJson = msgsJson;
    }

    public static final Creator<PushUnreadMsg> CREATOR = new Creator<PushUnreadMsg>() {
        @Override
        public PushUnreadMsg createFromParcel(Parcel in) {
            return new PushUnreadMsg(in.readString(), in.readString());
        }

        @Override
        public PushUnreadMsg[] newArray(int size) {
            return new PushUnreadMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(msgsJson);
    }
}
