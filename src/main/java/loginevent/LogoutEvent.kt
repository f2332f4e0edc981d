package loginevent

/** The user signed out. */
class LogoutEvent
