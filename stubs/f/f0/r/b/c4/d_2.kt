// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): d_2 = scheduler of downloads.
package f.f0.r.b.c4

interface d_2
