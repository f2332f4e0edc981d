// Stand-in for the YY transvod download SDK (com.yy.transvod.download.CronetConfig): the network library setting; kept only.
package com.yy.transvod.download;

public class CronetConfig {
    public final String config;

    public CronetConfig(String config) {
        this.config = config;
    }
}
