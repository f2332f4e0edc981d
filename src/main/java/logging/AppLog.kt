package logging

/** The log facade object, [logging.Logger]. */
typealias AppLog = logging.Logger
