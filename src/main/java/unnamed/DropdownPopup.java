/*
 * Shows a popup list under a text anchor, one row per HomeItemCls with its title and, when the
 * skin allows, its icon. The constructor inflates the skin's dropdown layout, copies the titles,
 * builds the adapter and sizes the popup; setItemClickListener and showBelow are called on the
 * built popup. Layout and view ids come from BaseActivity.skinConfig, and titles and items are
 * read by the same position, so both lists must stay aligned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabelor.musiclib.BaseActivity;
import com.brabelor.musiclib.template.HomeItemCls;

import java.util.ArrayList;

public class DropdownPopup extends PopupWindow {

	View contentView;
	/**
	 * Static, so the last width computed by any instance is shared by all; it starts at 100.
	 */
	public static int popupWidth = 100;
	ListView listView;
	Context context;
	Activity activity;
	ArrayList<String> titles=new ArrayList<String>();
	private Typeface typeface;
	private String anchorText;
	/**
	 * Kept so the adapter can read each item's icon resource by row position.
	 */
	ArrayList<HomeItemCls>listiCls;
	public DropdownPopup(Context context,TextView txtvwAnchor, ArrayList<HomeItemCls> listItems,Typeface tf) {
		super(context);
		this.context=context;
		this.listiCls=listItems;
		this.typeface=tf;
		anchorText=txtvwAnchor.getText().toString();
		contentView=LayoutInflater.from(context).inflate(BaseActivity.skinConfig.dropdownLayoutId, null);
		setContentView(contentView);
		for (HomeItemCls homeItemCls : listItems) {
				titles.add(homeItemCls.getStrTitleText());
		}
		initListView();
		CharSequence strSave=txtvwAnchor.getText();

		int iPadding = txtvwAnchor.getPaddingRight()+ txtvwAnchor.getPaddingLeft();
		// The anchor text must not be empty, since its length is a divisor here.
		int factor = (txtvwAnchor.getWidth() / txtvwAnchor.getText().length()) + 1;
		int iWidth = txtvwAnchor.getText().length() * factor;
		if (iWidth > popupWidth)
			popupWidth = iWidth;

		txtvwAnchor.setText(strSave);
		iWidth = txtvwAnchor.getWidth();
		if (iWidth > popupWidth) {
			popupWidth = iWidth;
			Logger.log("PopupWindow", "iWidth = " + iWidth + "; len="
					+ txtvwAnchor.getText().length() + ";  factor=" + factor);
		}
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Final width: half the screen width, widened to the anchor's width if that is larger. A
		// 1080-pixel screen gives 540; an anchor 600 pixels wide makes it 600.
		popupWidth=(int) (context.getResources().getDisplayMetrics().widthPixels*0.5);
		if(txtvwAnchor.getWidth() > popupWidth)
		{
			popupWidth = txtvwAnchor.getWidth();			
		}
		setWidth(popupWidth);
		
		setOutsideTouchable(true);
		setFocusable(true);

		setBackgroundDrawable(new BitmapDrawable());
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public String getAnchorText() {
		return anchorText;
	}
	public void initListView() {
		// get list view
		listView = (ListView) contentView.findViewById(BaseActivity.skinConfig.dropdownListId);
		// The adapter takes the title list filled in the constructor, so initListView runs only
		// after that loop.
		BaseAdapter adapter = new TitleAdapter(context,titles);
	    listView.setAdapter(adapter);
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener){
		// A null listener is ignored, leaving any earlier listener in place.
		if(null != listener) {
			listView.setOnItemClickListener(listener);
		}
	}
	
	public void showBelow(View anchor){
		showAsDropDown(anchor);
	}
	
	
	
	public class TitleAdapter extends BaseAdapter{
		
		Context context;
		ArrayList<String> titles;
		
		
		public TitleAdapter(Context context,ArrayList<String> titles){
			super();			
			this.context = context;
			this.titles=titles;
						
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			
			// New row views are inflated once and their child views cached in the tag; recycled
			// rows reuse that holder.
			if(null == convertView)	{
				convertView = LayoutInflater.from(context).inflate(BaseActivity.skinConfig.dropdownItemLayoutId, null);
				holder = new ViewHolder();				
				holder.title = (TextView)convertView.findViewById(BaseActivity.skinConfig.dropdownTitleId);				
				// The icon view is looked up only when icons are shown, and is used below only
				// under the same flag.
				if(BaseActivity.skinConfig.showDropdownIcons)
					holder.icon = (ImageView)convertView.findViewById(BaseActivity.skinConfig.dropdownIconId);
				convertView.setTag(holder);
			}	
			else{
				holder = (ViewHolder)convertView.getTag();
				
			}
			
			
			holder.title.setText(titles.get(position));
			int iconid=listiCls.get(position).getImgvwIconResID();
			if(BaseActivity.skinConfig.showDropdownIcons)
			{
				// An icon id of 0 means no icon, so the view is hidden; this also hides an icon
				// left from a recycled row.
				if(iconid!=0){
					holder.icon.setImageResource(iconid);
					holder.icon.setVisibility(View.VISIBLE);
				}
				else
				    holder.icon.setVisibility(View.GONE);
			}
			if(null != typeface)
				holder.title.setTypeface(typeface);
			
			return convertView;
					
		}

		class ViewHolder{
			ImageView icon;
			TextView title;
		}
	}
}
