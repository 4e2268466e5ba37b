/*
 * Cursor-backed list adapter that lets rows be reordered by drag and drop without touching the
 * cursor. An index map, displayOrder, translates each visible position to a cursor row before
 * delegating to SimpleCursorAdapter. The map starts as the identity, is rebuilt on every cursor
 * swap, and is rearranged in onItemDrop.
 */
package com.brabelor.musiclib.dragndroplist;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ReorderableAdapter;

public class DragNDropCursorAdapter extends SimpleCursorAdapter implements ReorderableAdapter{
	/**
	 * displayOrder[visible position] = cursor row. It stays null while the cursor is null or
	 * empty.
	 */
	int[] displayOrder;
	int dragHandleId;
	
	public DragNDropCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,int dragHandleId) {
		super(context, layout, c, from, to, 0);
		
		this.dragHandleId = dragHandleId;
		resetOrder();
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		Cursor oldCursor = super.swapCursor(newCursor);
		// Cleared first so that a null or empty new cursor does not keep the previous cursor's
		// mapping.
		displayOrder = null;
		resetOrder();
		return oldCursor;
	}
	
	private void resetOrder() {
		Cursor c = getCursor();
		if (c==null) return;
		// An empty cursor returns here and leaves displayOrder unset.
		if (!c.moveToFirst()) return;
		displayOrder = new int[c.getCount()];
		for (int i=0;i<displayOrder.length;i++) {
			displayOrder[i]=i;
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(displayOrder[position], convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(displayOrder[position]);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(displayOrder[position]);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(displayOrder[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(displayOrder[position], convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(displayOrder[position]);
	}

	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
		// do nothing
	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view,
			int startPosition, int endPosition, long id) {
		int fromPosition = startPosition;
		// Removes the dragged entry, shifts the entries between the two positions by one toward
		// the gap, and reinserts it. Dragging 1 to 3 turns [0,1,2,3] into [0,2,3,1]. Dragging 3 to
		// 1 turns it into [0,3,1,2]. Equal positions leave the order unchanged.
		int value = displayOrder[fromPosition];
		if (startPosition < endPosition) {
			while( fromPosition < endPosition )
				displayOrder[fromPosition] = displayOrder[++fromPosition];
		}
		else if (endPosition < startPosition) {
			while( fromPosition > endPosition )
				displayOrder[fromPosition] = displayOrder[--fromPosition];
		}
		displayOrder[fromPosition] = value;
	}
	
	/**
	 * The row layout view id that the list treats as the drag grip.
	 */
	@Override
	public int getDragHandleId(){
		return dragHandleId;
	}

}
