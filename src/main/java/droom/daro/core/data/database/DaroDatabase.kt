/*
 * Keeps the server's ad units in one SQLite table, one row per Daro ad unit id. DaroDatabase
 * creates the table and AdUnitInfoEntityDao reads and writes its rows. Inserting an existing id
 * replaces that row, and clearAllTables deletes every row but keeps the table.
 */
package droom.daro.core.data.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

data class AdUnitInfoEntity(
    val daroAdUnitId: String,
    val sdkKey: String?,
    val mediationAdUnitId: String,
    val refreshInterval: Int?,
)

/**
 * The local cache of the server's ad units.
 */
internal class DaroDatabase(context: Context) : SQLiteOpenHelper(context, "daro.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE (daro_ad_unit_id TEXT PRIMARY KEY NOT NULL, sdk_key TEXT, " +
                "mediation_ad_unit_id TEXT NOT NULL, refresh_interval INTEGER)"
        )
    }

    /**
     * Any version change drops the table, discarding the cached rows rather than migrating them.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    fun adUnitInfoEntityDao() = AdUnitInfoEntityDao(this)

    fun clearAllTables() {
        writableDatabase.delete(TABLE, null, null)
    }

    companion object {
        const val TABLE = "ad_unit_info"
    }
}

internal class AdUnitInfoEntityDao(private val helper: DaroDatabase) {
    /**
     * Reads columns by position 0 to 3, which relies on a null projection returning them in CREATE
     * TABLE order; the isNull checks keep a missing sdk_key or refresh_interval null rather than
     * letting getInt give 0.
     */
    fun getAll(): List<AdUnitInfoEntity> =
        helper.readableDatabase.query(DaroDatabase.TABLE, null, null, null, null, null, null).use { c ->
            buildList {
                while (c.moveToNext()) {
                    add(
                        AdUnitInfoEntity(
                            daroAdUnitId = c.getString(0),
                            sdkKey = if (c.isNull(1)) null else c.getString(1),
                            mediationAdUnitId = c.getString(2),
                            refreshInterval = if (c.isNull(3)) null else c.getInt(3),
                        )
                    )
                }
            }
        }

    /**
     * Inserts one row per entity with no transaction; CONFLICT_REPLACE lets a repeated
     * daro_ad_unit_id overwrite the older row, so among duplicates in one call the last wins.
     */
    fun insertAll(vararg entities: AdUnitInfoEntity) {
        val db = helper.writableDatabase
        entities.forEach {
            val values = ContentValues().apply {
                put("daro_ad_unit_id", it.daroAdUnitId)
                put("sdk_key", it.sdkKey)
                put("mediation_ad_unit_id", it.mediationAdUnitId)
                put("refresh_interval", it.refreshInterval)
            }
            db.insertWithOnConflict(DaroDatabase.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
