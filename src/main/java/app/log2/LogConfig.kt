/*
 * Declares LogConfig, a class with no properties, constructor parameters or methods.
 */
package app.log2

class LogConfig
