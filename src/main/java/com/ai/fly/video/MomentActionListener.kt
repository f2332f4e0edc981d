/*
 * Callback contract exposing an optional PerformerController and receiving an updated MomentWrap
 * with any number of PlayerListeners.
 */
package com.ai.fly.video

import com.ai.fly.base.wup.VF.MomentWrap
import com.dralavo.vod.performer.PerformerController
import vod.cache.PlayerListener

interface MomentActionListener {

    fun getPerformer(): PerformerController?

    fun onMomentsUpdated(mom: MomentWrap?, vararg perm: PlayerListener);
}
