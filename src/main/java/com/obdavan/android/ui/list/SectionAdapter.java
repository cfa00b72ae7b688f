/*
 * Adapter base that wraps each row in a generic section layout and inflates a section header only
 * for items the subclass marks with hasSection. createView fills the header and item stubs, then
 * creates and initialises the holder. bindView hides the header divider on the first row.
 * getItemViewType separates rows with and without a header, so recycled views keep the right
 * structure.
 */
package com.obdavan.android.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.ViewUtils;

import java.util.List;

public abstract class SectionAdapter<T> extends ViewHolderAdapter<T> {
	
	public SectionAdapter(Context context, int layoutRes, List<T> items, Class<? extends SectionViewHolder<T>> viewHolderClass, boolean twoPane) {
		super(context, layoutRes, items, viewHolderClass, twoPane);
	}

	public abstract static class SectionViewHolder<T> implements ViewHolder<T>{
		
		private TextView titleView;
		private View dividerView;

		protected abstract CharSequence getSectionTitle(Context context, T item);

		@Override
		public void init(View view){
			dividerView = view.findViewById(AppResources.Id.section_divider);
			titleView = view.findViewById(AppResources.Id.section_title);
		}
		
		@Override
		public void bindData(BaseAdapter adapter, Context context, int position, T item) {
			// Null for rows created without a header, so those rows get no section text.
			if(titleView!=null){
				titleView.setText(getSectionTitle(context, item));
				
			}
		}

		public TextView getTitleView(){
			return titleView;
		}
		
	}

	protected int getSectionType(int position){
		return 0;
	}
	protected abstract boolean hasSection(int position, T item);
	@Override
	protected View createView(int position, T item, ViewGroup parent) throws IllegalAccessException, InstantiationException {
		View view = inflater.inflate(AppResources.Layout.list_generic_section_item, parent, false);
		
		// The header is inflated only here, at creation, so a recycled view keeps whatever
		// structure it was built with.
		if (hasSection(position, item)){
			ViewStub viewStub = view.findViewById(AppResources.Id.section_title_stub);
			viewStub.setLayoutResource(getSectionLayout());
			viewStub.inflate();
		}
		ViewStub viewStub = view.findViewById(AppResources.Id.list_item_stub);
		viewStub.setLayoutResource(getItemLayout(position, item));
		viewStub.inflate();
		// The holder class needs a public no-argument constructor; otherwise newInstance throws,
		// and getView rethrows that as a RuntimeException.
		ViewHolder<T> holder = getHolderClass().newInstance();
		holder.init(view);
		view.setTag(holder);
		applyStyle(view, holder, item);
		return view;
	}

	@Override
    public void bindView(View view, Context context, int position, T item) {
	    super.bindView(view, context, position, item);
	    if (hasSection(position, item)){
	    	// Only the first row has its divider hidden, so a header at the very top has no line
	    	// above it.
	    	ViewUtils.setVisibility(((SectionViewHolder)view.getTag()).dividerView, position == 0 ? View.GONE : View.VISIBLE);
	    }
    }

	protected int getItemTypeCount(){
		return 1;
	}
	protected int getSectionLayout() {
		return AppResources.Layout.list_section_view;
	}

	@Override
	public int getItemViewType(int position) {
		// With the defaults, getItemTypeCount 1 and getSectionType 0, rows without a header are
		// type 0 and rows with one are type 1, out of a getViewTypeCount of 2.
		return hasSection(position, getItems().get(position)) ? getSectionType(position) + getItemTypeCount() : getSectionType(position);
	}
	
	@Override
    public int getViewTypeCount() {
	    return getItemTypeCount() * 2;
    }
	
}
