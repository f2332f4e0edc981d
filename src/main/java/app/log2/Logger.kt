package app.log2

/** The log facade object, [logging.Logger]. */
typealias Logger = logging.Logger
