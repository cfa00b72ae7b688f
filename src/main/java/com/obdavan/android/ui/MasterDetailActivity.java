/*
 * Activity that hosts a master fragment and, in two-pane mode, a detail fragment beside it.
 * onCreate picks the layout from isTwoPane, then reuses any fragment the FragmentManager already
 * holds under the tags "master_fragment" and "detail_fragment". It creates missing ones through
 * the abstract factories and adds them all in one transaction. In one-pane mode detailFragment
 * stays null.
 */
package com.obdavan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

public abstract class MasterDetailActivity<MASTER_FRAGMENT extends Fragment,DETAIL_FRAGMENT extends Fragment> extends BaseActivity{
    protected MASTER_FRAGMENT masterFragment;
    protected DETAIL_FRAGMENT detailFragment;


    /**
     * Two-pane layout when isTwoPane is true; otherwise the one-pane layout.
     */
    protected int getLayoutResId(){
        return isTwoPane()? AppResources.Layout.activity_generic_two_panes : AppResources.Layout.activity_generic_one_pane;
    }

    public abstract MASTER_FRAGMENT createMasterFragment(Bundle savedInstanceState);
    public abstract DETAIL_FRAGMENT createDetailFragment(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the transaction, because the fragment containers come from
        // it. This call also runs BaseActivity's toolbar setup.
        setContentView(getLayoutResId());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = null;
        // After a configuration change the manager restores fragments by tag, so looking them up
        // first avoids adding a duplicate.
        masterFragment = (MASTER_FRAGMENT) fm.findFragmentByTag("master_fragment");
        if (masterFragment == null) {
            masterFragment = createMasterFragment(savedInstanceState);
            ft = fm.beginTransaction().add(AppResources.Id.master_fragment, masterFragment, "master_fragment");
        }

        if(isTwoPane()){
            detailFragment = (DETAIL_FRAGMENT) fm.findFragmentByTag("detail_fragment");
            if (detailFragment == null) {
                detailFragment = createDetailFragment(savedInstanceState);
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.add(AppResources.Id.detail_fragment, detailFragment, "detail_fragment");
            }
        }


        // Commits only if something was added. For example, when both fragments were restored, no
        // transaction is ever begun.
        if (ft != null) {
            ft.commit();
        }
    }

    /**
     * Two panes exactly when DisplayUtils reports a tablet in landscape.
     */
    public boolean isTwoPane() {
        return DisplayUtils.isTabletLandscape();
    }

    public void launchActivity( Intent intent){
        this.startActivity(intent);
    }

}
