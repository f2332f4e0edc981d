// Stand-in for the alrebex ad SDK's store: the column name of an entity field or of a DAO method's parameter.
package sdk.core.storage.database.annotation

@Target(AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class ColumnInfo(val columnName: String)
