/*
 * Wraps the cod_coverage table: after open(), areas go in one per insert and come out one city at
 * a time, each row mapped to a CodCoverageDataItem. close() closes the helper and its database.
 */
package com.rennevio.launch.consumer.database.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.database.data.item.CodCoverageDataItem;
import com.rennevio.launch.consumer.database.exception.DataSourceException;

import java.util.ArrayList;

/**
 * Reads and writes the cash on delivery coverage table. open() must be called before any query.
 */
public class CodCoverageDataSource {

    private static final String TAG = CodCoverageDataSource.class.getSimpleName();

    private final DataBaseOpenHelper dataBaseOpenHelper;
    private SQLiteDatabase database;

    public CodCoverageDataSource(Context context) {
        dataBaseOpenHelper = new DataBaseOpenHelper(context);
    }

    public void open() {
        database = dataBaseOpenHelper.getWritableDatabase();
    }

    public void close() {
        dataBaseOpenHelper.close();
    }

    public int getSize() {
        // Counts every area across all cities. 0 means nothing has been stored, for instance right
        // after an upgrade wiped the tables.
        return (int) DatabaseUtils.queryNumEntries(database, DataBaseOpenHelper.TABLE_COD_COVERAGE);
    }

    public void insertCodCoverageDataItem(CodCoverageDataItem codCoverageDataItem) throws DataSourceException {
        ContentValues values = new ContentValues();
        // area_id is an INTEGER column, so the int goes in as a number; city_id goes in as text to
        // match the TEXT id of the city table.
        values.put(DataBaseOpenHelper.COLUMN_COD_AREA_ID, codCoverageDataItem.getAreaId());
        values.put(DataBaseOpenHelper.COLUMN_COD_AREA_NAME, codCoverageDataItem.getAreaName());
        values.put(DataBaseOpenHelper.COLUMN_COD_CITY_ID, codCoverageDataItem.getCityId());
        values.put(DataBaseOpenHelper.COLUMN_COD_FEES, codCoverageDataItem.getCodFees());
        // insert signals failure with -1, which becomes a DataSourceException. No column is
        // unique, so the same area stored twice gives two rows.
        if (database.insert(DataBaseOpenHelper.TABLE_COD_COVERAGE, null, values) == -1) {
            throw new DataSourceException(TAG + ": could not insert " + codCoverageDataItem.getAreaName());
        }
    }

    /**
     * The areas of one city, by name.
     */
    public ArrayList<CodCoverageDataItem> getAllCodCoverageDataItemsByCityId(String cityId) {
        ArrayList<CodCoverageDataItem> codCoverageDataItems = new ArrayList<>();
        // city_id = ? compares text with text, so the id must be written as it was stored: "7"
        // matches "7" but "07" does not. A city with no areas gives an empty list.
        Cursor cursor = database.query(DataBaseOpenHelper.TABLE_COD_COVERAGE,
                new String[]{DataBaseOpenHelper.COLUMN_COD_AREA_ID, DataBaseOpenHelper.COLUMN_COD_AREA_NAME,
                        DataBaseOpenHelper.COLUMN_COD_CITY_ID, DataBaseOpenHelper.COLUMN_COD_FEES},
                DataBaseOpenHelper.COLUMN_COD_CITY_ID + " = ?", new String[]{cityId},
                null, null, DataBaseOpenHelper.COLUMN_COD_AREA_NAME);
        while (cursor.moveToNext()) {
            // The indices follow the column array above: 0 area id, 1 area name, 2 city id, 3
            // fees.
            codCoverageDataItems.add(new CodCoverageDataItem(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getFloat(3)));
        }
        cursor.close();
        return codCoverageDataItems;
    }
}
