package auth

/** The sign-in a caller asks for: the login type (5 Facebook, 6 Google) and the caller's id. */
class LoginProvider {
    private var type: Int = 0
    private var caller: Int = 0

    fun setLoginType(type: Int) {
        this.type = type
    }

    fun getLoginType(): Int = type

    fun setCallerId(id: Int) {
        caller = id
    }

    fun getCallerId(): Int = caller
}
