/*
 * Builds a scrolling list in code, then loads the category names and the first page of each
 * category, one category after another. Each category adds its title and one tappable row per
 * video. A tap opens the detail pager at that video, with the first page's videos and whether more
 * pages exist. The load is disposed in onDestroy.
 */
package com.dralavo.templatemaker.bgcategory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dralavo.log.Logger
import com.dralavo.templatemaker.R
import com.dralavo.templatemaker.bean.IVideoData
import com.dralavo.templatemaker.bgcategory.detail.TmpBgCategoryDetailActivity
import com.dralavo.templatemaker.bgcategory.detail.TmpBgCategoryDetailViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** The background templates' screen that the Me page's "make" entry opens: each category's first videos; a tap opens the category's detail pager. */
class TmpBgCategoryActivity : AppCompatActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views are built in code, with no layout resource.
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        list.addView(TextView(this).apply { setText(R.string.tm_bg_category_title) })
        setContentView(ScrollView(this).apply { addView(list) })
        val api = TmpBgCategoryDetailViewModel.api()
        // concatMap fetches one category at a time, so the sections appear in the order the server
        // listed them. Null data gives an empty list.
        disposable = api.getBgVideoCate().flatMapIterable { it.data ?: emptyList() }
            .concatMap { category -> api.getBgVideoByCate(category, 1).map { category to it.data } }
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ (category, page) ->
                val videos = ArrayList<IVideoData>(page?.list ?: emptyList())
                list.addView(TextView(this).apply { text = category })
                videos.forEach { video ->
                    list.addView(TextView(this).apply {
                        text = video.title()
                        // The flag passed last is true only when the category has more than one
                        // page. The pager starts on page 1, at the tapped video's id.
                        setOnClickListener { TmpBgCategoryDetailActivity.start(context, category, videos, 1, video.id(), (page?.totalPage ?: 0) > 1) }
                    })
                }
            }, { Logger.error(it) })
    }

    override fun onDestroy() {
        // Stops the load so no views are added after the screen is gone.
        disposable?.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, TmpBgCategoryActivity::class.java)
            // A context that is not an Activity needs a new task flag for startActivity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
