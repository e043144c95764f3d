/*
 * Statements run one at a time outside any transaction of their own, so an exception stops the
 * script with the earlier ones already applied.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase

/**
 * Runs an SQL script from the app's assets, one statement per ';'. Lines starting with "--" are
 * comments.
 */
object SqlScriptRunner {
    fun runScript(db: SQLiteDatabase, context: Context, assetName: String) {
        val script = context.assets.open(assetName).bufferedReader().use { reader ->
            reader.readLines().filterNot { it.trimStart().startsWith("--") }.joinToString("\n")
        }
        for (statement in script.split(';')) {
            // Blank pieces, such as the text after the final ';', are skipped.
            if (statement.isNotBlank()) db.execSQL(statement)
        }
    }
}
