/*
 * Wraps the city table like the other data sources: call open() before any other call and close()
 * after use. The three read methods all go through getCityItems. It assembles one raw SELECT with
 * an optional WHERE and an ORDER BY, and maps each row to a CityDataItem, turning is_top back into
 * a boolean.
 */
package com.rennevio.launch.consumer.database.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.database.data.item.CityDataItem;
import com.rennevio.launch.consumer.database.exception.DataSourceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the city table. open() must be called before any query.
 */
public class CityDataSource {

    private static final String TAG = CityDataSource.class.getSimpleName();

    /**
     * The column order here fixes the cursor indices getCityItems reads: 0 id, 1 name, 2 is_top.
     */
    private static final String COLUMNS = DataBaseOpenHelper.COLUMN_CITY_ID + ", "
            + DataBaseOpenHelper.COLUMN_CITY_NAME + ", " + DataBaseOpenHelper.COLUMN_CITY_IS_TOP;

    private final DataBaseOpenHelper dataBaseOpenHelper;
    private SQLiteDatabase database;

    public CityDataSource(Context context) {
        dataBaseOpenHelper = new DataBaseOpenHelper(context);
    }

    public void open() {
        database = dataBaseOpenHelper.getWritableDatabase();
    }

    public void close() {
        dataBaseOpenHelper.close();
    }

    public int getSize() {
        // queryNumEntries returns a long; the cast to int holds while the table has fewer than
        // Integer.MAX_VALUE rows.
        return (int) DatabaseUtils.queryNumEntries(database, DataBaseOpenHelper.TABLE_CITY);
    }

    public void insertCityDataItem(CityDataItem cityDataItem) throws DataSourceException {
        ContentValues values = new ContentValues();
        values.put(DataBaseOpenHelper.COLUMN_CITY_ID, cityDataItem.getCityId());
        values.put(DataBaseOpenHelper.COLUMN_CITY_NAME, cityDataItem.getCityName());
        // Booleans go in as 1 or 0 because SQLite has no boolean type; getTopCityItem and
        // getCityItems both test for exactly 1.
        values.put(DataBaseOpenHelper.COLUMN_CITY_IS_TOP, cityDataItem.isTop() ? 1 : 0);
        if (database.insert(DataBaseOpenHelper.TABLE_CITY, null, values) == -1) {
            throw new DataSourceException(TAG + ": could not insert " + cityDataItem.getCityName());
        }
    }

    /**
     * Every city, by name.
     */
    public List<CityDataItem> getAllCityItem() {
        return getCityItems(null, null, DataBaseOpenHelper.COLUMN_CITY_NAME);
    }

    /**
     * Every city, the one named like firstCityDataItem first and the others by name after it.
     */
    public ArrayList<CityDataItem> getAllCityItem(CityDataItem firstCityDataItem) {
        // The expression name = ? is 1 for the matching city and 0 for the rest, so DESC puts the
        // match first. With A, B, C stored and C given, the order is C, A, B. A name that matches
        // nothing just gives the plain name order.
        return getCityItems(null, new String[]{firstCityDataItem.getCityName()},
                DataBaseOpenHelper.COLUMN_CITY_NAME + " = ? DESC, " + DataBaseOpenHelper.COLUMN_CITY_NAME);
    }

    /**
     * The cities marked top, by name.
     */
    public List<CityDataItem> getTopCityItem() {
        // The bound "1" is compared with an INTEGER column, so SQLite's column affinity turns it
        // into the number 1 before comparing.
        return getCityItems(DataBaseOpenHelper.COLUMN_CITY_IS_TOP + " = ?", new String[]{"1"},
                DataBaseOpenHelper.COLUMN_CITY_NAME);
    }

    /**
     * The arguments bind the ? of the selection and then those of the order clause, in that order.
     */
    private ArrayList<CityDataItem> getCityItems(String selection, String[] args, String orderBy) {
        ArrayList<CityDataItem> cityDataItems = new ArrayList<>();
        // selection and orderBy are pasted into the SQL text, so they must be fixed text from this
        // class; only values go in through args.
        String sql = "SELECT " + COLUMNS + " FROM " + DataBaseOpenHelper.TABLE_CITY
                + (selection == null ? "" : " WHERE " + selection) + " ORDER BY " + orderBy;
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // getInt(2) == 1 maps 1 to true and 0 to false.
            cityDataItems.add(new CityDataItem(cursor.getString(0), cursor.getString(1), cursor.getInt(2) == 1));
        }
        cursor.close();
        return cityDataItems;
    }
}
