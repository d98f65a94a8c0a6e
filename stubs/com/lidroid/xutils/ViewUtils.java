/**
 * Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils, not served): view injection by reflection.
 * Each field of the object's class annotated with @ViewInject gets the view with that id, looked up
 * in the activity or in the given root view; each method annotated with @OnClick becomes the
 * OnClickListener of the views with its ids and is called with the clicked view. A view that is not
 * found leaves its field as it was and gets no listener.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ViewUtils {
	private static final String TAG = "ViewUtils";

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View view) {
		Class<?> cls = handler.getClass();
		for (Field field : cls.getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View found = view.findViewById(inject.value());
			if (found == null) {
				continue;
			}
			try {
				field.setAccessible(true);
				field.set(handler, found);
			} catch (Exception e) {
				Log.e(TAG, "cannot set " + field.getName(), e);
			}
		}
		for (Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View found = view.findViewById(id);
				if (found != null) {
					found.setOnClickListener(new ClickHandler(handler, method));
				}
			}
		}
	}

	private static final class ClickHandler implements View.OnClickListener {
		private final Object handler;
		private final Method method;

		ClickHandler(Object handler, Method method) {
			this.handler = handler;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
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
