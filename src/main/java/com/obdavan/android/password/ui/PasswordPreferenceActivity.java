/*
 * Hosts the settings screen. start opens it, and onCreate places a SettingsFragment, built through
 * BasePreferenceFragment.instantiateFragment, into the single fragment container under the tag
 * "Preferences".
 */
package com.obdavan.android.password.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.SettingsFragment;
import com.obdavan.android.prefs.BasePreferenceFragment;

public class PasswordPreferenceActivity extends LockableActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordPreferenceActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_single_fragment);

        // Only on first creation; after re-creation the fragment manager restores the existing
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, BasePreferenceFragment.instantiateFragment(this, SettingsFragment.class),
                            "Preferences")
                    .commit();
        }
    }
}
