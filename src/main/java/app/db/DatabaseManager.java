/*
 * Shares one SQLite connection across callers by counting them. openDatabase opens the connection
 * at the first count, and close shuts it when the count drops back to zero. execute brackets each
 * DbAction between the two calls, optionally inside a transaction. The helper is built once from
 * the application held by AppHolder, so that application must be available before the first
 * getInstance call.
 */
package app.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.db.helper.DatabaseHelper;

import util.AppHolder;
import util.IoUtils;
import util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

class DatabaseManager {
    private SQLiteOpenHelper dbHelper;
    private AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;
    private static DatabaseManager instance;

    public static DatabaseManager getInstance() {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    private DatabaseManager() {
        dbHelper = new DatabaseHelper(AppHolder.getInstance().getApplication());
    }

    public synchronized void close() {
        // Two overlapping execute calls move the count 1, 2, then 1 and 0, so only the last close
        // shuts the connection.
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null) {
                    database.close();
                }
            } catch (Exception e) {
                Logger.error("DBManager", e);
            }
        }
    }

    /**
     * Errors from opening or from the action are logged, not thrown, so a failed call returns a
     * DbResult whose result is null; callers read null as failure.
     */
    public DbResult execute(DbAction action) {
        DbResult result = new DbResult();
        Object actionResult = null;
        SQLiteDatabase db = null;
        try {
            db = openDatabase();
            if (action.needsTransaction()) {
                db.beginTransaction();
            }
            actionResult = action.run(db);
            if (action.needsTransaction()) {
                // Reached only when run returns normally, so a throwing action leaves the
                // transaction unmarked.
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error("DBManager", e);
        } finally {
            if (action.needsTransaction()) {
                IoUtils.endTransaction(db);
            }
            // Runs even when opening failed; the count stays balanced because openDatabase raises
            // it before trying to open.
            close();
        }

        result.setResult(actionResult);
        return result;
    }

    // Opens the database on first use; falls back to a readable one if it can't be written.
    public synchronized SQLiteDatabase openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                database = dbHelper.getReadableDatabase();
                Logger.error("DBManager", e);
            }
        }
        return database;
    }
}
