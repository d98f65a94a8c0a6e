/**
 * Stand-in for afinal's field annotation (net.tsz.afinal, not served): marks a field to be bound to
 * the view with the given id by FinalActivity.initInjectedView; click names a method of the injected
 * object, taking a View, that is called when that view is clicked.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
