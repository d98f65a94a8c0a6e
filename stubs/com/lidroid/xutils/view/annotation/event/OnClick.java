/**
 * Stand-in for xUtils 2's click annotation (com.lidroid.xutils, not served): marks a method taking a
 * View that ViewUtils.inject wires as the OnClickListener of each view whose id is in value.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
	int[] value();
}
