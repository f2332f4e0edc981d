package com.ai.fly.user

import android.content.Context

/** The users' pages. */
interface UserService {
    /** Opens the page of the user uid: the videos the user posted. */
    fun gotoUserHomepage(context: Context, uid: Long)

    /** Starts polling the signed-in user's unread count. */
    fun startUnreadTimer()
}
