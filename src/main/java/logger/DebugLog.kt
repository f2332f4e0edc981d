package logger

/** The log facade object, [logging.Logger]. */
typealias DebugLog = logging.Logger
