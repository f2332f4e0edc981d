/*
 * Adapts an IRequest into another type; the factory's create may return null.
 */
package tv.athena.http.api

import java.lang.reflect.Type

/**
 * a adapter
 */
interface RequestAdapter<R, T> {
    fun adapt(call: IRequest<R>): T

    abstract class Factory {
        abstract fun <R, T> create(returnType: Type, annotations: Array<Annotation>, retrofit: IHttpService): RequestAdapter<R, T>?
    }
}
