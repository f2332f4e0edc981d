/*
 * Binds the AdService interface to AdServiceImpl: every buildAxisPoint call returns a new instance
 * and ignores the class argument.
 */
package com.ai.fly.pay;

import modules.biz.pay.ad.impl.AdServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class AdService$$AxisBinder implements AxisProvider<AdService> {

    public AdService$$AxisBinder() {

    }

    @Override
    public AdService buildAxisPoint(final Class<AdService> service) {
        return new AdServiceImpl();
    }
}
