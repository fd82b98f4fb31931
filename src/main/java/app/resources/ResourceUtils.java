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
		ColorStateList colorStateList = null;
		// ContextCompat picks the right lookup for the running API level.
		colorStateList =  ContextCompat.getColorStateList(context, id);
		return colorStateList;
	}

	/**
	 * 兼容获取Drawable
	 */
	public static Drawable getDrawable(Context context, int id) {
		Drawable d = null;
		// Uses AppCompat's resource manager so that vector and tinted drawables resolve on older
		// API levels.
		d =  ResourceManagerInternal.get().getDrawable(context, id);
		return d;
	}

}
