// Stand-in for the YY transvod player SDK (com.yy.transvod.yyplayer.OnMessageListenerWrapper): the receiver of the
// player's messages; the stand-in player sends none.
package com.yy.transvod.yyplayer;

public interface OnMessageListenerWrapper {
}
