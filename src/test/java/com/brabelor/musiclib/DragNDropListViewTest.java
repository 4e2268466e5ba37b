package com.brabelor.musiclib;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brabelor.musiclib.dragndroplist.DragNDropListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ReorderableSimpleAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DragNDropListViewTest {

    @Test
    public void dragFromHandleOfRow0ToRow2MovesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("title", "title " + i);
            data.put("artist", "artist " + i);
            items.add(data);
        }
        // as DragNDropListAppActivity sets it up; the title text is the drag handle
        ReorderableSimpleAdapter adapter = new ReorderableSimpleAdapter(activity, items,
                android.R.layout.simple_list_item_2, new String[] { "title", "artist" },
                new int[] { android.R.id.text1, android.R.id.text2 }, android.R.id.text1);
        DragNDropListView listView = new DragNDropListView(activity, null);
        listView.setDraggingEnabled(true);
        listView.setDragNDropAdapter(adapter);
        final int[] events = { -1, -1, -1 };
        listView.setOnItemDragNDropListener(new DragNDropListView.OnItemDragNDropListener() {
            @Override
            public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
                events[0] = position;
            }

            @Override
            public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
                events[1] = startPosition;
                events[2] = endPosition;
            }
        });
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();

        View handle = listView.getChildAt(0).findViewById(android.R.id.text1);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = listView.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        View row2 = listView.getChildAt(2);
        float dropY = row2.getTop() + row2.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, dropY, 0));
        listView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, dropY, 0));

        assertEquals(0, events[0]);
        assertEquals(0, events[1]);
        assertEquals(2, events[2]);
        assertEquals("title 1", ((Map<?, ?>) adapter.getItem(0)).get("title"));
        assertEquals("title 2", ((Map<?, ?>) adapter.getItem(1)).get("title"));
        assertEquals("title 0", ((Map<?, ?>) adapter.getItem(2)).get("title"));
        assertEquals("title 3", ((Map<?, ?>) adapter.getItem(3)).get("title"));
    }
}
