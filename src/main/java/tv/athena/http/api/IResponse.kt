/*
 * Exposes a response's status code, its named headers and a nullable typed result.
 */
package tv.athena.http.api

interface IResponse<T> {

    companion object

    fun getStatusCode(): Int

    fun getHeader(name: String): String?

    fun getResult(): T?
}
