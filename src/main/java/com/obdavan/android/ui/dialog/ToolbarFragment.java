/*
 * Base fragment that wires a Toolbar from its own layout to the usual options-menu callbacks,
 * keeps database-backed loaders fresh and reads arguments from several sources. Loaders registered
 * under a non-empty tag are recorded both in loaderIds and in AbstractDatabase. onResume reloads
 * those that AbstractDatabase reports stale, reloadLoader marks them fresh, and onDestroy
 * unregisters them. onViewCreated finds the toolbar and builds its menu along with a Runnable that
 * reruns onPrepareOptionsMenu, which scheduleToolbarUpdate posts. The get*Arg helpers share one
 * lookup order, and the *WithId and confirm dialog helpers make this fragment the dialog's target.
 */
package com.obdavan.android.ui.dialog;

import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obdavan.android.AppResources;
import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.ui.dialog.factory.ConfirmDialogFragment;
import com.obdavan.android.ui.dialog.factory.MessageDialogFragment;

import java.util.HashSet;

@SuppressWarnings("unchecked")
public abstract class ToolbarFragment extends Fragment {

    /**
     * Null until onViewCreated finds a toolbar view in the layout; scheduleToolbarUpdate and
     * RequestFragment.register choose their path on it.
     */
    protected Toolbar toolbar = null;
	/**
	 * Created in onViewCreated in the same branch that keeps a found toolbar, so it is set
	 * whenever toolbar is.
	 */
	private Runnable toolbarUpdater = null;
    /**
     * Loader ids registered with AbstractDatabase under a tag; as a HashSet, registering the same
     * id twice keeps one entry.
     */
    private HashSet<Integer> loaderIds = new HashSet<Integer>(); 
    
	public ToolbarFragment() {
		super();
	}

    @Override
	public void onResume() {
		super.onResume();
		// Only registered loaders that AbstractDatabase reports stale are reloaded. Nothing is
		// reloaded while isRemoving() is true or the activity is finishing.
		if(!isRemoving() && !getActivity().isFinishing() && loaderIds.size() != 0){
	        for (Integer i : loaderIds) {
				if(AbstractDatabase.isStale(i)){
	        		reloadLoader(i);
	        	}
	        }
		}
	}  	

    @Override
    public void onDestroy() {
        // Unregisters every tagged loader before super.onDestroy(). Exceptions are swallowed so super.onDestroy()
        // always runs.
        try {
            if (loaderIds.size() > 0) {
                for (Integer i : loaderIds) {
                    AbstractDatabase.removeLoader(i);
                }
                loaderIds.clear();
            }
        } catch (Exception e) {}
    	super.onDestroy();
    }
    
    /**
     * Hook that reloadLoader calls when there is no loader to notify; subclasses override it to
     * refresh their data for that id.
     */
    protected void onDataLoaded(int id){
    }
    

    public Loader<Cursor> initLoaderWithTag(int id, Bundle args,
    		LoaderManager.LoaderCallbacks<Cursor> callback, String tag) {
    	
    		// Unlike restartLoader, this registers the loader under its tag, so it is reloaded when
    		// that tag goes stale.
    		Loader<Cursor> result=getLoaderManager().initLoader(id, args, callback);
    		// registerLoader ignores a null or empty tag, so such a loader is never reloaded on
    		// resume.
    		registerLoader(id, tag);
       		return result;
    }

    public Loader<Cursor> restartLoader(int id, Bundle args,
                         LoaderManager.LoaderCallbacks<Cursor> callback) {
    	
    		Loader<Cursor> result=getLoaderManager().restartLoader(id, args, callback);
    		// Restarting loads new data, so the id is marked fresh to keep the next onResume from
    		// reloading it; the id is not added to loaderIds.
    		AbstractDatabase.markFresh(id);
       		return result;
    }
    
    /**
     * Builds the dialog with createAlert, while showMessageDialog uses createInfo; both use the
     * fragment tag AlertDialog.
     */
    public void showInfoDialog(int titleRes, int messageRes) {
        MessageDialogFragment.createAlert(titleRes, messageRes)
                .show(getFragmentManager(), "AlertDialog");
    }

    public void showMessageDialog(int titleRes, int messageRes) {
        MessageDialogFragment.createInfo(titleRes, messageRes)
                .show(getFragmentManager(), "AlertDialog");
    }
    
    public void showMessageDialogWithId(int id, int titleRes, int messageRes) {
    	DialogFragment f = MessageDialogFragment.createWithDialogId(id, titleRes, messageRes);
        f.show(getFragmentManager(), "AlertDialog");
        // The id is passed as the request code, so the target fragment and the code together
        // identify which dialog this was.
        f.setTargetFragment(this, id);
    }

