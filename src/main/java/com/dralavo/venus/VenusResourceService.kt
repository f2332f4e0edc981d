package com.dralavo.venus

/** The on-device AI (Venus) models: downloads and installs them, and tells which are loaded. */
interface VenusResourceService {
    /** Loads the given model types that are not loaded yet; from names the caller. */
    fun startLoad(from: String, vararg modelTypes: String)

    /** The loaded ones among the types, with the directory of each. */
    fun getVenusModelHadLoadList(vararg modelTypes: String): Map<String, String>

    /** True when every one of the types is loaded. */
    fun isHadLoadListSuccess(vararg modelTypes: String): Boolean

    fun register(callback: VenusLoadCallback)

    fun unRegister(callback: VenusLoadCallback)

    /** Stops the loads that are running. */
    fun onDestroy()
}
