package logger

/** The log facade object, [logging.Logger]. */
typealias Logger = logging.Logger
