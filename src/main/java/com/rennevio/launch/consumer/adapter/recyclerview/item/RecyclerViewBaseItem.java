/*
 * Empty marker interface, so implementers such as ProfileItem add no methods.
 */
package com.rennevio.launch.consumer.adapter.recyclerview.item;

public interface RecyclerViewBaseItem {
}
