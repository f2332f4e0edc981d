package profile

/** The signed-in user's name and icon kept on the device (the icon both as URL and cached file). */
data class SimpleProfile(val nickname: String?, val cachedIconPath: String?, val iconUrl: String?)
