/*
 * Makes a DialogFragment base that guards show and dismiss against repeat calls, invalid manager
 * state and thrown exceptions. Two flags track its life: show sets creating and showing after
 * super.show. onViewCreated clears creating, onDestroyView and onDetach clear both, and either
 * dismiss clears showing.
 */
package com.yy.bi.videoeditor.widget

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import log.Logger

open class VeBaseDialogFragment : DialogFragment() {
    private var showing = false
    private var creating = false

    fun isShowing(): Boolean {
        return showing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // creating stays true from super.show until onViewCreated; a second show in that window is
        // dropped and logged.
        if(creating){
            Logger.warnf(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s",Log.getStackTraceString(Exception()))
            return
        }
        // After the state is saved, the commit inside super.show would throw, so the call returns
        // without showing.
        if (manager.isStateSaved || manager.isDestroyed) {
            Logger.warnf(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        // If already added and the dialog exists, it is just shown again. If it has no dialog, the
        // stale fragment is removed and a fresh show follows.
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                manager.beginTransaction().show(this).commit()
                Logger.infof(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            } else {
                manager.beginTransaction().remove(this).commitAllowingStateLoss()
                Logger.infof(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
            }

        }

        // If super.show throws, the flags stay unchanged and isShowing keeps returning false.
        try {
            Logger.infof(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            super.show(manager, tag)
            creating = true
            showing = true
        } catch (t: Throwable) {
            Logger.infof(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }

    }

    /**
     * Uses the fragment's child manager; an exception, such as from a fragment not attached, is
     * logged rather than thrown.
     */
    fun show(fragment:Fragment,tag:String){
        try {
            show(fragment.childFragmentManager,tag)
        }catch (e:Exception){
            Logger.debugDefault(TAG,"Dialog show failed:$e")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        creating = false
        showing = false
        Logger.infof(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }


    /**
     * Sends dismiss to the state-loss-tolerant version, so dismissing after the state is saved
     * does not throw.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            Logger.infof(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            Logger.infof(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        Logger.debug(TAG,"onDetach! ")
    }

    companion object {
        private const val TAG = "VeBaseDialogFragment"
    }
}
