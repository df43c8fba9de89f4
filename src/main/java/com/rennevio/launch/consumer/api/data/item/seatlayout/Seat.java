package com.rennevio.launch.consumer.api.data.item.seatlayout;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.api.data.item.GridFloor;
import com.rennevio.launch.consumer.api.data.item.seat.SeatNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Index i of both lists is floor i: its grid size, and its cells row by row (row * column
 * entries).
 */
public class Seat {

    @SerializedName("grid")
    private List<GridFloor> grid;

    @SerializedName("seat_numbers")
    private List<ArrayList<SeatNumber>> seatNumbers;

    public List<GridFloor> getGrid() {
        return grid;
    }

    public List<ArrayList<SeatNumber>> getSeatNumbers() {
        return seatNumbers;
    }
}
