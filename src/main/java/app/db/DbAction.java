/*
 * Unit of database work that DatabaseManager.execute runs, optionally inside a transaction.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbAction {
    boolean needsTransaction();

    Object run(SQLiteDatabase db);
}
