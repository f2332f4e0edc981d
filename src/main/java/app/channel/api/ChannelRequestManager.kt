/*
 * Runs the two feed requests asynchronously and turns each outcome into a single ResultCallback
 * call. Each request's Call stays in pendingCalls from enqueue until its FeedCallback or
 * FeedListCallback removes it. Then handleResponseBody or handleError maps the result to
 * onResponse or to a ChException, and cancelAll cancels whatever is still listed. When no service
 * is available, the request fails at once with code 9008 and nothing is enqueued.
 */
package app.channel.api

import app.channel2.ChannelManager
import com.obdelia.luluchatchannel.module.bean.ChResult
import com.obdelia.luluchatchannel.module.bean.VideoBean
import com.obdelia.luluchatchannel.module.bean.VideoListRsp
import com.obdelia.luluchatchannel.module.exception.ChException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ChannelRequestManager {

	/**
	 * Holds only calls that have been enqueued and have not yet delivered a response or a failure.
	 */
	private val pendingCalls = ArrayList<Call<*>>()

	private val api = ChannelManager.getChannelService()


    fun fetchVideo(
        version: String,
        agent: String,
        id: Long,
        country: String,
        callback: ResultCallback<ChResult<VideoBean>>
    ) {
        if (api == null) {
            callback.onError(
                ChException(
                    9008,
                    "ChannelApiService is null"
                )
            )
            return
        }
        val call = api.fetchVideo(version, agent, id, country)
        pendingCalls.add(call)
        call.enqueue(FeedCallback(call, this, callback))
    }

    fun fetchVideoList(
        version: String,
        agent: String,
        nextId: Int,
        topId: Long,
        country: String,
        callback: ResultCallback<ChResult<VideoListRsp>>
    ) {
        if (api == null) {
            callback.onError(
                ChException(
                    9008,
                    "ChannelApiService is null"
                )
            )
            return
        }
        val call = api.fetchVideoList(version, agent, nextId, topId, country)
        pendingCalls.add(call)
        call.enqueue(FeedListCallback(call, this, callback))
    }

	private fun <T> handleError(
		e: Throwable?,
		callback: ResultCallback<ChResult<T>>
	) {
		// A failure whose message is exactly "Canceled", as when a call is cancelled through
		// cancelAll, reaches no callback. A null throwable also produces no callback.
		if ("Canceled" == e?.message) {
			return
		}
		e?.run {
			callback.onError(
				ChException(
					44004,
					message ?: "Unknown Error"
				)
			)
		}
	}

	private class FeedCallback(
		private val pending: Call<ChResult<VideoBean>>,
		private val manager: ChannelRequestManager,
		private val callback: ResultCallback<ChResult<VideoBean>>
	) : Callback<ChResult<VideoBean>> {
		override fun onFailure(call: Call<ChResult<VideoBean>>?, t: Throwable?) {
			// Removing the call before dispatch keeps pendingCalls limited to in-flight calls,
			// even if the callback starts a new request.
			manager.pendingCalls.remove(pending)
			manager.handleError(t, callback)
		}

		override fun onResponse(
			call: Call<ChResult<VideoBean>>?,
			response: Response<ChResult<VideoBean>>?
		) {
			manager.pendingCalls.remove(pending)
			manager.handleResponseBody(callback, response)
		}
	}

	private class FeedListCallback(
		private val pending: Call<ChResult<VideoListRsp>>,
		private val manager: ChannelRequestManager,
		private val callback: ResultCallback<ChResult<VideoListRsp>>
	) : Callback<ChResult<VideoListRsp>> {
		override fun onFailure(call: Call<ChResult<VideoListRsp>>?, t: Throwable?) {
			manager.pendingCalls.remove(pending)
			manager.handleError(t, callback)
		}

		override fun onResponse(
			call: Call<ChResult<VideoListRsp>>?,
			response: Response<ChResult<VideoListRsp>>?
		) {
			manager.pendingCalls.remove(pending)
			manager.handleResponseBody(callback, response)
		}
	}

	private fun <E, T : ChResult<E>> handleResponseBody(
		callback: ResultCallback<T>,
		response: Response<T>?
	) {

		// The checks run in this order so that each later branch can dereference what the earlier
		// ones ruled out. For example, HTTP 200 with body code 0 goes to onResponse, HTTP 200 with
		// body code -1 goes to onError carrying -1 and the body's msg, and HTTP 500 goes to
		// onError carrying 500.
		when {
			response == null -> {
				callback.onError(
					ChException(
						44001,
						"response is null"
					)
				)
			}

			!response.isSuccessful -> {
				callback.onError(
					ChException(
						response.code(),
						"response is not successful"
					)
				)
			}

			response.body() == null -> {
				callback.onError(
					ChException(
						44003,
						"body is not null"
					)
				)
			}

			response.body()!!.code >= 0 -> {
				response.body()!!.also {
					callback.onResponse(it)
				}
			}

			else -> callback.onError(
				ChException(
					response.body()!!.code,
					response.body()!!.msg ?: "Server Error!"
				)
			)
		}
	}

	fun cancelAll() {
		// Cancelled calls stay in the list until their failure callback removes them.
		pendingCalls.forEach { call ->
			if (!call.isCanceled) {
				call.cancel()
			}
		}
	}


}
