/*
 * Filter that routes Android's background filtering and result publishing to a FilterAdapter.
 * performFiltering runs the adapter's query and wraps the cursor with its row count;
 * publishResults swaps in the new cursor only when it is non-null and not the current one.
 */
package app.widget;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter
{
	FilterAdapter adapter;
	
	CursorFilter(FilterAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		Cursor c = adapter.runQuery(constraint);
		FilterResults r = new FilterResults();
		if (c != null)
		{
			r.count = c.getCount();
			r.values = c;
		}
		else
		{
			// A null query result gives a zero count and no values, so publishing leaves the
			// current cursor in place.
			r.count = 0;
			r.values = null;
		}
		return r;
	}
	
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		Cursor old = adapter.getCursor();
		// The identity check avoids swapping in the cursor the adapter already holds.
		if (results.values != null && results.values != old)
		{
			adapter.changeCursor((Cursor) results.values);
		}
	}
	
	@Override
	public CharSequence convertResultToString(Object o)
	{	
		Cursor cursor = (Cursor) o;
        return adapter.convertToString(cursor);
	}
	
	interface FilterAdapter
	{
		CharSequence convertToString(Cursor cursor);
		void changeCursor(Cursor cursor);
		Cursor getCursor();
		Cursor runQuery(CharSequence constraint);
	}
}
