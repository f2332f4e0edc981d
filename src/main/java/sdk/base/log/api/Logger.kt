package sdk.base.log.api

/** The log facade object, [logging.Logger]. */
typealias Logger = logging.Logger
