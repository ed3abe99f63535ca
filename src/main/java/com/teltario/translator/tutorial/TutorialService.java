/*
 * Bound service that puts tutorial views on screen as WindowManager overlays in response to
 * messages from TutorialManager. Messages reach mIOHandler through the Messenger returned by
 * onBind; a show message dispatches on arg1 either to the close-tutorial overlay or to
 * quickSettingTutorialActivity, and records that id in tutorialId. mTutorialView and g_wm hold the
 * overlay currently attached, and hideTutorial and the other removal helpers only detach it when
 * it is visible. onConfigurationChanged uses tutorialId to rebuild the overlay after a
 * configuration change, and onUnbind removes it.
 */
package com.teltario.translator.tutorial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.translator.R;

public class TutorialService extends Service {

	WindowManager.LayoutParams  wmParams_tutorialView = null;

	private String TAG = "TutorialService";
	private boolean DBG = false;
    private boolean bAddTutorialView = false;

    /**
     * The overlay view currently attached to the window manager, or null when none; each show path
     * replaces it with a newly inflated view.
     */
    private View mTutorialView = null;
    /**
     * Window manager the overlay was added to; hideTutorial sets it to null, and the show paths
     * fetch it again before adding.
     */
    private WindowManager g_wm = null;

    /**
     * Id from the last show message, read by onConfigurationChanged; hiding does not reset it.
     */
    private int tutorialId = 0;
    /**
     * Page shown by showDetailTips (1 to 3), or -1 when no paged overlay is showing.
     */
    private int CurrentPage = -1;

    private static final int CLING_TUTORIAL_PAGE_1 = 0;
    private static final int CLING_TUTORIAL_PAGE_2 = 1;
    private static final int CLING_TUTORIAL_PAGE_3 = 2;
    private static final int CLING_TUTORIAL_PAGE_4 = 3;
    private static final int CLING_TUTORIAL_PAGE_5 = 4;
    private int mTutorialPage = CLING_TUTORIAL_PAGE_1;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For the original tutorial only a remembered page triggers a relaunch; CurrentPage is set
        // only by showDetailTips, so after a plain show it stays -1 and nothing is relaunched.
        if (tutorialId == TutorialManager.ORIGINAL_TUTORIAL) {	// the original tutorial
            if (CurrentPage != -1) {
                showOriginalTutorial(CurrentPage);
            }
        }

