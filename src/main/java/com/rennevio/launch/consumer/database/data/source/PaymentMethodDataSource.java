/*
 * Wraps the payment_method table: after open(), methods are stored one per insert and looked up by
 * exact name. Each row is mapped to a PaymentMethodDataItem, with active turned back into a
 * boolean. close() closes the helper and its database.
 */
package com.rennevio.launch.consumer.database.data.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevio.launch.consumer.database.DataBaseOpenHelper;
import com.rennevio.launch.consumer.database.data.item.PaymentMethodDataItem;
import com.rennevio.launch.consumer.database.exception.DataSourceException;

/**
 * Reads and writes the payment method table. open() must be called before any query.
 */
public class PaymentMethodDataSource {

    private static final String TAG = PaymentMethodDataSource.class.getSimpleName();

    private final DataBaseOpenHelper dataBaseOpenHelper;
    private SQLiteDatabase database;

    public PaymentMethodDataSource(Context context) {
        dataBaseOpenHelper = new DataBaseOpenHelper(context);
    }

    public void open() {
        database = dataBaseOpenHelper.getWritableDatabase();
    }

    public void close() {
        dataBaseOpenHelper.close();
    }

    public void insertPaymentMethodDataItem(PaymentMethodDataItem paymentMethodDataItem) throws DataSourceException {
        ContentValues values = new ContentValues();
        values.put(DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_NAME, paymentMethodDataItem.getPaymentMethodName());
        values.put(DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_HOURS, paymentMethodDataItem.getPaymentMethodHours());
        // active goes in as 1 or 0, and the reader counts only 1 as true.
        values.put(DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_ACTIVE, paymentMethodDataItem.isPaymentMethodIsActive() ? 1 : 0);
        // insert signals failure with -1, which becomes a DataSourceException. Names are not
        // unique, so storing the same name twice gives two rows.
        if (database.insert(DataBaseOpenHelper.TABLE_PAYMENT_METHOD, null, values) == -1) {
            throw new DataSourceException(TAG + ": could not insert " + paymentMethodDataItem.getPaymentMethodName());
        }
    }

    /**
     * The method stored under name, or null when there is none.
     */
    public PaymentMethodDataItem getPaymentMethodDataItem(String name) {
        PaymentMethodDataItem paymentMethodDataItem = null;
        // The comparison is case-sensitive under SQLite's default collation, so "Card" does not
        // find "card". The limit "1" returns at most one row, and with duplicate names and no
        // order given, which of them comes back is not fixed.
        Cursor cursor = database.query(DataBaseOpenHelper.TABLE_PAYMENT_METHOD,
                new String[]{DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_NAME, DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_HOURS,
                        DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_ACTIVE},
                DataBaseOpenHelper.COLUMN_PAYMENT_METHOD_NAME + " = ?", new String[]{name},
                null, null, null, "1");
        // moveToFirst is false on an empty result, which leaves the null result in place.
        if (cursor.moveToFirst()) {
            // The indices follow the column array: 0 name, 1 hours, 2 active, and only 1 counts as
            // active.
            paymentMethodDataItem = new PaymentMethodDataItem(cursor.getString(0), cursor.getInt(1), cursor.getInt(2) == 1);
        }
        cursor.close();
        return paymentMethodDataItem;
    }
}
