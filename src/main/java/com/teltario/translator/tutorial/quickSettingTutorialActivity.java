/*
 * Shows the quick-setting tutorial with two fragments declared in the layout: a main fragment, and
 * a detail fragment that displays one numbered page. Button events arrive in onBtnClick, which
 * moves the page number kept in the static CURRENT_DETAIL_PAGE; that value outlives the instance
 * and is also saved in the instance state for rotation. Page 0 means the main fragment, and any
 * other value shows the detail fragment at that page.
 */
package com.teltario.translator.tutorial;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.teltario.translator.R;

public class quickSettingTutorialActivity extends Activity implements TutorialFragmentMain.onBtnClickListener,
        TutorialFragmentDetail.onDetailFraBtnClickListener {
    private TutorialFragmentMain mTutorialFragmentMain;
    private TutorialFragmentDetail mTutorialFragmentDetails;
    /**
     * Static, so it outlives this instance; the OK, skip, done and back handlers reset it to 0 so
     * the next launch starts at the main fragment.
     */
    static int CURRENT_DETAIL_PAGE = 0;
    // rotation event
    private static final String SAVE_DATA_CURRENT_CURRENT_DETAIL_PAGE = "save.data.current.detail.page";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rotation event
        if(savedInstanceState != null){
          // Restores the page after rotation; without a saved state, the static value left by an
          // earlier instance is kept.
          CURRENT_DETAIL_PAGE = savedInstanceState.getInt(SAVE_DATA_CURRENT_CURRENT_DETAIL_PAGE, 0);
          Log.d("quick_tutorial", "CURRENT_DETAIL_PAGE = " + CURRENT_DETAIL_PAGE );
        }

        setContentView(R.layout.quicksettingtutorial);
        setFragment();

        // rotation event
        if(CURRENT_DETAIL_PAGE != 0){
            showTutorialDetai();
        }
    }

    /**
     * Both fragments come from the layout and are looked up by id, so setContentView must run
     * first; detail starts hidden and main shown.
     */
    private void setFragment() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        mTutorialFragmentMain = (TutorialFragmentMain)getFragmentManager().findFragmentById(R.id.frag_tutorialfra_main);
        mTutorialFragmentDetails = (TutorialFragmentDetail)getFragmentManager().findFragmentById(R.id.frag_tutorialfra_detail1);
        ft.hide(mTutorialFragmentDetails);
        ft.show(mTutorialFragmentMain);
        ft.commit();
    }

    static final int BUTTON_ENVENT_OK        = 0;
    static final int BUTTON_ENVENT_QUICKTIPS = 1;
    static final int BUTTON_ENVENT_PREVIOUS = 2;
    static final int BUTTON_ENVENT_NEXT = 3;
    static final int BUTTON_ENVENT_SKIP = 4;
    static final int BUTTON_ENVENT_DONE = 5;
    @Override
    public void onBtnClick(int event_id) {
        switch (event_id){
            case BUTTON_ENVENT_OK:
                 finish();
                 CURRENT_DETAIL_PAGE = 0;
                 break;
            case BUTTON_ENVENT_QUICKTIPS:
                // From the main fragment this moves the page from 0 to 1, the first detail page.
                CURRENT_DETAIL_PAGE++;
                showTutorialDetai();
                break;
            case BUTTON_ENVENT_PREVIOUS:
                CURRENT_DETAIL_PAGE--;
                showTutorialDetai();
                break;
            case BUTTON_ENVENT_NEXT:
                CURRENT_DETAIL_PAGE++;
                showTutorialDetai();
                break;
            case BUTTON_ENVENT_SKIP:
            // Skip and done reset the page and fall through to default, which only breaks.
            case BUTTON_ENVENT_DONE:
                 finish();
                 CURRENT_DETAIL_PAGE = 0;
            default:
                break;
        }
    }

    /**
     * Main is hidden only for a non-zero page; the detail fragment is told its page before the
     * transaction commits.
     */
    private void showTutorialDetai() {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if(mTutorialFragmentMain != null){
                if(CURRENT_DETAIL_PAGE != 0){
                ft.hide(mTutorialFragmentMain);
                }
            }

            ft.show(mTutorialFragmentDetails);
            mTutorialFragmentDetails.showDetails(CURRENT_DETAIL_PAGE);
            ft.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // rotation event
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the page so onCreate can restore it after rotation.
        outState.putInt(SAVE_DATA_CURRENT_CURRENT_DETAIL_PAGE, CURRENT_DETAIL_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset after the default back handling so a later launch opens at the main fragment.
        CURRENT_DETAIL_PAGE = 0;
        finish();
    }
}
