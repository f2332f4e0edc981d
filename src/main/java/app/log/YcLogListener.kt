package app.log

/** The listener that LogInitializer hands the ycloud SDK for its log lines (`e_2.s`); the stand-in SDK writes none. */
class YcLogListener
