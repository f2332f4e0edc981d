/*
 * Reports one event as a type string and a content string, with the caller last at tag 2, and uses
 * the ZCOMM UserId rather than the VF one.
 */
package com.ai.fly.base.wup.ZCOMM;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

/** WUP struct: One reported event: its type and JSON content. Fields by tag from 0. */
public final class ReportEventReq extends TarsStructBase {
    public String sType = "";
    public String sContent = "";
    public UserId tId = null;

    @Override
    public void writeTo(TarsOutputStream out) {
        if (sType != null) out.write(sType, 0);
        if (sContent != null) out.write(sContent, 1);
        if (tId != null) out.write(tId, 2);
    }

    @Override
    public void readFrom(TarsInputStream in) {
        sType = in.readString(0, false);
        sContent = in.readString(1, false);
        // This UserId is in the same package, so it is the ZCOMM one, which has iAppId at tag 0.
        tId = (UserId) in.read(new UserId(), 2, false);
    }
}
