/*
 * Receives one request outcome: a parsed result or a ChException.
 */
package app.channel.api

import com.obdelia.luluchatchannel.module.exception.ChException

interface ResultCallback<T> {

	fun onResponse(rsp: T)
	fun onError(e: ChException)

}
