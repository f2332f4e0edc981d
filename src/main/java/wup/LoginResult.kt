package wup

import com.ai.fly.base.wup.VF.LoginRsp

/** The answer of a server login: success, the server code and message, whether the account must be bound again, and the user. */
class LoginResult(
    @JvmField var success: Boolean,
    @JvmField var code: Int,
    @JvmField var message: String?,
    @JvmField var needsRebind: Boolean,
    @JvmField var loginRsp: LoginRsp?
)
