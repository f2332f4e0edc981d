/*
 * Gives the app's package name and app name as plain strings.
 */
package com.bi.basesdk

interface AppService {

    fun pkgName(): String
    fun appName(): String

}
