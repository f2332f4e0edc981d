/*
 * Activity that lets the user take an avatar either from their Facebook account's icon or from the
 * local album, and returns it to the caller through setResult. onCreate initialises the account
 * SDK once per process, registers loginListener on the MediaProcessor singleton and plays the
 * enter animation; onDestroy removes the listener. A Facebook result flows from the listener to
 * onLoginResult, then to a Glide download on a worker thread, then to finishWithAvatar on the main
 * thread. An album pick returns to onActivityResult under request code 7451 and is forwarded
 * unchanged through the animated onBackPressed exit.
 */
package com.dralavo.mediaprocessing

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.log2.info
import com.bumptech.glide.Glide
import com.dralavo.commonutil.thread.ThreadUtil
import com.dralavo.overseaaccount.AccountLoginListener
import com.dralavo.overseaaccount.config.AccountConfig
import com.dralavo.overseaaccount.entity.AccountLoginResult
import com.yy.bimodule.resourceselector.resource.CropOption
import com.yy.bimodule.resourceselector.resource.ResourceSelector
import com.yy.bimodule.resourceselector.resource.filter.FileTypeSelectableFilter
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import loading.LoadingView
import tv.athena.util.toast.ToastHelper
import java.io.File
import java.util.concurrent.ExecutionException

/**
 * 三方登录和相册选择器
 */
class ThirdpartyAndAlbumActivity : AppCompatActivity(),View.OnClickListener{

    private var loadingView: LoadingView? = null

    /**
     * Created with the activity and captures it; added in initListener and removed in onDestroy.
     */
    val loginListener = AccountLoginListener { _, loginResult ->
        onLoginResult(this, loginResult)
    }

    // login type 5 is the Facebook login
    private fun startThirdLogin(loginType: Int) {
        if (loginType == 5) {
            MediaProcessor.getInstance().loginWithFacebook(this)
        }
    }

    private fun onLoginResult(activity: ThirdpartyAndAlbumActivity, loginResult: AccountLoginResult?) {
        // A null result counts as FAIL and shows the auth-failure toast. Every branch hides the
        // loading view, and a success whose login type is not 5 leaves the screen open.
        when (loginResult?.resultCode ?: AccountLoginResult.ResultCode.FAIL) {
            AccountLoginResult.ResultCode.SUCCESS -> {
                hideLoadingView()
                if (loginResult != null && loginResult.loginType == 5) {
                    info("ThirdLoginInfoAndAlbumD", "loginResult.userIconUrl=${loginResult.userIconUrl}")
                    activity.processLoginAvatar(loginResult)
                }
            }
            AccountLoginResult.ResultCode.CANCEL -> {
                hideLoadingView()
            }
            else -> {
                hideLoadingView()
                ToastHelper.showResource(R.string.media_processing_login_third_auth_fail)
            }
        }
    }

    private fun processLoginAvatar(loginResult: AccountLoginResult) {
        // Glide's blocking get() inside downloadAvatar must not run on the main thread, so the
        // download goes to a ThreadUtil worker.
        ThreadUtil.execute {
            downloadAvatar(this, loginResult)
        }
    }

    fun hideLoadingView() {
        loadingView?.hide()
    }


    companion object {

        /**
         * Lives in the companion, so every instance shares it for the whole process; nothing here
         * clears it once it is set.
         */
        private var loginRequested = false

        private fun downloadAvatar(
            activity: ThirdpartyAndAlbumActivity,
            loginResult: AccountLoginResult
        ) {
            // Fetches the icon as a File at a 200x200 target. A missing file returns with no toast
            // and leaves the screen open. Every caught failure posts the same auth-failure toast
            // to the main handler, because this code runs on a worker.
            try {

                val file = Glide.with(activity.applicationContext)
                    .load(loginResult.userIconUrl)
                    .downloadOnly(
                        200,
                        200
                    ).get()

                if (file == null || !file.exists()) {
                    return
                }

                ThreadUtil.getMainHandler().post {
                    finishWithAvatar(file, activity, loginResult)
                }

            } catch (e: ExecutionException) {
                e.printStackTrace()
                ThreadUtil.getMainHandler().post { ToastHelper.showResource(R.string.media_processing_login_third_auth_fail) }
            } catch (e: InterruptedException) {
                e.printStackTrace()
                ThreadUtil.getMainHandler().post { ToastHelper.showResource(R.string.media_processing_login_third_auth_fail) }
            } catch (e: Exception) {
                e.printStackTrace()
                ThreadUtil.getMainHandler().post { ToastHelper.showResource(R.string.media_processing_login_third_auth_fail) }
            }
        }

        private fun finishWithAvatar(file: File, activity: ThirdpartyAndAlbumActivity, loginResult: AccountLoginResult) {

            val localResources: ArrayList<LocalResource> = ArrayList()
            localResources.add(LocalResource.createImageTypeLocalResource(file))

            val intent = Intent()
            // select_result holds a one-item list of LocalResource; use_third_avatar is set to
            // true only on this path.
            intent.putExtra("select_result", localResources)
            intent.putExtra("use_third_avatar", true)
            activity.setResult(Activity.RESULT_OK, intent)
            MediaProcessor.getInstance().onThirdAvatarSelected(loginResult.loginType)
            activity.finish()
        }

        @JvmStatic
        fun startFromFragment(fragment: Fragment?, requestCode: Int) {
            // A null fragment throws at the !!. The result reaches the fragment's onActivityResult
            // under requestCode, and activity_anim_null is used for both halves of the transition.
            fragment!!.startActivityForResult(Intent(fragment.activity, ThirdpartyAndAlbumActivity::class.java), requestCode)
            fragment.activity?.overridePendingTransition(
                R.anim.activity_anim_null,
                R.anim.activity_anim_null
            )
        }
    }

