/*
 * Lets the user pick tags and returns their ids to the activity that launched it. launch sends any
 * preselected ids under the "tag_id" extra, and onCreate wires the three buttons and finds the
 * list fragment. onClick then returns the fragment's selected ids with RESULT_OK, cancels, or
 * opens TagEditActivity to add a tag.
 */
package com.obdavan.android.password.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.TagSelectionRecyclerFragment;

public class TagSelectionListActivity extends LockableActivity
		implements View.OnClickListener {

	private TagSelectionRecyclerFragment listFragment;

	public static void launch(Activity context, int requestCode, long[] tagIds) {
		Intent intent = new Intent(context, TagSelectionListActivity.class);
		// A null or empty array adds no extra, so the receiver sees no "tag_id" at all rather than
		// an empty array.
		if (tagIds != null && tagIds.length > 0) {
			intent.putExtra("tag_id", tagIds);
		}
		context.startActivityForResult(intent, requestCode);
	}


	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.finish) {
			Intent data = new Intent();
			long[] selected = listFragment.getSelectedTagIds();
			data.putExtra("tag_id", selected);
			setResult(RESULT_OK, data);
			finish();
		} else if (viewId == R.id.cancel) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (viewId == R.id.add_new)
			TagEditActivity.startNew(this, 2);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_selection);
		findViewById(R.id.finish).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.add_new).setOnClickListener(this);
		// onClick reads this fragment when finish is pressed, so it must be found here before any
		// click arrives.
		listFragment = (TagSelectionRecyclerFragment)
				getSupportFragmentManager().findFragmentById(R.id.tag_list);
	}
}
