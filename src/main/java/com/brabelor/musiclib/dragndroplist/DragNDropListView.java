/*
 * A drag starts only from onInterceptTouchEvent, on a down event that lands on a row's drag
 * handle. dragView being non-null marks a drag in progress: onTouchEvent moves that row while it
 * is set, and drops it on release or cancel. startPosition, dragId and downY are captured at the
 * start, and the drop callbacks read them.
 */
package com.brabelor.musiclib.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import unnamed.ReorderableAdapter;

/**
 * ListView whose rows can be dragged by the adapter's drag handle and dropped at a new position.
 * The picked row follows the finger; on release the adapter reorders first, then the listener
 * hears of the drop, and the rows are redrawn.
 */
public class DragNDropListView extends ListView {

	public static interface OnItemDragNDropListener {
		public void onItemDrag(DragNDropListView parent, View view, int position, long id);

		public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private ReorderableAdapter dragNDropAdapter;
	private OnItemDragNDropListener dragNDropListener;
	private boolean draggingEnabled = true;
	private View dragView;
	private int startPosition = INVALID_POSITION;
	private long dragId;
	private float downY;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(ReorderableAdapter adapter) {
		dragNDropAdapter = adapter;
		setAdapter(adapter);
	}

	public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
		dragNDropListener = listener;
	}

	public void setDraggingEnabled(boolean enabled) {
		draggingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a down event can begin a drag.
		if (draggingEnabled && dragNDropAdapter != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && isOnDragHandle(position, ev)) {
				startDrag(position, ev.getY());
				// Returning true takes the gesture from the rows, so the later move and up events
				// reach onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnDragHandle(int position, MotionEvent ev) {
		// Subtracting the first visible position turns the adapter position into the child index.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(dragNDropAdapter.getDragHandleId());
		if (handle == null) {
			return false;
		}
		Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// The handle's bounds, starting from its own origin, are moved into this list's
		// coordinates so they can be compared with the event's coordinates.
		offsetDescendantRectToMyCoords(handle, bounds);
		return bounds.contains((int) ev.getX(), (int) ev.getY());
	}

	private void startDrag(int position, float y) {
		startPosition = position;
		dragView = getChildAt(position - getFirstVisiblePosition());
		dragId = getItemIdAtPosition(position);
		downY = y;
		dragNDropAdapter.onItemDrag(this, dragView, position, dragId);
		if (dragNDropListener != null) {
			dragNDropListener.onItemDrag(this, dragView, position, dragId);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// The row moves by the distance from the down point: a down at 200 and a move to
				// 260 shift it 60 px lower.
				dragView.setTranslationY(ev.getY() - downY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The offset is reset before the drop, so the row is drawn in its place again.
				dragView.setTranslationY(0);
				int endPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Above or below the rows: the first or last visible row
				if (endPosition == INVALID_POSITION) {
					endPosition = ev.getY() < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture drops the row where it started, so the callbacks see
					// equal start and end positions.
					endPosition = startPosition;
				}
				View view = dragView;
				// Cleared before the callbacks, so later events go back to the normal ListView
				// handling.
				dragView = null;
				dragNDropAdapter.onItemDrop(this, view, startPosition, endPosition, dragId);
				if (dragNDropListener != null) {
					dragNDropListener.onItemDrop(this, view, startPosition, endPosition, dragId);
				}
				invalidateViews();
				break;
		}
		// While a drag is in progress, every event is consumed.
		return true;
	}
}
