/*
 * Base activity that reads launch arguments from a saved-state Bundle, falling back to the
 * launching Intent, and sets up the toolbar each time content is set. It also shows message and
 * confirm dialog fragments and tracks loader ids registered with AbstractDatabase. Ids added
 * through registerLoader are checked in onResume, where each one AbstractDatabase reports as stale
 * is reloaded, and all are removed in onDestroy. The support action mode is kept in actionMode so
 * that Back ends it first. While it is active, the status bar takes the action-mode color and the
 * button given to setFab is hidden.
 */
package com.obdavan.android.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.util.ViewUtils;

import java.util.HashSet;

public class BaseActivity extends AppCompatActivity {

    /**
     * Theme name recorded by checkThemeChanged; it is null until the first call to that method.
     */
    private String themeName;
    /**
     * A set, so registering the same id twice leaves one entry and one reload per onResume.
     */
    private HashSet<Integer> loaderIds = new HashSet<Integer>();
    private FloatingActionButton fab;
    /**
     * Set when a support action mode starts and cleared when it finishes, so a non-null value
     * means a mode is on screen.
     */
    private ActionMode actionMode;

    /**
     * The bundle wins whenever it holds any value under key. For example, bundle {id=5} with
     * intent extra id=9 gives 5, a null bundle with extra id=9 gives 9, and neither gives
     * defaultValue.
     */
    public int getIntArg(Bundle bundle, String key, int defaultValue){
        if((bundle != null) && (bundle.get(key) != null)){
            return bundle.getInt(key);
        }

        Intent intent = getIntent();
        if(intent != null){
            return intent.getIntExtra(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Same lookup order as getIntArg: the bundle if it has the key, then the intent extra, then
     * defaultValue.
     */
    public long getLongArg(Bundle bundle, String key, long defaultValue){
        if((bundle != null) && (bundle.get(key) != null)){
            return bundle.getLong(key);
        }

        Intent intent = getIntent();
        if(intent != null){
            return intent.getLongExtra(key, defaultValue);
        }

        return defaultValue;
    }


    /**
     * Reads the cursor's current row, so the caller must have moved the cursor to a row. A missing
     * column throws rather than returning null.
     */
    public String getStringColumn(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Unlike the int, long and boolean versions, there is no default and no null check on the
     * intent. An absent extra yields null.
     */
    public String getStringArg(Bundle bundle, String key){
        if((bundle != null) && (bundle.get(key) != null)){
            return bundle.getString(key);
        }

        Intent intent = getIntent();
        return intent.getStringExtra(key);
    }

    /*
     * Enable the default toolbar
     */
    protected void configureToolbar(){
        // Set the toolbar
        Toolbar toolbar = findViewById(AppResources.Id.app_actionbar);
        // The toolbar is installed only when the layout contains that view, but up navigation is
        // still applied to any action bar the theme supplies.
        if(toolbar != null){
            setSupportActionBar(toolbar);
        }

        configureUpNavigation();
    }

    private void configureUpNavigation(){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            // The up arrow appears only when this activity is not the root of its task, so a
            // task's first screen shows no back arrow.
            if(!isTaskRoot()){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
            }
        }

    }

    public void showAlertDialog(int title, int message){
        MessageDialogFragment.createInfo(title, message).show(getSupportFragmentManager(), "AlertDialog");
    }
    /**
     * The dialogId variants pass an id into the dialog fragment so a listener can tell which
     * dialog answered.
     */
    public void showAlertDialogWithId(int dialogId, int title, int message){
        MessageDialogFragment.createWithDialogId(dialogId, title, message).show(getSupportFragmentManager(), "AlertDialog");
    }
    public void showConfirmDialog(int dialogId, int title, int message, Bundle params){
        ConfirmDialogFragment.createWithDefaultButton(dialogId, title, message, params).show(getSupportFragmentManager(), "ConfirmDialog");
    }
    public void showAlertDialogWithText(int dialogId, CharSequence title, CharSequence message){
        MessageDialogFragment.createWithDialogText(dialogId, title, message).show(getSupportFragmentManager(), "AlertDialog");
    }
    public void showWarningDialog(int title, int message){
        MessageDialogFragment.createAlert(title, message).show(getSupportFragmentManager(), "AlertDialog");
    }
    public void showWarningDialogWithId(int dialogId, int title, int message){
        MessageDialogFragment.createAlertWithDialogId(dialogId, title, message).show(getSupportFragmentManager(), "AlertDialog");
    }

    /**
     * Empty hook that reloadLoader calls when no loader exists for the id, letting a subclass
     * refresh its data by itself.
     */
    protected void onDataLoaded(int loaderId){}
    public void reloadLoader(int loaderId){
        // Notify the loader for this id, or the activity itself when there is none
        Loader loader = getSupportLoaderManager().getLoader(loaderId);
        // markFresh runs before either branch, so it happens whether or not a loader is found.
        AbstractDatabase.markFresh(loaderId);
        if(loader != null){
            // Tells an existing loader its data changed so it can load again, instead of
            // restarting it.
            loader.onContentChanged();
        }
        else{
            onDataLoaded(loaderId);
        }
    }

    /**
     * Same dialog as showConfirmDialog with no params. Passing false keeps Back or an outside
     * touch from dismissing it.
     */
    public void showCancelableConfirmDialog(int dialogId, int title, int message, boolean cancelable){
        DialogFragment dialog = ConfirmDialogFragment.createWithDefaultButton(dialogId, title, message, null);
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), "ConfirmDialog");
    }

    public void bindColumnToText(EditText textView, Cursor cursor, String columnName){
        textView.setText(getStringColumn(cursor, columnName));
    }

    /**
     * A null or empty tag registers nothing and leaves the id untracked, so onResume and onDestroy
     * ignore it.
     */
    public void registerLoader(int loaderId, String tag){
        if(!TextUtils.isEmpty(tag)){
            AbstractDatabase.registerLoader(loaderId, tag);
            loaderIds.add(loaderId);
        }
    }
    /**
     * The button given here is faded out and hidden during an action mode, and faded back in
     * afterwards.
     */
    protected void setFab(FloatingActionButton fab){
        this.fab = fab;
    }

    /**
     * All three setContentView overrides run configureToolbar after the layout is set, so
     * findViewById can see the toolbar and subclasses never call it themselves.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        configureToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        configureToolbar();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        configureToolbar();
    }

    public boolean getBooleanArg(Bundle bundle, String key, boolean defaultValue) {
        if((bundle != null) && (bundle.get(key) != null)){
            return bundle.getBoolean(key);
        }

        Intent intent = getIntent();
        if(intent != null){
            return intent.getBooleanExtra(key, defaultValue);
        }

        return defaultValue;
    }

    public int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * With a null tag or throwable, only message is logged, under the class's simple name, and
     * nothing is logged if message is also null. With both present, the stack trace is printed and
     * then the tag is used with message, or with the throwable's own message when message is null.
     * Any exception raised while logging is dropped.
     */
    protected void logError(String tag, String message, Throwable throwable) {
        try{

            if((tag == null) || (throwable == null)){
                if(message != null){
                    Log.e(getClass().getSimpleName(), message);
                }
            }
            else{
                throwable.printStackTrace();
                if(message == null){
                    Log.e(tag, throwable.getMessage());
                }
                else{
                    Log.e(tag, message, throwable);
                }
            }
        }catch(Exception e){
        }

    }

    /**
     * Passes a null message, so nothing is logged when tag or throwable is null. Otherwise the
     * throwable's message is logged under tag.
     */
    protected void logErrorWithThrowable(String tag, Throwable throwable) {
        logError(tag, null, throwable);
    }

    /**
     * Like getStringArg, it has no default and assumes getIntent() is non-null.
     */
    public CharSequence getCharSequenceArg(Bundle bundle, String key) {
        if((bundle != null) && (bundle.get(key) != null)){
            return bundle.getCharSequence(key);
        }

        return getIntent().getCharSequenceExtra(key);
    }

    /**
     * Final so subclasses keep this order: Back first closes an open action mode, and only when
     * none is open does the default Back run.
     */
    @Override
    public final void onBackPressed() {
        if(!finishActionModeIfActive()){
            super.onBackPressed();
        }
    }

    /**
     * Returns true only when a mode was open and has now been finished.
     */
    protected boolean finishActionModeIfActive(){
        boolean actionModeFinished = false;
        if(actionMode != null){
            actionMode.finish();
            actionMode = null;
            actionModeFinished = true;
        }
        return actionModeFinished;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyTheme must come before super.onCreate so setTheme takes effect before any views are
        // built. The status bar color then reads that theme, and setStatusBarColor only exists
        // from API 21.
        applyTheme();
        if((isThemeEnabled()) &&( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)){
            getWindow().setStatusBarColor(getStatusBarColor());
        }

        super.onCreate(savedInstanceState);

    }

    /**
     * Defaults to the current theme's colorPrimaryDark. It is also used to restore the bar when an
     * action mode ends.
     */
    protected int getStatusBarColor(){
        return DisplayUtils.getThemeColor(this, AppResources.Attr.colorPrimaryDark);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and up, the status bar switches to the action-mode color while the mode is
            // open.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, AppResources.ColorIds.action_mode_staus_bar_color));
        }
        if(fab != null){
            fab.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            ViewUtils.setVisibility(fab,View.GONE);
        }

    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        actionMode = null;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            getWindow().setStatusBarColor(getStatusBarColor());
        }

