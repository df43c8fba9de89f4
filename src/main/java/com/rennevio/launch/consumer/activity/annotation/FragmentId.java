/*
 * Tags int parameters as fragment ids; the marker is kept only in source.
 */
package com.rennevio.launch.consumer.activity.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FragmentId {

}
