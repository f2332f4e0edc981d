package log

/** The log facade object, [logging.Logger]. */
typealias DebugUtil = logging.Logger