        // The fade-in plays only if the button is not already visible, so it is not replayed on a
        // visible button.
        if((fab != null) && (fab.getVisibility() != View.VISIBLE)){
            fab.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            ViewUtils.setVisibility(fab, View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        try{
            // Unregisters every loader added through registerLoader. Errors are swallowed so
            // that super.onDestroy still runs.
            if(loaderIds.size() > 0){
                for(Integer loaderId: loaderIds){
                    AbstractDatabase.removeLoader(loaderId);
                }
                // Clearing the ids stops them from being removed a second time on this instance.
                loaderIds.clear();
            }
        }catch(Exception e){
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing is reloaded for an activity that is already finishing, or when no loader ids
        // were registered.
        if(isFinishing()){
            return;
        }

        if(loaderIds.size() == 0){
            return;
        }

        for(Integer loaderId: loaderIds){
            // Only ids that AbstractDatabase reports as stale are reloaded, one reloadLoader call
            // each.
            if(AbstractDatabase.isStale(loaderId)){
                reloadLoader(loaderId);
            }
        }
    }

    /**
     * False by default, so applyTheme and the status-bar step in onCreate do nothing unless a
     * subclass returns true.
     */
    protected boolean isThemeEnabled(){
        return false;
    }

    protected void applyTheme() {
        if (isThemeEnabled()) {
            // Reads the "color_theme" preference, falling back to "Default". A default theme keeps
            // the manifest theme, while any other name is mapped to a style by the application's
            // palette.
            String themeName = Preferences.getString(this, "color_theme", "Default");
            ThemedApplication app = ThemedApplication.getInstance();
            if(!app.isDefaultTheme(themeName)){
                int theme = app.getThemePalette().getThemeStyle(themeName);
                setTheme(theme);
            }
        }
    }

    /**
     * The first call records the current name and returns false. Later calls return true even when
     * the name is unchanged, and recreate the activity only when the stored and current names
     * differ.
     */
    protected boolean checkThemeChanged() {

        if (themeName == null) {
            themeName = Preferences.getString(this, "color_theme", "Default");
            return false;
        } else {
            String currentThemeName = Preferences.getString(this, "color_theme", "Default");
            if (!themeName.equals(currentThemeName)) {
                AppUtils.recreateActivity(this);
            }
            return true;
        }
    }

}
