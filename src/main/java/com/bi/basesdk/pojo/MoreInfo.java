package com.bi.basesdk.pojo;

import java.io.Serializable;

/**
 * One subscription offer of the goods list: its store sku, the texts around it ("$$" stands for the
 * formatted price) and its discount in percent.
 */
public class MoreInfo implements Serializable {

    private String sku;
    private String desc;
    private String detailDesc;
    private int discount;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDetailDesc() {
        return detailDesc;
    }

    public void setDetailDesc(String detailDesc) {
        this.detailDesc = detailDesc;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
