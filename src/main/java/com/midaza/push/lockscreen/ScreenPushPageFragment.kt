/*
 * Shows the cards that a subclass builds from the push message in the arguments, one per page of a
 * ViewPager. withMsg must set that message first; without it onViewCreated returns and the page
 * stays empty. A tap on a card or its button reports the click, hands the card's action to the
 * push handler as a pass-through message with the push's ids, and finishes the activity. The close
 * button reports the close, notifies the dismissal and finishes too.
 */
package com.midaza.push.lockscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ai.fly.push.bean.PushMessage
import com.bumptech.glide.Glide
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import support.PushMessageHandler

/**
 * A page of the lock-screen push: cards (title, subtitle, cover, button) in a pager; a card's click
 * reports the click and opens its action in the app, the close button dismisses the push.
 */
abstract class ScreenPushPageFragment : Fragment() {
    /** One card: title, subtitle, cover, button text, action. */
    class Card(val title: String?, val subTitle: String?, val cover: String?, val btnText: String?, val action: String?)

    protected val pushMsg: ScreenPushMsg?
        get() = arguments?.getSerializable(EXT_PUSH_MSG) as ScreenPushMsg?

    abstract fun cards(msg: ScreenPushMsg): List<Card>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screen_push, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val msg = pushMsg ?: return
        val cards = cards(msg)
        val pager = view.findViewById<ViewPager>(R.id.cardVp)
        pager.setPageTransformer(false, CardTransformer())
        /**
         * Each page object is the inflated card view itself, so isViewFromObject compares by
         * identity and destroyItem removes that view.
         */
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = cards.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val card = cards[position]
                val item = layoutInflater.inflate(R.layout.item_screen_push_card, container, false)
                item.findViewById<TextView>(R.id.titleTv).text = card.title
                item.findViewById<TextView>(R.id.subTitleTv).text = card.subTitle
                item.findViewById<TextView>(R.id.actionBtn).apply {
                    // A card without button text gets the default open label.
                    text = card.btnText ?: getString(R.string.screen_push_open)
                    setOnClickListener { open(msg, card) }
                }
                item.setOnClickListener { open(msg, card) }
                // Glide is bound to this fragment, so the load follows its lifecycle; a card
                // without a cover leaves the image view as inflated.
                card.cover?.let { Glide.with(this@ScreenPushPageFragment).load(it).into(item.findViewById<ImageView>(R.id.coverIv)) }
                container.addView(item)
                return item
            }
        }
        view.findViewById<View>(R.id.closeIv).setOnClickListener {
            reportPushClose(msg)
            notifyPushDismissed(msg)
            activity?.finish()
        }
    }

    private fun open(msg: ScreenPushMsg, card: Card) {
        reportPushClick(msg)
        // The message gets an empty extra map and carries only the push's ids and channel plus the
        // card's action and title.
        PushMessageHandler.handleMessage(
            PushMessage.newBuilder(emptyMap<String, String>()).setMsgId(msg.msgId).setPushId(msg.pushId)
                .setChannelType(msg.channelType).setAction(card.action).setTitle(card.title)
                .setFrom(PushMessage.FROM_PASS_THROUGH).build()
        )
        activity?.finish()
    }

    companion object {
        const val EXT_PUSH_MSG = "ext_push_msg"

        /**
         * Returns the same fragment with its arguments replaced by a bundle holding only the
         * message, so a subclass can be created and filled in one expression.
         */
        fun <T : ScreenPushPageFragment> withMsg(fragment: T, msg: ScreenPushMsg): T =
            fragment.apply { arguments = Bundle().apply { putSerializable(EXT_PUSH_MSG, msg) } }
    }
}
