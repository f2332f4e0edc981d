package appevent

/** Posted on the EventBus when a user has signed in. */
class LoginSuccessEvent
