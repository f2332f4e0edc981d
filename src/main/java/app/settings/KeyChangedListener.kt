package app.settings

/** Told the new value of a remote-config key that it listens to. */
interface KeyChangedListener {
    fun keyChanged(value: String)
}
