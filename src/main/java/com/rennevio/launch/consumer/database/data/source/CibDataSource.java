/*
 * Wraps the cib table: the constructor builds a helper, open() obtains the writable database,
 * inserts and queries run on it, and close() closes the helper and the database it opened. The
 * database field stays null until open(), so any query or insert before it throws
 * NullPointerException.
 */
package com.rennevio.launch.consumer.database.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.database.data.item.CibDataItem;
import com.rennevio.launch.consumer.database.exception.DataSourceException;

import java.util.ArrayList;

/**
 * Reads and writes the cards and internet banks table. open() must be called before any query.
 */
public class CibDataSource {

    private static final String TAG = CibDataSource.class.getSimpleName();

    private final DataBaseOpenHelper dataBaseOpenHelper;
    private SQLiteDatabase database;

    public CibDataSource(Context context) {
        dataBaseOpenHelper = new DataBaseOpenHelper(context);
    }

    public void open() {
        // getWritableDatabase creates or upgrades the file on first use, which may run
        // DataBaseOpenHelper.onCreate or onUpgrade.
        database = dataBaseOpenHelper.getWritableDatabase();
    }

    public void close() {
        // Afterwards the database field refers to a closed database; call open() again before any
        // further query.
        dataBaseOpenHelper.close();
    }

    public void insertCibDataItem(CibDataItem cibDataItem) throws DataSourceException {
        ContentValues values = new ContentValues();
        values.put(DataBaseOpenHelper.COLUMN_CIB_SHORT_CODE, cibDataItem.getCibShortCode());
        values.put(DataBaseOpenHelper.COLUMN_CIB_NAME, cibDataItem.getCibName());
        values.put(DataBaseOpenHelper.COLUMN_CIB_PERCENTAGE, cibDataItem.getCibPercentage());
        values.put(DataBaseOpenHelper.COLUMN_CIB_CATEGORY, cibDataItem.getCibCategory());
        // insert returns -1 on failure rather than throwing, so that result is turned into a
        // DataSourceException. A duplicate short code is accepted, because no column is unique.
        if (database.insert(DataBaseOpenHelper.TABLE_CIB, null, values) == -1) {
            throw new DataSourceException(TAG + ": could not insert " + cibDataItem.getCibShortCode());
        }
    }

    /**
     * The rows of one category ("cards" or "internet_banking") in the order they were stored.
     */
    public ArrayList<CibDataItem> getAllCibDataItem(String category) {
        ArrayList<CibDataItem> cibDataItems = new ArrayList<>();
        // Ordering by _id gives insertion order: rows stored as A, B, C come back as A, B, C. A
        // category with no rows gives an empty list.
        Cursor cursor = database.query(DataBaseOpenHelper.TABLE_CIB,
                new String[]{DataBaseOpenHelper.COLUMN_CIB_SHORT_CODE, DataBaseOpenHelper.COLUMN_CIB_NAME,
                        DataBaseOpenHelper.COLUMN_CIB_PERCENTAGE, DataBaseOpenHelper.COLUMN_CIB_CATEGORY},
                DataBaseOpenHelper.COLUMN_CIB_CATEGORY + " = ?", new String[]{category},
                null, null, "_id");
        while (cursor.moveToNext()) {
            // The indices follow the column array above: 0 short code, 1 name, 2 percentage, 3
            // category.
            cibDataItems.add(new CibDataItem(cursor.getString(0), cursor.getString(1),
                    cursor.getFloat(2), cursor.getString(3)));
        }
        cursor.close();
        return cibDataItems;
    }
}
