/*
 * Wraps SimpleAdapter so rows can be reordered by drag and drop without moving the data itself. An
 * int array maps each shown position to a data index; the position-based getters translate through
 * it, and onItemDrop rewrites it when a drag ends.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.brabelor.musiclib.dragndroplist.DragNDropListView;

import java.util.List;
import java.util.Map;

public class ReorderableSimpleAdapter
  extends SimpleAdapter
  implements ReorderableAdapter
{
  int dragHandleId;
  /**
   * order[p] is the data index shown at position p; its length is fixed from the data size at
   * construction.
   */
  int[] order;
  
  public ReorderableSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, int dragHandleId)
  {
    super(context, data, resource, from, to);
    this.dragHandleId = dragHandleId;
    initOrder(data.size());
  }
  
  private void initOrder(int count)
  {
    // Identity mapping: three rows give [0, 1, 2]; no data gives an empty array.
    this.order = new int[count];
    for (int i = 0;; i++)
    {
      if (i >= count) {
        return;
      }
      this.order[i] = i;
    }
  }
  
  public View getDropDownView(int position, View convertView, ViewGroup parent)
  {
    return super.getDropDownView(this.order[position], convertView, parent);
  }
  
  public Object getItem(int position)
  {
    return super.getItem(this.order[position]);
  }
  
  public int getItemViewType(int position)
  {
    return super.getItemViewType(this.order[position]);
  }
  
  public long getItemId(int position)
  {
    return super.getItemId(this.order[position]);
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    return super.getView(this.order[position], convertView, parent);
  }
  
  public boolean isEnabled(int position)
  {
    return super.isEnabled(this.order[position]);
  }
  
  public void onItemDrop(DragNDropListView listView, View view, int startPosition, int endPosition, long id)
  {
    // shift the entries between both positions and put the moved one at its new place
    int moved = this.order[startPosition];
    // Dragging down pulls entries up one: [0,1,2,3] with a drop from 0 to 2 becomes [1,2,0,3];
    // dragging up from 3 to 1 pushes entries down, giving [0,3,1,2]. Equal positions just write
    // the moved entry back.
    if (startPosition < endPosition) {
      for (; startPosition < endPosition; startPosition++) {
        this.order[startPosition] = this.order[(1 + startPosition)];
      }
    }
    else if (endPosition < startPosition) {
      for (; startPosition > endPosition; startPosition--) {
        this.order[startPosition] = this.order[(startPosition - 1)];
      }
    }
    this.order[endPosition] = moved;
  }
  
  /**
   * Nothing changes while dragging; the order is updated only on drop.
   */
  public void onItemDrag(DragNDropListView listView, View view, int position, long id) {}
  
  public int getDragHandleId()
  {
    return this.dragHandleId;
  }
}
