/*
 * Each public method opens a new Helper on the application context and closes the database through
 * use before returning, so no connection is kept between calls. saveHistory removes any earlier
 * row for the same place before inserting, which gives the place a new, higher AUTOINCREMENT id.
 * getAddressList sorts by id descending, so the latest pick comes first. The city column is used
 * only to filter and is never copied back into a Tip, and clearHistory empties the table for every
 * city at once.
 */
package com.lanberio.user.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip

/**
 * Places the user picked in the position search, kept in SQLite with the city they were picked in; newest first,
 * one row per place (same name and point).
 */
object HistoryDBManager {
    private const val TABLE = "history"

    private class Helper(context: Context) : SQLiteOpenHelper(context, "search_history.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE $TABLE (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT, district TEXT, " +
                        "adcode TEXT, lat REAL, lon REAL, city TEXT)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * The history of one city, or of all cities when city is empty.
     */
    fun getAddressList(context: Context, city: String): Collection<Tip> {
        val list = ArrayList<Tip>()
        // Because the application context is used, the helper never keeps a reference to the
        // Activity or Fragment that called it.
        Helper(context.applicationContext).readableDatabase.use { db ->
            val cursor = if (city.isEmpty())
                // An empty city leaves out the WHERE clause and returns every city's rows; any
                // other city is bound as a query parameter.
                db.rawQuery("SELECT name, address, district, adcode, lat, lon FROM $TABLE ORDER BY id DESC", null)
            else
                db.rawQuery("SELECT name, address, district, adcode, lat, lon FROM $TABLE WHERE city = ? ORDER BY id DESC", arrayOf(city))
            cursor.use {
                while (it.moveToNext()) {
                    list.add(Tip().apply {
                        name = it.getString(0)
                        address = it.getString(1)
                        district = it.getString(2)
                        adcode = it.getString(3)
                        // Columns 4 and 5 are lat and lon, in the order of the SELECT above, and
                        // LatLonPoint takes latitude first.
                        setPostion(LatLonPoint(it.getDouble(4), it.getDouble(5)))
                    })
                }
            }
        }
        return list
    }

    fun saveHistory(context: Context, tip: Tip, city: String) {
        Helper(context.applicationContext).writableDatabase.use { db ->
            val lat = tip.point.latitude
            val lon = tip.point.longitude
            // Any row with the same name and point is deleted before the insert, so each place has
            // one row. For example, picking A, then B, then A again leaves B with the lower id, so
            // A is listed first.
            db.delete(TABLE, "name = ? AND lat = ? AND lon = ?", arrayOf(tip.name, lat.toString(), lon.toString()))
            db.insert(TABLE, null, ContentValues().apply {
                put("name", tip.name)
                put("address", tip.address)
                put("district", tip.district)
                put("adcode", tip.adcode)
                put("lat", lat)
                put("lon", lon)
                put("city", city)
            })
        }
    }

    fun clearHistory(context: Context) {
        Helper(context.applicationContext).writableDatabase.use { db ->
            db.delete(TABLE, null, null)
        }
    }
}
