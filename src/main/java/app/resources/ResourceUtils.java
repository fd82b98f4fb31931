/*
 * Static helpers that load color state lists and drawables by resource id through AndroidX
 * compatibility loaders.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public abstract class ResourceUtils {

	/**
	 * 兼容获取ColorStateList
	 */
	public static ColorStateList getColorStateList(Context context, int id) {
		return ContextCompat.getColorStateList(context, id);
	}

	/**
	 * 兼容获取Drawable
	 */
	public static Drawable getDrawable(Context context, int id) {
		// Uses AppCompat's shared resource manager rather than ContextCompat, unlike the color
		// lookup.
		return ResourceManagerInternal.get().getDrawable(context, id);
	}

}
