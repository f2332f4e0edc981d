// Stand-in for the alrebex ad SDK's store: its SQLite database, one table an entity class.
package sdk.core.storage.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import sdk.core.storage.database.annotation.ColumnInfo
import java.lang.reflect.Field

/**
 * A table is made for an entity class on first use: a column for each field marked with
 * [ColumnInfo] (INTEGER for numbers, TEXT else) and `json`, the whole entity.
 */
class Database(context: Context, name: String = "rsdk.db") : SQLiteOpenHelper(context, name, null, 1) {
    private val tables = HashSet<String>()

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    @Synchronized
    fun table(type: Class<*>): String {
        val name = type.simpleName
        if (tables.add(name)) {
            val columns = columns(type).joinToString("") { (column, field) ->
                val numeric = field.type.isPrimitive && field.type != Boolean::class.javaPrimitiveType
                ", $column ${if (numeric) "INTEGER" else "TEXT"}"
            }
            writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS $name (_row INTEGER PRIMARY KEY AUTOINCREMENT$columns, json TEXT)")
        }
        return name
    }

    companion object {
        /** The marked fields of the class and its superclasses, by column name. */
        fun columns(type: Class<*>): List<Pair<String, Field>> {
            val list = ArrayList<Pair<String, Field>>()
            var c: Class<*>? = type
            while (c != null && c != Any::class.java) {
                c.declaredFields.forEach { f ->
                    f.getAnnotation(ColumnInfo::class.java)?.let { f.isAccessible = true; list += it.columnName to f }
                }
                c = c.superclass
            }
            return list
        }
    }
}
