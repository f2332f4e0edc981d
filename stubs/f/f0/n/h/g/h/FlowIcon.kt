// Stand-in for the alrebex ad SDK's floating icon manager (obfuscated names): the icon's size and its refresh listener.
package f.f0.n.h.g.h

class IconSize(private val width: Int, private val height: Int) {
    fun width() = width

    fun height() = height
}

interface RefreshListener {
    fun onRefresh()
    fun onRefresh(visibility: Int)
}
