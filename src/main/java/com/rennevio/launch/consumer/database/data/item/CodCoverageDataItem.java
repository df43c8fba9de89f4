package com.rennevio.launch.consumer.database.data.item;

import com.rennevio.launch.consumer.api.data.item.handshake.CodCoverage;

/**
 * An area of a city where cash on delivery is offered, with its fee. toString gives the area name,
 * which spinners display.
 */
public class CodCoverageDataItem {

    private int areaId;
    private String areaName;
    private String cityId;
    private float codFees;

    public CodCoverageDataItem(CodCoverage codCoverage) {
        this(codCoverage.getAreaId(), codCoverage.getAreaName(), codCoverage.getCityId(), codCoverage.getCodFees());
    }

    public CodCoverageDataItem(int areaId, String areaName, String cityId, float codFees) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.cityId = cityId;
        this.codFees = codFees;
    }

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

    @Override
    public String toString() {
        return areaName;
    }
}
