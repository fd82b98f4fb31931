/*
 * Cursor adapter base that inflates one layout resource for both list rows and drop-down rows,
 * leaving data binding to subclasses.
 */
package app.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class InflatingCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter
{
	private LayoutInflater inflater;
	private int layoutId;
	private int dropDownLayoutId;
	
	public InflatingCursorAdapter(Context context, int layoutId, Cursor cursor, boolean autoRequery)
	{
		super(context, cursor, autoRequery);
		this.layoutId = layoutId;
		// The drop-down layout starts as the row layout, and nothing here changes it.
		dropDownLayoutId = layoutId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// Passing false for attachToRoot returns the inflated view with the parent's layout params
		// and leaves attaching it to the list.
		return inflater.inflate(layoutId, parent, false);
	}
	
	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(dropDownLayoutId, parent, false);
	}
}
