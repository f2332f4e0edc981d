package com.ai.fly.biz.material.edit

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.ai.fly.base.service.await
import com.ai.fly.common.mvvm.LoadState
import com.bi.basesdk.pojo.MaterialItem
import com.dralavo.commonutil.system.RuntimeContext
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.RuntimeInfo

/** T4: the image result saves to the gallery and offers the share targets. */
@RunWith(RobolectricTestRunner::class)
class ImageResultTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        RuntimeContext.setContext(app)
        RuntimeInfo.setAppContext(app)
    }

    @Test
    fun imageResultSavesToTheGalleryAndOffersTheShareTargets() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val image = File(app.cacheDir, "video_download/result.jpg").apply { parentFile!!.mkdirs() }
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val resolver = shadowOf(app.contentResolver)
        resolver.setNextDatabaseIdForInserts(0)
        val saved = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MaterialImageResultFragment.newInstance(MaterialItem().apply { biName = "Birthday" }, image.path)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        await { saved.size() > 0 }
        assertArrayEquals(image.readBytes(), saved.toByteArray())
        assertEquals("Pictures/android_ten_media", resolver.insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))

        fragment.onShareStarted()
        val chooser = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/jpeg", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).`package` }
        assertEquals(listOf("com.whatsapp"), targets)
    }

}
