package com.rennevio.launch.consumer.api.data.item;

import com.google.gson.annotations.SerializedName;

/**
 * Size of one floor's cabin grid. The seat layout's "grid" key is a JSON array of these, one per
 * floor.
 */
public class GridFloor {

    @SerializedName("column")
    private int column;

    @SerializedName("row")
    private int row;

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }
}
