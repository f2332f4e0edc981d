/*
 * Declares only empty nested marker types and holds no data.
 */
package tv.athena.util.image


public object ImageDefaults {
    interface Constants {
        object Holder
    }
}
