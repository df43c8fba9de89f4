package com.rennevio.launch.consumer.api.data.item.handshake;

import com.google.gson.annotations.SerializedName;

/**
 * An area of a city where cash on delivery is served, with its fee.
 */
public class CodCoverage {

    @SerializedName("area_id")
    private int areaId;

    @SerializedName("area_name")
    private String areaName;

    @SerializedName("city_id")
    private String cityId;

    @SerializedName("cod_fees")
    private float codFees;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getCityId() {
        return cityId;
    }

    public float getCodFees() {
        return codFees;
    }
}
