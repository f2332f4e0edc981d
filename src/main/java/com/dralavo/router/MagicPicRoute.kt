/*
 * Starts the editor activity by class name, adding a new-task flag when the context is not an
 * Activity. When the app cannot resolve that activity, it logs instead of starting it.
 */
package com.dralavo.router

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.ai.fly.material.edit.MaterialEditService
import com.dralavo.log.Logger2

/**
 * The "main/magicpic" route: opens the magic-picture (cut-out) editor, DavinciEditorActivity, when
 * the app declares it.
 */
fun MaterialEditService.jumpToMagicPic(context: Context) {
    val intent = Intent().setComponent(ComponentName(context, "com.dralavo.davinci.DavinciEditorActivity"))
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity would
    // throw.
    if (intent.resolveActivity(context.packageManager) != null) {
        context.startActivity(intent)
    } else {
        Logger2.info("Router", "the magic picture editor is not in this app")
    }
}
