/*
 * Gives one lazily created manager over the app's private "CommonPref" preferences file, opened
 * through RuntimeInfo's app context. Reading and writing are inherited from BaseSharedPrefs.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import annotation.ExposedApi
import tv.athena.util.RuntimeInfo

/**
 * Description: 管理SharedPreferences
 */
 class SharedPrefsManager private constructor(mSharedPreferences: SharedPreferences) :
    BaseSharedPrefs(mSharedPreferences) {
    companion object {
        @Volatile
        private var instance: SharedPrefsManager? = null
            private set
        @ExposedApi
        fun getInstance(): SharedPrefsManager? {
            // Double-checked locking: the outer check skips the lock once the instance is built.
            // The inner check stops two threads that both saw null from creating two instances,
            // and @Volatile publishes the finished reference.
            if (instance == null) {
                synchronized(SharedPrefsManager::class.java) {
                    if (instance == null) {
                        // CommonPref
                        val sharedPreferences: SharedPreferences =
                            RuntimeInfo.sAppContext.getSharedPreferences("CommonPref", Context.MODE_PRIVATE)
                        instance =  SharedPrefsManager(sharedPreferences)
                    }
                }
            }
            return instance
        }
    }
}
