/*
 * Marker class with no members, usable wherever a RecyclerViewBaseItem is expected.
 */
package com.rennevio.launch.consumer.adapter.recyclerview.item;

public class ProfileItem implements RecyclerViewBaseItem {
}
