// Stand-in for the YY Hiido analytics SDK (not served): makes the statistics API that the file transfer reports to.
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.StatisAPI;

public class HiidoSDK {
    private static final HiidoSDK INSTANCE = new HiidoSDK();

    public static HiidoSDK instance() {
        return INSTANCE;
    }

    public StatisAPI createNewStatisApi() {
        return new StatisAPI();
    }
}
