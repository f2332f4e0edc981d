// Stand-in for the YY Hiido analytics SDK (not served): the reporter's identity.
package com.yy.hiidostatis.api;

public class StatisOption {
    private String appkey;
    private String appId;
    private String from;
    private String ver;

    public void setAppkey(String appkey) { this.appkey = appkey; }

    public void setAppId(String appId) { this.appId = appId; }

    public void setFrom(String from) { this.from = from; }

    public void setVer(String ver) { this.ver = ver; }

    @Override
    public String toString() {
        return appId + "/" + from + "/" + ver;
    }
}
