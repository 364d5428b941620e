/*
 * Resolves resource names to ids by reflection over the generated R classes, for code that knows
 * only a name; each getter passes one R inner class to lookup.
 */
package com.bravebex.appclass;

import com.bravebex.baldbooth.R;

/**
 * Looks up resource ids by name in the app's R class, so shared screens can name the resources
 * they use.
 */
public final class ResourceIds {

	private ResourceIds() {
	}

	public static int getLayoutId(String name) {
		return lookup(R.layout.class, name);
	}

	public static int getViewId(String name) {
		return lookup(R.id.class, name);
	}

	public static int getStringId(String name) {
		return lookup(R.string.class, name);
	}

	public static int getDrawableId(String name) {
		return lookup(R.drawable.class, name);
	}

	public static int getAnimId(String name) {
		return lookup(R.anim.class, name);
	}

	public static int getColorId(String name) {
		return lookup(R.color.class, name);
	}

	public static int getStyleId(String name) {
		return lookup(R.style.class, name);
	}

	/** The value of the static field name of the R type; a missing name is a programming error. */
	private static int lookup(Class<?> type, String name) {
		try {
			// getInt(null) reads a static field, so no R instance is needed;
			// getLayoutId("camera_activity") returns R.layout.camera_activity. There is no cache,
			// so every call reflects again.
			return type.getField(name).getInt(null);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			// A misspelt name fails only at run time, when it is looked up, not at compile time.
			throw new IllegalArgumentException("No resource R." + type.getSimpleName() + "." + name, e);
		}
	}
}
