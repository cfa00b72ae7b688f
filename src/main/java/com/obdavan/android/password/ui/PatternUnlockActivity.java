/*
 * Asks the user to draw a lock pattern and returns only its hash. onPatternDetected hashes the
 * cells with PatternSerializer, returns the hash as the "pattern" extra with RESULT_OK, and
 * finishes. onCreate only sizes the fragment container from the display size, and it locks phones
 * to portrait.
 */
package com.obdavan.android.password.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.util.PatternSerializer;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.setup.SetupPatternFragment;
import com.obdavan.android.password.widget.LockPatternView;
import com.obdavan.android.util.AppUtils;
import com.obdavan.android.util.DisplayUtils;

import java.util.List;

public class PatternUnlockActivity extends LockableActivity implements SetupPatternFragment.PatternListenerCallback {

    @Override
    public void onPatternDetected(Fragment fragment, List<LockPatternView.PatternCell> pattern) {
        // The raw cells never leave this activity; the caller receives the hash string.
        String hashPattern = PatternSerializer.hashPattern(pattern);

        final Intent intent = new Intent();
        intent.putExtra("pattern", hashPattern);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pattern_unlock);
        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);

        // Worked examples: a tablet at 1200x1920 gives 20+900=920; a tablet at 1920x1200 gives
        // 768; a phone at 1080x1920 gives 864; a phone at 1920x1080 gives 1920*0.45=864.
        int dialogContentWidth;

        Point displaySize = AppUtils.getDisplaySize(PasswordApplication.getInstance());
        if (DisplayUtils.isTablet()) {
            if (displaySize.x < displaySize.y) {
                // Integer math multiplies before dividing, so 3*1200/4 is exactly 900.
                dialogContentWidth = 20 + 3 * displaySize.x / 4;
            } else {
                dialogContentWidth = 2 * displaySize.x / 5;
            }
        } else {
            dialogContentWidth = Math.round(displaySize.x < displaySize.y ? displaySize.x * 0.80f : displaySize.x * 0.45f);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If the width would exceed the display height, it becomes the height minus 10; a width of
        // 1300 on a height of 1200 becomes 1190.
        if (dialogContentWidth > displaySize.y) {
            dialogContentWidth = displaySize.y - 10;
        }
        // Edits the container's existing layout params in place during onCreate, before the first
        // layout pass.
        fragmentContainer.getLayoutParams().width = dialogContentWidth;
    }
}
