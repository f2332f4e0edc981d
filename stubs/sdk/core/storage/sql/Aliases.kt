// Stand-in for the alrebex ad SDK's store: the second package name of its database and DAO base.
package sdk.core.storage.sql

typealias Database = sdk.core.storage.database.Database
typealias BaseDao = sdk.core.storage.database.BaseDao
