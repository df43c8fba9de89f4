/*
 * Marker annotation without members, kept in source only, dropped during compilation.
 */
package com.rennevio.launch.consumer.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SortId {
}
