/*
 * Runs the app's main screen: a master list of passwords with an optional detail pane beside it, a
 * navigation drawer, search, and a floating add button. The drawer list switches between a fixed
 * tool menu and a tag list. Picking a tag stores tagId, and refreshSelectedTag pushes it to the
 * list fragment and the title. A loader on the tag and record tables reaches onDataLoaded, which
 * reloads the tag adapter and falls back to the default tag when the selected one has gone. Search
 * text flows from SearchListener into the list fragment as a keyword, and onCreate also asks for
 * external storage write permission.
 */
package com.obdavan.android.password.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.listener.DialogResultListener;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.adapter.TagListAdapter;
import com.obdavan.android.password.dropbox.v2.DropboxActivity;
import com.obdavan.android.password.ui.base.LockableMasterDetailActivity;
import com.obdavan.android.password.ui.fragment.PasswordDetailFragment;
import com.obdavan.android.password.ui.fragment.PasswordListFragment;
import com.obdavan.android.password.wifi.WIFIDataTransferActivity;
import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;
import com.obdavan.android.ui.list.DrawerListAdapter;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.util.LayoutUtils;
import com.obdavan.android.widget.NavigationListView;

import java.util.ArrayList;

/**
 * The main activity.
 * <p/>
 */
public class MainActivity extends LockableMasterDetailActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, DialogResultListener,
    MessageDialogFragment.OnDialogResultListener {
  /**
   * Static menu shared by all instances; each item pairs a view id, which handleDrawerItem
   * dispatches on, with an icon and a title, and two items carry an extra string id.
   */
  private static final ArrayList<DrawerListAdapter.DrawerItem> drawerItems = new ArrayList<DrawerListAdapter.DrawerItem>();

  static {
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tag_list_view, R.drawable.misc_tag, R.string.manage_tags, R.string.tools));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tool_export, R.drawable.ic_export, R.string.tool_name_export));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tool_import, R.drawable.ic_import, R.string.tool_name_import));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tool_dropbox_sync, R.drawable.web_dropbox, R.string.dropbox_sync));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tool_wifi_data_transfer, R.drawable.ic_wifi, R.string.wifi_data_transfer));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.reset_app_data, R.drawable.ic_close, R.string.reset_app_data));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.tool_settings, R.drawable.ic_settings, R.string.settings, R.string.settings));
    drawerItems.add(new DrawerListAdapter.DrawerItem(R.id.help, R.drawable.ic_help, R.string.help));
  }

  @BindView(R.id.add_new)
  FloatingActionButton addNewButton;
  @BindView(R.id.drawer_layout)
  DrawerLayout mDrawerLayout;
  @BindView(R.id.left_navigation)
  NavigationListView navigationView;

  private ActionBarDrawerToggle drawerToggle;
  private DrawerListAdapter drawerAdapter;
  private TagListAdapter tagAdapter;
  private View headerView;
  private TextView tagNameView;
  /**
   * Selected tag id; 0 is the default selection, and onAddNewButtonClicked passes on only values
   * above 1.
   */
  private long tagId = 0L;
  /**
   * One instance serves the search view's close, query text and focus events.
   */
  private final SearchListener searchListener = new SearchListener();

  /**
   * The args bundle is ignored; a new list fragment is returned on each call.
   */
  public PasswordListFragment createPasswordListFragment(Bundle args) {
    return new PasswordListFragment();
  }

  @Override
  public void onDialogResult(ConfirmDialogFragment dialog, int requestId, int buttonId, Bundle args) {
    // handleDrawerItem opens the reset dialog with this string id as its request id, so that id
    // routes the result here; any button other than positive does nothing.
    if (requestId == R.string.reset_app_data) {
      if (buttonId == DialogInterface.BUTTON_POSITIVE) {
        // really delete
        PasswordApplication app = PasswordApplication.getInstance();
        // All data is cleared first, then the list loader restarts so the list shows the empty
        // store, and the drawer's tags and counts reload (clearAllRecords marks no loader stale).
        app.getSession()
            .clearAllRecords();
        // restart loader if any
        ((PasswordListFragment) masterFragment).reloadLoader(R.id.password_list_loader);
        reloadLoader(R.id.main_tag_loader);
        ThemedApplication.showToast(R.string.all_data_deleted);
      }
    }
  }

  @Override
  public void onDialogResult(int requestCode, MessageDialogFragment dialog, Bundle extraData) {
    // The storage rationale alert goes on to the permission request once it is dismissed.
    if (requestCode == R.string.external_storage_write_access) {
      requestStoragePermission();
    }
  }

  public PasswordDetailFragment createPasswordDetailFragment(Bundle args) {
    return new PasswordDetailFragment();
  }

  @Override
  public Fragment createDetailFragment(Bundle args) {
    return createPasswordDetailFragment(args);
  }

  @Override
  protected void onDataLoaded(int loaderId) {
    // When the tag data changes, the tag adapter reloads from the application, and a tagId with no
    // position falls back through refreshSelectedTag; other loader ids go to the superclass.
    if (loaderId == R.id.main_tag_loader) {
      tagAdapter.reload(PasswordApplication.getInstance());
      // refresh selection
      if (tagAdapter.positionOfId(tagId) < 0) {
        refreshSelectedTag();
      }
    } else {
      super.onDataLoaded(loaderId);
    }
  }

  @Override
  public void launchActivity(Intent intent) {
    // In two-pane mode the intent is not started; its "_id" extra (default -1) is shown in the
    // existing detail fragment instead.
    if (isTwoPane()) {
      ((PasswordDetailFragment) detailFragment).showPassword(intent.getLongExtra("_id", -1));
    } else {
      super.launchActivity(intent);
    }
  }

  @Override
  public Fragment createMasterFragment(Bundle args) {
    return createPasswordListFragment(args);
  }

  @Override
  protected int getStatusBarColor() {
    return ContextCompat.getColor(this, R.color.color_transparent_status_bar);
  }

  @Override
  protected int getLayoutResId() {
    // The pane count decides which layout is inflated, and so whether a detail fragment sits
    // beside the list.
    return isTwoPane() ? R.layout.activity_main_two_panes : R.layout.activity_main_one_pane;
  }

  @Override
  protected boolean finishActionModeIfActive() {
    // An open drawer is closed and reported as handled before the superclass gets a chance to
    // finish an action mode.
    if (mDrawerLayout.isDrawerOpen(navigationView)) {
      mDrawerLayout.closeDrawer(navigationView);
      return true;
    }
    return super.finishActionModeIfActive();
  }

  @OnClick(R.id.add_new)
  public void onAddNewButtonClicked() {
    // Tag ids 0 and 1 become -1 for the new entry; for example, tagId 5 passes 5 and tagId 1
    // passes -1.
    final long tag = tagId > 1 ? tagId : -1;
    PasswordEditActivity.startWithTag(MainActivity.this, 2, tag);
  }

  @Override
  public void onClick(View view) {
    // The header's tag name and tag image views use this activity as their click listener, so
    // their view ids go through the same dispatch as drawer items.
    handleDrawerItem(view.getId());
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Keeps the drawer toggle's icon in step with the new configuration.
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Binding must come before setupDrawer, which uses the bound drawer and navigation views.
    ButterKnife.bind(this);

    setupDrawer();
    setFab(addNewButton);

    // Reads the saved tag under "tag_id"; when it is absent, the default tag 0 is used.
    tagId = getLongArg(savedInstanceState, "tag_id", 0L);
    checkStoragePermission();

    // refresh the selected tag after a short delay
    navigationView.postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshSelectedTag();
      }
    }, 200);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_options_main, menu);
    MenuItem item = menu.findItem(R.id.search);
    // The search item's action view is the SearchView; the item itself goes to the listener so
    // that losing focus can collapse it.
    SearchView searchView = (SearchView) item.getActionView();
    searchView.setQueryHint(getString(R.string.search));
    searchListener.setMenuItem(item);
    searchView.setOnCloseListener(searchListener);
    searchView.setOnQueryTextListener(searchListener);
    searchView.setOnQueryTextFocusChangeListener(searchListener);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registerLoader call in initTagViews.
    AbstractDatabase.removeLoader(R.id.main_tag_loader);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The drawer closes on every item click, the header row included.
    mDrawerLayout.closeDrawer(navigationView);
    if (position == 0) {
      // ignored (header view)
    } else {
      // The row id is read by whichever adapter is showing: a tool view id for the menu, a tag id
      // for the tag list.
      final ListAdapter adapter = currentAdapter();
      if (adapter == drawerAdapter) {
        handleDrawerItem(id);
      } else if (adapter == tagAdapter) {
        tagId = id;
        refreshSelectedTag();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The hardware menu key opens the drawer and is consumed even when the drawer is already open.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (mDrawerLayout.isDrawerOpen(navigationView)) {
        // ignore
      } else {
        mDrawerLayout.openDrawer(navigationView);
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Pass the event to ActionBarDrawerToggle, if it returns
    // true, then it has handled the app icon touch event
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    drawerToggle.syncState();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The storage request's result (code 143) is consumed here with no action; other codes reach
    // the superclass.
    if (requestCode != 143) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The theme check is skipped while the activity is finishing.
    if (!isFinishing()) {
      checkThemeChanged();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only positive tag ids are saved; the default 0 needs no entry, because restoring falls back
    // to 0.
    if (tagId > 0) {
      outState.putLong("tag_id", tagId);
    }
  }

  /**
   * Dispatches a drawer or header view id to its action and returns false for ids it does not
   * know.
   */
  private boolean handleDrawerItem(long id) {
    boolean handled = true;
    // Tapping the tag name toggles the list between the tool menu and the tag list and flips the
    // arrow icon to match.
    if (id == R.id.tag_name) {
      if (currentAdapter() == drawerAdapter) {
        navigationView.setAdapter(tagAdapter);
        tagNameView.setCompoundDrawablesWithIntrinsicBounds(0, //
            0, R.drawable.ic_arrow_drop_up_white_24dp, 0);
      } else {
        navigationView.setAdapter(drawerAdapter);
        tagNameView.setCompoundDrawablesWithIntrinsicBounds(0, //
            0, R.drawable.ic_arrow_drop_down_white_24dp, 0);
      }
    } else if (id == R.id.tag_list_view || id == R.id.tag_image) {
      // Only the header image closes the drawer here; the menu-item path has already closed it in
      // onItemClick.
      if (id == R.id.tag_image) {
        mDrawerLayout.closeDrawer(navigationView);
      }
      startActivity(new Intent(this, TagActivity.class));
    } else if (id == R.id.tool_export) {
      startActivity(new Intent(this, PasswordExportActivity.class));
    } else if (id == R.id.tool_import) {
      startActivity(new Intent(this, PasswordImportActivity.class));
    } else if (id == R.id.reset_app_data) {
      // The string id doubles as the request id that onDialogResult matches.
      showConfirmDialog(R.string.reset_app_data, R.string.reset_app_data, R.string.confirm_reset_app_data, null);
    } else if (id == R.id.tool_dropbox_sync) {
      startActivity(new Intent(this, DropboxActivity.class));
    } else if (id == R.id.tool_wifi_data_transfer) {
      startActivity(new Intent(this, WIFIDataTransferActivity.class));
    } else if (id == R.id.tool_settings) {
      PasswordPreferenceActivity.start(this);
    } else if (id == R.id.help) {
      HelpActivity.start(this);
    } else {
      handled = false;
    }
    return handled;
  }

  private int randomHeaderImage() {
    int[] list = new int[] {
        R.drawable.drawer_header_01,
        R.drawable.drawer_header_02,
        R.drawable.drawer_header_03,
        R.drawable.drawer_header_04};
    // Adding 0.3 shifts the cut points, but the modulo wraps the top slice back to 0, so each of
    // the four images still gets a 25% chance; for example, random 0.95 gives 4.1, which truncates
    // to 4 and wraps to index 0.
    int index = (int) (Math.random() * list.length + 0.3) % list.length;
    return list[index];
  }

  private void initTagViews() {
    // tagNameView and tagAdapter must exist before refreshSelectedTag runs; setupDrawer calls this
    // before any item click or the delayed refresh can happen.
    tagNameView = headerView.findViewById(R.id.tag_name);
    tagNameView.setOnClickListener(this);
    headerView.findViewById(R.id.tag_image)
        .setOnClickListener(this);
    // The adapter receives the tags loaded now together with the header's tag count view.
    tagAdapter = new TagListAdapter(this, //
        TagListAdapter.loadTags(PasswordApplication.getInstance()), //
        headerView.findViewById(R.id.tag_count));
    // A change to these tables reaches onDataLoaded under this id.
    registerLoader(R.id.main_tag_loader, "TAG,LOGIN_RECORD");
  }

  private void setupDrawer() {
    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    headerView = navigationView.inflateHeaderView(R.layout.drawer_list_header);
    // The header height follows the drawer's maximum width through an aspect ratio.
    headerView.getLayoutParams().height = LayoutUtils.getAspectHeight(this, navigationView.getMaxWidth());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // reserve place for status bar
      FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) headerView.findViewById(R.id.tag_count)
          .getLayoutParams();
      layout.topMargin += DisplayUtils.getStatusBarHeight(this);
    }
    headerView.setBackgroundResource(randomHeaderImage());
    initTagViews();
    // The tool menu is the first adapter shown; the tag list replaces it only when the tag name is
    // tapped.
    drawerAdapter = new DrawerListAdapter(this, drawerItems);
    navigationView.setAdapter(drawerAdapter);
    navigationView.setOnItemClickListener(this);
    // ActionBarDrawerToggle ties together the the proper interactions
    // between the sliding drawer and the action bar app icon
    drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, findViewById(R.id.app_actionbar), R.string.drawer_open,
        R.string.drawer_close) {
      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
      }

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
      }
    };
    // Once registered, the toggle follows drawer slides; syncState in onPostCreate sets its first
    // state.
    mDrawerLayout.addDrawerListener(drawerToggle);
  }

  private ListAdapter currentAdapter() {
    // Adding a header view makes the list wrap its adapter in a HeaderViewListAdapter, so the
    // inner adapter is unwrapped before identity checks against drawerAdapter and tagAdapter.
    ListAdapter adapter = navigationView.getAdapter();
    if (adapter instanceof HeaderViewListAdapter) {
      adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
    }
    return adapter;
  }

  private void refreshSelectedTag() {
    // With no tags, the selection resets to 0, and a tag list that is showing swaps back to the
    // tool menu.
    if (!tagAdapter.hasTags()) { // none
      tagId = 0;
      if (currentAdapter() == tagAdapter) {
        navigationView.setAdapter(drawerAdapter);
        tagNameView.setCompoundDrawablesWithIntrinsicBounds(0, //
            0, R.drawable.ic_arrow_drop_down_white_24dp, 0);
      }
    }
    // A selected tag with no position is replaced by 0 and the method recurses; the recursion
    // stops at tagId 0, which always takes the else branch.
    int position = tagAdapter.positionOfId(tagId);
    if (position < 0 && tagId != 0) {
      // current tag is deleted, select the default one!
      tagId = 0;
      refreshSelectedTag();
    } else {
      DrawerListAdapter.DrawerItem item = (DrawerListAdapter.DrawerItem) tagAdapter.getItem(position);
      tagNameView.setText(item.getTitle());
      // Tag 0 shows the app name as the screen title, while the header still shows the item's own
      // title.
      if (tagId == 0) {
        setTitle(R.string.app_name);
      } else {
        setTitle(item.getTitle());
      }
      ((PasswordListFragment) masterFragment).setTagId(tagId);
    }
  }

  private void checkStoragePermission() {
    // When a rationale is due, an explanatory alert is shown first; its dismissal
    // (onDialogResult) goes on to the request.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showAlertDialogWithId(R.string.external_storage_write_access, R.string.external_storage_write_access,
            R.string.external_storage_write_access_required);
      } else {
        // request permission
        requestStoragePermission();
      }
    }
  }

  private void requestStoragePermission() {
    // Below Marshmallow, nothing is requested, because permissions are granted at install time.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // 143 is the request code that onRequestPermissionsResult filters out.
      requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 143);
    }
  }

  /**
   * Connects the action bar's search view to the list fragment's keyword filter.
   */
  private class SearchListener
      implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, View.OnFocusChangeListener {
    MenuItem menuItem;

    void setMenuItem(MenuItem menuItem) {
      this.menuItem = menuItem;
    }

    @Override
    public boolean onClose() {
      ((PasswordListFragment) masterFragment).setKeyword(null);
      // Returning false lets the SearchView run its own close handling after the keyword is
      // cleared.
      return false;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
      // Losing focus empties the query and collapses the search item.
      if (!focus) {
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQuery(null, true);
        menuItem.collapseActionView();
      }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      ((PasswordListFragment) masterFragment).setKeyword(newText);
      // The list is filtered on every keystroke; returning true marks the change as handled.
      return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
      // Submitting is consumed with no further action, since filtering has already followed each
      // text change.
      return true;
    }
  }
}
