/*
 * Runs a service that keeps a floating icon window over other apps, turns touches, stylus gestures
 * and start commands into screen points, finds the text there and passes it to a translation
 * manager or a copy-and-share path. Text comes from a book-view reader agent, else from
 * ScreenDictManager's canvas text, else from a web view agent whose answers return through
 * onCaptureText. Found text gets a highlight overlay, and updatePointerLocationView moves the icon
 * window. The static hand/pen mode, the shared instant dictionary setting and the redraw flag link
 * these paths; onCreate adds the window and receivers, and onDestroy removes them and ends the
 * process.
 */
package com.teltario.translator.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.ITaskWatcher;
import android.app.Notification.Builder;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltario.translator.R;
import com.teltario.translator.cropper.CropperManager;
import com.teltario.translator.main.BlackList;
import com.teltario.translator.main.ScreenDictManager;
import com.teltario.translator.main.memFloat;
import com.teltario.translator.service.WebViewAgent.RedoCanvasGettingTextListener;
import com.teltario.translator.translation.TranslationManager;
import com.teltario.translator.translation.TranslationManager.OnLangExchangeDialogVisibiltyLister;
import com.teltario.translator.translation.TranslationManager.OnLanguageChangedListener;
import com.teltario.translator.translation.TranslationManager.OnTranslateResultHideListener;
import com.bing.api.translate.Language;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives word captures from both agents through onCaptureText, and canvas retry requests from
 * the web view agent through the two onRedoCanvasGettingText overloads.
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatService extends Service implements CaptureTextListener,
        RedoCanvasGettingTextListener {
    /**
     * Broadcast whose boolean extra under KEY_INSTANT_PAGE_STATUS is copied into
     * mInstantPageShown; while that flag is true, onSinglePoint and onSingleLine return without
     * capturing anything.
     */
    private static final String ACTION_INSTANT_PAGE_STATUS = "com.teltario.instangpage.action.STATUS";

    public static final String ACTION_LAUNCHER_SHOW = "com.teltario.intent.action.LAUNCHER_SHOW";

    private static final String TAG = "FloatService.java";

    /**
     * Extra key for the boolean in the sticky BROADCAST_STATUS intent built by
     * sendSmartCropStatus.
     */
    static final String STATUS_STRING = "STATUS";

    /**
     * Extra key read from ACTION_INSTANT_PAGE_STATUS; it holds the same text as STATUS_STRING but
     * belongs to a different broadcast.
     */
    private static final String KEY_INSTANT_PAGE_STATUS = "STATUS";

    private boolean mInstantPageShown;

    /**
     * Both agents are created in onCreate, report text back through onCaptureText, and have their
     * broadcast receivers turned off in onDestroy.
     */
    private WebViewAgent mWebViewAgent;
    private AsusReaderAgent mAsusReaderAgent;
    private int mWebViewFlag = 0;

    /**
     * Message codes: ORIENTATION_CHANGED, LAYOUT_CHANGED, POINTER_LOCATIONVIEW_STATE and
     * LANG_EXCHANGE_DIALOG_VISIBLE are handled by m_LocalMessageHandler and TASK_REORDER by
     * mTaskHandler; they are package-private so other classes in the package can post the same
     * codes.
     */
    static final int LAYOUT_CHANGED = 1003;
    static final int TUTORIAL_ICON_CLICK = 1004;
    static final int ORIENTATION_CHANGED = 1002;
    static final int LANG_EXCHANGE_DIALOG_VISIBLE = 1010;
    static final int TTS_READ_END_NOTIFICATION = 1012;
    static final int TASK_REORDER = 1013;
    private static final char TAG_SPACE = ' ';
    private static final char TAG_ENTER = '\n';
    private int last_orientation = Configuration.ORIENTATION_UNDEFINED;

    static final int POINTER_LOCATIONVIEW_STATE = 1007;

    /**
     * Values for the static mode field: updatePointerLocationView shows the icon only in
     * MODE_HAND, and the copy-and-share path runs only in MODE_PEN while the dictionary setting is
     * off.
     */
    private static final int MODE_HAND = 1;
    private static final int MODE_PEN = 2;

    static final int SENCOND_POINT_DOWN = 1008;
    static final int TRANS_RESULTVIEW_POS = 1006;
    /**
     * Icon positions as returned by getPosState() or sent as "icon_pos_state"; ICON_POS_FULL makes
     * the window fill the screen, ICON_POS_LEFT and ICON_POS_RIGHT use the view's left and right
     * rectangles, and ICON_POS_MIDDLE is matched by none of the placement branches here.
     */
    private static final int ICON_POS_LEFT = 0;
    private static final int ICON_POS_MIDDLE = 1;
    private static final int ICON_POS_RIGHT = 2;
    private static final int ICON_POS_FULL = 3;
    private int popWidth = 280;
    /**
     * Static flag refreshed from isInBlackListAp before each capture and on each task reorder;
     * when true a capture only shows a toast.
     */
    private static boolean bInAllApp = false;
    /**
     * Guard that keeps the two getTextFromCanvasAndTranslate methods from starting a second lookup
     * while one is running; it is static, so it is reset in onCreate.
     */
    private static boolean bCanvasTextGetting = false;
    /**
     * Visibility of the language exchange dialog as last reported by the TranslationManager
     * listener or a LANG_EXCHANGE_DIALOG_VISIBLE message; while it is nonzero the back-key command
     * leaves the views alone.
     */
    private static int lang_exchange_dialog_visible = 0;

    private static boolean bTransResultViewReload = false;

    public static final String EXTRA_BOTTOM_FOR_TRANSLATOR = "android.intent.extra.BOTTOM_FOR_TRANSLATOR";
    public static final String EXTRA_LEFT_FOR_TRANSLATOR = "android.intent.extra.LEFT_FOR_TRANSLATOR";
    public static final String EXTRA_TOP_FOR_TRANSLATOR = "android.intent.extra.TOP_FOR_TRANSLATOR";
    public static final String EXTRA_RIGHT_FOR_TRANSLATOR = "android.intent.extra.RIGHT_FOR_TRANSLATOR";
    /**
     * Values carried in the "action" extra of start intents: a stylus up/down event or a finished
     * pen gesture.
     */
    public static final String EXTRA_ACTION_STYLUS_EVENT = "com.teltario.pen.intent.extra.ACTION_STYLUS_EVENT";
    public static final String EXTRA_ACTION_GESTURE = "com.teltario.pen.intent.extra.ACTION_GESTURE";
    public static final boolean DBG = false;
    public static final String PHONETIC_TAG_START = "<span id=\"pronunce\">[";
    public static final String PHONETIC_TAG_END = "]</span>";
    /**
     * Bundle keys for a gesture command: an int gesture mode and two float arrays holding the X
     * and Y of the gesture points in the same order.
     */
    public static final String KEY_GESTURE_MODE = "gesture_mode";
    public static final String KEY_RESULT_X = "result_x";
    public static final String KEY_RESULT_Y = "result_y";
    /**
     * Gesture modes read in onPenEvent: a word needs at least one point, a single line two, a
     * multi-line selection four (only the first and fourth are used), and both crop modes pass all
     * points to CropperManager.
     */
    public static final int GESTURE_MODE_TEXT_SELECTION_WORD = 0;
    public static final int GESTURE_MODE_TEXT_SELECTION_SINGLE_LINE = 1;
    public static final int GESTURE_MODE_TEXT_SELECTION_MULTI_LINE = 2;
    public static final int GESTURE_MODE_CROP_CLOSE_PATH = 3;
    public static final int GESTURE_MODE_CROP_RECTANGLE = 4;
    /**
     * Sticky broadcast sent with true on stylus down and with false on stylus up or after a text
     * gesture has been handled.
     */
    static final String BROADCAST_STATUS = "com.teltario.smartcrop.STATUS";
    /**
     * Remaining values of the "action" extra dispatched in onStartCommand;
     * EXTRA_INSTANT_DICTIONARY_LANG_CHANGE is instead broadcast by the service itself after the
     * target language changes.
     */
    public static final String EXTRA_EXPAND_NOTIFICATION_INSTANT_DICTIONARY = "android.intent.EXPAND_NOTIFICATION_INSTANT_DICTIONARY";
    public static final String EXTRA_SWITCH_ON_INSTANT_DICTIONARY = "android.intent.SWITCH_ON_INSTANT_DICTIONARY";

    public static final String EXTRA_SWITCH_OFF_INSTANT_DICTIONARY = "android.intent.SWITCH_OFF_INSTANT_DICTIONARY";

    public static final String EXTRA_SWIPE_NOTIFICATION_INSTANT_DICTIONARY = "android.intent.SWIPE_NOTIFICATION_INSTANT_DICTIONARY";

    public static final String EXTRA_INSTANT_DICTIONARY_BOOTCOMPLETE = "android.intent.INSTANT_DICTIONARY_BOOTCOMPLETE";
    public static final String EXTRA_INSTANT_DICTIONARY_ACTIVITY_START = "android.intent.INSTANT_DICTIONARY_ACTIVITY_START";
    public static final String EXTRA_INSTANT_DICTIONARY_LANG_CHANGE = "android.intent.INSTANT_DICTIONARY_LANG_CHANGE";
    public static final String EXTRA_INSTANT_DICTIONARY_SET_TO_LANG = "android.intent.INSTANT_DICTIONARY_SET_TO_LANG";
    public static final String EXTRA_INSTANT_DICTIONARY_BACKKEYDOWN = "android.intent.INSTANT_DICTIONARY_BACKKEYDOWN";
    /**
     * System setting that only checkOnTaskReOrder writes, set to 1 just before it switches to
     * full-screen redraw after a screen saver.
     */
    public static final String SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD = "instant_dictionary_get_word_mode";
    /**
     * The activity manager and the watcher registered with it by reflection in onCreate; onDestroy
     * needs the same pair to unregister.
     */
    private IActivityManager iam;
    private ITaskWatcher.Stub mTaskWatcher;
    /**
     * Set once initPointerLocationView has added the icon window, so onDestroy removes the view
     * only if it was really added.
     */
    private boolean bAddPointerView = false;

    /**
     * System property copied into mIsInstantDictionaryable; only the value "1" counts as set, and
     * a missing property reads as "0".
     */
    private static final String PROPERTY_INSTANTDICTIONARY = "persist.sys.instantdictionary";
    private static final String PROPERTY_INSTANTDICTIONARY_REDRAW = "persist.sys.instant_redraw";
    /**
     * Per-user system setting that isInstantDictionaryAble reads; 1 means the dictionary is on and
     * 0 means off, written by the switch, show and destroy paths.
     */
    private static final String SETTING_INSTANT_DICTIONARY = "setting_instant_dictionary";

    /**
     * Static copy of the property, read again in onCreate, onStartCommand and onDestroy so each
     * entry point sees its current value.
     */
    private static boolean mIsInstantDictionaryable = "1".equals(SystemProperties
            .get(PROPERTY_INSTANTDICTIONARY, "0"));

    /**
     * Window manager from the application context, used both for the icon window and for the
     * highlight window.
     */
    WindowManager g_wm = null;
    WindowManager.LayoutParams wmParams_PointerLocationView = null;
    WindowManager.LayoutParams wmParams_SwitchView = null;
    private PointerLocationView mPointerLocationView = null;
    Language mFromLanguage = Language.ENGLISH;
    /**
     * Target language for every translate call; onCreate replaces this default from preferences or
     * the device locale.
     */
    private Language mToLanguage = Language.ENGLISH;
    /**
     * Records whether startForeground is in effect; onStartCommand returns START_STICKY only while
     * it is true.
     */
    private boolean mIsStartForeground = false;
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private int mStatusBarH = 0;
    private boolean mbLargerSize = false;
    int delaytime = 1000;

    /**
     * Private preferences holding the keys "toLangSet", "toLanguage" and "hasShowLongPressToast".
     */
    private SharedPreferences mPreferences;
    public static final String ACTION_ACTIVITY_SWITCHED = "com.teltario.intent.action.ACTIVITY_SWITCHED";
    /**
     * Static hand/pen mode, set by pen plug events, stylus down and onCreate, and read when
     * placing the icon and when choosing translate or copy-and-share.
     */
    private static int mode = 0;
    private TranslationManager mTranslationManager = null;
    /**
     * Created lazily by the first crop gesture in onPenEvent and reused afterwards.
     */
    private CropperManager mCropManager = null;

    /**
     * Registered on the application context at the end of onCreate; it only tracks whether the
     * instant page is shown.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (ACTION_INSTANT_PAGE_STATUS.equals(intent.getAction())) {
                mInstantPageShown = intent.getBooleanExtra(KEY_INSTANT_PAGE_STATUS, false);
            }
        }
    };

    /**
     * Icon bitmaps for the on and off states at the left, right and middle positions, decoded in
     * onCreate and again in layoutChange and passed to the view's Init.
     */
    public Bitmap res_asus_dict_left_on, res_asus_dict_left_off;
    public Bitmap res_asus_dict_right_on, res_asus_dict_right_off;
    public Bitmap res_asus_dict_middle_on, res_asus_dict_middle_off;

    /**
     * Registered for all users in onCreate and unregistered in onDestroy; each pen event goes to
     * updatePenState.
     */
    BroadcastReceiver mPenStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updatePenState(intent);

        }
    };
    /**
     * Remembers whether the last task reorder found the screen saver on top, which decides how the
     * next reorder restores the icon.
     */
    private boolean lastIsScreenSaver = false;
    private float mTouchViewStartX;
    private float mTouchViewStartY;
    private float mRawx;
    private float mRawy;
    private float mRawDownX;
    private float mRawDownY;
    private boolean mIsSelect;
    private float mSwitchViewDownX;
    private float mSwitchViewDownY;
    private float mSwitchViewDownRawX;
    private float mSwitchViewDownRawY;
    private float viewX;
    private float viewY;
    private int mSwitchViewW;
    private int mSwitchViewH;

    /**
     * On a user switch the dictionary is forced off; when this user goes to the background the
     * service also stops itself, since onSwitchOff(true) never calls stopSelf.
     */
    BroadcastReceiver mActionUserSwitched = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "mActionUserSwitched action=" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_USER_BACKGROUND)) {
                onSwitchOff(true);
                stopSelf();
            } else if (intent.getAction().equals(Intent.ACTION_USER_FOREGROUND)) {
                onSwitchOff(true);
            }
        }
    };

    /**
     * A missing pen-state extra defaults to plug-in, so it falls into hand mode; any value other
     * than plug-in or plug-out leaves mode unchanged.
     */
    public void updatePenState(Intent i) {
        int mPenState = i.getIntExtra(com.teltario.pen.Intent.EXTRA_PEN_STATE,
                com.teltario.pen.Intent.EXTRA_PEN_STATE_PLUG_IN);
        // Pen plugged in: back to hand mode, and canvas redraw is turned off, which also clears
        // captured canvas text.
        if (mPenState == com.teltario.pen.Intent.EXTRA_PEN_STATE_PLUG_IN) {
            mode = MODE_HAND;
            setRedrawSystemProperty(false);
        } else if (mPenState == com.teltario.pen.Intent.EXTRA_PEN_STATE_PLUG_OUT) {
            // Pen taken out: the icon is hidden and later placements keep it hidden, since
            // updatePointerLocationView shows it only in MODE_HAND.
            if (mPointerLocationView != null) {
                mPointerLocationView.setVisibility(View.INVISIBLE);
            }
            mode = MODE_PEN;
        }
    }

    /**
     * The order of the setup matters: the configuration snapshot comes first so
     * onConfigurationChanged can diff against it, listeners are set before
     * TranslationManager.init, bitmaps are decoded before the view's Init, and g_wm must exist
     * before initPointerLocationView adds the window.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate uid=" + Process.myUid() + " pid=" + Process.myPid());
        mLastConfiguration.setTo(getResources().getConfiguration());
        mTranslationManager = new TranslationManager();
        // When the translation UI changes the language, the new target is applied, saved with
        // toLangSet true, and announced with a broadcast.
        mTranslationManager.setOnLanguageChangedListener(new OnLanguageChangedListener() {

            @Override
            public void onLanguageChanged(String newLanguage) {
                setToLanguage(newLanguage);
                saveLanguage(newLanguage);
                Intent intent = new Intent(EXTRA_INSTANT_DICTIONARY_LANG_CHANGE);
                sendBroadcast(intent);
            }
        });
        // A false isHide tears down the current translation and removes the word highlight.
        mTranslationManager.setOnTranslateResultHideListener(new OnTranslateResultHideListener() {

            @Override
            public void onTranslateResultHide(boolean isHide) {
                if (!isHide) {
                    mTranslationManager.destory();
                    clearHighlight();
                }
            }
        });
        mTranslationManager
                .setOnLangExchangeDialogVisibiltyLister(new OnLangExchangeDialogVisibiltyLister() {
                    @Override
                    public void onLangExchangeDialogVisibiltyChanged(int mLangExchangeDialogVisible) {
                        lang_exchange_dialog_visible = mLangExchangeDialogVisible;
                    }
                });
        // Called only after the three listeners are set.
        mTranslationManager.init(this);
        mIsInstantDictionaryable = "1".equals(SystemProperties.get(PROPERTY_INSTANTDICTIONARY,
                "0"));

        // Each bitmap is decoded from a raw resource stream; the six together are passed to Init
        // below.
        res_asus_dict_left_on = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_on)));
        res_asus_dict_left_off = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_off)));
        res_asus_dict_right_on = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_right_on)));
        res_asus_dict_right_off = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_right_off)));
        res_asus_dict_middle_on = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_middle_on)));
        res_asus_dict_middle_off = BitmapFactory.decodeStream(getResources().openRawResource(
                (R.drawable.asus_instant_ic_middle_off)));

        g_wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mPreferences = getSharedPreferences("AsusInstantDictionary",
                Context.MODE_PRIVATE);
        // Example: toLangSet true and toLanguage "fr" give Language.fromString("fr"); toLangSet
        // false, or either key missing, falls back to getLocalLanguage.
        if (mPreferences.contains("toLangSet") && mPreferences.contains("toLanguage")) {
            boolean toLangSet = mPreferences.getBoolean("toLangSet", false);
            if (toLangSet) {
                String to = mPreferences.getString("toLanguage", "");
                mToLanguage = Language.fromString(to);
            } else {
                mToLanguage = getLocalLanguage();
            }
        } else {
            mToLanguage = getLocalLanguage();
        }
        bInAllApp = isInBlackListAp();

        // Always null on a fresh create; the view gets m_LocalMessageHandler so it can post its
        // state messages back to this service.
        if (mPointerLocationView == null) {
            mPointerLocationView = new PointerLocationView(this,
                    m_LocalMessageHandler);
        }

        // The view stays invisible after its window is added; it only appears once a switch-on or
        // placement path shows it.
        mPointerLocationView.setVisibility(View.INVISIBLE);
        mPointerLocationView.Init(res_asus_dict_left_on, res_asus_dict_left_off,
                res_asus_dict_right_on, res_asus_dict_right_off, res_asus_dict_middle_on,
                res_asus_dict_middle_off);

        initPointerLocationView();

        // The reader agent serves book views and the web view agent serves web content; both
        // deliver words through onCaptureText, and the web view agent can also ask for a canvas
        // retry.
        mAsusReaderAgent = new AsusReaderAgent(this);
        mAsusReaderAgent.setEnableBroadcastReceiver(true);
        mAsusReaderAgent.setCaptureTextListener(this);
        mWebViewAgent = new WebViewAgent(this);
        mWebViewAgent.setEnableBroadcastReceiver(true);
        mWebViewAgent.setCaptureTextListener(this);
        mWebViewAgent.setRedoCanvasGettingTextListener(this);
        mWebViewAgent.sendGetCountRequest();

        IntentFilter userSwitchFilter = new IntentFilter();
        userSwitchFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        userSwitchFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        registerReceiver(mActionUserSwitched, userSwitchFilter);
        // Statics are reset so a new instance starts with no capture in progress and the exchange
        // dialog counted as hidden.
        bCanvasTextGetting = false;
        lang_exchange_dialog_visible = 0;

        // Created before mTaskWatcher because the watcher posts to it; onTaskReOrder arrives on a
        // binder thread and this handler moves the work onto the thread that created it.
        mTaskHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case TASK_REORDER:
                        checkOnTaskReOrder();
                        break;
                    default:
                        break;
                }
            }

        };
        mTaskWatcher = new ITaskWatcher.Stub() {

            @Override
            public void onActivityPausedTimeoutIfTaskWillBeChanged(ComponentName realActivity)
                    throws RemoteException {
            }

            @Override
            public void onTaskReOrder() throws RemoteException {
                // A new message per reorder; each one is handled, none is collapsed.
                Message mTastReorder = new Message();
                mTastReorder.what = TASK_REORDER;
                mTaskHandler.sendMessage(mTastReorder);
            }
        };

        // The register method is looked up by reflection; if it is absent or throws, the error is
        // only printed and no reorder callbacks arrive.
        iam = ActivityManagerNative.getDefault();
        try {
            iam.getClass().getMethod("registerTaskWatcher", ITaskWatcher.class)
                    .invoke(iam, mTaskWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerReceiverAsUser(mPenStateChangeReceiver, UserHandle.ALL, new IntentFilter(
                        com.teltario.pen.Intent.ACTION_PEN_EVENT), null, null);
        // Start in hand mode whatever the pen state is; the next pen event corrects it.
        mode = MODE_HAND;
        getApplicationContext().registerReceiver(mBroadcastReceiver,
                new IntentFilter(ACTION_INSTANT_PAGE_STATUS));
    }

    /**
     * Set in onCreate and used only by mTaskWatcher.
     */
    private Handler mTaskHandler;

    /**
     * Runs on each task reorder: removes the highlight, cancels any translation and rechecks the
     * blacklist, then hides or restores the icon depending on pen mode, the screen saver and
     * whether the dictionary is on.
     */
    private void checkOnTaskReOrder() {
        if (mPointerLocationView != null) {
            clearHighlight();
        }
        mTranslationManager.cancel();
        bInAllApp = isInBlackListAp();

        // In pen mode or with the screen saver on top the icon is hidden and redraw turned off;
        // the screen saver check is repeated to record it for the next reorder.
        if (MODE_PEN == mode || isScreenSaverActivity()) {
            if (mPointerLocationView != null
                    && mPointerLocationView.getVisibility() == View.VISIBLE) {
                mPointerLocationView.setVisibility(View.INVISIBLE);
            }
            setRedrawSystemProperty(false);
            lastIsScreenSaver = isScreenSaverActivity() ? true : false;
        } else {
            // With the dictionary on, a hidden icon is restored: icon_mode 0 shows it at the left
            // or right rectangle, and a nonzero icon_mode either switches it off and places it, or
            // after a screen saver goes straight to full-screen redraw.
            if (mPointerLocationView != null && true == isInstantDictionaryAble()) {
                if (View.INVISIBLE == mPointerLocationView.getVisibility()) {
                    int pos_state = mPointerLocationView.getPosState();
                    int icon_mode = mPointerLocationView.getIconMode();
                    if (0 == icon_mode) {
                        if (pos_state == ICON_POS_LEFT) {
                            updatePointerLocationView(
                                    mPointerLocationView.leftPosInScreen().left,
                                    mPointerLocationView.leftPosInScreen().top,
                                    mPointerLocationView.leftPosInScreen().width(),
                                    mPointerLocationView.leftPosInScreen().height(), 1);
                            mPointerLocationView.setVisible();
                       } else if (ICON_POS_RIGHT == pos_state) {
                            updatePointerLocationView(
                                    mPointerLocationView.rightPosInScreen().left,
                                    mPointerLocationView.rightPosInScreen().top,
                                    mPointerLocationView.rightPosInScreen().width(),
                                    mPointerLocationView.rightPosInScreen().height(), 1);
                            mPointerLocationView.setVisible();
                        }
                    } else {
                        // Coming from an app, a nonzero icon_mode is switched off and the window
                        // placed at the right rectangle if pos_state is right, else at the left
                        // one, with visible 0, before setVisible is called on the view.
                        if (!lastIsScreenSaver) {
                            mPointerLocationView.setOFF();
                            if (pos_state == ICON_POS_RIGHT) {
                                updatePointerLocationView(
                                        mPointerLocationView.rightPosInScreen().left,
                                        mPointerLocationView.rightPosInScreen().top,
                                        mPointerLocationView.rightPosInScreen().width(),
                                        mPointerLocationView.rightPosInScreen().height(),
                                        0);
                            } else {
                                updatePointerLocationView(
                                        mPointerLocationView.leftPosInScreen().left,
                                        mPointerLocationView.leftPosInScreen().top,
                                        mPointerLocationView.leftPosInScreen().width(),
                                        mPointerLocationView.leftPosInScreen().height(), 0);
                            }
                            mPointerLocationView.setVisible();
                        } else {
                            // Coming back from the screen saver: flags word getting in the
                            // settings, turns on canvas redraw, asks the system window manager to
                            // relayout, and makes the icon window fill the screen (-1 width and
                            // height is MATCH_PARENT).
                            Settings.System.putIntForUser(getApplicationContext().getContentResolver(),
                                    SETTING_INSTANT_DICTIONARY_IS_GETTING_WORD, 1, -2);
                            setRedrawSystemProperty(true);
                            updateViewLayout();
                            updatePointerLocationView(0, 0, -1, -1, 1);
                        }
                    }
                } else {
                    // Icon already visible: only a nonzero icon_mode is acted on, by switching it
                    // off and placing the window again.
                    int pos_state = mPointerLocationView.getPosState();
                    int icon_mode = mPointerLocationView.getIconMode();
                    if (0 != icon_mode) {
                        mPointerLocationView.setOFF();
                        if (pos_state == ICON_POS_RIGHT) {
                            updatePointerLocationView(
                                    mPointerLocationView.rightPosInScreen().left,
                                    mPointerLocationView.rightPosInScreen().top,
                                    mPointerLocationView.rightPosInScreen().width(),
                                    mPointerLocationView.rightPosInScreen().height(), 0);
                        } else {
                            updatePointerLocationView(
                                    mPointerLocationView.leftPosInScreen().left,
                                    mPointerLocationView.leftPosInScreen().top,
                                    mPointerLocationView.leftPosInScreen().width(),
                                    mPointerLocationView.leftPosInScreen().height(), 0);
                        }
                        mPointerLocationView.setVisible();
                    }
                }
            }
        }
    }


    /**
     * Checks the package of the top running task against BlackList; any failure, an empty task
     * list or an empty package name gives false.
     */
    private boolean isInBlackListAp() {
        boolean isBlackApp = false;
        ActivityManager am;
        try {
            am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        } catch (Exception e) {
            return isBlackApp;
        }
        try {
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String packageName = cn.getPackageName();
            if (packageName != null && !packageName.equals("")) {
                isBlackApp = BlackList.IsBlackAP(packageName);
            }
        } catch (Exception e) {
        }
        return isBlackApp;
    }

    /**
     * Compares the package of the top running task with a fixed package name; any exception, such
     * as an empty task list, gives false.
     */
    private boolean isScreenSaverActivity() {
        String BookViewActivityPackageName = "com.teltario.screensaver";
        boolean isScreenSaverActivity = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                isScreenSaverActivity = cn.getPackageName()
                        .equals(BookViewActivityPackageName);
        } catch (Exception e) {
        }
        return isScreenSaverActivity;
    }

    public void onDismissCling(View v) {
    }

    private void showTutorial(int page) {
    }

    /**
     * Places the icon from its state. icon_mode 0 places it visible at the left or right
     * rectangle, writes the setting as 1 and calls setVisible; a middle position matches neither
     * branch and changes nothing. A nonzero icon_mode is switched off, placed with visible 0 at
     * the right rectangle if pos_state is right, else the left, and then the setting is written as
     * 1 and setVisible called.
     */
    public void showPointerLocationView() {
        if (mPointerLocationView != null) {
            int pos_state = mPointerLocationView.getPosState();
            int icon_mode = mPointerLocationView.getIconMode();
            if (0 == icon_mode) {
                if (pos_state == ICON_POS_LEFT) {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top,
                            mPointerLocationView.leftPosInScreen().width(),
                            mPointerLocationView.leftPosInScreen().height(), 1);
                    Settings.System.putIntForUser(getContentResolver(),
                            SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                } else if (ICON_POS_RIGHT == pos_state) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top,
                            mPointerLocationView.rightPosInScreen().width(),
                            mPointerLocationView.rightPosInScreen().height(), 1);
                    Settings.System.putIntForUser(getContentResolver(),
                            SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                }
            } else {
                mPointerLocationView.setOFF();
                if (pos_state == ICON_POS_RIGHT) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top,
                            mPointerLocationView.rightPosInScreen().width(),
                            mPointerLocationView.rightPosInScreen().height(), 0);
                } else {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top,
                            mPointerLocationView.leftPosInScreen().width(),
                            mPointerLocationView.leftPosInScreen().height(), 0);
                }
                Settings.System.putIntForUser(getContentResolver(),
                        SETTING_INSTANT_DICTIONARY, 1, -2);
                mPointerLocationView.setVisible();
            }
        }
    }

    /**
     * A missing key counts as false, so the long-press toast shows the first time.
     */
    private boolean hasShowLongPressToast() {
        if (mPreferences.contains("hasShowLongPressToast")) {
            return mPreferences.getBoolean("hasShowLongPressToast", false);
        }
        return false;
    }

    /**
     * commit writes synchronously, so the flag is stored before the toast is shown.
     */
    private void setShowLongPressToast(boolean value) {
        Editor ed = mPreferences.edit();
        ed.putBoolean("hasShowLongPressToast", value);
        ed.commit();
    }

    /**
     * Last configuration seen; diffs against it detect orientation and screen layout changes.
     */
    private final Configuration mLastConfiguration = new Configuration();

    /**
     * Example: a rotation sets the CONFIG_ORIENTATION bit in the diff, so ORIENTATION_CHANGED is
     * posted with arg1 set to the new orientation. Pending messages of the same code are removed
     * first, so only the latest change is handled, and a zero delay still defers the work until
     * after this callback.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Handler mHandler = m_LocalMessageHandler;
        Message msg;
        int change = mLastConfiguration.diff(newConfig);
        if (change != 0) {
            mLastConfiguration.setTo(newConfig);
            if ((change & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                msg = mHandler.obtainMessage(ORIENTATION_CHANGED,
                        newConfig.orientation, 0);
                mHandler.removeMessages(ORIENTATION_CHANGED);
                mHandler.sendMessageDelayed(msg, 0);
            }
            if ((change & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
                // Only the size bits of screenLayout are passed on as arg1.
                int size = newConfig.screenLayout
                        & Configuration.SCREENLAYOUT_SIZE_MASK;
                msg = mHandler.obtainMessage(LAYOUT_CHANGED, size, 0);
                mHandler.removeMessages(LAYOUT_CHANGED);
                mHandler.sendMessageDelayed(msg, 0);
            }
        }
    }

    /**
     * Null or empty words are ignored. Otherwise the highlight is drawn first, then the word is
     * translated to mToLanguage when the dictionary is on, or offered for copy-and-share in pen
     * mode when it is off; in hand mode with the dictionary off only the highlight appears.
     */
    @Override
    public void onCaptureText(String word, Rect wordRect, ArrayList<Rect> rectList) {
        if (word == null || word.length() <= 0) {
            return;
        } else {
            setHighlight(rectList);
            if (isInstantDictionaryAble()) {
                mTranslationManager.translate(word, mToLanguage.toString(),
                        getHighLightRect(rectList));
            } else if (!isInstantDictionaryAble() && mode == MODE_PEN) {
                mTranslationManager.copyShare(getHighLightRect(rectList),
                        word, getStatusBarH());
            }
        }
    }

    /**
     * Status bar height from the view, or 0 when there is no view.
     */
    private int getStatusBarH() {
        if (mPointerLocationView != null) {
            return mPointerLocationView.getStatusBarH();
        }
        return 0;
    }

    /**
     * Returns the bounding box of all rectangles, using -1 as the unset marker. Example:
     * (10,20,50,40) and (5,30,60,45) give (5,20,60,45). An empty list gives (-1,-1,-1,-1).
     */
    private Rect getHighLightRect(ArrayList<Rect> rectList) {
        Rect rect = new Rect(0, 0, 0, 0);
        int left = -1;
        int top = -1;
        int right = -1;
        int bottom = -1;
        for (Rect tmp : rectList) {
            if (left == -1 || tmp.left < left) {
                left = tmp.left;
            }
            if (top == -1 || tmp.top < top) {
                top = tmp.top;
            }
            if (right == -1 || tmp.right > right) {
                right = tmp.right;
            }
            if (bottom == -1 || tmp.bottom > bottom) {
                bottom = tmp.bottom;
            }
        }
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        return rect;
    }

    /**
     * Portrait passes true and landscape false to the view; any other orientation only clears the
     * highlight.
     */
    private void orientationChange(int orientation) {
        if (mPointerLocationView != null) {
            clearHighlight();
        }
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPointerLocationView.onScreenOrientationChanged(true);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPointerLocationView.onScreenOrientationChanged(false);
        }
    }

    /**
     * Rebuilds the icon after a screen layout change: its visibility is saved before it is hidden,
     * the bitmaps are decoded again and passed to Init, and the icon is placed again only if it
     * was visible before.
     */
    private void layoutChange(int size) {
        if (null != mPointerLocationView) {
            int locationViewVisible = mPointerLocationView.getVisibility();
            clearHighlight();
            if (mPointerLocationView == null) {
                mPointerLocationView = new PointerLocationView(this,
                        m_LocalMessageHandler);
            }
            res_asus_dict_left_on = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_on)));
            res_asus_dict_left_off = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_off)));
            res_asus_dict_right_on = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_right_on)));
            res_asus_dict_right_off = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_right_off)));
            res_asus_dict_middle_on = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_middle_on)));
            res_asus_dict_middle_off = BitmapFactory.decodeStream(getResources()
                    .openRawResource((R.drawable.asus_instant_ic_middle_off)));
            mPointerLocationView.setVisibility(View.INVISIBLE);
            mPointerLocationView.Init(res_asus_dict_left_on, res_asus_dict_left_off,
                    res_asus_dict_right_on, res_asus_dict_right_off, res_asus_dict_middle_on,
                    res_asus_dict_middle_off);
            // The same placement as showPointerLocationView, except that the settings value is not
            // written here.
            if (View.VISIBLE == locationViewVisible) {
                int pos_state = mPointerLocationView.getPosState();
                int icon_mode = mPointerLocationView.getIconMode();
                if (0 == icon_mode) {
                    if (pos_state == ICON_POS_LEFT) {
                        updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                                mPointerLocationView.leftPosInScreen().top,
                                mPointerLocationView.leftPosInScreen().width(),
                                mPointerLocationView.leftPosInScreen().height(), 1);
                        mPointerLocationView.setVisible();
                    } else if (ICON_POS_RIGHT == pos_state) {
                        updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                                mPointerLocationView.rightPosInScreen().top,
                                mPointerLocationView.rightPosInScreen().width(),
                                mPointerLocationView.rightPosInScreen().height(), 1);
                        mPointerLocationView.setVisible();
                    }
                } else {
                    mPointerLocationView.setOFF();
                    if (pos_state == ICON_POS_RIGHT) {
                        updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                                mPointerLocationView.rightPosInScreen().top,
                                mPointerLocationView.rightPosInScreen().width(),
                                mPointerLocationView.rightPosInScreen().height(), 0);
                    } else {
                        updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                                mPointerLocationView.leftPosInScreen().top,
                                mPointerLocationView.leftPosInScreen().width(),
                                mPointerLocationView.leftPosInScreen().height(), 0);
                    }
                    mPointerLocationView.setVisible();
                }
            }
        }
    }

    /**
     * Marks the language as chosen by the user so onCreate reads it back instead of using the
     * device locale.
     */
    private void saveLanguage(String toLanguage) {
        Editor ed = mPreferences.edit();
        ed.putBoolean("toLangSet", true);
        ed.putString("toLanguage", toLanguage);
        ed.commit();
    }

    /**
     * Adds the icon window once, full screen and anchored top-left; FLAG_NOT_TOUCH_MODAL lets
     * touches outside the window reach the windows below. It starts invisible with the system bars
     * hidden, and later placements only change position and size.
     */
    @SuppressWarnings("deprecation")
    private void initPointerLocationView() {
        wmParams_PointerLocationView = new WindowManager.LayoutParams();
        wmParams_PointerLocationView.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParams_PointerLocationView.flags |= 0x608;
        wmParams_PointerLocationView.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams_PointerLocationView.x = 0;
        wmParams_PointerLocationView.y = 0;
        wmParams_PointerLocationView.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams_PointerLocationView.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams_PointerLocationView.format = PixelFormat.RGBA_8888;
        wmParams_PointerLocationView.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams_PointerLocationView.alpha = 10.0f;
        g_wm.addView(mPointerLocationView, wmParams_PointerLocationView);
        bAddPointerView = true;
        mPointerLocationView.setVisibility(View.INVISIBLE);
        mPointerLocationView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Moves and resizes the icon window, where a width and height of -1 mean MATCH_PARENT.
     * Example: a left rectangle (0,300,80,380) gives x=0, y=300, width 80, height 80. The view
     * becomes visible only when visible is 1 and the mode is MODE_HAND, so in pen mode every
     * placement leaves it invisible.
     */
    private void updatePointerLocationView(int x, int y, int w, int h, int visible) {
        wmParams_PointerLocationView.x = x;
        wmParams_PointerLocationView.y = y;
        wmParams_PointerLocationView.width = w;
        wmParams_PointerLocationView.height = h;
        g_wm.updateViewLayout(mPointerLocationView, wmParams_PointerLocationView);
        if (1 == visible && mode == MODE_HAND) {
            mPointerLocationView.setVisibility(View.VISIBLE);
        } else {
            mPointerLocationView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The setting defaults to 0 when missing, so the dictionary counts as off until a switch-on
     * path writes 1.
     */
    boolean isInstantDictionaryAble() {
        return 1 == Settings.System.getIntForUser(getContentResolver(),
                SETTING_INSTANT_DICTIONARY, 0, -2) ? true : false;
    }

    /**
     * Receives orientation and layout changes from onConfigurationChanged and icon state messages
     * from PointerLocationView.
     */
    @SuppressLint("HandlerLeak")
    public Handler m_LocalMessageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ORIENTATION_CHANGED: {
                    final int orientation = msg.arg1;
                    orientationChange(orientation);
                    break;
                }
                case LAYOUT_CHANGED: {
                    final int size = msg.arg1;
                    layoutChange(size);
                    break;
                }

                // Icon state bundle: "visible", "icon_pos_state" and a rectangle "Left", "Top",
                // "Width", "Height"; the full and left/right states ignore the rectangle and use
                // their own geometry.
                case POINTER_LOCATIONVIEW_STATE:
                    Bundle bd = msg.getData();
                    int visible = bd.getInt("visible");
                    int icon_pos_state = bd.getInt("icon_pos_state");
                    int Left = bd.getInt("Left");
                    int Top = bd.getInt("Top");
                    int Width = bd.getInt("Width");
                    int Height = bd.getInt("Height");
                    // Full state: canvas redraw on, a system relayout, and a window that covers
                    // the screen. If "icon_mode" equals MODE_PEN, the long-press tutorial toast is
                    // shown once, centred, and the flag stays stored for later runs.
                    if (ICON_POS_FULL == icon_pos_state) {
                        setRedrawSystemProperty(true);
                        updateViewLayout();
                        updatePointerLocationView(0, 0, -1, -1, visible);
                        if (bd.getInt("icon_mode") == MODE_PEN) {
                            if (!hasShowLongPressToast()) {
                                setShowLongPressToast(true);
                                Toast toast = Toast.makeText(FloatService.this,
                                        R.string.tutorial_description_3,
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER,
                                        toast.getXOffset() / 2, toast.getYOffset() / 2);
                                toast.show();
                            }
                        }
                    } else if (ICON_POS_LEFT == icon_pos_state) {
                        Rect leftRect = mPointerLocationView.leftPosInScreen();
                        updatePointerLocationView(leftRect.left, leftRect.top, leftRect.width(),
                                leftRect.height(), visible);
                    } else if (ICON_POS_RIGHT == icon_pos_state) {
                        Rect rightRect = mPointerLocationView.rightPosInScreen();
                        updatePointerLocationView(rightRect.left, rightRect.top, rightRect.width(),
                                rightRect.height(), visible);
                    } else {
                        // Any other position, such as the middle, uses the rectangle from the
                        // bundle as it is.
                        updatePointerLocationView(Left, Top, Width, Height, visible);
                    }
                break;

                // Mirrors the dialog visibility; the back-key command checks it before resetting
                // the views.
                case LANG_EXCHANGE_DIALOG_VISIBLE:
                    Bundle bundle = msg.getData();
                    lang_exchange_dialog_visible = bundle.getInt("visible");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Disabling redraw also clears the text ScreenDictManager has gathered, so a later lookup
     * cannot return words from an earlier screen.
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
     * Forwards the on/off state to ScreenDictManager; only onSwitchOn calls it here, with true.
     */
    void setEnableSystemProperty(boolean enable) {
        if (!enable) {
            ScreenDictManager.getInstance().setEnable(false);
        } else {
            ScreenDictManager.getInstance().setEnable(true);
        }
    }
    /**
     * Web view agent asks to retry a point lookup on canvas text.
     */
    @Override
    public void onRedoCanvasGettingText(int x, int y) {
            getTextFromCanvasAndTranslate(x, y);
    }

    /**
     * Web view agent asks to retry a two-point lookup on canvas text.
     */
    @Override
    public void onRedoCanvasGettingText(int x1, int y1, int x2, int y2) {
        getTextFromCanvasAndTranslate(x1, y1, x2, y2);
    }

    /**
     * At most one highlight window at a time; setHighlight and clearHighlight add and remove it.
     */
    private View mHighlightView = null;

    /**
     * Looks up the word at one point in ScreenDictManager's canvas text, which also fills rect
     * with its bounds. Found text is translated or copied for sharing and then highlighted; an
     * empty result or an exception sends a capture request to the web view agent instead, whose
     * answer comes back through onCaptureText.
     */
    private void getTextFromCanvasAndTranslate(float x0, float y0) {
        if (!bCanvasTextGetting) {
            bCanvasTextGetting = true;
            String strTmp = null;
            Rect rect = new Rect();
            try {
                strTmp = ScreenDictManager.getInstance().GetMyText(x0, y0, rect);
            } catch (Exception e) {
                strTmp = null;
                Log.e(TAG, "Canvas.GetMyText error  " + e);
                e.printStackTrace();
            }
            ArrayList<Rect> mTextRects = new ArrayList<Rect>();
            mTextRects.add(rect);
            // With one rectangle, getHighLightRect returns that same rectangle, so the translation
            // is placed at the word's bounds.
            if ((strTmp != null) && (!strTmp.equals(""))) {
                String strText = strTmp;
                if (isInstantDictionaryAble()) {
                    mTranslationManager.translate(strText,mToLanguage.toString(),
                            getHighLightRect(mTextRects));
                } else if (!isInstantDictionaryAble() && mode == MODE_PEN) {
                    mTranslationManager.copyShare(getHighLightRect(mTextRects), strText,
                            getStatusBarH());
                }
                setHighlight(mTextRects);
                bCanvasTextGetting = false;
            } else {
                mWebViewAgent.sendCaptureTextRequest((int) x0, (int) y0);
                bCanvasTextGetting = false;
            }
        }
    }

    /**
     * Same as the single-point lookup but over the range between two points, and the fallback
     * request to the web view agent carries both points.
     */
    private void getTextFromCanvasAndTranslate(float x0, float y0, float x1,
            float y1) {
        if (!bCanvasTextGetting) {
            bCanvasTextGetting = true;
            String strTmp = null;
            Rect rect = new Rect();
            try {
                strTmp = ScreenDictManager.getInstance().GetMyTexts(x0, y0, x1, y1, rect);
            } catch (Exception e) {
                strTmp = null;
                Log.e(TAG, "Canvas.GetMyTexts error  " + e);
                e.printStackTrace();
            }
            ArrayList<Rect> mTextRects = new ArrayList<Rect>();
            mTextRects.add(rect);
            if ((strTmp != null) && (!strTmp.equals(""))) {
                String strText = strTmp;
                if (isInstantDictionaryAble()) {
                    mTranslationManager.translate(strText, mToLanguage.toString(),
                            getHighLightRect(mTextRects));
                } else if (!isInstantDictionaryAble() && mode == MODE_PEN) {
                    mTranslationManager.copyShare(getHighLightRect(mTextRects), strTmp,
                            getStatusBarH());
                }
                setHighlight(mTextRects);
                bCanvasTextGetting = false;
            } else {
                mWebViewAgent.sendCaptureTextRequest((int) x0, (int) y0,
                        (int) x1, (int) y1);
                bCanvasTextGetting = false;
            }
        }
    }

    /**
     * Handles a tap. It does nothing while the instant page is shown and only shows a toast in a
     * blacklisted app. A book view is asked through the reader agent; otherwise the web view count
     * is reset and requested again, canvas text is tried, and the web view getting-text flag is
     * cleared.
     */
    private void onSinglePoint(float x0, float y0) {
        if (!mInstantPageShown) {
            bInAllApp = isInBlackListAp();
            if (bInAllApp) {
                Toast toast = Toast.makeText(this, R.string.cannot_retrieve_text_toast, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                return;
            }
            if (mAsusReaderAgent.isShowingBookView()) {
                Log.v(TAG, "now is bookviewactivity");
                mAsusReaderAgent.sendCaptureTextRequest((int) x0, (int) y0);
            } else {
                Log.v(TAG, "browser can't get word, go to canvas mode");
                mWebViewAgent.setWebViewCount(0);
                mWebViewAgent.sendGetCountRequest();
                getTextFromCanvasAndTranslate(x0, y0);
                mWebViewAgent.setWebViewGettingText(false);
            }
        }
    }

    /**
     * Same flow as onSinglePoint for a line between two points, routed to the two-point lookups.
     */
    private void onSingleLine(float x0, float y0, float x1, float y1) {
        if (!mInstantPageShown) {
            bInAllApp = isInBlackListAp();
            if (bInAllApp) {
                Toast toast = Toast.makeText(this, R.string.cannot_retrieve_text_toast, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                return;
            }
            if (mAsusReaderAgent.isShowingBookView()) {
                Log.v(TAG, "now is bookviewactivity");
                mAsusReaderAgent.sendCaptureTextRequest((int) x0, (int) y0,
                        (int) x1, (int) y1);
            } else {
                Log.v(TAG, "browser can't get word,go to canvas mode");
                mWebViewAgent.setWebViewCount(0);
                mWebViewAgent.sendGetCountRequest();
                getTextFromCanvasAndTranslate(x0, y0, x1, y1);
                mWebViewAgent.setWebViewGettingText(false);
            }
        }
    }

    /**
     * Each start re-reads the property and starts the screen dictionary host when
     * ScreenDictManager reports isServiceExiting() as false. The "action" extra picks one handler,
     * and a "tag" extra is then handled separately, so one intent can trigger both.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsInstantDictionaryable = "1".equals(SystemProperties.get(
                PROPERTY_INSTANTDICTIONARY, "0"));
        if (!ScreenDictManager.getInstance().isServiceExiting()) {
            Log.e(TAG, "!ScreenDictManager.getInstance().isServiceExiting()");
            startScreenDictService(getApplicationContext());
        }
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String action = data.getString("action");
                if (action != null) {
                    if (action.equals(EXTRA_ACTION_STYLUS_EVENT)) {
                        int event = data.getInt("stylus_event");
                        // 1: stylus up, 0: stylus down
                        if (event == 1) {
                            sendSmartCropStatus(false);
                        } else if (event == 0) {
                            onPenTouchDown();
                        }
                    } else if (action.equals(EXTRA_ACTION_GESTURE)) {
                        onPenEvent(data, action);
                    } else if (action.equals(EXTRA_INSTANT_DICTIONARY_BOOTCOMPLETE)) {
                    } else if (action.equals(EXTRA_SWITCH_ON_INSTANT_DICTIONARY)) {
                        onSwitchOn();
                    } else if (action.equals(EXTRA_SWIPE_NOTIFICATION_INSTANT_DICTIONARY)) {
                    } else if (action.equals(EXTRA_EXPAND_NOTIFICATION_INSTANT_DICTIONARY)) {
                        resetAllViews();
                    } else if (action.equals(EXTRA_SWITCH_OFF_INSTANT_DICTIONARY)) {
                        // A missing "force" extra counts as true, so the service switches off but
                        // keeps running; any open translation is cancelled either way.
                        boolean force = data.getBoolean("force", true);
                        onSwitchOff(force);
                        mTranslationManager.cancel();
                    } else if (action.equals(EXTRA_INSTANT_DICTIONARY_ACTIVITY_START)) {
                        onSettingsViewStart();
                    } else if (action.equals(EXTRA_INSTANT_DICTIONARY_SET_TO_LANG)) {
                        String toLang = data.getString("toLanguage");
                        setToLanguage(toLang);
                    } else if (action.equals(EXTRA_INSTANT_DICTIONARY_BACKKEYDOWN)) {
                        // The back key resets the views only while the language exchange dialog is
                        // not shown, so the dialog can be closed first.
                        if (lang_exchange_dialog_visible == 0) {
                            resetAllViews();
                        }
                    }
                }
                String tag = data.getString("tag");
                if (tag != null) {
                    onTagEvents(tag, data);
                }
            }
        }
        // Example: after onSwitchOn the service is foreground and asks to be restarted if killed;
        // after a switch-off it is not.
        return mIsStartForeground ? START_STICKY : START_NOT_STICKY;
    }

    /**
     * Tag commands: "switchIconShow" toggles the icon's visibility directly without moving its
     * window, "SingleClick" looks up the word at x,y, "move" looks up the line from x,y to x2,y2,
     * and any other tag is handed to the web view agent, whose return value is not used.
     */
    @SuppressWarnings("null")
    private void onTagEvents(String tag, Bundle data) {
        String tagSingleClick = "SingleClick";
        String tagMove = "move";
        String tagSwitchIconShow = "switchIconShow";
        if (tag.equals(tagSwitchIconShow)) {
            if (mPointerLocationView.getVisibility() == View.INVISIBLE) {
                mPointerLocationView.setVisibility(View.VISIBLE);
            } else {
                mPointerLocationView.setVisibility(View.INVISIBLE);
            }
        } else if (tag.equals(tagSingleClick)) {
            int x = data.getInt("x");
            int y = data.getInt("y");
            onSinglePoint(x, y);
        } else if (tag.equals(tagMove)) {
            int x = data.getInt("x");
            int y = data.getInt("y");
            int x2 = data.getInt("x2");
            int y2 = data.getInt("y2");
            onSingleLine(x, y, x2, y2);
        } else if (mWebViewAgent.processIntent(tag, data)) {
        }
    }

    /**
     * When the dictionary is off, the icon is placed and the setting written as 1, using the same
     * steps as showPointerLocationView; showPointerLocationView then runs in every case, so with
     * the dictionary off the placement happens twice.
     */
    private void onSettingsViewStart() {
        if (!isInstantDictionaryAble() && (null != mPointerLocationView) ) {
            int pos_state = mPointerLocationView.getPosState();
            int icon_mode = mPointerLocationView.getIconMode();
            if (0 == icon_mode) {
                if (pos_state == ICON_POS_LEFT) {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top,
                            mPointerLocationView.leftPosInScreen().width(),
                            mPointerLocationView.leftPosInScreen().height(), 1);
                    Settings.System.putIntForUser(getContentResolver(),
                            SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                } else if (ICON_POS_RIGHT == pos_state) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top,
                            mPointerLocationView.rightPosInScreen().width(),
                            mPointerLocationView.rightPosInScreen().height(), 1);
                    Settings.System.putIntForUser(getContentResolver(),
                            SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                }
            } else {
                mPointerLocationView.setOFF();
                if (pos_state == ICON_POS_RIGHT) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top,
                            mPointerLocationView.rightPosInScreen().width(),
                            mPointerLocationView.rightPosInScreen().height(), 0);
                } else {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top,
                            mPointerLocationView.leftPosInScreen().width(),
                            mPointerLocationView.leftPosInScreen().height(), 0);
                }
                Settings.System.putIntForUser(getContentResolver(),
                        SETTING_INSTANT_DICTIONARY, 1, -2);
                mPointerLocationView.setVisible();
            }
        }
        showPointerLocationView();
    }

    /**
     * A non-forced switch-off does nothing while the icon is visible. Otherwise it leaves the
     * foreground, turns off redraw, hides the icon and writes the setting as 0; only the
     * non-forced path then stops the service, while a forced one keeps it running.
     */
    private void onSwitchOff(final boolean force) {
        if (!force && mPointerLocationView != null
                && mPointerLocationView != null
                && mPointerLocationView.getVisibility() == View.VISIBLE) {
        } else {
            setServiceForeground(false);
            setRedrawSystemProperty(false);
            if (mPointerLocationView != null) {
                mPointerLocationView.setVisibility(View.INVISIBLE);
            }
            Settings.System.putIntForUser(getContentResolver(),
                    SETTING_INSTANT_DICTIONARY, 0, -2);
            if (!force) {
                stopSelf();
            }
        }
    }

    /**
     * Removes the highlight, and if the icon is visible with a nonzero icon_mode, switches it off,
     * places it invisible at its side and keeps the setting at 1; any open translation is
     * cancelled last.
     */
    private void resetAllViews() {
        if (mPointerLocationView != null) {
            clearHighlight();
        }
        if (mPointerLocationView != null
                && mPointerLocationView.getVisibility() == View.VISIBLE) {
            int pos_state = mPointerLocationView.getPosState();
            int icon_mode = mPointerLocationView.getIconMode();
            if (0 != icon_mode) {
                mPointerLocationView.setOFF();
                if (pos_state == ICON_POS_RIGHT) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top,
                            mPointerLocationView.rightPosInScreen().width(),
                            mPointerLocationView.rightPosInScreen().height(), 0);
                } else {
                    updatePointerLocationView( mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top,
                            mPointerLocationView.leftPosInScreen().width(),
                            mPointerLocationView.leftPosInScreen().height(), 0);
                }
                Settings.System.putIntForUser(getContentResolver(),
                        SETTING_INSTANT_DICTIONARY, 1, -2);
            }
        }
        if (mTranslationManager != null) {
            mTranslationManager.cancel();
        }
    }

    /**
     * The notification uses id 1 and opens memFloat as a single-top activity when tapped; the flag
     * stored at the end decides onStartCommand's restart mode.
     */
    private void setServiceForeground(boolean value) {
        if (value == true) {
            Intent intent = new Intent(getApplicationContext(),
                    memFloat.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, intent, 0);
            Builder builder = new Builder(this);
            builder.setSmallIcon(R.mipmap.asus_ep_apic_dictionary)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setAutoCancel(false);
            builder.setContentIntent(pendingIntent);
            startForeground(1, builder.build());
        } else {
            stopForeground(true);
        }
        mIsStartForeground = value;
    }

    /**
     * Goes foreground, enables ScreenDictManager and writes the setting as 1 before placing the
     * icon with the same steps as showPointerLocationView, which writes it again.
     */
    private void onSwitchOn() {
        setServiceForeground(true);
        setEnableSystemProperty(true);
        if (mPointerLocationView != null) {
            Settings.System.putIntForUser(getContentResolver(), SETTING_INSTANT_DICTIONARY, 1, -2);
            int pos_state = mPointerLocationView.getPosState();
            int icon_mode = mPointerLocationView.getIconMode();
            if (0 == icon_mode) {
                if (pos_state == ICON_POS_LEFT) {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top, mPointerLocationView
                                    .leftPosInScreen().width(), mPointerLocationView
                                    .leftPosInScreen().height(), 1);
                    Settings.System
                            .putIntForUser(getContentResolver(), SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                } else if (ICON_POS_RIGHT == pos_state) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top, mPointerLocationView
                                    .rightPosInScreen().width(), mPointerLocationView
                                    .rightPosInScreen().height(), 1);
                    Settings.System
                            .putIntForUser(getContentResolver(), SETTING_INSTANT_DICTIONARY, 1, -2);
                    mPointerLocationView.setVisible();
                }
            } else {
                mPointerLocationView.setOFF();
                if (pos_state == ICON_POS_RIGHT) {
                    updatePointerLocationView(mPointerLocationView.rightPosInScreen().left,
                            mPointerLocationView.rightPosInScreen().top, mPointerLocationView
                                    .rightPosInScreen().width(), mPointerLocationView
                                    .rightPosInScreen().height(), 0);
                } else {
                    updatePointerLocationView(mPointerLocationView.leftPosInScreen().left,
                            mPointerLocationView.leftPosInScreen().top, mPointerLocationView
                                    .leftPosInScreen().width(), mPointerLocationView
                                    .leftPosInScreen().height(), 0);
                }
                Settings.System
                        .putIntForUser(getContentResolver(), SETTING_INSTANT_DICTIONARY, 1, -2);
                mPointerLocationView.setVisible();
            }
        }
    }

    // stylus
    private void onPenTouchDown() {
        // On stylus down: removes the highlight, cancels translation, turns on canvas redraw
        // outside blacklisted apps, hides the icon and switches to pen mode when the view exists,
        // then broadcasts the crop status as true.
        if (mPointerLocationView != null) {
            clearHighlight();
        }
        if (mTranslationManager != null) {
            mTranslationManager.cancel();
        }
        bInAllApp = isInBlackListAp();
        if (!bInAllApp) {
            setRedrawSystemProperty(true);

            updateViewLayout();
        }
        if (mPointerLocationView != null) {
            mPointerLocationView.setVisibility(View.INVISIBLE);
            mode = MODE_PEN;
        }
        sendSmartCropStatus(true);
    }

    /**
     * The local mode here is the gesture mode from the bundle and hides the static hand/pen field
     * inside this method. Example for a multi-line gesture: X={10,20,30,40} makes onSingleLine run
     * from X[0]=10 to X[3]=40 with Y[0] and Y[3]; too few points only logs an error.
     */
    private void onPenEvent(Bundle data, String action) {
        int mode = data.getInt(KEY_GESTURE_MODE);
        float[] X = data.getFloatArray(KEY_RESULT_X);
        float[] Y = data.getFloatArray(KEY_RESULT_Y);
        switch (mode) {
            case GESTURE_MODE_TEXT_SELECTION_WORD:
                if (X.length >= 1 && Y.length >= 1) {
                    Log.i(TAG, "GESTURE_MODE_TEXT_SELECTION_WORD: X0=" + X[0]
                            + " Y0=" + Y[0]);
                    onSinglePoint(X[0], Y[0]);
                    sendSmartCropStatus(false);
                } else {
                    Log.v(TAG, "GESTURE_MODE_TEXT_SELECTION_WORD var error");
                }
                break;
            case GESTURE_MODE_TEXT_SELECTION_SINGLE_LINE:
                if (X.length >= 2 && Y.length >= 2) {
                    Log.i(TAG, "GESTURE_MODE_TEXT_SELECTION_SINGLE_LINE: X0=" + X[0] + " Y0="
                            + Y[0] + " X1=" + X[1] + "Y1=" + Y[1]);
                    onSingleLine(X[0], Y[0], X[1], Y[1]);
                    sendSmartCropStatus(false);
                } else {
                    Log.v(TAG, "GESTURE_MODE_TEXT_SELECTION_SINGLE_LINE var error");
                }
                break;
            case GESTURE_MODE_TEXT_SELECTION_MULTI_LINE:
                if (X.length >= 4 && Y.length >= 4) {
                    Log.i(TAG, "GESTURE_MODE_TEXT_SELECTION_MULTI_LINE: X0=" + X[0] + " Y0="
                            + Y[0] + " X1=" + X[1] + "Y1=" + Y[1] + " X2=" + X[2] + " Y2=" + Y[2]
                            + " X3=" + X[3] + " Y3=" + Y[3]);
                    onSingleLine(X[0], Y[0], X[3], Y[3]);
                    sendSmartCropStatus(false);
                } else {
                    Log.v(TAG, "GESTURE_MODE_TEXT_SELECTION_MULTI_LINE var error");
                }
                break;
            // Both crop modes save the gesture mode and all points through a single
            // CropperManager, created and initialised on first use.
            case GESTURE_MODE_CROP_CLOSE_PATH:
            case GESTURE_MODE_CROP_RECTANGLE:
                Log.v(TAG, "penEvent mode=" + mode);
                if (mCropManager == null) {
                    mCropManager = new CropperManager();
                    mCropManager.init(getApplicationContext());
                }
                mCropManager.save(mode, X, Y);
                break;
            default:
                Log.v(TAG, "mode =" + mode + " is invalid!");
                break;
        }
    }

    /**
     * Tear-down order: the view's receiver, the translation manager, both agents' receivers, the
     * icon window if it was added, the user switch receiver, the setting set to 0, the task
     * watcher by reflection, and the pen receiver; the process is then killed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy uid="+Process.myUid()+" pid="+Process.myPid());
        mIsInstantDictionaryable = "1".equals(SystemProperties.get(PROPERTY_INSTANTDICTIONARY,
                "0"));

        if (mPointerLocationView != null ) {
            mPointerLocationView.unregisterScreenActionReceiver();
        }

        mTranslationManager.destory();
        if (mAsusReaderAgent != null) {
            mAsusReaderAgent.setEnableBroadcastReceiver(false);
        }
        if (mWebViewAgent != null) {
            mWebViewAgent.setEnableBroadcastReceiver(false);
        }
        if (bAddPointerView) {
            g_wm.removeView(mPointerLocationView);
            bAddPointerView = false;
        }
        unregisterReceiver(mActionUserSwitched);
        Settings.System.putIntForUser(getContentResolver(),
                SETTING_INSTANT_DICTIONARY, 0, -2);
        try {
            iam.getClass().getMethod("unregisterTaskWatcher", ITaskWatcher.class)
                    .invoke(iam, mTaskWatcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(mPenStateChangeReceiver);
        Log.d(TAG, "onDestroy killProcess uid=" + Process.myUid() + " pid="
                + Process.myPid());
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * Start-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Example: a zh_TW locale gives "zh-TW"; a language missing from the display-name map falls
     * back to "en".
     */
    private Language getLocalLanguage() {
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            lang = "zh-" + Locale.getDefault().getCountry();
        }
        HashMap<String, String> languageDisplayNameMap = Language.getLanguageDisplayNameMap();
        if (!languageDisplayNameMap.containsKey(lang)) {
            return Language.fromString("en");
        }
        return Language.fromString(lang);
    }

    /**
     * The string is turned into a Language; the log shows both the input and the parsed result.
     */
    private void setToLanguage(String toLanguage) {
        mToLanguage = Language.fromString(toLanguage);
        Log.i(TAG, "setToLanguage  toLanguage:" + toLanguage + "mToLanguage:"
                + mToLanguage.toString());
    }

    /**
     * Draws one translucent window over the union of the rectangles. Example: (100,200,160,220)
     * and (100,220,300,240) give the union (100,200,300,240), so the window sits at x=100, y=200,
     * 200 wide and 40 high, and the canvas shift draws the first rectangle at (0,0,60,20).
     */
    private void setHighlight(ArrayList<Rect> rects) {
        // Removes any earlier highlight so only one highlight window exists.
        clearHighlight();
        final Rect unionRect = new Rect();
        final Paint paint = new Paint();
        paint.setColor(Color.parseColor("#96c3c3c3"));
        paint.setStyle(Style.FILL);
        for (Rect rect : rects) {
            unionRect.union(rect);
        }
        Context context = getApplicationContext();
        mHighlightView = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                // The rectangles are in screen coordinates, so the canvas is shifted by the
                // union's top-left to draw them inside the window.
                canvas.translate(-unionRect.left, -unionRect.top);
                for (Rect rect : rects) {
                    canvas.drawRect(rect, paint);
                }
            }
        };
        // The window is the size of the union, cannot take focus, and lets touches outside it pass
        // through.
        WindowManager.LayoutParams highlightParams = new WindowManager.LayoutParams(
                unionRect.width(), unionRect.height(),
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        highlightParams.gravity = Gravity.LEFT
                | Gravity.TOP;
        highlightParams.x = unionRect.left;
        highlightParams.y = unionRect.top;
        g_wm.addView(mHighlightView, highlightParams);
    }

    /**
     * Safe to call with no highlight shown; the reference is cleared so the window is removed only
     * once.
     */
    private void clearHighlight() {
        if (mHighlightView != null) {
            g_wm.removeView(mHighlightView);
            mHighlightView = null;
        }
    }

    /**
     * Sticky, so a receiver registered later still gets the last pen status.
     */
    private void sendSmartCropStatus(boolean mStatus) {
        Intent intent = new Intent(BROADCAST_STATUS);
        intent.putExtra(STATUS_STRING, mStatus);
        sendStickyBroadcast(intent);
    }

    /**
     * Calls a no-argument updateViewLayout on the system window manager through reflection; when
     * it is missing or fails, the error is only printed and nothing else changes.
     */
    private void updateViewLayout() {
        IWindowManager wm = IWindowManager.Stub.asInterface(ServiceManager
                .getService(Context.WINDOW_SERVICE));
        Method method;
        try {
            method = IWindowManager.class.getMethod("updateViewLayout",
                    new Class[] {});
            if (method != null) {
                method.invoke(wm, new Object[] {});
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the screen dictionary host service by explicit class name within this package.
     */
    private void startScreenDictService(Context context) {
        String PACKAGE_NAME = "com.teltario.translator";
        String SERVICE_CLASS = "com.teltario.translator.service.ScreenDictHost";
        Intent INTENT_FOR_SERVICE = new Intent();
        INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME, SERVICE_CLASS);
        context.startService(INTENT_FOR_SERVICE);
    }
}
