/*
 * Class annotation giving a database name and version, which default to demo.db and 1.
 */
package tv.athena.annotation

import annotations.DocumentedAnnotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
@DocumentedAnnotation
annotation class DataBaseCreate(val dbName: String = "demo.db", val version: Int = 1)
