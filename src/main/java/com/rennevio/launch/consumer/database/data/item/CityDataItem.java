/*
 * Holds one city row, built either from a handshake City or by CityDataSource from a cursor. The
 * name is the only field that can change afterwards, and toString shows it.
 */
package com.rennevio.launch.consumer.database.data.item;

import com.rennevio.launch.consumer.api.data.item.handshake.City;

/**
 * A city of the handshake. toString gives the name, which spinners display.
 */
public class CityDataItem {

    /**
     * A numeric string.
     */
    private String cityId;
    private String cityName;
    /**
     * Stored as 1 or 0 in the is_top column.
     */
    private boolean top;

    /**
     * Leaves every field null or false, so toString gives null until setCityName is called.
     */
    public CityDataItem() {
    }

    public CityDataItem(City city) {
        this(city.getCityId(), city.getCityName(), city.isTop());
    }

    public CityDataItem(String cityId, String cityName, boolean top) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.top = top;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isTop() {
        return top;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
