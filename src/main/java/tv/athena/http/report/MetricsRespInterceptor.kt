/*
 * Reports a finished HTTP request's status and cost time. The response interceptor hands the work
 * to a CoroutinesTask that it starts. That task strips the URL query, logs the values and passes
 * them to ReturnCodeReporter together with sCode.
 */
package tv.athena.http.report

import android.util.Log
import app.report.ReturnCodeReporter
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor
import tv.athena.util.taskexecutor.CoroutinesTask

class MetricsRespInterceptor : IResponseInterceptor {

    var sCode = 0

    override fun interceptResponse(request: IRequest<*>, response: IResponse<*>?, costTime: Long, throwable: Throwable?) {
        CoroutinesTask {
            // Stays "-1" when response is null.
            var statusCode = "-1"
            response?.run {
                statusCode = getStatusCode().toString()
            }
            var url = request.getUrl() ?: "unKnow"
            // Drops the query, so "a/b?x=1" is reported as "a/b".
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"))
            }
            Log.d("HttpReport", "sCode : $sCode ,url : $url---> statusCode : $statusCode  --->cost : $costTime")
            ReturnCodeReporter.report(sCode, url, costTime, statusCode)
        }.start()
    }
}
