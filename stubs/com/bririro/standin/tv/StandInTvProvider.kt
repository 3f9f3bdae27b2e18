package com.bririro.standin.tv

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri

/**
 * Stands in for the system's TV provider (authority android.media.tv, TvContract), which only
 * Android TV devices have: the channels, programs, preview programs (launcher channels) and Watch
 * Next rows that apps write and the launcher and the live channels app read. It keeps them in an
 * in-memory SQLite database whose columns are the ones written or asked for, and filters by the
 * TvContract query parameters `input` and `channel`; unlike the real provider it does not keep
 * one app's rows from another's. The start runner registers it, as the device.
 */
class StandInTvProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        TABLES.forEach { db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY AUTOINCREMENT)") }
        return true
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/${table(uri)}"

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val table = table(uri)
        projection?.let { addColumns(table, it.toList()) }
        val (where, args) = where(uri, selection, selectionArgs)
        // All columns are named as they are now: SQLite's cached "SELECT *" keeps the columns it was first prepared with.
        return db.query(table, projection ?: columns(table).toTypedArray(), where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val table = table(uri)
        val row = values ?: ContentValues()
        addColumns(table, row.keySet())
        val id = db.insertOrThrow(table, null, row)
        notify(uri)
        return ContentUris.withAppendedId(Uri.parse("content://$AUTHORITY/$table"), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val table = table(uri)
        addColumns(table, values?.keySet().orEmpty())
        val (where, args) = where(uri, selection, selectionArgs)
        return db.update(table, values, where, args).also { notify(uri) }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (where, args) = where(uri, selection, selectionArgs)
        return db.delete(table(uri), where, args).also { notify(uri) }
    }

    private fun table(uri: Uri): String =
        uri.pathSegments.firstOrNull()?.takeIf { it in TABLES } ?: throw IllegalArgumentException("Unknown URI $uri")

    /** The row id in the path and the `input` and `channel` parameters narrow the selection. */
    private fun where(uri: Uri, selection: String?, selectionArgs: Array<String>?): Pair<String?, Array<String>?> {
        val clauses = listOfNotNull(selection?.let { "($it)" }).toMutableList()
        val args = selectionArgs.orEmpty().toMutableList()
        uri.pathSegments.getOrNull(1)?.let { clauses += "_id = ?"; args += it }
        listOf("input" to "input_id", "channel" to "channel_id").forEach { (parameter, column) ->
            uri.getQueryParameter(parameter)?.let {
                addColumns(table(uri), listOf(column))
                clauses += "$column = ?"
                args += it
            }
        }
        return clauses.joinToString(" AND ").ifEmpty { null } to args.toTypedArray().takeIf { it.isNotEmpty() }
    }

    private fun columns(table: String): Set<String> = db.rawQuery("PRAGMA table_info($table)", null).use { c ->
        buildSet { while (c.moveToNext()) add(c.getString(1)) }
    }

    private fun addColumns(table: String, names: Collection<String>) {
        val existing = columns(table)
        names.filter { it !in existing && it.matches(Regex("\\w+")) }.forEach { db.execSQL("ALTER TABLE $table ADD COLUMN $it") }
    }

    private fun notify(uri: Uri) = context?.contentResolver?.notifyChange(uri, null)

    companion object {
        const val AUTHORITY = "android.media.tv"
        private val TABLES = setOf("channel", "program", "preview_program", "watch_next_program")
    }
}
