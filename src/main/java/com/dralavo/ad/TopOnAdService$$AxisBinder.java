/*
 * Binds the TopOnAdService interface to TopOnAdServiceImpl; every buildAxisPoint call returns a
 * new instance and ignores the class argument.
 */
package com.dralavo.ad;

import modules.common.topon.TopOnAdServiceImpl;

import tv.athena.core.axis.AxisProvider;

public final class TopOnAdService$$AxisBinder implements AxisProvider<TopOnAdService> {

    public TopOnAdService$$AxisBinder() {

    }

    @Override
    public TopOnAdService buildAxisPoint(final Class<TopOnAdService> service) {
        return new TopOnAdServiceImpl();
    }
}