    private fun initAccountSdk() {
        // initAccount runs at most once per process even if this screen opens again, because the
        // flag is set before the call.
        if (!loginRequested) {
            loginRequested = true

            MediaProcessor.getInstance().initAccount(
                AccountConfig.AccountConfigBuilder.newBuilder()
                    .setInitCallback(AccountInitCallback())
                    .build()
            )
        }
    }

    fun initListener() {
        MediaProcessor.getInstance().addLoginListener(loginListener)
        // A click on the root view also closes the screen, through onClick.
        findViewById<RelativeLayout>(R.id.mRootView).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnFacebookLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnLocalLayout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.mBtnCancelLayout).setOnClickListener(this)
    }


    private fun openResourceSelector(
        activity: Activity,
        selectMode: Int,
        maxCount: Int,
        multiSelect: Boolean,
        showCamera: Boolean,
        previewType: Int,
        maxCropCount: Int,
        selectedPaths: ArrayList<String>,
        cropOption: ArrayList<CropOption>?
    ) {
        // Each preselected path becomes a LocalResource carrying only its path. maxCount is passed
        // to the selector as its request code, so this value decides which code onActivityResult
        // sees.
        val paths = ArrayList<LocalResource>()
        for (path in selectedPaths) {
            val res = LocalResource()
            res.path = path
            paths.add(res)
        }
        // without flag 4 in selectMode, gif and bmp files are filtered out
        ResourceSelector.with(activity)
            .selectedResources(paths)
            .resourceType(1)
            .multiSelect(multiSelect)
            .showCamera(showCamera)
            .maxCropCount(maxCropCount)
            .previewType(previewType)
            .selectableFilter(if ((selectMode and 4) == 0) FileTypeSelectableFilter(
                2,
                "gif",
                "bmp"
            ) else null)
            .cropOptions(cropOption)
            .requestCode(maxCount)
            .start()
    }

    private fun openAlbum(activity: Activity, selectMode: Int, maxCount: Int, multiSelect: Boolean) {
        // No preselected paths and no crop options are given, and the camera entry is hidden; only
        // mode, count and multi-select vary.
        openResourceSelector(
            activity,
            selectMode,
            maxCount,
            multiSelect,
            false,
            1,
            9,
            ArrayList(),
            null
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 7451 is the code the album was opened with, so its result goes to this activity's caller
        // unchanged before the animated exit. Any other code is handed to MediaProcessor.
        if (requestCode == 7451) {
            setResult(resultCode, data)
            onBackPressed()
        } else {
            MediaProcessor.getInstance().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The mask fade-out and the content slide-out both last 250 ms. finish waits for the
        // slide-out to end, so back presses and the album result close only after the content has
        // left.
        var animation = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_out)
        animation.duration = 250L
        findViewById<View>(R.id.maskBgView).startAnimation(animation)

        animation = AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_out_to_bottom)
        animation.duration = 250L
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                findViewById<RelativeLayout>(R.id.mRootView).visibility = View.GONE
                finish()
                overridePendingTransition(
                    R.anim.media_processing_anim_null, R.anim.media_processing_anim_null
                )
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
        findViewById<RelativeLayout>(R.id.contentLayout).startAnimation(animation)
    }

    override fun onClick(view: View?) {
        when {
            // Views are matched by identity against fresh findViewById lookups, and unmatched
            // views are ignored. The album opens with selectMode 0, which lacks flag 4, and 7451
            // as maxCount, which becomes the request code checked in onActivityResult.
            view == findViewById<RelativeLayout>(R.id.mBtnFacebookLayout) -> startThirdLogin(5)
            view == findViewById<RelativeLayout>(R.id.mBtnLocalLayout) -> openAlbum(this, 0, 7451, false)
            view == findViewById<RelativeLayout>(R.id.mBtnCancelLayout) || view == findViewById<RelativeLayout>(R.id.mRootView) -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.media_processsing_login_fetch_info_activity)

        initAccountSdk()

        initListener()

        playEnterAnimation()


    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener registered in initListener, since it captures this activity.
        MediaProcessor.getInstance().removeLoginListener(loginListener)
    }

    private fun playEnterAnimation() {

        // Mirrors onBackPressed: the same two views and 250 ms, played in the opposite direction.
        var animation = AnimationUtils.loadAnimation(this, R.anim.media_processing_alpha_in)
        animation.duration = 250L


        findViewById<View>(R.id.maskBgView).startAnimation(animation)

        animation = AnimationUtils.loadAnimation(this, R.anim.media_processing_slide_in_from_bottom)
        animation.duration = 250L

        findViewById<RelativeLayout>(R.id.contentLayout).startAnimation(animation)
    }



}
