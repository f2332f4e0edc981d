/*
 * Holds an app's nullable name, icon URL, texts, download URL and package.
 */
package app.installinfo

data class AppInstallInfo(
        val appName: String?,
        val appIconUrl: String?,
        val title: String?,
        val desc: String?,
        val downloadUrl: String?,
        val packageName: String?
)
