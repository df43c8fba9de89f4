/*
 * Gson model holding one GridFloor per floor, read from the JSON keys "floor_0" and "floor_1"; a
 * missing key leaves its field null.
 */
package com.rennevio.launch.consumer.api.data.item;

import com.google.gson.annotations.SerializedName;

public class Grid {

    /**
     * The Zero and One in the field names match the key suffixes.
     */
    @SerializedName("floor_0")
    private GridFloor gridFloorZero;

    @SerializedName("floor_1")
    private GridFloor gridFloorOne;

    public GridFloor getGridFloorZero() {
        return gridFloorZero;
    }

    public void setGridFloorZero(GridFloor gridFloorZero) {
        this.gridFloorZero = gridFloorZero;
    }

    public GridFloor getGridFloorOne() {
        return gridFloorOne;
    }

    public void setGridFloorOne(GridFloor gridFloorOne) {
        this.gridFloorOne = gridFloorOne;
    }
}
