package component

/** Told how a download of components goes; param is what the caller started it with. */
interface ComponentListener<T> {
    fun onStart(param: Any?, tasks: T?)
    fun onSuccess(param: Any?, tasks: T?)
    fun onFailure(param: Any?, componentResFileBeans: T?, error: Throwable?)
    fun onLoading(param: Any?, componentResFileBeans: T?, progress: Float)
}
