/**
 * Stand-in for afinal's FinalActivity (net.tsz.afinal, not served): only its static view injection.
 * Each field of the object's class annotated with @ViewInject gets the view with that id, looked up
 * in the activity or in the given root view. A view that is not found leaves the field as it was, so
 * a second pass over another root (a list header) keeps the fields the first pass bound. Where click
 * is given, the view gets an OnClickListener that calls that method, taking a View, on the object;
 * the method is looked up on the object's own class at click time, and a missing one is logged.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FinalActivity {
	private static final String TAG = "FinalActivity";

	private FinalActivity() {
	}

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	public static void initInjectedView(Object injectedSource, View sourceView) {
		for (Field field : injectedSource.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = sourceView.findViewById(inject.id());
			if (view == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(injectedSource, view);
			} catch (Exception e) {
				Log.e(TAG, "cannot set " + field.getName(), e);
				continue;
			}
			if (inject.click().length() > 0) {
				view.setOnClickListener(new ClickHandler(injectedSource, inject.click()));
			}
		}
	}

	private static final class ClickHandler implements View.OnClickListener {
		private final Object handler;
		private final String methodName;

		ClickHandler(Object handler, String methodName) {
			this.handler = handler;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			Method method;
			try {
				method = handler.getClass().getDeclaredMethod(methodName, View.class);
			} catch (NoSuchMethodException e) {
				Log.e(TAG, "no method " + methodName + "(View) in " + handler.getClass().getName());
				return;
			}
			method.setAccessible(true);
			try {
				method.invoke(handler, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
