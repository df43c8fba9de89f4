/*
 * Value of one row of the cib table, built by CibDataSource from a cursor and never changed after
 * construction; toString returns the name, so an adapter over these items shows names.
 */
package com.rennevio.launch.consumer.database.data.item;

/**
 * A card or an internet bank with its charge in percent. The category is "cards" or
 * "internet_banking".
 */
public class CibDataItem {

    private String cibShortCode;
    private String cibName;
    /**
     * A charge in percent as stored in the REAL column, so 2.5 means two and a half percent, not a
     * factor.
     */
    private float cibPercentage;
    private String cibCategory;

    public CibDataItem(String cibShortCode, String cibName, float cibPercentage, String cibCategory) {
        this.cibShortCode = cibShortCode;
        this.cibName = cibName;
        this.cibPercentage = cibPercentage;
        this.cibCategory = cibCategory;
    }

    public String getCibShortCode() {
        return cibShortCode;
    }

    public String getCibName() {
        return cibName;
    }

    public float getCibPercentage() {
        return cibPercentage;
    }

    public String getCibCategory() {
        return cibCategory;
    }

    @Override
    public String toString() {
        return cibName;
    }
}
