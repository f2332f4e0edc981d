package tv.athena.http.api

import tv.athena.http.api.callback.IProgressListener

/**
 * a request for files upload
 */
interface IUpLoadRequest<T> : IRequest<T> {
    /**
     * Returns the request typed as IRequest<T> so enqueue can follow directly.
     */
    fun setProgressListener(listener: IProgressListener): IRequest<T>
}
