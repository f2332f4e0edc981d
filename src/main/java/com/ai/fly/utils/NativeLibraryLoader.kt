/*
 * Checks once whether the "yylog" native library can be loaded and caches the answer in two flags,
 * so later reads return the stored result without loading again.
 */
package com.ai.fly.utils

import android.text.TextUtils
import android.util.Log

object NativeLibraryLoader {
    private var libraryChecked = false
    private var libraryExist = false

    val isNativeLibraryFound: Boolean
        get() {
            // After the first read the cached value is returned, even when that first attempt
            // failed.
            if (libraryChecked) {
                return libraryExist
            }

            Log.i("NativeLibraryHelper", "findNativeLibrary begin")
            val libraryLoaded = loadNativeLibrary("yylog")

            libraryChecked = true
            libraryExist = libraryLoaded
            Log.i("NativeLibraryHelper", "findNativeLibrary end libraryExist = $libraryExist")
            return libraryExist
        }

    /**
     * 是否加载成功
     */
    fun loadNativeLibrary(libraryName: String): Boolean {
        // An empty name counts as success without calling System.loadLibrary.
        if (TextUtils.isEmpty(libraryName)) {
            return true
        }

        var libraryLoaded = false
        try {
            System.loadLibrary(libraryName)
            libraryLoaded = true
        } catch (e: UnsatisfiedLinkError) {
            libraryLoaded = false
            Log.i(
                "NativeLibraryHelper",
                "findNativeLibrary libraryName=$libraryName，error=${e.message}"
            )
        }

        return libraryLoaded
    }
}
