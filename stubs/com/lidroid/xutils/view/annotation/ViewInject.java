/**
 * Stand-in for xUtils 2's field annotation (com.lidroid.xutils, not served): marks a field to be
 * bound by ViewUtils.inject to the view whose id is value.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
