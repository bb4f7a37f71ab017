/*
 * Shows the rows of a bus-line cursor as list items, with sticky section headers that group the
 * rows by the text in column 4. The cursor columns are used by position: 1 gives the item id, 2
 * the line number, 3 the name, 4 the type and 5 the route count. newView creates each row layout
 * and keeps its text views in a holder, and bindView fills them from the current cursor row.
 * getHeaderId and getHeaderView both read column 4, so rows with equal type text share one header.
 */
package com.alnoria.android.busmadrid.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoria.android.busmadrid.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BusLinesCursorAdapter extends CursorAdapter implements StickyListHeadersAdapter {

	private Context context;
	private LayoutInflater inflater;

	public BusLinesCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		LineViewHolder holder = (LineViewHolder) view.getTag();

		// Columna 2: numero de la linea
		String lineNumberStr = cursor.getString(2);

		// Shrinks long numbers to fit the row: a five-character number such as "12345" is drawn at
		// 13sp, while "27" stays at 16sp.
		if (lineNumberStr.length() >= 5)
			holder.lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		else
			holder.lineNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		holder.lineNumber.setText(lineNumberStr);
		// Columna 3: nombre de la linea
		holder.lineName.setText(cursor.getString(3));

		// Columna 5: numero de rutas
		int numberOfRoutes = cursor.getInt(5);
		String routesStr = "";

		// Only exactly one route takes the singular word, so 0 and 3 both use the plural, for
		// example "3 " followed by the plural text.
		if (numberOfRoutes == 1)
			routesStr = context.getString(R.string.single_route);
		else
			routesStr = context.getString(R.string.multiples_routes);

		holder.routesCount.setText(numberOfRoutes + " " + routesStr);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.item_list_lines, parent, false);

		LineViewHolder holder = new LineViewHolder();
		holder.lineNumber = (TextView) view.findViewById(R.id.bus_line_number);
		holder.lineName = (TextView) view.findViewById(R.id.bus_line_name);
		holder.routesCount = (TextView) view.findViewById(R.id.number_of_routes);

		view.setTag(holder);

		return view;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.list_view_header_material, parent, false);
			holder.header = (TextView) convertView.findViewById(R.id.header);
			holder.header.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf"));
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		// getItem returns the adapter's cursor, which is then read at this position.
		Cursor cursor = (Cursor) getItem(position);
		cursor.moveToPosition(position);

		// Columna 4: tipo de linea, usado como cabecera
		holder.header.setText(cursor.getString(4));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		Cursor cursor = (Cursor) getItem(position);

		// A row with no type gets header id 0 instead of a hash.
		if (cursor.getString(4) == null) {
			Log.d("P", "Null type bus line");
			return 0;
		}

		return cursor.getString(4).hashCode();
	}

	@Override
	public long getItemId(int position) {
		// Replaces the row id the base class reads with the integer in column 1. When the base
		// class gives 0, the id stays 0.
		return super.getItemId(position) != 0 ? ((Cursor) getItem(position)).getInt(1) : 0;
	}

	/**
	 * Stored in each row's tag, so bindView can reach the text views without looking them up
	 * again.
	 */
	private class LineViewHolder {
		TextView lineNumber;
		TextView lineName;
		TextView routesCount;
	}

	/**
	 * Stored in each header view's tag, so a reused header keeps its font and skips the lookup.
	 */
	private class HeaderViewHolder {
		TextView header;
	}

}
