/*
 * Declares ModuleInit, a memberless singleton object in the bootstrap package.
 */
package bootstrap

object ModuleInit
