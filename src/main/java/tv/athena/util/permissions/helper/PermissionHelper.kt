/*
 * A singleton holding a main-thread Handler and three checkers. The simple checker is built when
 * the object initializes, while the others are built on first access.
 */
package tv.athena.util.permissions.helper

import android.os.Handler
import android.os.Looper
import tv.athena.util.permissions.checker.DoubleChecker
import tv.athena.util.permissions.checker.SimpleChecker
import tv.athena.util.permissions.checker.StrictChecker

/**
 * 权限请求工具
 */
object PermissionHelper {

    /**
     * The Handler is built on the first read, and anything posted to it runs on the main looper.
     */
    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val simpleChecker: SimpleChecker = SimpleChecker()

    private val STRICT_CHECKER: StrictChecker by lazy {
        StrictChecker()
    }

    private val DOUBLE_CHECKER: DoubleChecker by lazy {
        DoubleChecker()
    }
}
