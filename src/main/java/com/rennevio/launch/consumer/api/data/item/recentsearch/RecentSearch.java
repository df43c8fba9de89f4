/*
 * Gson maps the answer's "data" array to RecentSearchItem rows, whose date_of_journey parses only
 * with the request's "yyyy-MM-dd" date format.
 */
package com.rennevio.launch.consumer.api.data.item.recentsearch;

import com.google.gson.annotations.SerializedName;
import com.rennevio.launch.consumer.adapter.recyclerview.item.RecentSearchItem;

import java.util.List;

/**
 * The device's earlier searches, newest first.
 */
public class RecentSearch {

    @SerializedName("data")
    private List<RecentSearchItem> recentSearchItems;

    public List<RecentSearchItem> getRecentSearchItems() {
        return recentSearchItems;
    }
}
