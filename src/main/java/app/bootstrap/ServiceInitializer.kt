/*
 * Singleton object that declares no members or initialization logic.
 */
package app.bootstrap

object ServiceInitializer {
}
