// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): y2 = Player, y2.g_2 = Player.Listener.
package f.f0.r.b

import com.alrebex.playercommon.exoplayer2.Player

interface y2 : Player {
    interface g_2 : Player.Listener
}
