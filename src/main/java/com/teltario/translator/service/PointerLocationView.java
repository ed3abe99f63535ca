/*
 * Draws a floating dictionary handle that docks on the left or right screen edge, can be dragged
 * free, snaps back to the nearer edge or is dropped onto a remove target, and turns touch strokes
 * into word-lookup requests. Each touch goes first to a GestureDetector, whose single-tap listener
 * switches between off and on modes. Events the detector does not consume pass to pointersMotion,
 * the drag and selection state machine, and then to addPointerEvent, which records per-pointer
 * traces that onDraw paints as dashed lines. Icon position lives in the edge-origin fields and the
 * shared middle rectangle, and each change reaches the parent Handler as a
 * POINTER_LOCATIONVIEW_STATE message whose Bundle carries visibility, position state and bounds.
 * Finished strokes go through PointManager and reach FloatService as throttled start intents. Init
 * must run after the constructor and before the first draw because it supplies the bitmaps and
 * sizes, and timer tasks fade the icon after a minute without touches.
 */
package com.teltario.translator.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.statusbar.IStatusBarService;
import com.teltario.translator.R;
import com.teltario.translator.main.AsusTracker;
import com.teltario.translator.main.ScreenDictManager;
import com.teltario.translator.tutorial.TutorialManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Floating instant dictionary icon that can be dragged along the screen edges
 * and used to select words on the screen.
 */
public class PointerLocationView extends View {
    public static final boolean DBG = false;
    /**
     * A class that describes a single pointer.
     */
    public static class PointerState {
        // Trace of previous points.
        private float[] mTraceX = new float[32];
        private float[] mTraceY = new float[32];
        /**
         * Number of valid entries in the trace arrays; entries past it are stale and onDraw
         * ignores them, so clearing a trace only needs to zero this count.
         */
        private int mTraceCount;

        // True if the pointer is down.
        private boolean mCurDown;

        // Most recent coordinates.
        private MotionEvent.PointerCoords mCoords = new MotionEvent.PointerCoords();

        // Most recent velocity.
        private float mXVelocity;
        private float mYVelocity;

        // Current tool type.
        private int mToolType;

        private int mState = 3;

        /**
         * Resets the trace by dropping the count; the arrays keep their grown capacity for the
         * next stroke.
         */
        public void clearTrace() {
            mTraceCount = 0;
        }

        /**
         * Appends one point, doubling both arrays together when full so X and Y stay
         * index-aligned: the 33rd point grows capacity from 32 to 64, the 65th from 64 to 128. A
         * NaN pair is stored the same way and serves as a break marker that onDraw uses to lift
         * the pen.
         */
        public void addTrace(float x, float y) {
            int traceCapacity = mTraceX.length;
            if (mTraceCount == traceCapacity) {
                traceCapacity *= 2;

                float[] newTraceX = new float[traceCapacity];
                System.arraycopy(mTraceX, 0, newTraceX, 0, mTraceCount);
                mTraceX = newTraceX;

                float[] newTraceY = new float[traceCapacity];
                System.arraycopy(mTraceY, 0, newTraceY, 0, mTraceCount);
                mTraceY = newTraceY;
            }

            mTraceX[mTraceCount] = x;
            mTraceY[mTraceCount] = y;
            mTraceCount += 1;
        }
    }

    /**
     * The Handler that receives the icon state messages.
     */
    private Handler m_ParentMessageHandler;
    /**
     * Window parameters of the remove icon.
     */
    private WindowManager.LayoutParams mParams;
    /**
     * Root of the remove-target window that initRemoveIcon adds to the WindowManager; whether it
     * is VISIBLE decides whether a drop counts as removal.
     */
    private RelativeLayout removeIconLayout;
    private TextView removeTextView;

    /**
     * Screen-space origins of the left and right edge icons and of the smaller middle icon centred
     * inside each; a middle Y is kept at edge Y plus half the height difference, so each place
     * that changes an edge Y recomputes its middle Y too.
     */
    int ASUS_DIC_LEFT_X_IN_SCREEN = 0;
    int ASUS_DIC_LEFT_Y_IN_SCREEN = 0;
    int ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN = 0;
    int ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = 0;
    int ASUS_DIC_RIGHT_X_IN_SCREEN = 0;
    int ASUS_DIC_RIGHT_Y_IN_SCREEN = 0;
    int ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN = 0;
    int ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = 0;
    /**
     * Bitmap sizes captured in Init; static, so every instance shares them and they keep their
     * values until the next Init overwrites them.
     */
    private static int ASUS_DIC_LEFT_WIDTH = 0;
    private static int ASUS_DIC_LEFT_HEIGHT = 0;
    private static int ASUS_DIC_MIDDLE_WIDTH = 0;
    private static int ASUS_DIC_MIDDLE_HEIGHT = 0;
    private static int ASUS_DIC_RIGHT_WIDTH = 0;
    private static int ASUS_DIC_RIGHT_HEIGHT = 0;

    /**
     * Dash on and off lengths and dash phase in dp, converted to pixels in initDrawPaint for the
     * selection-trace strokes.
     */
    private static final float DASH_PATH_INTERVAL_ON = 5.0f;
    private static final float DASH_PATH_INTERVAL_OFF = 5.0f;
    private static final float DASH_PATH_OFFSET = 32f;
    /**
     * Opacity fraction of the shadow stroke; 0.55 × 255 = 140.25, which the int cast turns into
     * alpha 140.
     */
    private static final float SHADOW_CAPACITY = 0.55f;
    private float mDashPathIntervalOn = DASH_PATH_INTERVAL_ON;
    private float mDashPathIntervalOff = DASH_PATH_INTERVAL_OFF;
    private float mDashPathOffset = DASH_PATH_OFFSET;
    /**
     * Two stroke paints for the selection trace: the shadow one is drawn first and wider, the open
     * one on top, giving an outlined dashed line.
     */
    private Paint mCropShadowPaint = new Paint();
    private Paint mCropOpenPaint = new Paint();
    /**
     * Extra scale for all stroke widths and dash lengths, read once from a framework string
     * resource and cached for all instances; zero means not yet loaded.
     */
    private static float sPhysicalDensityFactor;

    /**
     * Where the icon sits: ICON_POS_LEFT or ICON_POS_RIGHT when docked, ICON_POS_MIDDLE while
     * dragged free; onDraw and the touch branches switch on it.
     */
    int icon_pos_state = 0;
    public Bitmap bmp_res_asus_dict_left_off;
    public Bitmap bmp_res_asus_dict_left_on;
    public Bitmap bmp_res_asus_dict_middle_off;
    public Bitmap bmp_res_asus_dict_middle_on;
    public Bitmap bmp_res_asus_dict_right_off;
    public Bitmap bmp_res_asus_dict_right_on;
    /**
     * Stroke collector obtained in Init; selection code calls addDown, addMove and addUp on it, so
     * Init must run before selection touches arrive.
     */
    PointManager m_PointManager = null;
    /**
     * Current presentation mode: OFF shows the docked icon, ON lets one-finger strokes select
     * words, PRESS is entered by a second finger while the first holds the icon.
     */
    private ICON_MODE icon_mode = ICON_MODE.MODE_OFF;
    /**
     * Pending transition marker; onDraw sets it back to NO_SWITCH after drawing the first frame in
     * the new mode.
     */
    private ICON_MODE_SWITCH icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
    /**
     * Bounds of the middle icon in screen coordinates; used for hit tests, for edge snapping by
     * its centre X, and as the Left/Top/Width/Height sent to the parent.
     */
    private Rect rt_asus_dic_middle_in_screen = new Rect(0, 0, 0, 0);
    /**
     * True while a selection stroke is being collected; it makes onDraw paint the trace and tells
     * the up handlers to close the stroke with addUp.
     */
    private boolean bSelectWordStart = false;
    private boolean bPoint1Press = false;
    /**
     * Second-finger position in screen and view coordinates during press mode; the screen value is
     * derived from the first pointer's raw-minus-view offset.
     */
    private int point1_x_in_screen = 0;
    private int point1_y_in_screen = 0;
    private int point1_x_in_view = 0;
    private int point1_y_in_view = 0;
    /**
     * True until the first Init or orientation change has placed the icons; while set, they are
     * centred vertically instead of rescaled from a previous layout. reset sets it again.
     */
    private boolean bFirstInit = true;
    /**
     * Hit band of the remove target in screen pixels, filled by showRemoveIcon and tested against
     * the finger on each move and on release.
     */
    private int removeIconTop = 0;
    private int removeIconLeft = 0;
    private int removeIconRight = 0;
    private int removeIconBottom = 0;

    private Drawable removeTextViewleftDrawable;
    private WindowManager win_manager;
    /**
     * Listens for screen on and off once registerScreenActionReceiver has run; only SCREEN_OFF
     * triggers any work.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                hideRemoveIcon();
                // Feeds a synthetic ACTION_UP at the middle icon's top-left into the state
                // machine, so a drag or selection that was in progress when the screen went off
                // goes through the same release path as a real lift.
                pointersMotion(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                        rt_asus_dic_middle_in_screen.left, rt_asus_dic_middle_in_screen.top, 0));

            }
        }
    };
    /**
     * The Timer and TimerTask related variables.
     */
    int time = 2000;
    /**
     * Drives the fade steps. A cancelled java.util.Timer cannot schedule again and a TimerTask
     * cannot be scheduled twice, so every restart below cancels the old timer and builds a new
     * Timer with a fresh task.
     */
    private Timer timer = new Timer();
    private FadeOutTask fadeOutTask=new FadeOutTask();
    private FurtherFadeOutTask furtherFadeOutTask=new FurtherFadeOutTask();
    private FadeInFromHalfTask fadeInFromHalfTask=new FadeInFromHalfTask();
    private FadeInFromFaintTask fadeInFromFaintTask=new FadeInFromFaintTask();

