/*
 * Pager adapter that keeps an ordered list of tab descriptions. When the pager asks for a
 * position, it creates that tab's fragment by class name with the stored arguments. Titles are
 * resolved from resources when a tab is added. addTab does not call notifyDataSetChanged, so a
 * pager already showing the adapter is not told about new tabs.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdavan.android.ui.BaseActivity;

import java.util.ArrayList;

/**
 * Adapter used for tab based UI.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private static final class TabInfo {
        private final String title;
        private final Class<?> fragmentClass;
        private final Bundle arguments;

        TabInfo(String title, Class<?> fragmentClass, Bundle args) {
            super();
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = args;
        }
    }

    /**
     * A tab's index in this list is the page position used by getItem and getPageTitle.
     */
    private final ArrayList<TabInfo> tabs = new ArrayList<>();
    private final Context context;

    public TabsAdapter(BaseActivity activity) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // A new fragment is built on each call, with the stored Bundle as its arguments.
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
    }

    public void addTab(int titleResId, Class<?> fragmentClass,
                       Bundle args) {
        TabInfo info = new TabInfo(context.getString(titleResId),
                fragmentClass, args);
        tabs.add(info);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
