// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): i_2 = offline Download, one media by URI.
package f.f0.r.b.a4

class i_2(val uri: String)
