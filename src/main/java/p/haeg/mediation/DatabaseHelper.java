/*
 * Process-wide SQLite helper over one database, "ah_db", fixed at schema version 9, with tables
 * listed by DbSchema. Every public read or write holds the shared static `lock`, runs a query
 * first to choose its action, then closes the cursor and the database before returning. An
 * SQLiteException never escapes these methods. It maps to a sentinel result instead: ERROR, -1,
 * null, or whatever list has been built so far.
 */
package p.haeg.mediation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The singleton, assigned only inside `getInstance` under `lock`.
     */
    public static DatabaseHelper instance;
    /**
     * Shared by singleton creation, schema creation, upgrades and every query, so only one of them
     * runs at a time.
     */
    public static final Object lock = new Object();

    public static DatabaseHelper getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        this(context, "ah_db", null, 9);
    }

    // The database name and version are fixed whatever arguments are passed
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "ah_db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        synchronized (lock) {
            createTables(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int from, int to) {
        // Any upgrade from below 9 drops and recreates every table, losing stored rows. For
        // example, 8 to 9 rebuilds the schema, while 9 to 10 changes nothing.
        if (from < 9) {
            synchronized (lock) {
                dropTables(sqLiteDatabase);
                createTables(sqLiteDatabase);
            }
        }
    }

    public final void createTables(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

        List<String> queries = DbSchema.getCreateStatements();
        // All create statements commit together, only after every one of them has run.
        db.beginTransaction();
        for (String query : queries) {
            db.execSQL(query);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void dropTables(SQLiteDatabase db) {
        final List<String> queries = DbSchema.getTableNames();
        for (String query : queries) {
            // The `IF EXISTS` clause makes dropping a table that was never created a no-op.
            db.execSQL("DROP TABLE IF EXISTS " + query);
        }
    }

    /**
     * Looks for rows matching the selection. One or more matches are all updated with the query's
     * values and give UPDATED. No match inserts one row and gives INSERTED. The result reports
     * which branch ran, not how many rows changed.
     */
    public DbWriteResult upsert(@NonNull final DbQuery query) {
        if (query == null) {
            return DbWriteResult.ERROR;
        }
        DbWriteResult insertResult = DbWriteResult.ERROR;
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), null, null, null);
                try {
                    if (cursor != null && cursor.getCount() >= 1) {
                        db.update(query.getTable(), query.getValues(), query.getSelection(), query.getSelectionArgs());
                        insertResult = DbWriteResult.UPDATED;
                    } else {
                        db.insert(query.getTable(), null, query.getValues());
                        insertResult = DbWriteResult.INSERTED;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // The database is closed after every call, so the next call reopens it through
                    // `getWritableDatabase`.
                    db.close();
                }
            }
        } catch (SQLiteException ignore) {

        }
        return insertResult;
    }

    public long updateRow(final DbQuery query) {
        // Returns -1 for a null query, no matching rows or an SQLiteException. Otherwise it
        // returns the count from `update`, for example 3 when three rows match.
        long count = -1;
        if (query == null) {
            return count;
        }
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                // Order and limit shape only this check cursor. The update itself touches every
                // row the selection matches.
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), null, null, query.getOrderBy(), query.getLimit());
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        count = db.update(query.getTable(), query.getValues(), query.getSelection(), query.getSelectionArgs());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignore) {

        }
        return count;
    }

    public void deleteRows(final DbQuery query) {
        if (query == null) {
            return;
        }
        try {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                // Rows are deleted only when this check finds at least one match. Failures pass
                // silently.
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        db.delete(query.getTable(), query.getSelection(), query.getSelectionArgs());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
            }
        } catch (SQLiteException ignore) {

        }
    }

    @Nullable
    public <E, T extends CursorMapper<E>> E queryOne(final DbQuery query, final T mapper) {
        if (query == null) {
            return null;
        }
        E result = null;
        try {
            synchronized (lock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query(query.getTable(), query.getColumns(), query.getSelection(), query.getSelectionArgs(), null, null, query.getOrderBy());
                if (cursor == null) {
                    db.close();
                    return result;
                }

                if (cursor.getCount() < 1) {
                    cursor.close();
                    db.close();
                    return result;
                }
                cursor.moveToFirst();
                result = mapper.fromCursor(cursor);
                cursor.close();
                db.close();
            }
        } catch (SQLiteException ignore) {
            return null;
        }
        return result;
    }

    @NonNull
    public <E, T extends CursorMapper<E>> List<E> queryList(final DbQuery query, final T mapper) {
        List<E> listResult = new ArrayList<>();
        if (query == null) {
            return listResult;
        }
        try {
            synchronized (lock) {
                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor;
                cursor = db.rawQuery(query.getSelection(), query.getSelectionArgs());
                if (cursor == null) {
                    db.close();
                    return listResult;
                }
                if (cursor.getCount() < 1) {
                    cursor.close();
                    db.close();
                    return listResult;
                }
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    E item = mapper.fromCursor(cursor);
                    if (item != null) {
                        listResult.add(item);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
            }
        } catch (SQLiteException ignore) {

        }
        return listResult;
    }


}
