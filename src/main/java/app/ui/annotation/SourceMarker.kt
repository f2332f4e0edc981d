/*
 * A marker annotation kept only in source, with an empty companion object.
 */
package app.ui.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class SourceMarker {
    companion object
}
