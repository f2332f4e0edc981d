package appevent

/** Posted on the EventBus when the user has signed out. */
class LogoutEvent