    /**
     * Fades the view in and out on the timer messages.
     */
    Handler handler = new Handler() {
        // Timer tasks run on the Timer's own thread, so they only post a message; this handler,
        // bound to the thread that created the view, applies the animation and the paint alpha.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // what 0 and 1 are the two fade-out steps, 2 and 3 fade back in from half and from
                // faint opacity; every case except 1 schedules the next step timethrick ms later.
                switch (msg.what) {
                case 0:
                    // First fade step: off mode dims further than the other modes, animating to
                    // 0.6 instead of 0.8 over the 2000 ms held in time.
                    if (icon_mode == ICON_MODE.MODE_OFF) {
                        Animation mAnimation = new AlphaAnimation(1.0f,
                                0.6f);
                        mAnimation.setDuration(time);
                        PointerLocationView.this
                                .startAnimation(mAnimation);
                        // Cancel before replacing, so only one timer chain is ever pending.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Chains the second fade step another timethrick (60000 ms) later.
                        furtherFadeOutTask = new FurtherFadeOutTask();
                        timer = new Timer();
                        timer.schedule(furtherFadeOutTask, timethrick);
                        // Sets the paint to the animation's end level so the icon stays dim once
                        // the animation is over: 0x99 is 153 of 255, about 0.6; 0xcc below is 204,
                        // about 0.8.
                        mPaint.setAlpha(0x099);
                    }else {
                        Animation mAnimation = new AlphaAnimation(1.0f,
                                0.8f);
                        mAnimation.setDuration(time);
                        PointerLocationView.this
                                .startAnimation(mAnimation);
                        if (timer != null) {
                            timer.cancel();
                        }
                        furtherFadeOutTask = new FurtherFadeOutTask();
                        timer = new Timer();
                        timer.schedule(furtherFadeOutTask, timethrick);
                        mPaint.setAlpha(0x0cc);
                    }
                    break;
                // Second and last fade step: nothing further is scheduled, so the icon keeps this
                // alpha until a touch, a tap or setVisible restores it.
                case 1:
                    if (icon_mode == ICON_MODE.MODE_OFF) {
                        Animation mAnimation = new AlphaAnimation(0.6f,
                                0.3f);
                        mAnimation.setDuration(time);
                        PointerLocationView.this
                                .startAnimation(mAnimation);
                        // 0x4d is 77 of 255, about 0.3, matching the animation's end value.
                        mPaint.setAlpha(0x04d);
                    } else {
                        Animation mAnimation = new AlphaAnimation(0.8f,
                                0.6f);
                        mAnimation.setDuration(time);
                        PointerLocationView.this
                                .startAnimation(mAnimation);
                        mPaint.setAlpha(0x099);
                    }
                    break;
                // Fade back in to full opacity and restart the fade-out chain from step 0.
                case 2:
                    Animation mAnimation = new AlphaAnimation(
                            0.5f, 1.0f);
                    mAnimation.setDuration(time);
                    PointerLocationView.this.startAnimation(mAnimation);
                    if (timer != null) {
                        timer.cancel();
                    }
                    fadeOutTask = new FadeOutTask();
                    timer = new Timer();
                    timer.schedule(fadeOutTask, timethrick);
                    mPaint.setAlpha(0x0ff);
                    break;
                // Same as case 2 except that the animation starts from 0.1 instead of 0.5.
                case 3:
                    Animation mAnimation1 = new AlphaAnimation(
                            0.1f, 1.0f);
                    mAnimation1.setDuration(time);
                    PointerLocationView.this.startAnimation(mAnimation1);
                    if (timer != null) {
                        timer.cancel();
                    }
                    fadeOutTask = new FadeOutTask();
                    timer = new Timer();
                    timer.schedule(fadeOutTask, timethrick);
                    mPaint.setAlpha(0x0ff);
                    break;
                }
            }
        }
    };
    /**
     * Starts the first fade-out step.
     */
    private class FadeOutTask extends TimerTask {
        @Override
        public void run() {
            // what 0 selects the first fade-out step in handler.
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    }
    /**
     * Starts the second fade-out step.
     */
    private class FurtherFadeOutTask extends TimerTask {
        @Override
        public void run() {
            // what 1 selects the last fade-out step.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
    /**
     * Fades the view back in from half opacity.
     */
    private class FadeInFromHalfTask extends TimerTask {
        @Override
        public void run() {
            // what 2 fades in from half opacity and restarts the chain.
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }
    /**
     * Fades the view back in from 10% opacity.
     */
    private class FadeInFromFaintTask extends TimerTask {
        @Override
        public void run() {
            // what 3 fades in from 0.1 opacity and restarts the chain.
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        }
    }
    /**
     * Defines the constants of the all the finite states involved with
     * the icon's status can switch.
     */
    public enum ICON_MODE_SWITCH {
        /**
         * The state means no icon mode switch.
         */
        NO_SWITCH,
        /**
         * Mode_off change the state of icon to on mode.
         */
        MODE_OFF_TO_MODE_ON,
        /**
         * Mode_off change the state of icon to press mode.
         */
        MODE_OFF_TO_MODE_PRESS,
        /**
         * Mode_press change the state of icon to off mode.
         */
        MODE_PRESS_TO_MODE_OFF,
        /**
         * Mode_on change the state of icon to off mode.
         */
        MODE_ON_TO_MODE_OFF
    }
    /**
     * The view has 3 icon presentation modes.
     */
    public enum ICON_MODE {
        /**
         * getIconMode reports these as 0, 1 and 2 in this declaration order.
         */
        MODE_OFF,
        MODE_ON,
        MODE_PRESS
    }
    /**
     * Message what for position and visibility updates to the parent Handler; every such Bundle
     * carries visible and icon_pos_state, and all but the press-mode entry also carry Left, Top,
     * Width and Height.
     */
    static final int POINTER_LOCATIONVIEW_STATE = 1007;//for message

    /**
     * Message what sent when a second finger starts a press-mode stroke, carrying that finger's
     * view coordinates.
     */
    static final int SENCOND_POINT_DOWN = 1008;//for message

    /**
     * Position states; ICON_POS_FULL is never stored in icon_pos_state and only appears in
     * messages sent when entering on or press mode.
     */
    private static final int ICON_POS_LEFT = 0;
    private static final int ICON_POS_MIDDLE = 1;
    private static final int ICON_POS_RIGHT = 2;
    private static final int ICON_POS_FULL = 3;
    /**
     * Pixels the finger must travel away from its docked edge before the icon detaches into the
     * free-floating middle state.
     */
    private static final int THRESHOLD_ICONBASE_MOVE = 20;
    /**
     * Pixels of movement on either axis after which the pending long press is cancelled.
     */
    private static final int TOUCH_SLOP = 20;
    private static final String TAG = "PointerLocationView.java";

    /**
     * Paint for the icon bitmaps; its alpha is what the fade steps change, so every icon draw
     * reflects the current fade level.
     */
    private final Paint mPaint;
    private final Paint mTextPaint;
    /**
     * One PointerState per pointer id, grown on demand in addPointerEvent; the list is also the
     * lock shared by addPointerEvent and onDraw.
     */
    private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();
    /**
     * Per-pointer velocity, in pixels per millisecond because computeCurrentVelocity is called
     * with units of 1.
     */
    private final VelocityTracker mVelocity;
    private int mMaxNumPointers;
    public int mStatusbarTransparent;
    public int mStatusbarOpaque;
    public IStatusBarService mStatusBarService;
    /**
     * Guards the lazy creation in getStatusBarService.
     */
    private final Object mServiceAquireLock = new Object();
    private boolean mCurDown;
    private int mCurNumPointers;
    private int mActivePointerId;
    /**
     * Static context from the latest constructor; dpToPx, the settings writes and the service
     * starts read it.
     */
    private static Context mContext = null;
    private final MotionEvent.PointerCoords mTempCoords = new MotionEvent.PointerCoords();

    private boolean mPrintCoords = true;
    /**
     * Display size in pixels, refreshed by Init and onScreenOrientationChanged and used for
     * clamping, centring and edge snapping.
     */
    private static int screen_width = 0;
    private static int screen_height = 0;
    /**
     * Set when the view is hidden at the end of an interaction or by setOFF; the next
     * onSizeChanged makes the view visible and clears it.
     */
    private static boolean bNeedVisibleWhenSizeChange = false;

    /**
     * Most recent instance, through which the code shows, hides and queries the view.
     */
    private static PointerLocationView self = null;
    /**
     * Settings.System key written for the current user: 1 while on or press mode collects words, 0
     * otherwise.
     */
    public static final String SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD = "instant_dictionary_get_word_mode";

    /**
     * Event time of the last request sent to FloatService; static, so the 500 ms throttle is
     * shared by all instances.
     */
    private static long lastSendTime = 0;
    private static final int SEND_POINT_INTERVAL = 500; // ms

    /**
     * Text rectangles and their draw flag; the code clears both when a selection session ends.
     */
    private ArrayList<Rect> mTextRects = new ArrayList<Rect>();
    private boolean mbDrawTextRect = false;

    /**
     * Down position in view coordinates, the reference for the touch-slop test on move.
     */
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isMoved;

    private static final String PROPERTY_INSTANTDICTIONARY_REDRAW =
            "persist.sys.instant_redraw";
    /**
     * Vertical offset between raw screen Y and this view's Y: the status bar height after Init,
     * then recomputed from the touch on each down and clamped to zero; it is subtracted from the
     * screen height to get the usable area when clamping and centring.
     */
    private int view_to_screen_delta_x = 0;
    private int view_to_screen_delta_y = 0;

    // Detects single taps
    private GestureDetector gd;

    // For tutorial
    private Runnable mLongPressRunnable;
    /**
     * Holds the once-only tutorial flag under the key isbFirstInit.
     */
    public SharedPreferences mPreferences;
    public boolean isbFirstInit = true;
    private TutorialManager tutorialManager = new TutorialManager();

    /**
     * When true, getStatusBarH reads the navigation bar height and Init and
     * onScreenOrientationChanged leave the vertical offset at zero.
     */
    boolean mIsPad;
    /**
     * Rounds to the nearest pixel: 5 dp at density 2.0 gives 10.5, cast to 10; 5 dp at density 1.5
     * gives 7.5 + 0.5 = 8.0, cast to 8.
     */
    private int dpToPx(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        int px = (int)(dp * metrics.density + 0.5f);
        return px;
    }

    private void initDrawPaint() {
        final Resources res = mContext.getResources();
        final WindowManager manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        // Loaded once for all instances; if the resource lookup or the float parse throws, the
        // fallback of 1.0 leaves strokes at their plain dp size.
        if (0 == sPhysicalDensityFactor) {
            try {
                sPhysicalDensityFactor = Float.parseFloat(res
                        .getString(17040908));
            } catch (Exception e) {
                e.printStackTrace();
                sPhysicalDensityFactor = 1.0f;
            }
        }

        final int color_shadow = res.getColor(R.color.crop_line_stroke);
        final int color_open = res.getColor(R.color.crop_line_open);
        // Open stroke is 2 dp and the shadow 1 dp wider; at density 2 and factor 1 that is 4 px
        // and 6 px, so 1 px of shadow shows on each side.
        final float cropperPaintWidth = dpToPx(2.0f) * sPhysicalDensityFactor;
        final float cropperShadowPaintWidth = dpToPx(1.0f) * sPhysicalDensityFactor;
        // Dash lengths and phase scale the same way: 10 px on, 10 px off and a 64 px phase at
        // density 2.
        mDashPathIntervalOn = dpToPx(DASH_PATH_INTERVAL_ON) * sPhysicalDensityFactor;
        mDashPathIntervalOff = dpToPx(DASH_PATH_INTERVAL_OFF) * sPhysicalDensityFactor;
        mDashPathOffset = dpToPx(DASH_PATH_OFFSET) * sPhysicalDensityFactor;
        // One effect instance is shared by both paints so the shadow and open dashes line up.
        DashPathEffect dashPath = new DashPathEffect(new float[] {
             mDashPathIntervalOn, mDashPathIntervalOff}, mDashPathOffset);

        mCropShadowPaint.setColor(color_shadow);
        mCropShadowPaint.setStrokeWidth(cropperPaintWidth + cropperShadowPaintWidth);
        mCropShadowPaint.setStyle(Paint.Style.STROKE);
        mCropShadowPaint.setPathEffect(dashPath);
        mCropShadowPaint.setAntiAlias(true);
        mCropShadowPaint.setDither(true);
        mCropShadowPaint.setStrokeCap(Paint.Cap.ROUND);
        // Must follow setColor, because setColor also replaces the alpha channel.
        mCropShadowPaint.setAlpha((int)(SHADOW_CAPACITY * 255.0f));

        mCropOpenPaint.setColor(color_open);
        mCropOpenPaint.setStrokeWidth(cropperPaintWidth);
        mCropOpenPaint.setStyle(Paint.Style.STROKE);
        mCropOpenPaint.setPathEffect(dashPath);
        mCropOpenPaint.setAntiAlias(true);
        mCropOpenPaint.setDither(true);
        mCropOpenPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Builds the paints, one initial PointerState, the gesture detector and the long-press action;
     * positions and bitmaps stay unset until Init. It registers the screen receiver, so the owner
     * must call unregisterScreenActionReceiver when done.
     */
    public PointerLocationView(Context c,Handler handler) {
        super(c);
        // Publishes this instance and its context to the statics other methods read.
        self = this;
        m_ParentMessageHandler=handler;

        mContext = c;
        setFocusableInTouchMode(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setARGB(255, 255, 255, 255);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0f);

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.parseColor("#96c3c3c3"));
        mTextPaint.setStyle(Paint.Style.FILL);

        initDrawPaint();
        // Index 0 must exist before any event, because onDraw reads mPointers.get(0) for an
        // on-mode stroke.
        PointerState ps = new PointerState();
        mPointers.add(ps);
        mActivePointerId = 0;
        // Held for the view's lifetime and cleared on each down in addPointerEvent.
        mVelocity = VelocityTracker.obtain();

        setClickable(true);
        setLongClickable(true);
        setFocusable(true);
        // Taps are detected here first; onTouchEvent skips the state machine for events this
        // detector consumes.
        gd = new GestureDetector(PointerLocationView.mContext, new LearnGestureListener());

        icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
        icon_pos_state = ICON_POS_LEFT;
        icon_mode = ICON_MODE.MODE_OFF;
        // Starts with the word-getting setting at 0 to match MODE_OFF.
        Settings.System.putIntForUser(
                PointerLocationView.mContext.getContentResolver(),
                SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                UserHandle.USER_CURRENT);
        bFirstInit = true;

        mPreferences = mContext.getSharedPreferences(
                "AsusInstantDictionary",
                Context.MODE_PRIVATE);
        // Posted 500 ms after a down on the icon and removed on slop, lift, tap or second finger;
        // when it runs it shows the tutorial on the first long press ever, then fires the long
        // click and shows the remove target.
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                isbFirstInit = mPreferences.getBoolean("isbFirstInit", true);
                // The flag is stored as false right after the first showing, so later long presses
                // skip the tutorial.
                if (isbFirstInit) {
                    tutorialManager.init(mContext);
                    tutorialManager.show(100);
                    SharedPreferences.Editor ed = mPreferences.edit();
                    ed.putBoolean("isbFirstInit", false);
                    // commit writes synchronously, so the flag is stored before the long click
                    // proceeds.
                    ed.commit();
                }
                performLongClick();
                showRemoveIcon();
            }
        };

        registerScreenActionReceiver();
        // Reports a page view only when the tracker says analytics are enabled.
        if (AsusTracker.isAsusAnalyticsEnable(mContext)) {
            AsusTracker.sendViews(mContext, "/PointerLocationView");
        }
    }

    /**
     * Returns to the left edge in off mode and sets bFirstInit so the next Init recentres the
     * icons instead of rescaling old positions.
     */
    public void reset () {
        icon_pos_state = ICON_POS_LEFT;
        setOFF();
        bFirstInit = true;
    }

    /**
     * Must be called with all six bitmaps before the view draws: it records their sizes, computes
     * edge and middle origins for the current display, rebuilds the remove target and restarts the
     * fade timer. Sizes come from the on bitmaps except the right edge, which uses the off bitmap.
     */
    public void Init(
            Bitmap res_asus_dic_left_on, Bitmap res_asus_dic_left_off,
            Bitmap res_asus_dic_right_on, Bitmap res_asus_dic_right_off,
            Bitmap res_asus_dic_middle_on, Bitmap res_asus_dic_middle_off) {
        ASUS_DIC_LEFT_WIDTH = res_asus_dic_left_on.getWidth();
        ASUS_DIC_LEFT_HEIGHT = res_asus_dic_left_on.getHeight();
        ASUS_DIC_MIDDLE_WIDTH = res_asus_dic_middle_on.getWidth();
        ASUS_DIC_MIDDLE_HEIGHT = res_asus_dic_middle_on.getHeight();
        ASUS_DIC_RIGHT_WIDTH = res_asus_dic_right_off.getWidth();
        ASUS_DIC_RIGHT_HEIGHT = res_asus_dic_right_off.getHeight();

        // Captured after the new sizes are stored, so the rescale below measures both the old and
        // the new free height with the current bitmap height.
        int last_ASUS_DIC_LEFT_HEIGHT = ASUS_DIC_LEFT_HEIGHT;
        int last_ASUS_DIC_RIGHT_HEIGHT = ASUS_DIC_RIGHT_HEIGHT;

        // Drops text state left from any earlier session.
        mbDrawTextRect = false;
        mTextRects.clear();

        bmp_res_asus_dict_left_off = res_asus_dic_left_off;
        bmp_res_asus_dict_left_on = res_asus_dic_left_on;
        bmp_res_asus_dict_middle_off = res_asus_dic_middle_off;
        bmp_res_asus_dict_middle_on = res_asus_dic_middle_on;
        bmp_res_asus_dict_right_off = res_asus_dic_right_off;
        bmp_res_asus_dict_right_on = res_asus_dic_right_on;

        icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
        icon_mode = ICON_MODE.MODE_OFF;
        Settings.System.putIntForUser(
                mContext.getContentResolver(),
                SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                UserHandle.USER_CURRENT);

        // Cancels any pending show-on-resize request, so a later onSizeChanged will not unhide the
        // view on its own.
        bNeedVisibleWhenSizeChange = false;

        // Previous display size, offset and positions, kept to rescale the icons proportionally
        // below.
        int last_screen_width = screen_width;
        int last_screen_height = screen_height;
        int last_ASUS_DIC_LEFT_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN;
        int last_ASUS_DIC_RIGHT_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN;
        int last_view_to_screen_delta_y = view_to_screen_delta_y;
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screen_width = manager.getDefaultDisplay().getWidth();
        screen_height = manager.getDefaultDisplay().getHeight();

        // Usable height excludes the status bar unless mIsPad is set.
        view_to_screen_delta_y = 0;
        mStatusBarH = getStatusBarH();
        if (!mIsPad)
            view_to_screen_delta_y = mStatusBarH;
        if (bFirstInit) {
            ASUS_DIC_LEFT_X_IN_SCREEN = 0;
            // First placement centres the edge icon in the usable height: screen 1920, status bar
            // 72, icon 200 gives (1920 - 72 - 200) / 2 = 824.
            ASUS_DIC_LEFT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT) / 2;
            ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN = ASUS_DIC_LEFT_X_IN_SCREEN;
            // Centres the middle icon inside the edge icon: with a 120 px middle icon, 824 + (200
            // - 120) / 2 = 864.
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
            ASUS_DIC_RIGHT_X_IN_SCREEN = screen_width - ASUS_DIC_LEFT_WIDTH;
            ASUS_DIC_RIGHT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT) / 2;
            ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN = ASUS_DIC_RIGHT_X_IN_SCREEN;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        } else {
            // Later calls keep the icon at the same fraction of the free height: free height 1648
            // with Y 824, then a 1080 px high display with free height 808, gives 808 / 1648 × 824
            // = 404.
            double new_height_left_l = screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT;
            double last_height_left_l = last_screen_height - last_view_to_screen_delta_y - last_ASUS_DIC_LEFT_HEIGHT;
            // The ratio is used only when both free heights are positive; otherwise the icon is
            // recentred.
            if (new_height_left_l > 0 && last_height_left_l > 0) {
                ASUS_DIC_LEFT_Y_IN_SCREEN = (int) (new_height_left_l / last_height_left_l * last_ASUS_DIC_LEFT_Y_IN_SCREEN);
            } else {
                ASUS_DIC_LEFT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT) / 2;
            }
            ASUS_DIC_LEFT_X_IN_SCREEN = 0;
            ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN = ASUS_DIC_LEFT_X_IN_SCREEN;
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
            double new_height_left_r = screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT;
            double last_height_left_r = last_screen_height - last_view_to_screen_delta_y - last_ASUS_DIC_RIGHT_HEIGHT;
            if (new_height_left_r > 0 && last_height_left_r > 0) {
                ASUS_DIC_RIGHT_Y_IN_SCREEN = (int) (new_height_left_r / last_height_left_r * last_ASUS_DIC_RIGHT_Y_IN_SCREEN);
            } else {
                ASUS_DIC_RIGHT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT) / 2;
            }
            // Right origin keeps the icon's right side on the screen edge.
            ASUS_DIC_RIGHT_X_IN_SCREEN = screen_width - ASUS_DIC_RIGHT_WIDTH;
            ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN = ASUS_DIC_RIGHT_X_IN_SCREEN;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        }

        // From now on Init and orientation changes rescale rather than recentre.
        bFirstInit = false;

        // Any state other than right, including a free middle position, is docked to the left edge
        // here.
        if (icon_pos_state == ICON_POS_RIGHT) {
            rt_asus_dic_middle_in_screen.set(
                    ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                    ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH);
        } else {
            icon_pos_state = ICON_POS_LEFT;
            rt_asus_dic_middle_in_screen.set(
                    ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                    ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH);
        }

        // Tells the parent the new docked bounds only if the view is currently showing.
        if (self.getVisibility() == View.VISIBLE) {
            Message msg = new Message();
            msg.setTarget(m_ParentMessageHandler);
            Bundle bd = new Bundle();
            bd.putInt("visible", 1);
            bd.putInt("icon_pos_state", icon_pos_state);
            bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
            bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
            bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
            bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
            msg.setData(bd);
            msg.what = POINTER_LOCATIONVIEW_STATE; // Message
            msg.sendToTarget();
        }
        // Fetches the shared stroke collector used by selection.
        m_PointManager = PointManager.getPointManager();

        // Restarts the fade-out timer and restores full paint alpha; visibility is not changed.
        setVisible();
        // Rebuilds the remove-target window for the current display.
        initRemoveIcon();
        postInvalidate();
    }

    /**
     * Hides the view, arms show-on-resize, returns to off mode with no pending switch, writes 0 to
     * the word-getting setting and turns redraw off.
     */
    public void setOFF() {
        self.setVisibility(View.INVISIBLE);
        bNeedVisibleWhenSizeChange = true;
        icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
        icon_mode = ICON_MODE.MODE_OFF;
        Settings.System.putIntForUser(
                mContext.getContentResolver(),
                SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                UserHandle.USER_CURRENT);
        setRedrawSystemProperty(false);
        postInvalidate();
    }

    /**
     * Maps the mode to 0 off, 1 on, 2 press, the same values sent as icon_mode in messages.
     */
    public int getIconMode () {
        int iconMode = 0;
        if (icon_mode == ICON_MODE.MODE_OFF)
            iconMode = 0;
        else if (icon_mode == ICON_MODE.MODE_ON)
            iconMode = 1;
        else
            iconMode = 2;
        return iconMode;
    }

    public int getPosState () {
        return icon_pos_state;
    }
    /**
     * Turns redraw on the ScreenDictManager singleton on or off; turning it off also clears its
     * text.
     */
    void setRedrawSystemProperty(boolean enable) {
        if (!enable) {
            ScreenDictManager.getInstance().setRedraw(false);
            ScreenDictManager.getInstance().clearMyText();
        } else {
            ScreenDictManager.getInstance().setRedraw(true);
        }
    }

    /**
     * Shifts the docked icon and its middle icon by dy together, so their offset is preserved;
     * other states are ignored. Callers clamp afterwards with limitIcon.
     */
    private void changeIconBase(int iconState, int dy) {
        if (iconState == ICON_POS_LEFT) {
            ASUS_DIC_LEFT_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + dy;
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + dy;
        } else if (iconState == ICON_POS_RIGHT) {
            ASUS_DIC_RIGHT_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + dy;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + dy;
        }
    }

    /**
     * Places the docked icon at y and recomputes its middle Y from the size difference; other
     * states are ignored.
     */
    private void changeIconBaseTo(int iconState, int y) {
        if (iconState == ICON_POS_LEFT) {
            ASUS_DIC_LEFT_Y_IN_SCREEN = y;
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        } else if (iconState == ICON_POS_RIGHT) {
            ASUS_DIC_RIGHT_Y_IN_SCREEN = y;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        }
    }

    /**
     * Keeps the icon on screen in off and on modes; press mode is not clamped. Docked states clamp
     * the edge Y to [0, usable height - icon height] and rebuild the middle rectangle; the free
     * state shifts the rectangle back inside the screen at its own size.
     */
    private void limitIcon(int iconState, ICON_MODE iconMode) {
        if (iconMode == ICON_MODE.MODE_OFF)
        {
            if (iconState == ICON_POS_LEFT)
            {
                if (ASUS_DIC_LEFT_Y_IN_SCREEN < 0)
                {
                    ASUS_DIC_LEFT_Y_IN_SCREEN = 0;
                    ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                else if (ASUS_DIC_LEFT_Y_IN_SCREEN > screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT)
                {
                    // Bottom limit: screen 1920, offset 72 and icon 200 give a maximum Y of 1648.
                    ASUS_DIC_LEFT_Y_IN_SCREEN = screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT;
                    ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                rt_asus_dic_middle_in_screen.set(
                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
            }
            else if (iconState == ICON_POS_RIGHT)
            {
                if (ASUS_DIC_RIGHT_Y_IN_SCREEN < 0)
                {
                    ASUS_DIC_RIGHT_Y_IN_SCREEN = 0;
                    ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                else if (ASUS_DIC_RIGHT_Y_IN_SCREEN > screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT)
                {
                    ASUS_DIC_RIGHT_Y_IN_SCREEN = screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT;
                    ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                rt_asus_dic_middle_in_screen.set(
                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
            }
            else
            {
                // Free icon: each side is checked on its own and the opposite side moved with it,
                // so a 120 px wide rectangle dragged to left -30 becomes 0..120.
                if (rt_asus_dic_middle_in_screen.left < 0)
                {
                    rt_asus_dic_middle_in_screen.left = 0;
                    rt_asus_dic_middle_in_screen.right = ASUS_DIC_MIDDLE_WIDTH;
                }
                if (rt_asus_dic_middle_in_screen.top < 0)
                {
                    rt_asus_dic_middle_in_screen.top = 0;
                    rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_MIDDLE_HEIGHT;
                }
                if (rt_asus_dic_middle_in_screen.right > screen_width)
                {
                    rt_asus_dic_middle_in_screen.left = screen_width - ASUS_DIC_MIDDLE_WIDTH;
                    rt_asus_dic_middle_in_screen.right = screen_width;
                }
                // The bottom limit is the usable height, excluding the vertical offset.
                if (rt_asus_dic_middle_in_screen.bottom > screen_height - view_to_screen_delta_y)
                {
                    rt_asus_dic_middle_in_screen.bottom = screen_height - view_to_screen_delta_y;
                    rt_asus_dic_middle_in_screen.top = screen_height - view_to_screen_delta_y - ASUS_DIC_MIDDLE_HEIGHT;
                }
            }
        }
        else if (iconMode == ICON_MODE.MODE_ON)
        {
            // Same clamping as in off mode.
            if (iconState == ICON_POS_LEFT)
            {
                if (ASUS_DIC_LEFT_Y_IN_SCREEN < 0)
                {
                    ASUS_DIC_LEFT_Y_IN_SCREEN = 0;
                    ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                else if (ASUS_DIC_LEFT_Y_IN_SCREEN > screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT)
                {
                    ASUS_DIC_LEFT_Y_IN_SCREEN = screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT;
                    ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                rt_asus_dic_middle_in_screen.set(
                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
            }
            else if (iconState == ICON_POS_RIGHT)
            {
                if (ASUS_DIC_RIGHT_Y_IN_SCREEN < 0)
                {
                    ASUS_DIC_RIGHT_Y_IN_SCREEN = 0;
                    ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                else if (ASUS_DIC_RIGHT_Y_IN_SCREEN > screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT)
                {
                    ASUS_DIC_RIGHT_Y_IN_SCREEN = screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT;
                    ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
                }
                rt_asus_dic_middle_in_screen.set(
                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
            }
            else
            {
                if (rt_asus_dic_middle_in_screen.left < 0)
                {
                    rt_asus_dic_middle_in_screen.left = 0;
                    rt_asus_dic_middle_in_screen.right = ASUS_DIC_MIDDLE_WIDTH;
                }
                if (rt_asus_dic_middle_in_screen.top < 0)
                {
                    rt_asus_dic_middle_in_screen.top = 0;
                    rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_MIDDLE_HEIGHT;
                }
                if (rt_asus_dic_middle_in_screen.right > screen_width)
                {
                    rt_asus_dic_middle_in_screen.left = screen_width - ASUS_DIC_MIDDLE_WIDTH;
                    rt_asus_dic_middle_in_screen.right = screen_width;
                }
                if (rt_asus_dic_middle_in_screen.bottom > screen_height - view_to_screen_delta_y)
                {
                    rt_asus_dic_middle_in_screen.bottom = screen_height - view_to_screen_delta_y;
                    rt_asus_dic_middle_in_screen.top = screen_height - view_to_screen_delta_y - ASUS_DIC_MIDDLE_HEIGHT;
                }
            }
        }
    }

    /**
     * Returns a new Rect on every call, so changing it does not touch the stored origin.
     */
    public Rect leftPosInScreen () {
        Rect rt = new Rect (ASUS_DIC_LEFT_X_IN_SCREEN, ASUS_DIC_LEFT_Y_IN_SCREEN,
                ASUS_DIC_LEFT_X_IN_SCREEN + ASUS_DIC_RIGHT_WIDTH, ASUS_DIC_LEFT_Y_IN_SCREEN + ASUS_DIC_LEFT_HEIGHT);
        return rt;
    }

    public Rect rightPosInScreen () {
        Rect rt = new Rect (ASUS_DIC_RIGHT_X_IN_SCREEN, ASUS_DIC_RIGHT_Y_IN_SCREEN,
                ASUS_DIC_RIGHT_X_IN_SCREEN + ASUS_DIC_RIGHT_WIDTH, ASUS_DIC_RIGHT_Y_IN_SCREEN + ASUS_DIC_RIGHT_HEIGHT);
        return rt;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Wraps the draw in a save and restore of the canvas matrix.
     */
    private void drawRect (Canvas canvas, Rect rt, Paint paint) {
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.drawRect(rt, paint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Shows the view once after code that hid it set bNeedVisibleWhenSizeChange; clearing the
        // flag keeps later size changes from overriding visibility.
        if (bNeedVisibleWhenSizeChange) {
            self.setVisibility(View.VISIBLE);
            bNeedVisibleWhenSizeChange = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Same lock as addPointerEvent, so a trace is not grown while it is being drawn.
        synchronized (mPointers) {
            // Off mode draws at the view origin, so the view's own placement positions the icon;
            // on and press modes draw at the stored screen coordinates.
            if (icon_mode == ICON_MODE.MODE_OFF)
            {
                if (icon_pos_state == ICON_POS_LEFT)
                {
                    // Destination at the bitmap's own size, so no scaling happens.
                    Rect rt_l = new Rect(0, 0,
                            ASUS_DIC_LEFT_WIDTH,
                            ASUS_DIC_LEFT_HEIGHT);
                    canvas.drawBitmap(bmp_res_asus_dict_left_off, null,
                            rt_l, mPaint);
                }
                else if (icon_pos_state == ICON_POS_RIGHT)
                {
                    Rect rt_r_t = new Rect(0, 0,
                            ASUS_DIC_RIGHT_WIDTH,
                            ASUS_DIC_RIGHT_HEIGHT);
                    canvas.drawBitmap(bmp_res_asus_dict_right_off,
                            null, rt_r_t, mPaint);
                }
                else if (move_in_remove_rect && removeIconLayout.getVisibility() == View.VISIBLE)
                {
                    // Highlight the icon while it is over the remove area
                    RectF rtf = new RectF(0, 0, ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_MIDDLE_HEIGHT);
                    // Remove-hover highlight: a 4 px outer-blurred alpha mask and the plain mask
                    // are drawn over the icon with a red, alpha-200 paint.
                    Paint p = new Paint();
                    p.setMaskFilter((new BlurMaskFilter(4,
                            BlurMaskFilter.Blur.OUTER)));
                    Bitmap outer = bmp_res_asus_dict_middle_off.extractAlpha(p, null);
                    Bitmap inner = bmp_res_asus_dict_middle_off.extractAlpha();
                    Bitmap.createBitmap(outer.getWidth(), outer.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setAlpha(200);
                    canvas.drawBitmap(bmp_res_asus_dict_middle_off, null, rtf, paint);
                    canvas.drawBitmap(inner, null, rtf, paint);
                    canvas.drawBitmap(outer, null, rtf, paint);
                    // The extracted bitmaps are recreated on every such frame, so they are
                    // recycled straight after drawing.
                    outer.recycle();
                    inner.recycle();
                }
                else
                {
                    Rect rt = new Rect(0, 0,
                            ASUS_DIC_MIDDLE_WIDTH,
                            ASUS_DIC_MIDDLE_HEIGHT);
                    canvas.drawBitmap(bmp_res_asus_dict_middle_off, null, rt, mPaint);
                }
                // The off frame has now been drawn, so a pending switch into off mode is complete.
                if (icon_mode_switch == ICON_MODE_SWITCH.MODE_PRESS_TO_MODE_OFF
                        || icon_mode_switch == ICON_MODE_SWITCH.MODE_ON_TO_MODE_OFF)
                {
                    // after change complete
                    icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
                }
            }
            else
            {
                if (bSelectWordStart)//The selected gesture state
                {
                    // On mode traces the first finger (id 0); press mode traces the second finger
                    // (id 1), because the first holds the icon.
                    int point_id = 0;
                    if (icon_mode == ICON_MODE.MODE_ON)
                    {
                        point_id = 0;
                    }
                    else if (icon_mode == ICON_MODE.MODE_PRESS)
                    {
                        point_id = 1;
                    }
                    final PointerState ps = mPointers.get(point_id);

                    // Draw path.
                    final int N = ps.mTraceCount;
                    // Lines join consecutive points; a NaN point clears haveLast so the pen lifts
                    // across a pointer-up break.
                    float lastX = 0, lastY = 0;
                    boolean haveLast = false;
                    for (int i = 0; i < N; i++) {
                        float x = ps.mTraceX[i];
                        float y = ps.mTraceY[i];
                        if (Float.isNaN(x)) {
                            haveLast = false;
                            continue;
                        }
                        if (haveLast) {
                            // Shadow first, so the narrower open stroke lies on top.
                            canvas.drawLine(lastX, lastY, x, y, mCropShadowPaint);
                            canvas.drawLine(lastX, lastY, x, y, mCropOpenPaint);
                        }
                        lastX = x;
                        lastY = y;
                        haveLast = true;
                    }
                }

                // On and press modes draw the icon at its screen origin.
                if (icon_pos_state == ICON_POS_LEFT)
                {
                    Rect rt_l = new Rect(ASUS_DIC_LEFT_X_IN_SCREEN,
                            ASUS_DIC_LEFT_Y_IN_SCREEN,
                            ASUS_DIC_LEFT_X_IN_SCREEN + ASUS_DIC_LEFT_WIDTH,
                            ASUS_DIC_LEFT_Y_IN_SCREEN + ASUS_DIC_LEFT_HEIGHT);
                    canvas.drawBitmap(bmp_res_asus_dict_left_on, null,
                            rt_l, mPaint);
                }
                else if (icon_pos_state == ICON_POS_RIGHT)
                {
                    Rect rt_r_t = new Rect(ASUS_DIC_RIGHT_X_IN_SCREEN,
                            ASUS_DIC_RIGHT_Y_IN_SCREEN,
                            ASUS_DIC_RIGHT_X_IN_SCREEN + ASUS_DIC_RIGHT_WIDTH,
                            ASUS_DIC_RIGHT_Y_IN_SCREEN + ASUS_DIC_RIGHT_HEIGHT);
                    canvas.drawBitmap(bmp_res_asus_dict_right_on,
                            null, rt_r_t, mPaint);
                } else if (move_in_remove_rect && removeIconLayout.getVisibility() == View.VISIBLE) {
                    // Same highlight as in off mode, placed at the middle rectangle's screen
                    // position.
                    RectF rtf = new RectF(rt_asus_dic_middle_in_screen.left, rt_asus_dic_middle_in_screen.top,
                            rt_asus_dic_middle_in_screen.right, rt_asus_dic_middle_in_screen.bottom);
                    Paint p = new Paint();
                    p.setMaskFilter((new BlurMaskFilter(4,
                            BlurMaskFilter.Blur.OUTER)));
                    Bitmap outer = bmp_res_asus_dict_middle_on.extractAlpha(p, null);
                    Bitmap inner = bmp_res_asus_dict_middle_on.extractAlpha();
                    Bitmap.createBitmap(outer.getWidth(), outer.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setColor(Color.RED);
                    paint.setAlpha(200);
                    canvas.drawBitmap(bmp_res_asus_dict_middle_on, null, rtf, paint);
                    canvas.drawBitmap(inner, null, rtf, paint);
                    canvas.drawBitmap(outer, null, rtf, paint);
                    outer.recycle();
                    inner.recycle();
                } else {
                    canvas.drawBitmap(bmp_res_asus_dict_middle_on, null, rt_asus_dic_middle_in_screen, mPaint);
                }
                // First on or press frame drawn; the switch is complete.
                if (icon_mode_switch == ICON_MODE_SWITCH.MODE_OFF_TO_MODE_PRESS
                        || icon_mode_switch == ICON_MODE_SWITCH.MODE_OFF_TO_MODE_ON)
                {
                    // after change complete
                    icon_mode_switch = ICON_MODE_SWITCH.NO_SWITCH;
                }
            }
        }
    }

    /**
     * Status-bar (or navigation-bar) height from getStatusBarH, refreshed by Init and orientation
     * changes.
     */
    private int mStatusBarH = 0;

    /**
     * Sends a single-point lookup at (x1, y1) unless 500 ms or less passed since the last send:
     * with the last send at 1000 and now 1400 it is dropped, at 1501 it goes through. Unused point
     * slots are sent as zeros.
     */
    private void SendSingleClick(int x1, int y1, long time) {
        if ((time - lastSendTime) > SEND_POINT_INTERVAL) {
            lastSendTime = time;
            sendToFloatService(mContext, "SingleClick", x1, y1, 0, 0, 0, 0);
            if (AsusTracker.isAsusAnalyticsEnable(mContext)) {
                AsusTracker.sendEvents(mContext, "select_word_event", "click", null, null);
            }
        }
    }

    /**
     * Sends a three-point stroke (start, middle, end) under the same 500 ms throttle as
     * SendSingleClick; a stroke finishing inside the interval is dropped, not queued.
     */
    private void SendMove(int x1, int y1, int x2, int y2, int x3, int y3, long time) {
        if ((time - lastSendTime) > SEND_POINT_INTERVAL) {
            lastSendTime = time;
            sendToFloatService(mContext, "move", x1, y1, x2, y2, x3, y3);
            if (AsusTracker.isAsusAnalyticsEnable(mContext)) {
                AsusTracker.sendEvents(mContext, "select_word_event", "move", null, null);
            }
        }
    }


    /**
     * Records position, velocity and tool type for each pointer of the event into per-id traces
     * for onDraw; onTouchEvent calls it after pointersMotion for each event the gesture detector
     * does not consume.
     */
    public void addPointerEvent(MotionEvent event) {
        synchronized (mPointers) {
            final int action = event.getAction();
            // NP is kept equal to mPointers.size() as states are added.
            int NP = mPointers.size();

            // Any down, first or additional finger, clears all traces, so only points since the
            // latest down are drawn.
            if (action == MotionEvent.ACTION_DOWN
                    || (action & MotionEvent.ACTION_MASK)
                    == MotionEvent.ACTION_POINTER_DOWN) {
                // Index of the finger that went down, from the action's pointer-index bits; 0 for
                // ACTION_DOWN.
                final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                for (int p = 0; p < NP; p++) {
                    final PointerState ps = mPointers.get(p);
                    ps.clearTrace();
                    ps.mCurDown = false;
                }

                mCurDown = true;
                // Counts are reset and then raised to 1, so after any down both read 1.
                mCurNumPointers = 0;
                mMaxNumPointers = 0;
                mVelocity.clear();

                mCurNumPointers += 1;
                if (mMaxNumPointers < mCurNumPointers) {
                    mMaxNumPointers = mCurNumPointers;
                }

                // A pointer id can exceed the list size: id 2 with one state adds two more.
                final int pointerId = event.getPointerId(index);

                // Make sure we have enough number of pointer states.
                while (NP <= pointerId) {
                    mPointers.add(new PointerState());
                    NP++;
                }

                // Keeps the current active pointer while it is still down, otherwise hands the
                // role to the new finger.
                if (mActivePointerId < 0
                        || !mPointers.get(mActivePointerId).mCurDown) {
                    mActivePointerId = pointerId;
                }

                final PointerState ps = mPointers.get(pointerId);
                ps.mCurDown = true;
            }

            final int NI = event.getPointerCount();

            mVelocity.addMovement(event);
            // Units of 1 give velocity in pixels per millisecond.
            mVelocity.computeCurrentVelocity(1);
            final int N = event.getHistorySize();
            // Historical samples batched into a MOVE are replayed oldest first before the current
            // position, so fast strokes keep their intermediate points.
            for (int historyPos = 0; historyPos < N; historyPos++) {
                for (int i = 0; i < NI; i++) {
                    final int id = event.getPointerId(i);
                    // After an up or cancel mCurDown is false, so coordinates go into the scratch
                    // mTempCoords and are not traced.
                    final PointerState ps2 = mCurDown ? mPointers.get(id) : null;
                    final MotionEvent.PointerCoords coords = ps2 != null ? ps2.mCoords : mTempCoords;
                    event.getHistoricalPointerCoords(i, historyPos, coords);
                    if (ps2 != null) {
                        ps2.addTrace(coords.x, coords.y);
                    }
                }
            }
            for (int i = 0; i < NI; i++) {
                final int id = event.getPointerId(i);
                final PointerState ps2 = mCurDown ? mPointers.get(id) : null;
                final MotionEvent.PointerCoords coords = ps2 != null ? ps2.mCoords : mTempCoords;
                event.getPointerCoords(i, coords);
                if (mPrintCoords) {
                }
                if (ps2 != null) {
                    ps2.addTrace(coords.x, coords.y);
                    ps2.mXVelocity = mVelocity.getXVelocity(id);
                    ps2.mYVelocity = mVelocity.getYVelocity(id);
                    ps2.mToolType = event.getToolType(i);
                }
            }

            // Ending a pointer marks its state up; a full up or cancel ends the gesture, while a
            // pointer up appends a NaN break so a later trace of that id does not join the old
            // one.
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_CANCEL
                    || (action & MotionEvent.ACTION_MASK)
                    == MotionEvent.ACTION_POINTER_UP) {
                final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                final int id = event.getPointerId(index);
                final PointerState ps2 = mPointers.get(id);
                ps2.mCurDown = false;
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    mCurDown = false;
                    mCurNumPointers = 0;
                } else {
                    mCurNumPointers -= 1;
                    if (mActivePointerId == id) {
                        // If the active finger lifted, the role moves to the finger at the other
                        // index: leaving index 0 picks index 1, any other index picks 0.
                        mActivePointerId = event.getPointerId(index == 0 ? 1 : 0);
                    }
                    ps2.addTrace(Float.NaN, Float.NaN);
                }
            }
        }
    }

    /**
     * Reads the internal dimen id by reflection, status_bar_height or navigation_bar_height when
     * mIsPad, then converts it to pixels; any exception leaves the result at 0.
     */
    public int getStatusBarH() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field;
            int x;
            if (!mIsPad) {
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
            } else {
                field = c.getField("navigation_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
            }
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * Packs up to three points and a tag into extras and starts FloatService with an explicit
     * intent; the tags used here are SingleClick and move.
     */
    private void sendToFloatService(Context context,String tag, int x, int y, int x2, int y2, int x3, int y3) {
        Intent intent = new Intent(context,FloatService.class);
        Bundle data = new Bundle();
        data.putInt("x", x);
        data.putInt("y", y);
        data.putInt("x2", x2);
        data.putInt("y2", y2);
        data.putInt("x3", x3);
        data.putInt("y3", y3);
        data.putString("tag", tag);
        intent.putExtras(data);
        context.startService(intent);
    }

    /**
     * Adds a new remove-target window each time it is called, removing the previous one. The
     * target starts invisible and is shown on long press.
     */
    public void initRemoveIcon() {
        // Removes the previous remove-target window first, so repeated Init calls do not stack
        // windows; win_manager still holds the manager from the earlier call.
        if (removeIconLayout != null)
            win_manager.removeView(removeIconLayout);
        removeIconLayout = (RelativeLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.remove_icon, null);
        removeTextView = (TextView) removeIconLayout
                .findViewById(R.id.remove_icon_text);
        win_manager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        // A system overlay type lets the target float above other apps; FLAG_NOT_FOCUSABLE keeps
        // it from taking key input.
        mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        mParams.flags |=WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Anchored at the top centre, which the hit band in showRemoveIcon mirrors by centring on
        // half the screen width.
        mParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.y = 0;
        mParams.format = PixelFormat.RGBA_8888;
        mParams.alpha = 10;
        win_manager.addView(removeIconLayout, mParams);
        // Added invisible; the long-press runnable shows it.
        removeIconLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Makes the remove target visible, creating it if needed, hides the system bars, then
     * recomputes the hit band used by moves and drops.
     */
    public void showRemoveIcon() {
        if (removeIconLayout == null)
            initRemoveIcon();
        if (removeIconLayout.getVisibility() != View.VISIBLE)
            removeIconLayout.setVisibility(View.VISIBLE);

        removeIconLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        removeIconTop = removeIconLayout.getTop();
        // The band runs from the layout's top to half a middle-icon height below its bottom, and
        // one middle-icon width on each side of the screen centre: a 1080 px screen and a 120 px
        // icon give X from 420 to 660.
        removeIconBottom = removeIconLayout.getBottom() + ASUS_DIC_MIDDLE_HEIGHT / 2;
        removeIconLeft = screen_width / 2 - ASUS_DIC_MIDDLE_WIDTH;
        removeIconRight = screen_width / 2 + ASUS_DIC_MIDDLE_WIDTH;
    }
    /**
     * Uses GONE; either way the checks against VISIBLE then fail, so a drop no longer counts as
     * removal.
     */
    public void hideRemoveIcon() {
        if (removeIconLayout != null)
            removeIconLayout.setVisibility(View.GONE);
    }
    /**
     * True while the finger is inside the remove band; onDraw then draws the red highlight.
     */
    public boolean move_in_remove_rect = false;
    /**
     * Switches the target's icon and text colour to the active look; runs on every move inside the
     * band.
     */
    public void moveInRemoveRect() {

        if (removeTextView != null) {
            // Highlight the remove text while the icon is over it
            removeTextViewleftDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.ic_launcher_clear_active_holo);
            removeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    removeTextViewleftDrawable, null, null, null);
            removeTextView.setTextColor(this.getContext().getResources()
                    .getColor(R.color.remove_icon_hover_tint));
        }
    }
    /**
     * Restores the normal icon and white text.
     */
    public void moveOutRemoveRect() {
        if (removeTextView != null) {
            removeTextViewleftDrawable = this.getContext().getResources()
                    .getDrawable(R.drawable.ic_launcher_clear_normal_holo);
            removeTextView.setCompoundDrawablesWithIntrinsicBounds(
                    removeTextViewleftDrawable, null, null, null);
            removeTextView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Asks FloatService, addressed by class name, to switch the dictionary off through the action
     * extra.
     */
    public void doRemoveIcon() {
        if (AsusTracker.isAsusAnalyticsEnable(mContext)) {
            AsusTracker.sendEvents(mContext, "remove_icon_event", null, null, null);
        }
        String PACKAGE_NAME = "com.teltario.translator";
        String SERVICE_CLASS = "com.teltario.translator.service.FloatService";
        Intent INTENT_FOR_SERVICE = new Intent();
        INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME, SERVICE_CLASS);

        Bundle data = new Bundle();
        data.putString("action", "android.intent.SWITCH_OFF_INSTANT_DICTIONARY");
        INTENT_FOR_SERVICE.putExtras(data);
        mContext.startService(INTENT_FOR_SERVICE);
    }
    /**
     * Must be paired with unregisterScreenActionReceiver once the view is no longer used.
     */
    public void registerScreenActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        mContext.registerReceiver(receiver, filter);
    }
    /**
     * Context throws IllegalArgumentException if the receiver is not registered at this point.
     */
    public void unregisterScreenActionReceiver() {
        mContext.unregisterReceiver(receiver);
    }
    /**
     * Drag, selection and mode state machine. Off mode drags the icon along its edge or free; on
     * mode drags the icon or collects a one-finger stroke; press mode lets a second finger collect
     * a stroke while the first holds the icon. Lifts snap the icon to the nearer edge, may remove
     * it, and report the result to the parent.
     */
    private void pointersMotion(MotionEvent event) {

        int action = event.getAction();
        int actionMask = action & MotionEvent.ACTION_MASK;
        // Index and id of the finger this action concerns; for DOWN, MOVE and UP the index is 0.
        final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(index);

        // Raw coordinates are the first pointer's screen position, view coordinates are relative
        // to this view; their difference converts other pointers to screen space.
        int screen_x_in_screen = (int) event.getRawX();
        int screen_y_in_screen = (int) event.getRawY();
        int x_in_view = (int) event.getX();
        int y_in_view = (int) event.getY();

        switch (actionMask) {
        case MotionEvent.ACTION_DOWN:
            // Any touch stops the fade chain and restores full opacity; a new fade-out is
            // scheduled only on release or tap.
            if (timer != null) {
                timer.cancel();
            }

            furtherFadeOutTask = new FurtherFadeOutTask();
            timer = new Timer();
            this.setAlpha(1.0f);
            mPaint.setAlpha(0x0ff);

            // Down point in screen space, the reference for the detach threshold during the drag.
            downX_before_move_in_screen = screen_x_in_screen;
            downY_before_move_in_screen = screen_y_in_screen;
            // Record where the user initially pressed the finger
            mLastMotionX = x_in_view;
            mLastMotionY = y_in_view;
            // At the beginning the finger doesn't move
            isMoved = false;

            if (icon_mode == ICON_MODE.MODE_OFF)
            {
                // Off mode arms the long press for any down, including one outside the grab band
                // below.
                postDelayed(mLongPressRunnable, 500);
                if (pointerId == 0)
                {
                    // Grabs the icon only if the touch lands in the vertical band of the middle
                    // icon inside the edge bitmap: edge height 200 and middle 120 give Y from 40
                    // to 160.
                    if ((y_in_view >= (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2)
                            && (y_in_view <= (ASUS_DIC_LEFT_HEIGHT + ASUS_DIC_MIDDLE_HEIGHT) / 2)) {
                        bIconOffSelect = true;
                        lastX_in_screen = screen_x_in_screen;
                        lastY_in_screen = screen_y_in_screen;
                    }
                    if (icon_pos_state == ICON_POS_LEFT) {
                        // Recomputes the offset from this touch: raw Y 900, view Y 50 and icon Y
                        // 824 give 26; a negative result is clamped to 0.
                        view_to_screen_delta_y = screen_y_in_screen - y_in_view - ASUS_DIC_LEFT_Y_IN_SCREEN;
                    } else if (icon_pos_state == ICON_POS_RIGHT) {
                        view_to_screen_delta_y = screen_y_in_screen - y_in_view - ASUS_DIC_RIGHT_Y_IN_SCREEN;
                    }
                    if (view_to_screen_delta_y < 0) {
                        view_to_screen_delta_y = 0;
                    }
                }
            }
            else if (icon_mode == ICON_MODE.MODE_ON && pointerId == 0)
            {
                // A touch on the icon starts an icon drag and arms the long press; anywhere else
                // starts a selection stroke at the raw point.
                if (rt_asus_dic_middle_in_screen.contains(x_in_view, y_in_view))
                {
                    postDelayed(mLongPressRunnable, 500);
                    lastX_in_view = x_in_view;
                    lastY_in_view = y_in_view;
                    bIconOnSelect = true;
                    // Offset is the raw-minus-view difference, clamped to 0.
                    view_to_screen_delta_y = screen_y_in_screen - y_in_view;

                    if (view_to_screen_delta_y < 0) {
                        view_to_screen_delta_y = 0;
                    }
                }
                else
                {
                    bSelectWordStart = true;
                    m_PointManager.addDown(screen_x_in_screen, screen_y_in_screen);
                }
            }
            break;

        case MotionEvent.ACTION_MOVE:
        {
            // detect if the pointer is moved
            if (!isMoved) {
                // Measured from the down point; once either axis exceeds 20 px the touch counts as
                // moved and the long press is cancelled. isMoved stays set until the next down.
                final int deltaX = Math.abs(mLastMotionX - x_in_view);
                final int deltaY = Math.abs(mLastMotionY - y_in_view);
                if ((deltaX > TOUCH_SLOP) || (deltaY > TOUCH_SLOP)) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
            }
            if (icon_mode == ICON_MODE.MODE_OFF)
            {
                if (pointerId == 0) {
                    if (bIconOffSelect) {
                        // Deltas since the previous move in screen space.
                        int delta_x = screen_x_in_screen - lastX_in_screen;
                        int delta_y = screen_y_in_screen - lastY_in_screen;
                        lastX_in_screen = screen_x_in_screen;
                        lastY_in_screen = screen_y_in_screen;
                        move_in_remove_rect = false;
                        // Inside the band only when strictly between the bounds on both axes.
                        if (lastX_in_screen > removeIconLeft
                                && lastX_in_screen < removeIconRight
                                && lastY_in_screen > removeIconTop
                                && lastY_in_screen < removeIconBottom) {
                            move_in_remove_rect = true;
                        }
                        if (move_in_remove_rect) {
                            moveInRemoveRect();
                        } else {
                            moveOutRemoveRect();
                        }

                        if (icon_pos_state == ICON_POS_LEFT) {
                            // Stays docked while the finger is less than 20 px right of the down
                            // point: down at X 5, at X 20 the gap is 15 and the icon slides
                            // vertically; at X 30 it is 25 and the icon detaches. Leftward travel
                            // gives a negative gap and keeps it docked.
                            if (screen_x_in_screen - downX_before_move_in_screen < THRESHOLD_ICONBASE_MOVE) {
                                // Slides along the edge, clamps, then rebuilds the middle
                                // rectangle from the clamped values.
                                changeIconBase(icon_pos_state, delta_y);
                                limitIcon(icon_pos_state, icon_mode);
                                rt_asus_dic_middle_in_screen.set(
                                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);

                                // Reports the docked icon's full bounds, not the middle rectangle,
                                // on each move.
                                Message msg = new Message();
                                msg.setTarget(m_ParentMessageHandler);
                                Bundle bd = new Bundle();
                                bd.putInt("visible", 1);
                                bd.putInt("icon_pos_state", icon_pos_state);
                                bd.putInt("Left", ASUS_DIC_LEFT_X_IN_SCREEN);
                                bd.putInt("Top", ASUS_DIC_LEFT_Y_IN_SCREEN);
                                bd.putInt("Width", ASUS_DIC_LEFT_WIDTH);
                                bd.putInt("Height", ASUS_DIC_LEFT_HEIGHT);
                                msg.setData(bd);
                                msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                                msg.sendToTarget();
                            } else {
                                // Detaching hides this view and switches to the free state; the
                                // free-state branch below then runs in the same event.
                                self.setVisibility(View.INVISIBLE);
                                icon_pos_state = ICON_POS_MIDDLE;
                            }
                        } else if (icon_pos_state == ICON_POS_RIGHT) {
                            // Right edge mirrors the left: it detaches after 20 px of leftward
                            // travel.
                            if (downX_before_move_in_screen - screen_x_in_screen < THRESHOLD_ICONBASE_MOVE) {
                                changeIconBase(icon_pos_state, delta_y);
                                limitIcon(icon_pos_state, icon_mode);
                                rt_asus_dic_middle_in_screen.set(
                                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);

                                Message msg = new Message();
                                msg.setTarget(m_ParentMessageHandler);
                                Bundle bd = new Bundle();
                                bd.putInt("visible", 1);
                                bd.putInt("icon_pos_state", icon_pos_state);
                                bd.putInt("Left", ASUS_DIC_RIGHT_X_IN_SCREEN);
                                bd.putInt("Top", ASUS_DIC_RIGHT_Y_IN_SCREEN);
                                bd.putInt("Width", ASUS_DIC_RIGHT_WIDTH);
                                bd.putInt("Height", ASUS_DIC_RIGHT_HEIGHT);
                                msg.setData(bd);
                                msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                                msg.sendToTarget();
                            } else {
                                self.setVisibility(View.INVISIBLE);
                                icon_pos_state = ICON_POS_MIDDLE;
                            }
                        }
                        if (icon_pos_state == ICON_POS_MIDDLE)
                        {
                            // Moves the rectangle by the deltas at its own size, clamps it to the
                            // screen and reports it.
                            rt_asus_dic_middle_in_screen.left = rt_asus_dic_middle_in_screen.left + delta_x;
                            rt_asus_dic_middle_in_screen.right = rt_asus_dic_middle_in_screen.left + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = rt_asus_dic_middle_in_screen.top + delta_y;
                            rt_asus_dic_middle_in_screen.bottom = rt_asus_dic_middle_in_screen.top + ASUS_DIC_MIDDLE_HEIGHT;
                            limitIcon(icon_pos_state, icon_mode);

                            Message msg = new Message();
                            msg.setTarget(m_ParentMessageHandler);
                            Bundle bd = new Bundle();
                            bd.putInt("visible", 1);
                            bd.putInt("icon_pos_state", icon_pos_state);
                            bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                            bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                            bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                            bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                            msg.setData(bd);
                            msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                            msg.sendToTarget();
                        }
                    }
                }
            }
            else if (icon_mode == ICON_MODE.MODE_ON)
            {
                if (pointerId == 0) {
                    // On mode uses the same docking rules in view coordinates, but nothing is
                    // reported to the parent during the drag.
                    if (bIconOnSelect) {
                        // move the icon only
                        int deltaX = x_in_view - lastX_in_view;
                        int deltaY = y_in_view - lastY_in_view;
                        lastX_in_view = x_in_view;
                        lastY_in_view = y_in_view;
                        move_in_remove_rect = false;
                        // The band test here uses view coordinates.
                        if (lastX_in_view > removeIconLeft
                                && lastX_in_view < removeIconRight
                                && lastY_in_view > removeIconTop
                                && lastY_in_view < removeIconBottom) {
                            move_in_remove_rect = true;
                        }
                        if (move_in_remove_rect) {
                            moveInRemoveRect();
                        } else {
                            moveOutRemoveRect();
                        }

                        if (icon_pos_state == ICON_POS_LEFT) {
                            if (screen_x_in_screen - downX_before_move_in_screen < THRESHOLD_ICONBASE_MOVE) {
                                changeIconBase(icon_pos_state, deltaY);
                                rt_asus_dic_middle_in_screen.set(
                                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                                        ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
                                limitIcon(icon_pos_state, icon_mode);
                            } else {
                                icon_pos_state = ICON_POS_MIDDLE;
                            }
                        } else if (icon_pos_state == ICON_POS_RIGHT) {
                            if (downX_before_move_in_screen - screen_x_in_screen < THRESHOLD_ICONBASE_MOVE) {
                                changeIconBase(icon_pos_state, deltaY);
                                rt_asus_dic_middle_in_screen.set(
                                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                                        ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT);
                                limitIcon(icon_pos_state, icon_mode);
                            } else {
                                icon_pos_state = ICON_POS_MIDDLE;
                            }
                        }
                        if (icon_pos_state == ICON_POS_MIDDLE) {
                            rt_asus_dic_middle_in_screen.left = rt_asus_dic_middle_in_screen.left + deltaX;
                            rt_asus_dic_middle_in_screen.right = rt_asus_dic_middle_in_screen.left + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = rt_asus_dic_middle_in_screen.top + deltaY;
                            rt_asus_dic_middle_in_screen.bottom = rt_asus_dic_middle_in_screen.top + ASUS_DIC_MIDDLE_HEIGHT;
                            limitIcon(icon_pos_state, icon_mode);
                        }
                    } else if (bSelectWordStart) {
                        // A stroke that started off the icon feeds each move to the collector.
                        m_PointManager.addMove(screen_x_in_screen, screen_y_in_screen);
                    }
                }
            }
            else// mode_press
            {
                if (pointerId == 0 && bSelectWordStart) {
                }
            }
        }
        break;

        case MotionEvent.ACTION_UP:
            // A lift cancels the pending long press in every mode.
            removeCallbacks(mLongPressRunnable);
            // Set when an off-mode drop lands on a visible remove target.
            boolean upatRemoveRect = false;
            if (icon_mode == ICON_MODE.MODE_OFF)
            {
                if (bIconOffSelect) {
                     //to check remove rect
                     if (icon_pos_state == ICON_POS_MIDDLE) {
                        // A drop inside the band hides the view; it counts as removal only if the
                        // target is showing.
                        if (screen_x_in_screen > removeIconLeft
                                && screen_x_in_screen < removeIconRight
                                && screen_y_in_screen > removeIconTop
                                && screen_y_in_screen < removeIconBottom) {
                            self.setVisibility(View.INVISIBLE);
                            if (removeIconLayout.getVisibility() == View.VISIBLE)
                            {
                                upatRemoveRect = true;
                            }
                        }
                        // Snaps by the rectangle's centre against half the screen width: on a 1080
                        // px screen a centre of 700 goes right, 400 goes left.
                        int half_view_width = screen_width / 2;
                        if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                            icon_pos_state = ICON_POS_RIGHT;
                            // Edge Y places the middle icon where the finger let go: raw Y 900,
                            // view Y 30, half the size difference 40 (200 and 120 px icons) and
                            // offset 72 give 900 - 30 - 40 - 72 = 758, then clamped.
                            changeIconBaseTo(icon_pos_state, screen_y_in_screen - y_in_view - (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2 - view_to_screen_delta_y);
                            limitIcon(icon_pos_state, icon_mode);
                            rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                        } else {
                            icon_pos_state = ICON_POS_LEFT;
                            changeIconBaseTo(icon_pos_state, screen_y_in_screen - y_in_view - (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2 - view_to_screen_delta_y);
                            limitIcon(icon_pos_state, icon_mode);
                            rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                        }
                        Message msg = new Message();
                        msg.setTarget(m_ParentMessageHandler);
                        Bundle bd = new Bundle();
                        if (upatRemoveRect)
                        {
                            bd.putInt("visible", 0);
                            // Removal reports visible 0 and asks FloatService to switch the
                            // dictionary off.
                            doRemoveIcon();
                        }
                        else
                        {
                            bd.putInt("visible", 1);
                        }
                        self.setVisibility(View.INVISIBLE);
                        // Drops any position messages still queued, so this final state is the
                        // last one the parent receives.
                        m_ParentMessageHandler.removeMessages(POINTER_LOCATIONVIEW_STATE);
                        bd.putInt("icon_pos_state", icon_pos_state);
                        bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                        bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                        bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                        bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                        msg.setData(bd);
                        msg.what = POINTER_LOCATIONVIEW_STATE;
                        msg.sendToTarget();
                    }
                    // Cleared whether or not the icon was in the free state.
                    bIconOffSelect = false;
                }
            }
            else if (icon_mode == ICON_MODE.MODE_ON)
            {
                if (pointerId == 0) {
                    // A finished on-mode stroke: addUp closes it and returns start, middle and end
                    // points, which go out as a move request.
                    if (bSelectWordStart) {
                        bSelectWordStart = false;
                        PointsResult result = m_PointManager.addUp(screen_x_in_screen, screen_y_in_screen);
                        long current = event.getEventTime();
                        SendMove(result.mFirstX, result.mFirstY,
                                result.mMiddleX, result.mMiddleY,
                                result.mEndX, result.mEndY, current);

                    }
                    // Dropping the icon on a visible remove target removes it and hides the
                    // target; then it snaps by half this view's width.
                    if (bIconOnSelect) {
                    // to check remove rect
                    if (x_in_view > removeIconLeft
                            && x_in_view < removeIconRight
                            && y_in_view > removeIconTop
                            && y_in_view < removeIconBottom
                            && removeIconLayout.getVisibility() == View.VISIBLE) {
                        doRemoveIcon();
                        hideRemoveIcon();
                    }
                    int half_view_width = this.getWidth() / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        // Edge Y is the middle top minus half the size difference, then clamped.
                        changeIconBaseTo(icon_pos_state, rt_asus_dic_middle_in_screen.top - (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2);
                        limitIcon(icon_pos_state, icon_mode);
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else {
                        icon_pos_state = ICON_POS_LEFT;
                        changeIconBaseTo(icon_pos_state, rt_asus_dic_middle_in_screen.top - (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2);
                        limitIcon(icon_pos_state, icon_mode);
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                    bIconOnSelect = false;
                }
                }
            }
            else // mode press
            {
                // Press mode, first finger lifted: snaps the icon, hides the view until its next
                // size change, reports visible 0 and falls back to off mode with word-getting and
                // redraw turned off.
                if (pointerId == 0)
                {
                    mbDrawTextRect = false;
                    mTextRects.clear();
                    int half_view_width = this.getWidth() / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else if (icon_pos_state == ICON_POS_LEFT) {
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                    self.setVisibility(View.INVISIBLE);
                    bNeedVisibleWhenSizeChange = true;
                    Message msg = new Message();
                    msg.setTarget(m_ParentMessageHandler);
                    Bundle bd = new Bundle();
                    bd.putInt("visible", 0);
                    bd.putInt("icon_pos_state", icon_pos_state);
                    bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                    bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                    bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                    bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                    msg.setData(bd);
                    msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                    msg.sendToTarget();
                    // Marks the transition so onDraw completes it on the next off frame.
                    icon_mode_switch = ICON_MODE_SWITCH.MODE_PRESS_TO_MODE_OFF;
                    icon_mode = ICON_MODE.MODE_OFF;
                    bIconOffSelect = false;
                    Settings.System.putIntForUser(
                            mContext.getContentResolver(),
                            SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                            UserHandle.USER_CURRENT);
                    setRedrawSystemProperty(false);
                }
                else if (pointerId == 1)
                {
                    // Second finger lifted on the up path: converts its view position to screen
                    // space and closes its stroke.
                    point1_x_in_view = (int) event.getX(1);
                    point1_y_in_view = (int) event.getY(1);
                    // Screen position = view position plus the first pointer's raw-minus-view
                    // offset: raw X 530 and view X 30 with the second finger at view X 200 give
                    // 700.
                    point1_x_in_screen = point1_x_in_view + screen_x_in_screen - x_in_view;
                    point1_y_in_screen = point1_y_in_view + screen_y_in_screen - y_in_view;
                    bPoint1Press = false;
                    if (bSelectWordStart) {
                        bSelectWordStart = false;
                        PointsResult result = m_PointManager.addUp(
                                point1_x_in_screen, point1_y_in_screen);
                        long current = event.getEventTime();
                        SendMove(result.mFirstX, result.mFirstY,
                                result.mMiddleX, result.mMiddleY,
                                result.mEndX, result.mEndY, current);
                    }
                }

            }
            // Every release restarts the 60-second fade-out.
            if (timer != null) {
                timer.cancel();
            }
            fadeOutTask = new FadeOutTask();
            timer = new Timer();
            timer.schedule(fadeOutTask, timethrick);

            // Hides the remove target after the release.
            if (removeIconLayout.getVisibility() == View.VISIBLE) {
                hideRemoveIcon();
            }
            break;

        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger while the first holds the icon in off mode enters press mode: the
            // view covers the screen, and the second finger selects words below.
            if (icon_mode == ICON_MODE.MODE_OFF && bIconOffSelect && pointerId == 1) {
                // A second finger rules out a long press.
                removeCallbacks(mLongPressRunnable);
                icon_mode_switch = ICON_MODE_SWITCH.MODE_OFF_TO_MODE_PRESS;
                icon_mode = ICON_MODE.MODE_PRESS;
                Settings.System.putIntForUser(mContext.getContentResolver(),
                        SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 1, UserHandle.USER_CURRENT);
                Message msg = new Message();
                msg.setTarget(m_ParentMessageHandler);
                Bundle bd = new Bundle();
                bd.putInt("visible", 1);
                // Reports ICON_POS_FULL with icon_mode 2 and no bounds.
                bd.putInt("icon_pos_state", ICON_POS_FULL);
                bd.putInt("icon_mode", 2);
                msg.setData(bd);
                msg.what = POINTER_LOCATIONVIEW_STATE;
                msg.sendToTarget();
            }
            // Only press mode reacts to a second finger; on mode ignores extra pointers here.
            if (icon_mode != ICON_MODE.MODE_OFF && icon_mode != ICON_MODE.MODE_ON && pointerId == 1)//mode press
            {
                // Press mode, second finger down: records its position; it starts a stroke only if
                // it lands outside the icon rectangle.
                point1_x_in_view = (int) event.getX(1);
                point1_y_in_view = (int) event.getY(1);
                point1_x_in_screen = point1_x_in_view + screen_x_in_screen - x_in_view;
                point1_y_in_screen = point1_y_in_view + screen_y_in_screen - y_in_view;
                bPoint1Press = true;
                if (!rt_asus_dic_middle_in_screen.contains(point1_x_in_view, point1_y_in_view))
                {
                    bSelectWordStart = true;
                    m_PointManager.addDown(point1_x_in_screen, point1_y_in_screen);
                    Message msg = new Message();
                    msg.setTarget(m_ParentMessageHandler);
                    Bundle bd = new Bundle();
                    bd.putInt("point1_x_in_view", point1_x_in_view);
                    bd.putInt("point1_y_in_view", point1_y_in_view);
                    msg.setData(bd);
                    // Also tells the parent where the second finger landed, in view coordinates.
                    msg.what = SENCOND_POINT_DOWN; // Message
                    msg.sendToTarget();
                }
            }
            break;

        case MotionEvent.ACTION_POINTER_UP:
            if (icon_mode == ICON_MODE.MODE_OFF)
            {
                // First finger lifted while another is still down in off mode: snaps the icon
                // using the rectangle as it stands, without recomputing the edge Y, and reports
                // visible 1.
                if (pointerId == 0 && bIconOffSelect) {
                    bIconOffSelect = false;
                    int half_screen_width = screen_width / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_screen_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else {
                        icon_pos_state = ICON_POS_LEFT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                    Message msg = new Message();
                    msg.setTarget(m_ParentMessageHandler);
                    Bundle bd = new Bundle();
                    bd.putInt("visible", 1);
                    bd.putInt("icon_pos_state", icon_pos_state);
                    bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                    bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                    bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                    bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                    msg.setData(bd);
                    msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                    msg.sendToTarget();
                }
            }
            else if (icon_mode == ICON_MODE.MODE_ON)
            {
                // On mode, first finger lifted with others down: ends the icon drag and any
                // stroke, then snaps by half the view width.
                if (pointerId == 0) {
                    bIconOnSelect = false;
                    if (bSelectWordStart) {
                        bSelectWordStart = false;
                        PointsResult result = m_PointManager.addUp(screen_x_in_screen, screen_y_in_screen);
                        long current = event.getEventTime();
                        SendMove(result.mFirstX, result.mFirstY,
                                result.mMiddleX, result.mMiddleY,
                                result.mEndX, result.mEndY, current);
                    }
                    int half_view_width = this.getWidth() / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else {
                        icon_pos_state = ICON_POS_LEFT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                }
            }
            else // mode press
            {
                // Same exit from press mode as on the full up path.
                if (pointerId == 0)
                {
                    mbDrawTextRect = false;
                    mTextRects.clear();
                    int[] location = new int[2];
                    getLocationOnScreen(location);
                    int half_view_width = this.getWidth() / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else if (icon_pos_state == ICON_POS_LEFT) {
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                    self.setVisibility(View.INVISIBLE);
                    bNeedVisibleWhenSizeChange = true;
                    Message msg = new Message();
                    msg.setTarget(m_ParentMessageHandler);
                    Bundle bd = new Bundle();
                    bd.putInt("visible", 0);
                    bd.putInt("icon_pos_state", icon_pos_state);
                    bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                    bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                    bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                    bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                    msg.setData(bd);
                    msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                    msg.sendToTarget();
                    icon_mode_switch = ICON_MODE_SWITCH.MODE_PRESS_TO_MODE_OFF;
                    icon_mode = ICON_MODE.MODE_OFF;
                    Settings.System.putIntForUser(
                            mContext.getContentResolver(),
                            SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                            UserHandle.USER_CURRENT);
                    setRedrawSystemProperty(false);
                }
                else if (pointerId == 1)
                {
                    // Second finger lifted in press mode: its stroke ends here.
                    point1_x_in_view = (int) event.getX(1);
                    point1_y_in_view = (int) event.getY(1);
                    point1_x_in_screen = point1_x_in_view + screen_x_in_screen - x_in_view;
                    point1_y_in_screen = point1_y_in_view + screen_y_in_screen - y_in_view;
                    bPoint1Press = false;
                    if (bSelectWordStart) {
                        bSelectWordStart = false;
                        PointsResult result = m_PointManager.addUp(
                                point1_x_in_screen, point1_y_in_screen);
                        long current = event.getEventTime();
                        // Start and end within 5 px on both axes count as a tap: a stroke from
                        // (300, 400) to (303, 398) sends SingleClick at the end point; anything
                        // longer sends move.
                        double disX = Math.abs(result.mFirstX - result.mEndX);
                        double disY = Math.abs(result.mFirstY - result.mEndY);
                        if (disX <= 5 && disY <= 5)
                        {
                            SendSingleClick(result.mEndX, result.mEndY, current);
                        }
                        else
                        {
                            SendMove(result.mFirstX, result.mFirstY, result.mMiddleX, result.mMiddleY, result.mEndX, result.mEndY, current);
                        }
                    }
                }
            }
            break;
        }

        // Every action except down requests a redraw through postInvalidate, which may be called
        // from any thread.
        if (actionMask != MotionEvent.ACTION_DOWN) {
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; when it consumes one, onSingleTapUp having
        // returned true, pointersMotion and addPointerEvent are skipped, so a tap's lift is
        // handled only by the listener.
        boolean bConsume = gd.onTouchEvent(event);
        if(!bConsume) {
            pointersMotion(event);
            // Trace recording runs after the state machine, so a stroke started on this down
            // clears and begins its trace in the same event.
            addPointerEvent(event);
            return false;
        } else {//consumed by onSingleTapUp
            return true;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Recomputes display size, offset and docked positions after a rotation, as Init does, but
     * also recentres when the old Y is not below the new screen height; then ends any selection,
     * hides the remove target and cancels a pending long press.
     */
    public void onScreenOrientationChanged(boolean bPortrait) {

        int last_screen_width = screen_width;
        int last_screen_height = screen_height;
        int last_ASUS_DIC_LEFT_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN;
        int last_ASUS_DIC_RIGHT_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN;
        int last_view_to_screen_delta_y = view_to_screen_delta_y;
        int last_ASUS_DIC_LEFT_HEIGHT = ASUS_DIC_LEFT_HEIGHT;
        int last_ASUS_DIC_RIGHT_HEIGHT = ASUS_DIC_RIGHT_HEIGHT;

        // Also refreshes win_manager, which initRemoveIcon uses to remove the old target.
        win_manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screen_width = win_manager.getDefaultDisplay().getWidth();
        screen_height = win_manager.getDefaultDisplay().getHeight();

        view_to_screen_delta_y = 0;
        mStatusBarH = getStatusBarH();
        if (!mIsPad)
            view_to_screen_delta_y = mStatusBarH;
        if (bFirstInit)
        {
            ASUS_DIC_LEFT_X_IN_SCREEN = 0;
            ASUS_DIC_LEFT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT) / 2;
            ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN = ASUS_DIC_LEFT_X_IN_SCREEN;
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
            ASUS_DIC_RIGHT_X_IN_SCREEN = screen_width - ASUS_DIC_RIGHT_WIDTH;
            ASUS_DIC_RIGHT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT) / 2;
            ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN = ASUS_DIC_RIGHT_X_IN_SCREEN;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        }
        else
        {
            double new_height_left_l = screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT;
            double last_height_left_l = last_screen_height - last_view_to_screen_delta_y - last_ASUS_DIC_LEFT_HEIGHT;
            // Extra guard: an old Y at or beyond the new screen height is not rescaled, so Y 1500
            // on a 1080 px high display recentres.
            if (new_height_left_l > 0 && last_height_left_l > 0 && last_ASUS_DIC_LEFT_Y_IN_SCREEN < screen_height)
            {
                ASUS_DIC_LEFT_Y_IN_SCREEN = (int) (new_height_left_l / last_height_left_l * last_ASUS_DIC_LEFT_Y_IN_SCREEN);
            }
            else
            {
                ASUS_DIC_LEFT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_LEFT_HEIGHT) / 2;
            }
            ASUS_DIC_LEFT_X_IN_SCREEN = 0;
            ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN = ASUS_DIC_LEFT_X_IN_SCREEN;
            ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_LEFT_Y_IN_SCREEN + (ASUS_DIC_LEFT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
            double new_height_left_r = screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT;
            double last_height_left_r = last_screen_height - last_view_to_screen_delta_y - last_ASUS_DIC_RIGHT_HEIGHT;
            if (new_height_left_r > 0 && last_height_left_r > 0 && last_ASUS_DIC_RIGHT_Y_IN_SCREEN < screen_height)
            {
                ASUS_DIC_RIGHT_Y_IN_SCREEN = (int) (new_height_left_r / last_height_left_r * last_ASUS_DIC_RIGHT_Y_IN_SCREEN);
            }
            else
            {
                ASUS_DIC_RIGHT_Y_IN_SCREEN = (screen_height - view_to_screen_delta_y - ASUS_DIC_RIGHT_HEIGHT) / 2;
            }
            ASUS_DIC_RIGHT_X_IN_SCREEN = screen_width - ASUS_DIC_RIGHT_WIDTH;
            ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN = ASUS_DIC_RIGHT_X_IN_SCREEN;
            ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN = ASUS_DIC_RIGHT_Y_IN_SCREEN + (ASUS_DIC_RIGHT_HEIGHT - ASUS_DIC_MIDDLE_HEIGHT) / 2;
        }

        bFirstInit = false;

        if (icon_pos_state == ICON_POS_RIGHT) {
            rt_asus_dic_middle_in_screen.set(
                    ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN,
                    ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH);
        } else {
            icon_pos_state = ICON_POS_LEFT;
            rt_asus_dic_middle_in_screen.set(
                    ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN,
                    ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH, ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH);
        }

        // Reports only in off mode and while visible; on and press modes leave the parent's state
        // as it is.
        if (icon_mode == ICON_MODE.MODE_OFF &&
                self.getVisibility() == View.VISIBLE)
        {
            Message msg = new Message();
            msg.setTarget(m_ParentMessageHandler);
            Bundle bd = new Bundle();
            bd.putInt("visible", 1);
            bd.putInt("icon_pos_state", icon_pos_state);
            bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
            bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
            bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
            bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
            msg.setData(bd);
            msg.what = POINTER_LOCATIONVIEW_STATE; // Message
            msg.sendToTarget();
        }

        if (bSelectWordStart) {
            bSelectWordStart = false;
        }
        // Requires initRemoveIcon to have run, since the layout is used without a null check.
        removeIconLayout.setVisibility(View.GONE);
        // Resets the target's look in case a drag ended over it.
        moveOutRemoveRect();
        removeCallbacks(mLongPressRunnable);

        postInvalidate();

    }

    /**
     * Restarts the fade chain: cancels the old timer, schedules step 0 after timethrick and sets
     * full paint alpha; view visibility is not changed.
     */
    public void setVisible() {
        if (timer != null) {
            timer.cancel();
        }
        fadeOutTask = new FadeOutTask();
        timer = new Timer();
        timer.schedule(fadeOutTask, timethrick);

        mPaint.setAlpha(0x0ff);
    }

    /**
     * True while the first finger drags the icon in on mode.
     */
    private boolean bIconOnSelect = false;
    /**
     * True while the first finger holds the icon in off mode; set on a down inside the grab band,
     * it gates dragging, the second-finger switch to press mode and the tap into on mode.
     */
    private boolean bIconOffSelect = false;
    /**
     * Previous raw position during an off-mode drag.
     */
    private int lastX_in_screen = 0;
    private int lastY_in_screen = 0;
    /**
     * Raw down position, the reference for the 20 px detach threshold.
     */
    private int downX_before_move_in_screen = 0;
    private int downY_before_move_in_screen = 0;
    /**
     * Previous view position during an on-mode icon drag.
     */
    private int lastX_in_view = 0;
    private int lastY_in_view = 0;

    /**
     * When run, requests an opaque status bar.
     */
    private Runnable mSetStatusBarBackgroundAsOpaque = new Runnable() {
        @Override
        public void run() {
            setStatusBarTransparent(false);
        }
    };

    /**
     * Delegates with force set to false.
     */
    public void setStatusBarTransparent(boolean transparent) {
        setStatusBarTransparent(transparent, false);
    }

    protected void setStatusBarTransparent(boolean transparent, boolean force) {
    }

    /**
     * Creates the status bar service proxy once under mServiceAquireLock, so concurrent callers
     * share a single instance, and reads two framework colours on that first call.
     */
    IStatusBarService getStatusBarService() {
        synchronized (mServiceAquireLock) {
            if (mStatusBarService == null) {
                mStatusbarTransparent = getResources().getColor(android.R.color.system_text_secondary_and_tertiary_inverse_disabled_light);
                mStatusbarOpaque = getResources().getColor(android.R.color.system_text_hint_inverse_light);
                mStatusBarService = IStatusBarService.Stub.asInterface(
                        ServiceManager.getService(Context.STATUS_BAR_SERVICE));
            }
            return mStatusBarService;
        }
    }
    /**
     * Delay in milliseconds before each fade step: 60000, one minute.
     */
    private int timethrick = 60000;

    /**
     * Single-tap handling: a tap on the held off icon switches to on mode, a tap on the on icon
     * switches back to off, a tap elsewhere in on mode sends a lookup, and in press mode a
     * second-finger tap ends its stroke.
     */
    class LearnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Pointer index from the action bits; the raw coordinates are the first pointer's.
            int action = e.getAction();
            final int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int id = e.getPointerId(index);
            int ScreenX = (int) e.getRawX();
            int ScreenY = (int) e.getRawY();
            int Vx = (int) e.getX();
            int Vy = (int) e.getY();

            Log.i(TAG, "onSingleTapUp id:" + id + "  index:" + index
                    + "  ScreenX:" + ScreenX + " ScreenY:" + ScreenY
                    + " ViewX:" + Vx + " ViewY:" + Vy);
            // Any tap hides the remove target and cancels the long press.
            hideRemoveIcon();
            removeCallbacks(mLongPressRunnable);
            if (icon_mode == ICON_MODE.MODE_OFF) {
                // Requires the down to have grabbed the icon; then snaps by centre, hides the view
                // until its next size change and reports ICON_POS_FULL, icon_mode 1 and a zero
                // rectangle.
                if (id == 0 && bIconOffSelect) {
                    bIconOffSelect = false;
                    int half_screen_width = screen_width / 2;
                    if (rt_asus_dic_middle_in_screen.centerX() > half_screen_width) {
                        icon_pos_state = ICON_POS_RIGHT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    } else {
                        icon_pos_state = ICON_POS_LEFT;
                        rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                        rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                        rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                    }
                    self.setVisibility(View.INVISIBLE);
                    bNeedVisibleWhenSizeChange = true;
                    Message msg = new Message();
                    msg.setTarget(m_ParentMessageHandler);
                    Bundle bd = new Bundle();
                    bd.putInt("visible", 0);
                    bd.putInt("icon_pos_state", ICON_POS_FULL);
                    bd.putInt("icon_mode", 1);
                    bd.putInt("Left", 0);
                    bd.putInt("Top", 0);
                    bd.putInt("Width", 0);
                    bd.putInt("Height", 0);
                    msg.setData(bd);
                    msg.what = POINTER_LOCATIONVIEW_STATE;
                    msg.sendToTarget();

                    // Switches to on mode and publishes word-getting as 1.
                    icon_mode_switch = ICON_MODE_SWITCH.MODE_OFF_TO_MODE_ON;
                    icon_mode = ICON_MODE.MODE_ON;
                    Settings.System.putIntForUser(
                            mContext.getContentResolver(),
                            SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 1,
                            UserHandle.USER_CURRENT);
                    self.postInvalidate();
                }
            } else if (icon_mode == ICON_MODE.MODE_ON) {
                if (id == 0) {
                    // Tap on the on-mode icon: ends the session, snaps, hides the view, reports
                    // visible 0 and returns to off mode with redraw off.
                    if (bIconOnSelect) {
                        mbDrawTextRect = false;
                        mTextRects.clear();
                        bIconOnSelect = false;
                        // Snaps against half the screen width.
                        int half_view_width = screen_width / 2;
                        if (rt_asus_dic_middle_in_screen.centerX() > half_view_width) {
                            icon_pos_state = ICON_POS_RIGHT;
                            rt_asus_dic_middle_in_screen.left = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.right = ASUS_DIC_RIGHT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_RIGHT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                        } else {
                            icon_pos_state = ICON_POS_LEFT;
                            rt_asus_dic_middle_in_screen.left = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.right = ASUS_DIC_LEFT_MIDDLE_X_IN_SCREEN + ASUS_DIC_MIDDLE_WIDTH;
                            rt_asus_dic_middle_in_screen.top = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN;
                            rt_asus_dic_middle_in_screen.bottom = ASUS_DIC_LEFT_MIDDLE_Y_IN_SCREEN + ASUS_DIC_MIDDLE_HEIGHT;
                        }
                        self.setVisibility(View.INVISIBLE);
                        bNeedVisibleWhenSizeChange = true;
                        Message msg = new Message();
                        msg.setTarget(m_ParentMessageHandler);
                        Bundle bd = new Bundle();
                        bd.putInt("visible", 0);
                        bd.putInt("icon_pos_state", icon_pos_state);
                        bd.putInt("Left", rt_asus_dic_middle_in_screen.left);
                        bd.putInt("Top", rt_asus_dic_middle_in_screen.top);
                        bd.putInt("Width", rt_asus_dic_middle_in_screen.width());
                        bd.putInt("Height", rt_asus_dic_middle_in_screen.height());
                        msg.setData(bd);
                        msg.what = POINTER_LOCATIONVIEW_STATE; // Message
                        msg.sendToTarget();
                        icon_mode_switch = ICON_MODE_SWITCH.MODE_ON_TO_MODE_OFF;
                        icon_mode = ICON_MODE.MODE_OFF;
                        Settings.System.putIntForUser(
                                mContext.getContentResolver(),
                                SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 0,
                                UserHandle.USER_CURRENT);
                        self.postInvalidate();
                        setRedrawSystemProperty(false);
                    } else {
                        // Tap elsewhere: the stroke flag set on its down is dropped and a
                        // single-point lookup goes out at the raw tap point, subject to the 500 ms
                        // throttle.
                        bSelectWordStart = false;
                        long current = e.getEventTime();
                        SendSingleClick(ScreenX, ScreenY, current);
                        self.postInvalidate();
                    }

                }
            } else {
                // Press mode: only the second finger's tap ends a stroke.
                if (id == 1) {
                    if (bSelectWordStart) {
                        bSelectWordStart = false;
                        PointsResult result = m_PointManager.addUp(
                                ScreenX, ScreenY);
                        long current = e.getEventTime();
                        SendMove(result.mFirstX, result.mFirstY,
                                result.mMiddleX, result.mMiddleY,
                                result.mEndX, result.mEndY, current);
                    }
                }
            }
            // Restarts the 60-second fade chain after every tap.
            if (timer != null) {
                timer.cancel();
            }
            fadeOutTask = new FadeOutTask();
            timer = new Timer();
            timer.schedule(fadeOutTask, timethrick);

            // Returning true makes onTouchEvent skip pointersMotion and addPointerEvent for this
            // lift.
            return true;
        }
    }
}
