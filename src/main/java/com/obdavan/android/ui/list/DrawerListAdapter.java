/*
 * List adapter for a navigation drawer whose rows show an icon and a title, with a section header
 * above any item that has a subtitle, the subtitle serving as the header text. SectionAdapter
 * builds each row and calls applyStyle once for each new view. applyStyle gives the titles the
 * theme's secondary text color and a 48dp minimum height and tints the icon. DrawerViewHolder then
 * binds the icon and title each time getView runs.
 */
package com.obdavan.android.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.util.DisplayUtils;

import java.util.List;

public class DrawerListAdapter extends SectionAdapter<DrawerListAdapter.DrawerItem> {

	/**
	 * Cached theme color; 0 means not yet resolved, so a color whose value is 0 is looked up again
	 * on every call.
	 */
	private int secondaryTextColor=0;
	
	public int getSecondaryTextColor(Context context, DrawerItem item){
		if(secondaryTextColor==0){
			// Resolved from the first context passed in and reused for all later items.
			secondaryTextColor=DisplayUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary).getDefaultColor();
		}
		return secondaryTextColor;
	}
	public DrawerListAdapter(Context context, List<DrawerItem> items) {
		// Uses DrawerViewHolder with the drawer_list_item layout and a single pane.
		this(context, items, DrawerViewHolder.class);
	}
	
	public DrawerListAdapter(Context context, List<DrawerItem> items, int layoutRes, Class<? extends DrawerViewHolder> holderClass) {
		super(context, layoutRes, items, holderClass, false);
	}
	
	public DrawerListAdapter(Context context, List<DrawerItem> items, Class<? extends DrawerViewHolder> holderClass){
		this(context, items, AppResources.Layout.drawer_list_item, holderClass);
	}
	
	@Override
	protected void applyStyle(View view, ViewHolder<DrawerItem> holder, DrawerItem item) {
		super.applyStyle(view, holder, item);
		// The section title view exists only for rows whose header stub was inflated, hence the
		// null check.
		TextView textView = ((SectionViewHolder<?>) holder).getTitleView();
		// use secondary text color for entire list
		Context context = view.getContext();
		ColorStateList colors = DisplayUtils.getThemeColorStateList(context, android.R.attr.textColorSecondary);
		if(textView!=null){
		    textView.setTextColor(colors);
			textView.setMinHeight((int)DisplayUtils.dpToPx(context, 48));
		}
		// The item's own title, below any section header, gets the same.
		((DrawerViewHolder)holder).itemTitleView.setTextColor(colors);
		((DrawerViewHolder)holder).itemTitleView.setMinHeight((int)DisplayUtils.dpToPx(context, 48));
		((DrawerViewHolder)holder).getIconView().setColorFilter(getSecondaryTextColor(context, item), PorterDuff.Mode.SRC_IN);
	}

	@Override
	protected boolean hasSection(int position, DrawerItem item) {
		// A non-null subtitle makes the row start a section and also gives it the header view type
		// in SectionAdapter.
		return item.subtitle!=null;
	}
	
	@Override
	public long getItemId(int position){
		// Returns the item's own id in place of the position that ViewHolderAdapter returns.
		return getItems().get(position).id;
	}

	public static class DrawerViewHolder extends SectionViewHolder<DrawerItem>{

		TextView itemTitleView;
		ImageView iconView;
		
		public ImageView getIconView(){
			return iconView;
		}
		
		@Override
		protected CharSequence getSectionTitle(Context context, DrawerItem item){
			return item.subtitle;
		}

		@Override
		public void init(View view){
			super.init(view);
			itemTitleView = view.findViewById(android.R.id.text1);
			iconView = view.findViewById(AppResources.Id.image);
		}
		
		@Override
		public void bindData(BaseAdapter adapter, Context context, int position, DrawerItem item){
			super.bindData(adapter, context, position, item);
			iconView.setImageResource(item.iconRes);
			itemTitleView.setText(item.title);
		}
		
	}
	public static class DrawerItem{
		long id;
		int iconRes;
		String title;
		String subtitle;
		public DrawerItem(long id, int iconRes, int titleRes) {
			// A subtitle resource of 0 means no subtitle, and so no section header.
			this(id, iconRes, titleRes, 0);
		}
		public DrawerItem(long id, int iconRes, int titleRes, int subtitleRes) {
			super();
			this.id = id;
			this.iconRes = iconRes;
			// Strings are resolved here, once, through the ThemedApplication instance, which must
			// already exist.
			this.title=ThemedApplication.getInstance().getString(titleRes);
			if(subtitleRes>0){
				this.subtitle=ThemedApplication.getInstance().getString(subtitleRes);
			}
		}
		public DrawerItem(long id, int iconRes, String title, String subtitle) {
			super();
			this.id = id;
			this.iconRes = iconRes;
			this.title = title;
			this.subtitle=subtitle;
		}
		/**
		 * @return the id
		 */
		public long getId() {
			return id;
		}
		/**
		 * @param newTitle the title to set
		 */
		public void setTitle(String newTitle) {
			this.title = newTitle;
		}
		public String getTitle(){
			return title;
		}
		
	}
	
}
