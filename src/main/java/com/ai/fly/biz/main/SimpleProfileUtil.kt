/*
 * Keeps the user's nickname and avatar URL as JSON in preferences under "simple_profile", along
 * with the path of a locally cached copy of the avatar. refreshSimpleProfile compares that stored
 * record with a fresh UserProfile. It either rewrites only the nickname or calls cacheProfileIcon,
 * which downloads the icon through downloadIconToCache and saves a new record.
 */
package com.ai.fly.biz.main

import android.text.TextUtils
import com.ai.fly.base.wup.VF.UserProfile
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.AppCacheFileUtil
import com.dralavo.commonutil.util.FileUtil2
import com.dralavo.commonutil.util.PrefsUtil
import profile.SimpleProfile
import java.io.File

fun saveSimpleProfile(profile: SimpleProfile) {
    val json = Gson().toJson(profile)
    PrefsUtil.putString("simple_profile", json)
}

fun loadSimpleProfile(): SimpleProfile? {
    val json = PrefsUtil.getString("simple_profile", "")
    // An empty entry or JSON that fails to parse gives null instead of throwing.
    if (!TextUtils.isEmpty(json)) {
        try {
            return Gson().fromJson(json, SimpleProfile::class.java)
        } catch (ex: Exception) {
        }
    }
    return null
}

fun refreshSimpleProfile(userProfile: UserProfile) {
    val json = PrefsUtil.getString("simple_profile", "")
    if (!TextUtils.isEmpty(json)) {
        var oldProfile: SimpleProfile? = null
        try {
            oldProfile = Gson().fromJson(json, SimpleProfile::class.java)
        } catch (ex: Exception) {
        }
        if (oldProfile != null) {
            // The icon is downloaded again when the stored record is missing or unreadable, the
            // URL changed, no path was saved, or the cached file is gone. Otherwise only a changed
            // nickname is saved, keeping the existing path.
            if (oldProfile.iconUrl == userProfile.tBase?.sIcon) {
                //Same icon, do check local
                oldProfile.cachedIconPath?.let { iconLocalPath ->
                    if (!File(iconLocalPath).exists()) {
                        //Local cache file missed, refresh profile and cache
                        cacheProfileIcon(userProfile)
                    } else {
                        //Check if nickname changed
                        if (oldProfile.nickname != userProfile.tBase?.sNickname) {
                            saveSimpleProfile(SimpleProfile(userProfile.tBase?.sNickname, iconLocalPath, userProfile.tBase?.sIcon))
                        }
                    }
                } ?: cacheProfileIcon(userProfile)
            } else {
                cacheProfileIcon(userProfile)
            }
        } else {
            cacheProfileIcon(userProfile)
        }
    } else {
        cacheProfileIcon(userProfile)
    }
}

fun cacheProfileIcon(profile: UserProfile) {
    // With no icon URL nothing is saved. A failed download saves a null path, so the next refresh
    // retries.
    profile.tBase?.sIcon?.let { iconUrl ->
        val cachedIconPath = downloadIconToCache(iconUrl)
        saveSimpleProfile(SimpleProfile(profile.tBase?.sNickname, cachedIconPath, profile.tBase?.sIcon))
    }
}

fun downloadIconToCache(iconUrl: String): String? {
    val bitmapPath: File? = try {
        // get() blocks the calling thread until the download ends; any exception yields null.
        Glide.with(RuntimeContext.getContext()).load(iconUrl).downloadOnly(200, 200).get()
    } catch (ex: Exception) {
        null
    }
    if (null != bitmapPath && bitmapPath.exists()) {
        val fileName = bitmapPath.name
        val opPath = AppCacheFileUtil.getCacheDir(".me")
        val outFile = if (opPath != null) {
            File(opPath, fileName)
        } else {
            null
        }
        outFile?.let {
            try {
                // Moves the file from Glide's cache into ".me" under the same name; an exception
                // in the copy or the delete returns null.
                FileUtil2.copyFile(bitmapPath, it)
                FileUtil2.deleteFile(bitmapPath)
                return it.absolutePath
            } catch (ex: Exception) {
            }

        }
    }
    return null
}