    public void showInfoDialogWithId(int id, int titleRes, int messageRes) {
    	DialogFragment f = MessageDialogFragment.createAlertWithDialogId(id, titleRes, messageRes);
        f.show(getFragmentManager(), "AlertDialog");
        f.setTargetFragment(this, id);
    }
    
    public void showConfirmDialog(int id, int titleRes, int msgRes, Bundle args) {
    	DialogFragment f = ConfirmDialogFragment.createWithDefaultButton(id, titleRes, msgRes, args);
        f.show(getFragmentManager(), "ConfirmDialog");
        f.setTargetFragment(this, id);
    }
    

    /**
    * Registers the loader with the given table so that it is reloaded when stale.
    */
    public void registerLoader(int loaderId, String tag){
    	// A null or empty tag registers nothing in either place.
    	if(!TextUtils.isEmpty(tag)){
	    	AbstractDatabase.registerLoader(loaderId, tag);
	    	loaderIds.add(loaderId);
    	}
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
    	super.onViewCreated(v, savedInstanceState);
		// Layouts without this id leave toolbar null, and menu updates then go to the activity
		// through supportInvalidateOptionsMenu.
		toolbar = v.findViewById(AppResources.Id.fragment_actionbar);
   		if(toolbar != null){
   			if (showsBackButton()){
   				toolbar.setNavigationIcon(AppResources.Drawable.abc_ic_ab_back_material);
   				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
    	            @Override
					public void onClick(View view) {
    	            	getActivity().finish();
    	            }
    	        });
   			}
	        // The menu is inflated straight into the toolbar's own Menu, and item clicks go to
	        // onOptionsItemSelected, so subclasses use the usual menu callbacks.
	        onCreateOptionsMenu(toolbar.getMenu(), new android.support.v7.view.SupportMenuInflater(toolbar.getContext()));
			toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
                public boolean onMenuItemClick(MenuItem item) {
	                return onOptionsItemSelected(item);
                }
	        });
			toolbarUpdater = new Runnable() {
				@Override
				public void run() {
					if (toolbar != null) {
						onPrepareOptionsMenu(toolbar.getMenu());
					}
				}
			};

			// Turned off so the activity's options menu does not also show this fragment's items;
			// RequestFragment.register's check then rests on toolbar unless a subclass turns it
			// back on.
			setHasOptionsMenu(false);
        	scheduleToolbarUpdate();
        }
    }
    
    /**
     * Lookup order is saved state, then getArguments(), then the activity intent, then the default. Presence
     * is tested with get(), so a stored 0 still wins over later sources.
     */
    public int getIntArg(Bundle savedInstanceState, String name, int defaultValue){
		int result = defaultValue;
		// Bundle.getInt returns 0 when the stored value has another type, because presence is
		// tested with get() and not by type.
		if(savedInstanceState != null && savedInstanceState.get(name) != null){
			result = savedInstanceState.getInt(name);
		}else{
			Bundle extras = getArguments();
			if (extras != null && extras.get(name) != null) {
				result = extras.getInt(name);
			}else{
				FragmentActivity activity = getActivity();
				Intent intent = activity == null? null : activity.getIntent();
				if (intent != null){
					// getIntExtra itself falls back to defaultValue when the intent lacks the
					// extra.
					result = intent.getIntExtra(name, defaultValue);
				}
			}
		}
		return result;
	}

    /**
     * Same lookup order as getIntArg. Example: no saved state, arguments without name and an
     * intent extra of 42 give 42; with no activity the result is defaultValue.
     */
    public long getLongArg(Bundle savedInstanceState, String name, long defaultValue){
		long result = defaultValue;
		if(savedInstanceState != null && savedInstanceState.get(name) != null){
			result = savedInstanceState.getLong(name);
		}else{
			Bundle extras = getArguments();
			if (extras != null && extras.get(name) != null) {
				result = extras.getLong(name);
			}else{
				FragmentActivity activity = getActivity();
				Intent intent = activity == null? null : activity.getIntent();
				if (intent != null){
					result = intent.getLongExtra(name, defaultValue);
				}
			}
		}
		return result;
	}

    /**
     * Same order as getIntArg; the result is null when no source holds the name or there is no
     * activity.
     */
    public long[] getLongArrayArg(Bundle savedInstanceState, String name){
		long[] result = null;
		if(savedInstanceState != null && savedInstanceState.get(name) != null){
			result = savedInstanceState.getLongArray(name);
		}else{
			Bundle extras = getArguments();
			if (extras != null && extras.get(name) != null) {
				result = extras.getLongArray(name);
			}else{
				FragmentActivity activity = getActivity();
				Intent intent = activity == null? null : activity.getIntent();
				if (intent != null){
					result = intent.getLongArrayExtra(name);
				}
			}
		}
		return result;
	}

	public String getStringArg(Bundle savedInstanceState, String name) {
		String result = null;
		if(savedInstanceState != null && savedInstanceState.get(name) != null){
			result = savedInstanceState.getString(name);
		}else{
			// getArguments() is called up to three times here, so it must return the same bundle each time.
			if (getArguments() != null && getArguments().get(name) != null) {
				
				result = getArguments().getString(name);
			}else{
				FragmentActivity activity = getActivity();
				Intent intent = activity == null? null : activity.getIntent();
				if (intent != null){
					result = intent.getStringExtra(name);
				}
			}
		}
		return result;
	}
	/**
	 * Subclasses return false to leave the toolbar without the back icon, whose click finishes the
	 * activity.
	 */
	public boolean showsBackButton(){
		return true;
	}

	public void scheduleToolbarUpdate() {
		if(toolbar != null){
			// Removing any queued updater first means that several calls before it runs lead to a
			// single onPrepareOptionsMenu.
			toolbar.removeCallbacks(toolbarUpdater);
			toolbar.post(toolbarUpdater);
		}else{
			FragmentActivity activity = getActivity();
			if(activity != null){
				// Without a toolbar the activity's options menu is invalidated instead; before
				// attach or after detach nothing happens.
				activity.supportInvalidateOptionsMenu();
			}
		}
	}
	
    public boolean getBooleanArg(Bundle savedInstanceState, String name, boolean defaultValue){
		boolean result = defaultValue;
		if(savedInstanceState != null && savedInstanceState.get(name) != null){
			result = savedInstanceState.getBoolean(name);
		}else{
			Bundle extras = getArguments();
			if (extras != null && extras.get(name) != null){
				result = extras.getBoolean(name);
			}else{
				FragmentActivity activity = getActivity();
				Intent intent = activity == null? null : activity.getIntent();
				if (intent != null){
					result = intent.getBooleanExtra(name, defaultValue);
				}
			}
		}
		return result;
	}
	
    /**
     * from true hides fadeFrom and shows fadeTo, while false does the reverse. Visibility changes
     * at once; anim only chooses between playing the fade animations and clearing any that are
     * running.
     */
    public void crossfade(View fadeFrom, View fadeTo, boolean from, boolean anim){
    	if(from){
    		if (anim) {
    			fadeFrom.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    			fadeTo.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    		}else{
    			fadeFrom.clearAnimation();
    			fadeTo.clearAnimation();
    		}
    		fadeFrom.setVisibility(View.GONE);
    		fadeTo.setVisibility(View.VISIBLE);
    	}else{
    		if (anim) {
    			fadeFrom.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
    			fadeTo.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
    		}else{
    			fadeFrom.clearAnimation();
    			fadeTo.clearAnimation();
    		}
    		fadeFrom.setVisibility(View.VISIBLE);
    		fadeTo.setVisibility(View.GONE);
    	}
    }
    
    public void reloadLoader(int id){
    	// Marked fresh first, so a later onResume does not reload it again until it is reported
    	// stale once more.
    	AbstractDatabase.markFresh(id);
    	String tableName = AbstractDatabase.getLoaderTable(id);
    	// Example: loader id 7 whose table is recorded as _TABLE_7 goes straight to
    	// onDataLoaded(7).
    	if(("_TABLE_" + id).equals(tableName)){
    		// placeholder table name: skip the loader and notify directly
    		onDataLoaded(id);
    	}else{
	    	Loader<Cursor> loader = getLoaderManager().getLoader(id);
	    	if(loader != null){
	    		// onContentChanged makes a started loader load again, and its LoaderCallbacks get
	    		// the result; a loader that is not started notes the change for later.
	    		loader.onContentChanged();
	    	}else{
	    		onDataLoaded(id);
	    	}
    	}
    }
    
    /**
     * With both a tag and a throwable it prints the stack trace and logs under the tag, using the
     * throwable's message when msg is null. Otherwise only a non-null msg is logged, under the
     * class's simple name. Any exception while logging is swallowed.
     */
    protected void logError(String tag, String msg, Throwable e) {
		try {
			if (tag != null && e != null){
				e.printStackTrace();
				if (msg == null){
					Log.e(tag, e.getMessage());
				}else{
					Log.e(tag, msg, e);
				}
			}else if (msg != null){
				Log.e(getClass().getSimpleName(), msg);
			}
			
		} catch (Exception ex2) {
		}
    }

    protected void logError(String tag, Throwable e) {
    	logError(tag, null, e);
    }
}
