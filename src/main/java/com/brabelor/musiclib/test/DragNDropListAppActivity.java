/*
 * Demo screen for a reorderable list: it builds 30 sample rows, binds them to a DragNDropListView
 * with dragging on through ReorderableSimpleAdapter, and shows a tapped row's position in a toast.
 * Every layout and view id comes from the public static fields below. These must be set before the
 * activity is created, because onCreate uses them directly.
 */
package com.brabelor.musiclib.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.brabelor.musiclib.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ReorderableSimpleAdapter;

public class DragNDropListAppActivity extends Activity {

    public static int contentLayoutId;
    public static int rowLayoutId;
    public static int dragListViewId;
    public static int titleViewId;
    public static int artistViewId;
    public static int idViewId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayoutId);

        // Each row map has "title" and "artist" text, shown in titleViewId and artistViewId, plus
        // "_id" holding the loop index, so row 3 has _id 3.
        List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
        for (int i = 0; i < 30; ++i) {
            Map<String,Object> data = new HashMap<String, Object>();
            data.put("title", "title "+i+" title "+i+" title ");
            data.put("artist", "artist "+i+" artist "+i+" artist "+i);
            data.put("_id", i);
            items.add(data);
        }
        
		DragNDropListView lv = (DragNDropListView) findViewById(dragListViewId);
		lv.setDraggingEnabled(true);
		// idViewId is passed as the adapter's last argument, apart from the from/to arrays of
		// bound columns.
		ReorderableSimpleAdapter adapter = new ReorderableSimpleAdapter(this,
				items, rowLayoutId, new String[] { "title", "artist" },
				new int[] { titleViewId, artistViewId }, idViewId);

		lv.setDragNDropAdapter(adapter);
		
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row's index in the list at the moment it is tapped.
				Toast.makeText(DragNDropListAppActivity.this, "" + position, Toast.LENGTH_LONG).show();			
			}
        });
    }
    
}
