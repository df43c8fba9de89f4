/*
 * Callback through which seat data reaches its implementer in three forms, each through its own
 * setter: SeatLayout, SeatNumberData and SeatLayoutData.
 */
package com.rennevio.launch.consumer.activity.listener;

import com.rennevio.launch.consumer.api.data.item.seatlayout.SeatLayout;
import com.rennevio.launch.consumer.fragment.item.SeatLayoutData;
import com.rennevio.launch.consumer.fragment.item.SeatNumberData;

public interface SeatOnclickListener {
    void setSeat(SeatLayout seatLayout);

    void setSeatNumberData(SeatNumberData seatNumberData);

    void setSeatData(SeatLayoutData seatLayoutData);
}
