/*
 * Shows one share button at the bottom of a dimmed backdrop. When pressed, it hands the page's
 * text and link to the system share chooser. The JSON param kept in the arguments is parsed only
 * at click time. The listener, if set, hears the click before the chooser opens and the success
 * right after it is started, and then the panel closes. Tapping the backdrop dismisses it without
 * sharing.
 */
package com.ai.fly.holi

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ai.fly.R
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The share panel that a page opens through the "ui" module: its param (JSON: text, url) goes to
 * the apps that take a share; the listener hears the click and the hand-over.
 */
class JsShareFragment : DialogFragment() {
    interface ShareListener {
        fun onShareClick(shareType: String)
        fun onShareSuccess(shareType: String)
    }

    /**
     * Not saved with the fragment's state, so a recreated panel has no listener until one is set
     * again.
     */
    private var listener: ShareListener? = null

    fun setShareListener(listener: ShareListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val button = TextView(requireContext()).apply {
            id = R.id.jsShareSystemBtn
            setText(R.string.js_share_to_apps)
            setBackgroundColor(0xFFFFFFFF.toInt())
            setTextColor(0xFF222222.toInt())
            gravity = Gravity.CENTER
            setPadding(32, 48, 32, 48)
            setOnClickListener { share(TYPE_SYSTEM) }
        }
        return FrameLayout(requireContext()).apply {
            setBackgroundColor(0x99000000.toInt())
            // The root fills the dialog, so a tap anywhere outside the button dismisses it; the
            // button's own listener takes taps on the button itself.
            setOnClickListener { dismiss() }
            addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        }
    }

    private fun share(type: String) {
        listener?.onShareClick(type)
        // Bad JSON, or a value that is not an object, falls back to an empty object, so the share
        // still opens, with empty text.
        val param = try {
            JsonParser().parse(arguments?.getString(ARG_PARAM) ?: "").let { if (it is JsonObject) it else JsonObject() }
        } catch (e: Exception) {
            JsonObject()
        }
        // Joins the fields that are present with a space: text A with url B gives "A B", and with
        // only one field set the text is that field alone.
        val text = listOfNotNull(param.get("text")?.asString, param.get("url")?.asString).joinToString(" ")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, null))
        // Reported as soon as the chooser is started; the user may still cancel inside the
        // chooser.
        listener?.onShareSuccess(type)
        dismiss()
    }

    companion object {
        private const val ARG_PARAM = "param"
        const val TYPE_SYSTEM = "system"

        /**
         * The param goes into the arguments so that it survives recreation; share reads it back
         * under ARG_PARAM.
         */
        fun newInstance(param: String): JsShareFragment = JsShareFragment().apply {
            arguments = Bundle().apply { putString(ARG_PARAM, param) }
        }
    }
}
