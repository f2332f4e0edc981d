/*
 * Exports tpl_text_01 through its editor and checks what the result fragment does with the file.
 * It asks for WRITE_EXTERNAL_STORAGE, then inserts a MediaStore row and streams the file into it.
 * Its share list either opens a chooser or, for Instagram, writes an ins_ copy beside the export
 * and sends it. exportToResult prepares each test by clearing the FileProvider cache, adding fake
 * installed packages, typing text and exporting. share taps a row of the share list by its label,
 * and exportedFile is the source both tests compare byte for byte.
 */
package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.ai.fly.R
import com.ai.fly.base.service.StandInRule
import com.ai.fly.base.service.await
import com.ai.material.videoeditor3.openTemplate
import com.ai.material.videoeditor3.typeText
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** An export opens the result page, which saves the video to the gallery and shares it (to Instagram as its marked copy). */
@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    @get:Rule val standIn = StandInRule()
    private val app get() = RuntimeEnvironment.getApplication()

    /** Exports tpl_text_01 from its editor, with [packages] installed; the editor once its result page is on. */
    private fun exportToResult(vararg packages: String): MaterialEditActivity {
        // FileProvider keeps each authority's roots in a static map, which outlives a test's data folders in the sandbox.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Installed packages become visible to the app's package manager; in the first test only
        // com.whatsapp then shows up among the chooser's initial targets.
        packages.forEach { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it }) }
        val editor = openTemplate("tpl_text_01")
        typeText(editor, "Anna")
        editor.findViewById<View>(R.id.material_edit_export).performClick()
        // The export finishes asynchronously, so this waits until MaterialImageResultFragment is
        // added and has a view, because save and share work through that view.
        await { editor.supportFragmentManager.fragments.any { it is MaterialImageResultFragment && it.view != null } }
        return editor
    }

    private fun share(editor: MaterialEditActivity, target: String) {
        val list = editor.findViewById<RecyclerView>(R.id.shareRv)
        val adapter = list.adapter as MaterialEditResultShareAdapter
        // The row is found by its label's index in the adapter data.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !!
        // fails if the target is off screen.
        list.findViewHolderForAdapterPosition(adapter.data.indexOf(target))!!.itemView.performClick()
    }

    @Test
    fun resultPageSavesTheVideoAndSharesIt() {
        val resolver = shadowOf(app.contentResolver)
        // The next insert's id is set so that the new row's URI matches the one the output stream
        // is registered under below.
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        // Whatever the app writes to that URI lands in saved, so the saved bytes can be compared
        // with the export.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), saved)
        val editor = exportToResult("com.whatsapp")

        val request = shadowOf(editor).lastRequestedPermission
        // Saving first asks for the storage permission. The test grants it and then calls
        // onRequestPermissionsResult itself to deliver the answer.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        await { saved.size() > 0 }
        assertArrayEquals(editor.exportedFile!!.readBytes(), saved.toByteArray())
        // Exactly one insert is made, and it files the video under this relative path.
        assertEquals("Movies/android_ten_media", resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        share(editor, "Other")
        // Other opens a chooser that wraps a video/mp4 share.
        val chooser = shadowOf(editor).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("video/mp4", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).`package` }
        assertEquals(listOf("com.whatsapp"), targets)
        // The share is also reported to the server, and records lists the requests it got under
        // that name.
        await { standIn.server.records("reportShareMaterial").isNotEmpty() }
    }

    @Test
    fun instagramShareSendsTheMarkedCopy() {
        val editor = exportToResult("com.instagram.android")
        share(editor, "Instagram")
        // The Instagram row opens a dialog, and its feed entry makes the copy and sends it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_share_feed).performClick()
        var sent: Intent? = null
        // nextStartedActivity consumes each intent it returns, so intents for other packages are
        // skipped until one aimed at Instagram comes.
        await { shadowOf(editor).nextStartedActivity?.takeIf { it.`package` == "com.instagram.android" }?.also { sent = it } != null }
        // The copy sits next to the export under the same name with ins_ in front, and it holds
        // the same bytes.
        val out = File(editor.exportedFile!!.parentFile, "ins_" + editor.exportedFile!!.name)
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        assertArrayEquals(editor.exportedFile!!.readBytes(), out.readBytes())
    }
}
