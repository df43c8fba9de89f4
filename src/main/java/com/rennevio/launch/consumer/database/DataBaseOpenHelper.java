/*
 * Defines the schema of one SQLite database with four lookup tables and creates it through
 * SQLiteOpenHelper. Each data source builds its own helper on the same file name, so all of them
 * see the same tables. Every table has an autoincrement _id besides its data columns, and
 * CibDataSource orders by it. On a version change all tables are dropped and recreated, so stored
 * rows do not survive an upgrade and must be written again.
 */
package com.rennevio.launch.consumer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The local database that keeps the lookup tables of the last handshake: cards and banks, cities,
 * cash on delivery coverage and payment methods.
 */
public class DataBaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = DataBaseOpenHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "rennevio_launch.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_CIB = "cib";
    public static final String COLUMN_CIB_SHORT_CODE = "short_code";
    public static final String COLUMN_CIB_NAME = "name";
    public static final String COLUMN_CIB_PERCENTAGE = "percentage";
    public static final String COLUMN_CIB_CATEGORY = "category";

    public static final String TABLE_CITY = "city";
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_CITY_NAME = "city_name";
    public static final String COLUMN_CITY_IS_TOP = "is_top";

    public static final String TABLE_COD_COVERAGE = "cod_coverage";
    public static final String COLUMN_COD_AREA_ID = "area_id";
    public static final String COLUMN_COD_AREA_NAME = "area_name";
    /**
     * Same column name as in the city table and TEXT like city.city_id, so the city id string
     * taken from a CityDataItem matches the stored value.
     */
    public static final String COLUMN_COD_CITY_ID = "city_id";
    public static final String COLUMN_COD_FEES = "cod_fees";

    public static final String TABLE_PAYMENT_METHOD = "payment_method";
    public static final String COLUMN_PAYMENT_METHOD_NAME = "name";
    public static final String COLUMN_PAYMENT_METHOD_HOURS = "hours";
    public static final String COLUMN_PAYMENT_METHOD_ACTIVE = "active";

    public DataBaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        createDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
        // The drop has to come first: createDatabase uses IF NOT EXISTS, so without the drop the
        // old tables with their old columns would stay.
        dropDatabase(db);
        createDatabase(db);
    }

    /**
     * Because of IF NOT EXISTS, calling this on a database that already has the tables changes
     * nothing.
     */
    public void createDatabase(SQLiteDatabase db) {
        Log.d(TAG, "createDatabase(SQLiteDatabase db)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CIB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CIB_SHORT_CODE + " TEXT, " + COLUMN_CIB_NAME + " TEXT, "
                + COLUMN_CIB_PERCENTAGE + " REAL, " + COLUMN_CIB_CATEGORY + " TEXT)");
        // is_top holds 1 or 0, as CityDataSource writes it and reads it back.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CITY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_CITY_ID + " TEXT, " + COLUMN_CITY_NAME + " TEXT, " + COLUMN_CITY_IS_TOP + " INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COD_COVERAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_COD_AREA_ID + " INTEGER, " + COLUMN_COD_AREA_NAME + " TEXT, "
                + COLUMN_COD_CITY_ID + " TEXT, " + COLUMN_COD_FEES + " REAL)");
        // active holds 1 or 0, and hours is a whole number of hours.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT_METHOD + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PAYMENT_METHOD_NAME + " TEXT, " + COLUMN_PAYMENT_METHOD_HOURS + " INTEGER, "
                + COLUMN_PAYMENT_METHOD_ACTIVE + " INTEGER)");
    }

    public void dropDatabase(SQLiteDatabase db) {
        Log.d(TAG, "dropDatabase(SQLiteDatabase db)");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CIB);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COD_COVERAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT_METHOD);
    }
}
