package com.rennevio.launch.consumer.adapter.recyclerview.item;

import com.rennevio.launch.consumer.fragment.item.BoardingPointData;

/**
 * A row of BoardingPointListAdapter. It keeps the BoardingPointData it shows, so a tapped row gives
 * back the point to select.
 */
public class BoardingPointItem implements RecyclerViewBaseItem {

    private BoardingPointData boardingPointData;

    public BoardingPointItem(BoardingPointData boardingPointData) {
        this.boardingPointData = boardingPointData;
    }

    public BoardingPointData getBoardingPointData() {
        return boardingPointData;
    }

    public String getLocationName() {
        return boardingPointData.getLocationName();
    }

    /**
     * "HH:mm:ss".
     */
    public String getLocationTime() {
        return boardingPointData.getLocationTime();
    }
}
