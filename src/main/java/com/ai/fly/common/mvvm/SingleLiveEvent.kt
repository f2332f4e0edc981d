package com.ai.fly.common.mvvm

/** The one-shot live data of the base SDK, under the name the view models import. */
typealias SingleLiveEvent<T> = com.bi.basesdk.basic.SingleLiveEvent<T>
