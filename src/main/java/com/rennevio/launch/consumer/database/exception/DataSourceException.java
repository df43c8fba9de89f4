package com.rennevio.launch.consumer.database.exception;

/**
 * Thrown when a data source cannot store a row.
 */
public class DataSourceException extends Exception {

    public DataSourceException(String message) {
        super(message);
    }
}
