/*
 * Declares a service that takes a link type and returns nothing.
 */
package com.ai.fly.base.service

import androidx.annotation.Keep

@Keep
interface GetLinkService{

    fun getLink(type:String)
}
