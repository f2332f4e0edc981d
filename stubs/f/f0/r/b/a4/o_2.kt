// Stand-in for the ExoPlayer 2 copy inside the alrebex ad SDK (obfuscated names): o_2 = offline DownloadManager, over the media cache folder.
package f.f0.r.b.a4

import java.io.File

class o_2(val dir: File)
