// Stand-in for the YY Hiido analytics SDK (not served): custom events go to the device log, as no analytics server is here.
package com.yy.hiidostatis.defs;

import android.content.Context;
import android.util.Log;
import com.yy.hiidostatis.api.StatisOption;

public class StatisAPI {
    private StatisOption option;

    public void init(Context context, StatisOption option) {
        this.option = option;
    }

    public void reportCustomContent(long id, String content, String extern) {
        Log.i("HiidoStatis", option + " " + id + " " + content + " " + extern);
    }
}
