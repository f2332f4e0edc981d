package interceptor

import android.view.View
import com.yy.bi.videoeditor.pojo.InputBean

/** Decides whether a template input is gated (by an ad) and runs the gate before the input is used. */
interface InputInterceptor {
    /** Starts the gate for a tap on [view]; true when it did, and [callback] hears how it ends. */
    fun intercept(view: View?, callback: InterceptCallback?): Boolean

    fun shouldIntercept(bean: InputBean?): Boolean
}