        // The close overlay is rebuilt so its layout is inflated again for the new configuration.
        if (tutorialId == TutorialManager.CLOSE_TUTORIAL) {	// the remove tutorial
            reloadCloseTutorial();
        }
    }

    private void initOriginalTutorialView() {
        wmParams_tutorialView = new LayoutParams();
        wmParams_tutorialView.type = 2002 ;
        wmParams_tutorialView.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;     // touchable
        wmParams_tutorialView.gravity = Gravity.LEFT|Gravity.TOP;
        wmParams_tutorialView.x = 0;
        wmParams_tutorialView.y = 0;
        wmParams_tutorialView.width = LayoutParams.MATCH_PARENT;
        wmParams_tutorialView.height = LayoutParams.MATCH_PARENT;
        wmParams_tutorialView.format = 1;	// support transparent color
        wmParams_tutorialView.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParams_tutorialView.alpha = 1.0f;	// opaque

        g_wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        g_wm.addView(mTutorialView, wmParams_tutorialView);

        bAddTutorialView = true;

        mTutorialView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts quickSettingTutorialActivity in a new task, which a start from a service context
     * requires; the page argument is not passed on, and the activity restores its own page.
     */
    public void showOriginalTutorial(int page) {
        Intent intent = new Intent();
        intent.setClass(this, quickSettingTutorialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Removes the overlay synchronously so showDetailTips can add the next page right after; a
     * null or hidden view is left alone and CurrentPage keeps its value.
     */
    private void releaseOrigTutorialView() {
        if (mTutorialView != null) {
            if (mTutorialView.getVisibility() == View.VISIBLE) {
                mTutorialView.setVisibility(View.GONE);

                g_wm.removeViewImmediate(mTutorialView);

                mTutorialView = null;

                System.gc();
                CurrentPage = -1;
            }
        }
    }

    private int dpToPx(int dp) {
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        int px = (int)(dp * scale + 0.5f);
        return px;
    }

    /**
     * Inflates a fresh tips view for page 1, 2 or 3 and adds it as a full-screen overlay; previous
     * and next remove the current view and call this method again with the neighbouring page, so
     * each page is a new view. Any other page still adds the view but leaves indicators, texts and
     * CurrentPage unchanged.
     */
    private void showDetailTips(int page) {
        // here a built-in xml view
        mTutorialView = LayoutInflater.from(this).inflate(R.layout.quicksetting_tutorial1, null);

        ImageView indicator0 = (ImageView)mTutorialView.findViewById(R.id.indicator0);
        ImageView indicator1 = (ImageView)mTutorialView.findViewById(R.id.indicator1);
        ImageView indicator2 = (ImageView)mTutorialView.findViewById(R.id.indicator2);

        ImageView previous = (ImageView)mTutorialView.findViewById(R.id.prevoius);
        ImageView iamge_content = (ImageView)mTutorialView.findViewById(R.id.image_content);
        ImageView next = (ImageView)mTutorialView.findViewById(R.id.next);

        // The picture's margins are set per page from the screen width and the bitmap width.
        ViewGroup.MarginLayoutParams mlp =
            (ViewGroup.MarginLayoutParams) iamge_content.getLayoutParams();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display.
        wm.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        TextView edit_content = (TextView) mTutorialView.findViewById(R.id.ID_TIP_CONTENT1);
        TextView title = (TextView) mTutorialView.findViewById(R.id.title1);

        Button skip = (Button)mTutorialView.findViewById(R.id.ID_SKIP);
         // Skip and done both only remove the overlay, without showing another page.
         skip.setEnabled(true);
        skip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 releaseOrigTutorialView();
            }
        });

        Button done = (Button)mTutorialView.findViewById(R.id.ID_DONE);
        done.setEnabled(true);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 releaseOrigTutorialView();
            }
        });

        switch(page) {
        case 1:
            CurrentPage = 1;

            indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);
            indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
            indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);

            previous.setEnabled(false);
            next.setEnabled(true);

            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseOrigTutorialView();
                    showDetailTips(2);
                }
            });

            iamge_content.setBackgroundResource(R.drawable.asus_quick_setting_pic1);

            Bitmap bimap1= BitmapFactory.decodeResource(getResources(),
                                R.drawable.asus_quick_setting_pic1);
            // Centers the picture: with a 1080 px screen and a 600 px bitmap each side margin is
            // (1080 - 600) / 2 = 240.
            int margin1 = (screenWidth - bimap1.getWidth())/2;
            mlp.setMargins(margin1, mlp.topMargin, margin1, mlp.bottomMargin);
            edit_content.setText(R.string.tip_content1);
            title.setText(R.string.tip_title1);

            break;

        case 2:
            CurrentPage = 2;

            indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
            indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);
            indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);

            previous.setEnabled(true);
            next.setEnabled(true);

            iamge_content.setBackgroundResource(R.drawable.asus_quick_setting_pic2);

            Bitmap bimap2= BitmapFactory.decodeResource(getResources(),
                    R.drawable.asus_quick_setting_pic2);
            // Page 2 keeps the left margin and gives the whole remaining width to the right
            // margin, e.g. 1080 - 600 = 480.
            int margin2_right = screenWidth - bimap2.getWidth();
            mlp.setMargins(mlp.leftMargin, mlp.topMargin, margin2_right, mlp.bottomMargin);
            edit_content.setText(R.string.tip_content2);
            title.setText(R.string.tip_title2);

            previous.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseOrigTutorialView();
                    showDetailTips(1);
                }
            });

            next.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseOrigTutorialView();
                    showDetailTips(3);
                }
            });

            break;
        case 3:
            CurrentPage = 3;

            indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
            indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
            indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);

            previous.setEnabled(true);
            next.setEnabled(false);

            previous.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseOrigTutorialView();
                    showDetailTips(2);
                }
            });

            iamge_content.setBackgroundResource(R.drawable.asus_quick_setting_pic3);

            Bitmap bimap3 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.asus_quick_setting_pic3);
            // Page 3 mirrors page 2: the remaining width becomes the left margin.
            int margin3_left = screenWidth - bimap3.getWidth();
            mlp.setMargins(margin3_left, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
            edit_content.setText(R.string.tip_content3);
            title.setText(R.string.tip_title3);

            // Only page 3 sets the done button visible; on other pages its visibility comes from
            // the layout.
            done.setVisibility(View.VISIBLE);

            break;
        default:
            break;
        }

        LayoutParams  paramstemp = new LayoutParams();

        paramstemp.type = 2002 ;
        paramstemp.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
        paramstemp.gravity = Gravity.LEFT|Gravity.TOP;

        paramstemp.width = LayoutParams.MATCH_PARENT;
        paramstemp.height = LayoutParams.MATCH_PARENT;
        paramstemp.x = 0;
        paramstemp.y = 0;

        g_wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Each call adds a newly inflated view, so the caller must remove the previous page first
        // or overlays stack up.
        g_wm.addView(mTutorialView, paramstemp);

        mTutorialView.setVisibility(View.VISIBLE);
    }

    /**
     * An overlay already showing is removed before the new one is added, so one stays on screen.
     */
    public void showCloseTutorial() {
        // hideTutorial only removes a visible view and clears g_wm, which is fetched again below.
        hideTutorial();
        // here a built-in xml view
        mTutorialView = LayoutInflater.from(this).inflate(R.layout.remove_tutorial, null);

        final Button remove_ok_button = (Button) mTutorialView
                .findViewById(R.id.remove_tutorial_ok_button);

        LayoutParams  paramstemp = new LayoutParams();

        paramstemp.type = 2002 ;
        paramstemp.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;     // touchable
        paramstemp.gravity = Gravity.LEFT|Gravity.TOP;

        paramstemp.width = LayoutParams.MATCH_PARENT;
        paramstemp.height = LayoutParams.MATCH_PARENT;
        paramstemp.x = 0;
        paramstemp.y = 0;
        paramstemp.format = 1;	// support transparent color

        paramstemp.alpha = 10.0f;	// opaque

        g_wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        g_wm.addView(mTutorialView, paramstemp);

        mTutorialView.setVisibility(View.VISIBLE);

        // OK detaches the overlay but leaves g_wm set and CurrentPage unchanged; a later
        // hideTutorial then sees a null view and does nothing.
        remove_ok_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTutorialView.setVisibility(View.GONE);
                g_wm.removeViewImmediate(mTutorialView);
                mTutorialView = null;
            }
        });
    }

    /**
     * Only a visible close overlay is rebuilt; with no view, or one already dismissed by OK,
     * nothing reappears.
     */
    public void reloadCloseTutorial() {
        if (mTutorialView != null) {

            if (null != mTutorialView) {
                if (mTutorialView.getVisibility() == View.VISIBLE )	{
                    mTutorialView.setVisibility(View.GONE);

                    // The old view is detached here and marked GONE, so hideTutorial inside
                    // showCloseTutorial skips it instead of removing it twice.
                    g_wm.removeViewImmediate(mTutorialView);

                    // here a built-in xml view
                    showCloseTutorial();
                }
            }

        }
    }

    /**
     * Ids other than the two TutorialManager constants are ignored.
     */
    public void showTutorial(int id) {
         if (id == TutorialManager.CLOSE_TUTORIAL) {	// the remove tutorial
            showCloseTutorial();
        } else if (id == TutorialManager.ORIGINAL_TUTORIAL) {// the original tutorial
            showOriginalTutorial(CLING_TUTORIAL_PAGE_1);
        }
    }

    /**
     * Uses removeView rather than the immediate removal used elsewhere; a null or hidden view is
     * left as is.
     */
    public void hideTutorial() {
        if (mTutorialView != null) {
            if (mTutorialView.getVisibility() == View.VISIBLE) {
                mTutorialView.setVisibility(View.GONE);
                g_wm.removeView(mTutorialView);
                mTutorialView = null;
                g_wm = null;

                CurrentPage = -1;
            }
        }
    }

    /**
     * The no-argument Handler uses the looper of the thread constructing the service, the main
     * thread, so window operations run on the UI thread.
     */
    private Handler mIOHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TutorialManager.TUTORIAL_SHOW:
                    showTutorial(msg.arg1);
                    // Recorded after the show, even for an unknown id, and later read by
                    // onConfigurationChanged.
                    tutorialId = msg.arg1;

                    if (DBG) {
                        Log.d(TAG, "in TutorialService,recieve tutorial show msg.");
                    }

                    break;
                case TutorialManager.TUTORIAL_HIDE:
                    hideTutorial();
                    if (DBG) {
                        Log.d(TAG, "in TutorialService,recieve tutorial hide msg.");
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Every bind returns the binder of this single Messenger, so all clients post to the same
     * handler.
     */
    private Messenger mMessenger = new Messenger(mIOHandler);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Called when all clients have unbound, so no overlay remains after the last client
        // leaves.
        hideTutorial();
        System.gc();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
