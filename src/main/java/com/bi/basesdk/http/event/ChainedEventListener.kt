package com.bi.basesdk.http.event

/** Marks an OkHttp event listener that hands each event on to other listeners. */
interface ChainedEventListener
