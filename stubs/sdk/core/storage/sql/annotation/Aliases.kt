// Stand-in for the alrebex ad SDK's store: the second package name of its column annotation.
package sdk.core.storage.sql.annotation

typealias ColumnInfo = sdk.core.storage.database.annotation.ColumnInfo
