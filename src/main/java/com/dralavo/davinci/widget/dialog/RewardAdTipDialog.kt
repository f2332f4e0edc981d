/*
 * Dialog offering a delete choice, a reward-ad choice and a close view; the two callbacks passed
 * in are the only way the choice reaches the caller.
 */
package com.dralavo.davinci.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dralavo.davinci.R

class RewardAdTipDialog @JvmOverloads constructor(
    context: Context,
    private val delCallBack: () -> Unit,
    private val adCallBack: () -> Unit,
    themeResId: Int = R.style.com_dialog

): Dialog(context,themeResId),View.OnClickListener{

    init {

        setContentView(R.layout.dialog_reward_ad_tip)

        findViewById<View>(R.id.view_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_del).setOnClickListener(this)
        findViewById<View>(R.id.tv_ad).setOnClickListener(this)

    }


    /**
     * Every click, close included, ends in dismiss, and the callback runs before the dismiss.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.view_close ->{ }
            R.id.tv_del ->{
                delCallBack.invoke()
            }
            R.id.tv_ad -> {
                adCallBack.invoke()
            }
        }

        dismiss()
    }
}
