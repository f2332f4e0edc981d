package app.log2

/** The log facade object, [logging.Logger]. */
typealias RdsLog = logging.Logger
