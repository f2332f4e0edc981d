/*
 * Runs the editor's AI input flows under Robolectric with native graphics. Each test that needs
 * the server starts its own, and tearDown stops it. The image test walks the activity chain by
 * hand. It answers a content pick with a file Uri, builds the cropper activity from the intent the
 * editor started, and feeds the cropper's result back to the editor. The editor's background work
 * then writes the template files that the assertions read. The timeout test needs neither server
 * nor activity: it runs one OkHttp call through the upload-timeout interceptor and then a second
 * interceptor that records the read timeout and answers locally.
 */
package com.ai.material.videoeditor3

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.ai.fly.base.service.await
import com.ai.fly.biz.material.edit.localvideoedit.report.ServerApiRepositoryImpl
import com.ai.fly.base.service.startStandIn
import com.ai.material.videoeditor3.ui.cropper.VEImageCropperActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * The AI image input: a picked photo is cropped, written over the template's image, then uploaded to the
 * image server, made in the template's style (polled until done) and downloaded as its AI image.
 * A server AI input's text is made into its result on the AI server.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AiImageInputTest {
    private lateinit var server: StandInServer

    /**
     * The isInitialized guard skips stop() when a test never started the server, as the timeout
     * test does.
     */
    @After
    fun tearDown() { if (::server.isInitialized) server.stop() }

    @Test
    fun pickedPhotoIsCroppedUploadedPolledAndDownloaded() {
        server = startStandIn()
        // The lambda waits for the input fragment's view, because the choose button is looked up
        // in it next.
        val editor = openTemplate("tpl_photo_02") { it.editor?.inputFragment?.view != null }
        val input = editor.editor!!.inputFragment!!

        // A solid red 300x400 PNG in the editor's cache dir is the picked photo, and its file Uri
        // is returned as the pick result.
        val photo = File(editor.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val image = input.view!!.findViewById<View>(com.ai.material.videoeditor3.R.id.choose_tv)
        image.performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Answering the pick with RESULT_OK makes the editor start the cropper, which is read next
        // as another started-for-result activity.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val crop = shadowOf(editor).nextStartedActivityForResult
        assertEquals(VEImageCropperActivity::class.java.name, crop.intent.component?.className)
        val cropper = Robolectric.buildActivity(VEImageCropperActivity::class.java, crop.intent).setup().get()
        // The crop view gets its drawable asynchronously, so the done tap waits until the drawable
        // is set.
        await { (cropper.findViewById<android.widget.ImageView>(com.ai.material.videoeditor3.R.id.cropImageView)).drawable != null }
        cropper.findViewById<View>(com.ai.material.videoeditor3.R.id.ve_image_crop_done).performClick()
        await { cropper.isFinishing }
        // The cropper's own result code and intent are forwarded to the editor, as the platform
        // does when an activity finishes.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        val aiImage = File(editor.templateDir, "image0_ai.png")
        await { aiImage.isFile }
        assertTrue(File(editor.templateDir, "image0.png").isFile)
        // The name recorded by the upload route locates the stored file under the server's ai
        // folder, and the downloaded AI image must match that file byte for byte.
        val uploaded = File(File(server.storeDir, "ai"), server.records("image/upload").single() as String)
        assertArrayEquals(uploaded.readBytes(), aiImage.readBytes())
        // The counts are fixed at two query calls and exactly one make call for a single picked
        // photo.
        assertEquals(2, server.records("image/query").size)
        assertEquals(1, server.records("image/make").size)
    }

    /** A text input with a server AI job (server_ai_type): its text goes to the AI server, whose answer lands in the template's effect file. */
    @Test
    fun typedTextGetsItsServerAiResult() {
        server = startStandIn()
        val editor = openTemplate("tpl_ai_05") { it.editor?.inputFragment?.view != null }
        typeText(editor, "anna maria")
        // The await looks for the capitalised name, so the file must hold the AI server's answer
        // rather than the typed "anna maria".
        await { File(editor.templateDir, "title0.json").readText().contains("Anna Maria") }
        assertEquals(1, server.records("ai/title").size)
    }

    /** The server's file upload route (the one upload() sends) gets the 80-second timeouts. */
    @Test
    fun theFileUploadRouteGetsTheLongTimeouts() {
        var readTimeoutMs = 0
        OkHttpClient.Builder()
            .addInterceptor { ServerApiRepositoryImpl.applyUploadTimeout(it).proceed(it.request()) }
            .addInterceptor {
                // This interceptor runs after applyUploadTimeout, so it sees the read timeout as
                // that interceptor left it on the chain.
                readTimeoutMs = it.readTimeoutMillis()
                // It answers with an empty 200 response itself, so no network is reached and the
                // call only exercises the interceptor chain.
                Response.Builder().request(it.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
            }
            .build().newCall(Request.Builder().url("https://api.app.example/index.php?r=index/uploadFile").build()).execute()
        // The r=index/uploadFile query marks the route that must get the long timeout, which is 80
        // seconds expressed in milliseconds.
        assertEquals(80_000, readTimeoutMs)
    }
}
