/*
 * A list adapter that also takes drag-and-drop events and names the view used as drag handle.
 */
package unnamed;

import android.widget.ListAdapter;

import com.brabelor.musiclib.dragndroplist.DragNDropListView;

public abstract interface ReorderableAdapter
  extends ListAdapter, DragNDropListView.OnItemDragNDropListener
{
  public abstract int getDragHandleId();
}
