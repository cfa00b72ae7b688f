/*
 * Binds a LockPatternView and two texts, turns the view's start, clear and detect events into info
 * messages, and forwards patterns of four or more cells to the host activity. The host checks the
 * pattern and answers through resetPattern, showWrongPattern or setInfoText on the fragment it is
 * handed. The views are bound in onCreateView and sized in onActivityCreated, so every other
 * method needs the view to exist first.
 */
package com.obdavan.android.password.ui.fragment.setup;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;

import java.util.List;

/**
 * This fragment checks a drawn pattern and hands accepted ones to a host that implements
 * PatternListenerCallback.
 */
public class SetupPatternFragment extends ToolbarFragment implements LockPatternView.PatternListener {

	
	/**
	 * Bound in onCreateView; the public methods must not run before it.
	 */
	private LockPatternView lockPatternView;
	/**
	 * May be null when the layout has no setup_prompt.
	 */
	private TextView promptText;
	private TextView infoText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutRes(), container, false);
		promptText = view.findViewById(R.id.setup_prompt);
		lockPatternView = view.findViewById(R.id.lock_pattern);		
		infoText = view.findViewById(R.id.info);
		lockPatternView.setOnPatternListener(this);	
		return view;
	}
	@Override
	public void onPatternStart() {
		infoText.setText(R.string.lockscreen_access_pattern_start);		
	}

	@Override
	public void onPatternCleared() {
		infoText.setText(R.string.lockscreen_access_pattern_cleared);
	}

	/**
	 * Cell additions leave the info text unchanged while the finger moves.
	 */
	@Override
	public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
	}

	public void resetPattern(){
		// clearPattern does not notify the listener, so the info text is emptied here directly.
		lockPatternView.clearPattern();
		infoText.setText("");
	}
	public void showWrongPattern(){
		// Wrong mode shows the path in the wrong colour even in stealth mode; the next touch on
		// the grid resets it to Correct.
		lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		infoText.setText(R.string.pattern_not_match);
	}
	

	/**
	 * A layout given by an override must still contain lock_pattern and info, because they are
	 * used without null checks.
	 */
	protected int getLayoutRes(){
		return R.layout.fragment_setup_option_pattern;
	}
	public static interface PatternListenerCallback{
		/**
		 * The fragment itself is passed along, so the host can answer on that same instance.
		 */
		public abstract void onPatternDetected(Fragment fragment, List<LockPatternView.PatternCell> pattern);
	}
	@Override
	public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		// A pattern of fewer than four cells is cleared and never passed on.
		if (pattern == null || pattern.size()<4){
			lockPatternView.clearPattern();
			infoText.setText(R.string.connect_at_least_4_dots);
		}else{
			infoText.setText(R.string.lockscreen_access_pattern_detected);
			// getActivity is null once the fragment is detached, which then fails the instanceof
			// check below.
			FragmentActivity activity = getActivity();
			// If the host is not a callback, the pattern is shown as detected but goes nowhere.
			if (activity instanceof PatternListenerCallback){
				((PatternListenerCallback)activity).onPatternDetected(this, pattern);
			}
		}		
	}	
	
	/**
	 * The width is changed in place without requesting layout, so it takes effect at the next
	 * layout pass; the height is left to the layout.
	 */
	protected void applyLayoutWidth(){
		PasswordApplication app = PasswordApplication.getInstance();
		// Sizes come from the whole display, not from the container.
		Point size = AppUtils.getDisplaySize(app);
		// Tablets get 20 extra, so a 1600-wide display gives 1220. A 1080-wide phone gives 864.
		lockPatternView.getLayoutParams().width = DisplayUtils.isTablet() ? (20 + size.x * 3/4)  : (size.x * 4/5);
	}
	
	public LockPatternView getPatternView(){
		return lockPatternView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		applyLayoutWidth();
		// setup_prompt may be missing from the layout. A missing or zero promptId keeps the text
		// the layout already has.
		if (promptText != null){
			Bundle args = getArguments();
			if ( args != null && args.containsKey("promptId")){
				// promptId must be a string resource id; 0 or a negative value is ignored below.
				int promptId = args.getInt("promptId", 0);
				if (promptId > 0){
					promptText.setText(promptId);
				}				
			}	
		}
	}
	public void setInfoText(int resId){
		infoText.setText(resId);
	}
}
