// Stand-in for the YY transvod player SDK (com.yy.transvod.yyplayer.UrlOption): the options of one source; none are read.
package com.yy.transvod.yyplayer;

public class UrlOption {
}
