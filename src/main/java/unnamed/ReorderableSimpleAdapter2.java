/*
 * Wraps SimpleAdapter so a drag-and-drop list can reorder rows without touching the backing data.
 * An order array maps each displayed position to an index in the data, and every position-based
 * override sends the translated index to the parent. onItemDrop rotates that array.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.brabelor.musiclib.dragndroplist.DragNDropListView;

import java.util.List;
import java.util.Map;

public class ReorderableSimpleAdapter2 extends SimpleAdapter implements ReorderableAdapter {

    // ID of the view used as drag handle
    int dragHandleId;
    public ReorderableSimpleAdapter2(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int dragHandleId) {
        super(context, data, resource, from, to);
        this.dragHandleId = dragHandleId;
        // The size is fixed here; the count still comes from SimpleAdapter, so the data must not
        // change length after construction.
        resetOrder(data.size());
    }

    private void resetOrder(int size) {
        order = new int[size];
        for (int i = 0; i < size; ++i)
            order[i] = i;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Each override below passes the translated index on, so the view, item, id, type and
        // enabled state all describe the same underlying row.
        return super.getDropDownView(order[position], convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(order[position]);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(order[position]);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order[position]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(order[position], convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(order[position]);
    }

    /**
     * Displayed position to data index; it starts as the identity and changes only in onItemDrop.
     */
    int[] order;

    @Override
    public int getDragHandleId() {
       
        
        // Returns the drag-handle view id stored by the constructor.
        return dragHandleId;
    }

    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // Same rotation as in PlaylistSongAdapter: moving 0 to 2 turns {0,1,2} into {1,2,0}.
        int moved = order[startPosition];
        if (startPosition < endPosition) {
            for (int i = startPosition; i < endPosition; ++i)
                order[i] = order[i + 1];
        } else if (endPosition < startPosition) {
            for (int i = startPosition; i > endPosition; --i)
                order[i] = order[i - 1];
        }
        order[endPosition] = moved;
    }

	/**
	 * Nothing changes during a drag; the order is updated only when the item is dropped.
	 */
	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position,
			long id) {
		
	}

}
