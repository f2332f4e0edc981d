// Stand-in for the alrebex ad SDK's store: the base of its DAOs over the SQLite database.
package sdk.core.storage.database

import android.content.ContentValues
import com.google.gson.Gson
import sdk.core.storage.database.annotation.ColumnInfo

/**
 * A filter's columns are the [ColumnInfo] parameters of the DAO method that wrote the `values`
 * lambda, in order; `ops` gives their operators (`=` when null). Values are bound as parameters.
 */
open class BaseDao(private val db: Database) {
    private val gson = Gson()

    fun insert(entity: Any): Long =
        db.writableDatabase.insert(db.table(entity.javaClass), null, row(entity))

    fun update(entity: Any, values: () -> Array<Any>, ops: (() -> Array<String>)?): Int {
        val (where, args) = where(values, ops)
        return db.writableDatabase.update(db.table(entity.javaClass), row(entity), where, args)
    }

    fun <T> query(type: Class<T>, values: (() -> Array<Any>)?, ops: (() -> Array<String>)?, orderBy: String?, limit: Int?): List<T> {
        val (where, args) = if (values == null) null to null else where(values, ops)
        require(orderBy == null || ORDER.matches(orderBy)) { "bad order $orderBy" }
        db.readableDatabase.query(db.table(type), arrayOf("json"), where, args, null, null, orderBy, limit?.toString()).use { c ->
            val list = ArrayList<T>()
            while (c.moveToNext()) list += gson.fromJson(c.getString(0), type)
            return list
        }
    }

    /** The number of rows that match. */
    fun execute(type: Class<*>, values: () -> Array<Any>, ops: (() -> Array<String>)?): Int {
        val (where, args) = where(values, ops)
        db.readableDatabase.rawQuery("SELECT COUNT(*) FROM ${db.table(type)} WHERE $where", args).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    fun delete(type: Class<*>, values: () -> Array<Any>, ops: (() -> Array<String>)?): Int {
        val (where, args) = where(values, ops)
        return db.writableDatabase.delete(db.table(type), where, args)
    }

    private fun row(entity: Any) = ContentValues().apply {
        Database.columns(entity.javaClass).forEach { (column, field) ->
            when (val v = field.get(entity)) {
                null -> putNull(column)
                is Number -> put(column, v.toLong())
                else -> put(column, v.toString())
            }
        }
        put("json", gson.toJson(entity))
    }

    private fun where(values: () -> Array<Any>, ops: (() -> Array<String>)?): Pair<String, Array<String>> {
        val method = values.javaClass.enclosingMethod ?: error("no DAO method for the filter")
        val columns = method.parameterAnnotations.mapNotNull { a -> a.filterIsInstance<ColumnInfo>().firstOrNull()?.columnName }
        val args = values()
        val operators = ops?.invoke()
        val where = columns.take(args.size).mapIndexed { i, column ->
            val op = operators?.getOrNull(i) ?: "="
            require(op in OPERATORS) { "bad operator $op" }
            "$column $op ?"
        }.joinToString(" AND ")
        return where to Array(args.size) { args[it].toString() }
    }

    private companion object {
        val OPERATORS = setOf("=", "!=", "<", ">", "<=", ">=")
        val ORDER = Regex("\\w+( (ASC|DESC))?")
    }
}
