package com.obdavan.android.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

import java.util.List;

/**
 * A list adapter using the view holder pattern: for each newly inflated item
 * view an instance of the given ViewHolder class is created, initialised with
 * the view via init(View) and stored as the view's tag; it then binds the data
 * of every item shown in that view.
 */
public class ViewHolderAdapter<Item> extends BaseAdapter {

	private boolean twoPane = false;
	private List<Item> items;
	protected LayoutInflater inflater;
	private int layoutRes;

	private Class<? extends ViewHolder<Item>> holderClass;

	public boolean isTwoPane() {
		return twoPane;
	}

	public Class<? extends ViewHolder<Item>> getHolderClass() {
		return holderClass;
	}

	public List<Item> getItems() {
		return items;
	}

	/**
	 * @param holderClass -
	 *            must have a public no-argument constructor
	 * @param layoutRes
	 */

	public ViewHolderAdapter(Context context, int layoutRes, List<Item> items, Class<? extends ViewHolder<Item>> holderClass, boolean twoPane) {
		super();
		// The holder class is needed up front because createView creates holders by reflection. It
		// must have a public no-argument constructor.
		if (holderClass == null){
			throw new IllegalArgumentException("viewHolderClass is required.");
		}
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.holderClass = holderClass;
		this.twoPane = twoPane;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is never asked for a position in it.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The default id is the position, so ids are not stable when items move. Subclasses
		// override this when they need stable ids.
		return position;
	}

	protected View createView(int position, Item item, ViewGroup parent) throws IllegalAccessException, InstantiationException {
		View view = inflater.inflate(getItemLayout(position, item), parent, false);
		// Reflection failures surface from getView wrapped in a RuntimeException.
		ViewHolder<Item> holder = holderClass.newInstance();
		holder.init(view);
		view.setTag(holder);
		applyStyle(view, holder, item);
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Item item = items.get(position);

		// Recycled views already carry their holder in the tag. Only new views go through
		// createView, so applyStyle runs once per view, not once per bind.
		if (view == null) {
			try {
				view = createView(position, item, parent);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		bindView(view, inflater.getContext(), position, item);
		return view;
	}

	public void bindView(View view, Context context, int position, Item item) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// A view without a holder tag is returned unbound.
		if (holder != null) {
			holder.bindData(this, context, position, item);
		}

	}

	protected void applyStyle(View view, ViewHolder<Item> holder, Item item) {
		if (isTwoPane() && view instanceof Checkable) {
			// checkable rows in two-pane layouts get the themed selector background
			view.setBackgroundResource(DisplayUtils.getThemeAttributeResourceId(view.getContext(), AppResources.Attr.checkableListItemBackgroundForTwoPanes));
		}
	}

	public void setItems(List<Item> items) {
		this.items = items;
		// Keeps the given list itself, without copying it. Notifying makes the list view redraw
		// against the new items.
		notifyDataSetChanged();
	}

	/**
	 * Override point for per-position layouts. SectionAdapter inflates this layout into its item
	 * stub.
	 */
	public int getItemLayout(int position, Item item) {
		return layoutRes;
	}

}
