// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): z = VideoSize (s width, t height, v pixel ratio).
package f.f0.r.b.j4

class z(val s: Int, val t: Int, val v: Float)
