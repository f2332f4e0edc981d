/*
 * Forwards both interception queries to one replaceable InputInterceptor delegate. With no
 * delegate set, both methods return false, so inputs go ahead without interception. setInterceptor
 * overwrites any earlier delegate.
 */
package app.material.interceptor

import android.view.View
import com.yy.bi.videoeditor.pojo.InputBean
import interceptor.InputInterceptor
import interceptor.InterceptCallback

object InterceptorHolder : InputInterceptor {

    private var delegate: InputInterceptor? = null

    override fun intercept(view: View?, callback: InterceptCallback?): Boolean {
        return delegate?.intercept(view, callback) ?: false
    }

    override fun shouldIntercept(bean: InputBean?): Boolean {
        return delegate?.shouldIntercept(bean) ?: false
    }

    fun clearInterceptor() {
        delegate = null
    }

    fun setInterceptor(interceptor: InputInterceptor) {
        delegate = interceptor
    }
}
