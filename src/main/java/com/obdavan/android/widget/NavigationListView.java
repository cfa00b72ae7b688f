package com.obdavan.android.widget;

import android.content.Context;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.util.LayoutUtils;

/**
 * Represents a special view that can be shown inside of a navigation drawer.
 */
public class NavigationListView extends ScrimInsetsFrameLayout {

    private ListView listView;
    private LinearLayout headerView;
    private LayoutInflater inflater;

    /**
     * Builds a new instance of {@code NavigationListView}.
     *
     * @param context used to initialize the view's layout.
     */
    public NavigationListView(Context context) {
        this(context, null);
    }

    /**
     * Behaves the same as {@link #NavigationListView(Context)}. This method maintains an extra parameter for passing
     * attributes defined in XML.
     *
     * @param context used to initialize this view's layout.
     * @param attrs   a set of attributes.
     */
    public NavigationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Behaves the same as {@link #NavigationListView(Context, AttributeSet)} with an additional default style
     * attribute.
     *
     * @param context  used to initialize this view's layout.
     * @param attrs    a set of attributes.
     * @param defStyle additional values that can be applied to customize the behavior of this view.
     */
    public NavigationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewCompat.setFitsSystemWindows(this, true);

        // The background comes from the theme's window background color.
        setBackgroundColor(DisplayUtils.getThemeColor(context, android.R.attr.windowBackground));

        inflater = LayoutInflater.from(context);
        // Inflated against this view for layout params but not attached; it is added after the
        // header is set up.
        listView = (ListView) inflater.inflate(AppResources.Layouts.navigation_list_view, this, false);

        // Kept hidden until inflateHeaderView gives it content. It is added in the constructor so
        // it always precedes any setAdapter call.
        headerView = (LinearLayout) inflater.inflate(AppResources.Layouts.design_navigation_item_header, listView, false);
        headerView.setVisibility(View.GONE);

        listView.addHeaderView(headerView);

        addView(listView);
    }

    /**
     * Determines the maximum width of this view.
     *
     * @return the content width for the current context.
     */
    public int getMaxWidth() {
        return LayoutUtils.getContentWidth(getContext());
    }

    /**
     * Inflates the header view.
     *
     * @param headerLayout layout to be inflated.
     * @return inflated view.
     */
    public View inflateHeaderView(int headerLayout) {
        // Each call appends another view to the same header container, so repeated calls stack
        // headers.
        View view = inflater.inflate(headerLayout, this.headerView, false);
        this.headerView.addView(view);
        this.headerView.setVisibility(VISIBLE);
        // Clears left, top and right padding and keeps only the existing bottom padding.
        listView.setPadding(0, 0, 0, listView.getPaddingBottom());
        return view;
    }

    /**
     * Gets the {@code Adapter} of this list view.
     *
     * @return this view's adapter.
     */
    public ListAdapter getAdapter() {
        ListAdapter adapter = listView.getAdapter();
        // Because a header is always added, ListView wraps the adapter; unwrapping returns the one
        // passed to setAdapter. With no adapter set, the result is null.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }

        return adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;

        int maxWidth = getMaxWidth();
        // AT_MOST is capped at maxWidth and made exact: an offer of 600 with maxWidth 320 gives
        // exactly 320. UNSPECIFIED becomes exactly maxWidth. EXACTLY passes through unchanged,
        // even above maxWidth.
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                width = MeasureSpec.getSize(widthMeasureSpec);
                width = Math.min(width, maxWidth);
                width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
                break;
            default:
                width = widthMeasureSpec;
                break;
        }

        super.onMeasure(width, heightMeasureSpec);
    }

    /**
     * Posts a {@code Runnable} interface to be executed by this view.
     *
     * @param runnable  runnable to be executed.
     * @param delayInMs time to wait for execution.
     * @return result of the actual call to {@literal listView}.
     */
    @Override
    public boolean postDelayed(Runnable runnable, long delayInMs) {
        // Runnables are posted to listView, and its result is returned.
        return listView.postDelayed(runnable, delayInMs);
    }

    /**
     * Sets the adapter for this view.
     *
     * @param adapter value to set to the adapter.
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
