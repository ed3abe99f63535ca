/*
 * Runs a bound service that takes word lookups from a client through a Messenger and shows the
 * result in a floating overlay window, plus a separate copy/share overlay. Each lookup first shows
 * a placeholder and starts an ExplainThread that searches a local dictionary file. If that search
 * fails, mDictHandler starts a BingThread that asks the web translation API instead. Both threads
 * post back to mDictHandler on the main thread, and it drops results from lookups that have since
 * been replaced. mToLanguage, the current thread fields, the access token and cMessenger (the
 * latest client's reply channel) are shared across these paths, and configuration changes mark the
 * overlay to be rebuilt on the next show.
 */
package com.teltario.translator.translation;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.teltario.ap.mydictionary.DictControl;
import com.teltario.ap.mydictionary.DictExplainUtil;
import com.teltario.translator.R;
import com.bing.api.translate.BingTranslate;
import com.bing.api.translate.Language;
import com.xcome.dictionary.XDictManager;
import com.xcome.dictionary.data.XDictWord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class TranslationService extends Service {
    private static final String TAG = "TranslationService";
    /**
     * MSG_TRANSLATE and MSG_SPEAK are BingThread modes, compared only inside BingThread.run, so
     * sharing values with the mDictHandler codes below does not mix them up.
     */
    private static final int MSG_SPEAK = 1;
    private static final int MSG_TRANSLATE = 0;
    /**
     * Codes that ExplainThread and BingThread post to mDictHandler; the local-lookup codes carry
     * the posting thread as msg.obj.
     */
    private static final int MSG_LOCAL_EXPLAIN_DONE = 1;
    private static final int MSG_LOCAL_EXPLAIN_FAILD = 2;
    private static final int MSG_WEB_EXPLAIN_DONE = 3;
    private static final int MSG_SKU_OK = 4;
    /**
     * Codes handled by m_LocalMessageHandler, from configuration changes and from the helpers
     * given that handler.
     */
    static final int ORIENTATION_CHANGED = 1002;
    static final int LAYOUT_CHANGED = 1003;
    static final int TUTORIAL_ICON_CLICK = 1004;
    static final int TTS_MSG = 1005;
    /**
     * The lookups in flight; mDictHandler compares these against incoming results, and replacing
     * them makes older results be ignored.
     */
    ExplainThread mExpThread = null;
    BingThread mBingThread = null;
    /**
     * Handle returned by loadDictionary, written from the ExplainThread's background thread on
     * each lookup.
     */
    int mDictInstance;

    Language mFromLanguage = Language.ENGLISH;
    private Language mToLanguage = Language.ENGLISH;
    private Locale tts_language = Locale.US;

    /**
     * Web API token shared by all BingThreads; it is refetched when null or once
     * mClearAccessTokenFlag has been raised by a TimerThread.
     */
    private String mAccessToken = null;
    private boolean mClearAccessTokenFlag = false;
    /**
     * Fetched once, on the first web lookup with a network, and reused for later speak requests.
     */
    private String[] mSpeakableLanguages = null;
    private String noWiFiText = "";

    static final int TRANS_RESULTVIEW_POS = 1006;
    static final int POINTER_LOCATIONVIEW_STATE = 1007;
    static final int SENCOND_POINT_DOWN = 1008;
    static final int RE_TRANSLATION = 1009;
    static final int LANG_EXCHANGE_DIALOG_VISIBLE = 1010;
    static final int TTS_STOP_MSG = 1011;
    static final int TTS_READ_END_NOTIFICATION = 1012;
    static final int ENABLE_SPEAKBUTTON = 1013;
    static final int SPINNER_DOWN = 1014;
    static final int SPINNER_UP = 1015;

    WindowManager.LayoutParams wmParams_TransResultView = null;
    /**
     * True while mTransResultView is attached to the window manager, so removal happens only once
     * in onDestroy or on a rebuild.
     */
    private boolean bAddTransResultView = false;
    private View mTransResultView = null;
    private Rect mTransResultViewRect = new Rect(0, 0, 0, 0);
    /**
     * Set by orientation or layout changes so the next transResultShow inflates the overlay again
     * before showing it.
     */
    private static boolean bTransResultViewReload = false;
    private static boolean mIsPad = false;
    private static int my_dic_width;
    private static int my_dic_height;
    WindowManager g_wm = null;

    /**
     * Last target language code and word received from the client.
     */
    private String mToLan = "";
    private String mTargetStr = "";

    private View mCopyShareView = null;

    private RelativeLayout mCopy_share = null;
    private CopyShare mCopyShare = null;
    private RelativeLayout trans_result;
    private ResultShow mResultShow;

    private TextToSpeechAgent mTextToSpeechAgent;
    private SharedPreferences mPreferences;

    /**
     * Reads the saved target language: both keys must exist and toLangSet must be true, otherwise
     * it falls back to the device language through getLocalLanguage.
     */
    private Language getToLanguage() {
        Language ret;
        if (mPreferences.contains("toLangSet") &&
                mPreferences.contains("toLanguage")) {
            boolean toLangSet = mPreferences.getBoolean("toLangSet", false);
            if (toLangSet) {
                String to = mPreferences.getString("toLanguage", "");
                ret = Language.fromString(to);
            } else {
                ret = getLocalLanguage();
            }
        } else {
            ret = getLocalLanguage();
        }
        return ret;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        // Preferences must be opened before getToLanguage, which reads them.
        mPreferences = getSharedPreferences("AsusInstantDictionary", Context.MODE_PRIVATE);
        mToLanguage = getToLanguage();
        // Keeps a snapshot of the configuration so onConfigurationChanged can diff the next one
        // against it.
        mLastConfiguration.setTo(getResources().getConfiguration());

        noWiFiText = getResources().getString(R.string.no_wifi);

        g_wm = (WindowManager) (getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        // Starts the pad/non-pad state that LAYOUT_CHANGED compares against.
        mIsPad = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);

        LayoutInflater inflater = LayoutInflater.from(this);
        mTransResultView = inflater.inflate(R.layout.translate_result1, null);
        trans_result = (RelativeLayout) mTransResultView.findViewById(R.id.trans_result);
        if (mResultShow == null) {
            mResultShow = new ResultShow(this, trans_result, m_LocalMessageHandler);
        }
        // The overlay is attached once here, hidden, and reused by every lookup unless a
        // configuration change forces a rebuild.
        bTransResultViewReload = false;
        initTransResultView();
        setTTSLanguage();
        mTextToSpeechAgent = new TextToSpeechAgent(this, m_LocalMessageHandler);
    }

    /**
     * Empty here; onUnbind calls it.
     */
    protected void onCancelTranslate() {
    }

    /**
     * Takes the client's reply channel and language from a MSG_LANGUAGE_CHANGE message; IOHandler
     * then saves the language and echoes it back.
     */
    protected void setToLanguage(Message msg) {
        cMessenger = msg.replyTo;
        mToLan = msg.getData().getString("lan");
        mToLanguage = Language.fromString(mToLan);
    }

    /**
     * Marks the language as chosen so getToLanguage prefers it over the device language on the
     * next start.
     */
    private void saveToLanguage(String toLanguage) {
        SharedPreferences.Editor ed = mPreferences.edit();
        ed.putBoolean("toLangSet", true);
        ed.putString("toLanguage", toLanguage);
        ed.commit();
    }

    /**
     * Handles a client lookup: shows the "search" placeholder at the word's rect, prepares speech
     * for the word, stops any web lookup in flight, and starts a local dictionary search whose
     * result comes back to mDictHandler.
     */
    protected void onTranslate(Message msg) {
        // The last sender's replyTo becomes the target for visibility and language callbacks.
        cMessenger = msg.replyTo;
        Bundle data = msg.getData();
        if (data != null) {
            mTargetStr = data.getString("word", "");
            mToLan = data.getString("targetLanguage", "");
            mToLanguage = Language.fromString(mToLan);
            Rect rect = (Rect) data.getParcelable("rect");

            String search = getResources().getString(R.string.search);
            // The overlay appears at once with a placeholder while the background search runs.
            transResultShow(mTargetStr, StringToHtml(search), rect, true);
            mTextToSpeechAgent.init(mTargetStr, tts_language);
            // Stopping the old BingThread keeps it from posting MSG_WEB_EXPLAIN_DONE over the new
            // word's result.
            BingTranslateStop();

            // Replacing mExpThread makes mDictHandler ignore any result the previous ExplainThread
            // still posts.
            mExpThread = new ExplainThread(mDictHandler, mTargetStr, rect);
            new Thread(mExpThread).start();
        }
    }

    /**
     * Client cancel hides both overlays; the result view's hide also sends the hidden callback.
     */
    private void onCancel() {
        hideResultView();
        hideCopyShareView();
    }

    /**
     * Removes the copy/share window only when it is visible and drops the reference so a new one
     * can be inflated.
     */
    private void hideCopyShareView() {
        if (mCopyShareView != null && mCopyShareView.getVisibility() == View.VISIBLE) {
            g_wm.removeView(mCopyShareView);
            mCopyShareView = null;
        }
    }

    /**
     * Builds a fresh copy/share overlay for the word, lets CopyShare place it relative to the word
     * rect and status bar height, and adds it as its own window.
     */
    protected void onCopyShare(Message msg) {
        cMessenger = msg.replyTo;
        Bundle data = msg.getData();
        if (data != null) {
            mTargetStr = data.getString("word", "");
            int statusBarH = data.getInt("statusBarH");
            Rect rect = (Rect) data.getParcelable("rect");

            // Only one copy/share window is kept; any earlier one is removed first.
            hideCopyShareView();
            LayoutInflater inflater = LayoutInflater.from(this);
            mCopyShareView = inflater.inflate(R.layout.copy_share, null);

            // ACTION_OUTSIDE reaches this listener because the window is added with
            // FLAG_WATCH_OUTSIDE_TOUCH; it closes the window and tells the client it is hidden.
            mCopyShareView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            hideCopyShareView();
                            if (cMessenger != null)
                                sendVisiablityChangedCallback(cMessenger, false);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            mCopy_share = (RelativeLayout) mCopyShareView.findViewById(R.id.copy_share);
            mCopyShare = new CopyShare(getApplicationContext(), mCopy_share);

            mCopyShare.Set(mTargetStr);
            // The returned rect gives both the window size and its top-left screen position.
            Rect rect1 = mCopyShare.decideCopySharePosition(rect, statusBarH);

            // FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let touches and keys outside the small
            // window go to the app below.
            LayoutParams copyShareParams = new LayoutParams(rect1.width(), rect1.height(),
                    WindowManager.LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

            copyShareParams.gravity = Gravity.LEFT | Gravity.TOP;
            copyShareParams.x = rect1.left;
            copyShareParams.y = rect1.top;

            g_wm.addView(mCopyShareView, copyShareParams);
        }
    }


    /**
     * Tells the client the target language changed; does nothing when no client has sent a replyTo
     * yet.
     */
    private void sendLanguageChangedCallback(Messenger messenger, String newLanguage) {
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.what = TranslationManager.CALLBACK_LANGUAGE_CHANGED;
            Bundle data = new Bundle();
            data.putString("language", newLanguage);
            msg.setData(data);
            // A RemoteException from a dead client is printed and dropped, so the service keeps
            // running.
            try {
                messenger.send(msg);
            } catch (android.os.RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reports overlay visibility to the client under the "visiable" key.
     */
    private void sendVisiablityChangedCallback(Messenger messenger, boolean visiable) {
        if (messenger != null) {
            Message msg = Message.obtain();
            msg.what = TranslationManager.CALLBACK_VISIBILTY_CHANGED;
            Bundle data = new Bundle();
            data.putBoolean("visiable", visiable);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (android.os.RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Forwards the language-exchange dialog visibility value, as received, to the client.
     */
    private void sendLangExchangeDialogVisiablityChangedCallback(Messenger messenger, int visiable) {

        if (messenger != null) {
            Message msg = Message.obtain();
            msg.what = TranslationManager.CALLBACK_LANG_EXCHANGE_DIALOG_VISIBILTY_CHANGED;
            Bundle data = new Bundle();
            data.putInt("lang_exchange_dialog_visible", visiable);
            msg.setData(data);
            try {
                messenger.send(msg);
            } catch (android.os.RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Last configuration seen, compared by diff on each change.
     */
    private final Configuration mLastConfiguration = new Configuration();

    /**
     * Only changes in orientation or screen layout bits are forwarded to m_LocalMessageHandler;
     * other differences just update the snapshot.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Handler mHandler = m_LocalMessageHandler;

        // For example, rotating the device sets CONFIG_ORIENTATION in diff, so only the first
        // branch below posts.
        final int diff = mLastConfiguration.diff(newConfig);

        if (diff != 0) {
            mLastConfiguration.setTo(newConfig);

            if ((diff & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                // Orientation changed, handle its change.
                Message msg = mHandler.obtainMessage(ORIENTATION_CHANGED, newConfig.orientation, 0);
                // The new message is obtained before removeMessages, so it is not in the queue
                // yet; clearing first leaves only the latest change pending.
                mHandler.removeMessages(ORIENTATION_CHANGED);
                mHandler.sendMessageDelayed(msg, 0);
            }

            if ((diff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
                // Masks out the size class, such as SCREENLAYOUT_SIZE_XLARGE, and passes it in
                // arg1.
                final int size = newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                Message msg = mHandler.obtainMessage(LAYOUT_CHANGED, size, 0);
                mHandler.removeMessages(LAYOUT_CHANGED);
                mHandler.sendMessageDelayed(msg, 0);
            }
        }
    }

    /**
     * Main-thread handler for configuration changes and for codes posted by ResultShow and
     * TextToSpeechAgent, which receive it at creation.
     */
    public Handler m_LocalMessageHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ORIENTATION_CHANGED: {
                    int orientation = msg.arg1;
                    orientationChange(orientation);
                    break;
                }
                case LAYOUT_CHANGED: {
                    final int size = msg.arg1;
                    // Reads the current configuration again rather than trusting arg1 to decide
                    // the pad state.
                    final boolean isPad = getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);

                    // Only react when the pad / non-pad state actually flips
                    if (isPad && !mIsPad || !isPad && mIsPad) {
                        mIsPad = isPad;
                        layoutChange(size);
                    }
                    break;
                }
                case TRANS_RESULTVIEW_POS: {
                    Bundle bd = msg.getData();
                    int ResultShowLeft = bd.getInt("ResultShowLeft");
                    int ResultShowTop = bd.getInt("ResultShowTop");
                    int ResultShowWidth = bd.getInt("ResultShowWidth");
                    int ResultShowHeight = bd.getInt("ResultShowHeight");
                    updateTransResultView(ResultShowLeft, ResultShowTop, ResultShowWidth, ResultShowHeight);
                    break;
                }
                // Re-runs a lookup with a new target language picked in the overlay: the language
                // is set, saved and reported, then the same placeholder-and-local-search path as
                // onTranslate starts.
                case RE_TRANSLATION: {
                    Bundle bd = msg.getData();
                    String m_lang = bd.getString("lang");
                    String m_translateWord = bd.getString("translateWord");
                    int wordRect_left = bd.getInt("wordRectLeft");
                    int wordRect_top = bd.getInt("wordRectTop");
                    int wordRect_right = bd.getInt("wordRectRight");
                    int wordRect_bottom = bd.getInt("wordRectBottom");

                    // mToLanguage must change before the ExplainThread starts, since its run reads
                    // it to pick the dictionary.
                    setToLanguage(m_lang);
                    saveToLanguage(m_lang);
                    sendLanguageChangedCallback(cMessenger, m_lang);
                    // The word rect arrives as four separate ints in the bundle and is rebuilt
                    // here.
                    Rect wordRect = new Rect();
                    wordRect.left = wordRect_left;
                    wordRect.top = wordRect_top;
                    wordRect.right = wordRect_right;
                    wordRect.bottom = wordRect_bottom;
                    String search = getResources().getString(R.string.search);
                    transResultShow(m_translateWord, StringToHtml(search), wordRect, true);
                    // Stopping the old web lookup keeps its result from overwriting the new
                    // language's result.
                    BingTranslateStop();
                    mExpThread = new ExplainThread(mDictHandler, m_translateWord, wordRect);
                    new Thread(mExpThread).start();

                    break;
                }
                // Marks the speak button usable again once speech has finished.
                case TTS_READ_END_NOTIFICATION: {
                    if (mResultShow != null) {
                        mResultShow.SetSpeakState(true);
                    }
                    break;
                }
                // Passes the dialog visibility straight on to the client.
                case LANG_EXCHANGE_DIALOG_VISIBLE: {
                    Bundle bd = msg.getData();
                    int visible = bd.getInt("visible");

                    sendLangExchangeDialogVisiablityChangedCallback(cMessenger, visible);
                    break;
                }
                // Spinner down grows the overlay to the given height; spinner up shrinks it back
                // to the small size.
                case SPINNER_DOWN: {
                    Bundle bd = msg.getData();
                    int scaled_height = bd.getInt("scaled_height");
                    updateTransResultViewHeight(true, scaled_height);
                    break;
                }
                case SPINNER_UP: {
                    Bundle bd = msg.getData();
                    int scaled_height = bd.getInt("scaled_height");
                    updateTransResultViewHeight(false, scaled_height);
                    break;
                }
            }
            // Every code, handled or not, still reaches the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * Web lookup run on its own thread: it checks for any connected network, gets or renews the
     * access token, then translates or speaks the word and posts MSG_WEB_EXPLAIN_DONE unless
     * stopped.
     */
    private class BingThread implements Runnable {
        private Handler mHandler;
        private String mWordString;
        private Language mFrom;
        private Rect mWordStringRect;

        private String mStrExp;
        /**
         * Blocks the same instance's run from being entered again while it works; a new instance
         * is made per lookup.
         */
        private boolean mbMutex = false;
        private int Msg;
        private Language mTo;
        private boolean isTranslateDone = false;
        /**
         * Set by TranslateStop so a superseded lookup finishes without posting a result.
         */
        private boolean translateStop = false;
        private boolean isNetworkConnected = false;

        /**
         * The from argument is not stored; the source is always left for the API to detect.
         */
        public BingThread(Handler handler, String word,
                          Language from, Language to,
                          Rect wordRect, int msg) {
            mHandler = handler;
            mWordString = word;
            mFrom = Language.AUTO_DETECT;
            mWordStringRect = wordRect;
            Msg = msg;
            // AUTO_DETECT is not a usable target, so it becomes the device language.
            if (to == Language.AUTO_DETECT) {
                mTo = getLocalLanguage();
            } else {
                mTo = to;
            }
        }

        public String getExp() {
            return mStrExp;
        }

        public String getWord() {
            return mWordString;
        }

        public Rect getWordRect() {
            return mWordStringRect;
        }

        public boolean IsTranslateDone() {
            return isTranslateDone;
        }

        public void TranslateStop() {
            translateStop = true;
        }

        public boolean IsNetworkConnected() {
            return isNetworkConnected;
        }

        /**
         * Result is left in mStrExp as HTML and read back by mDictHandler through getExp once
         * IsTranslateDone is true.
         */
        @SuppressLint("NewApi")
        public void run() {
            if (mbMutex == false) {
                mbMutex = true;
                isTranslateDone = false;
                // Any connected network, not only Wi-Fi, counts as online.
                ConnectivityManager conManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo[] networkInfos = conManager.getAllNetworkInfo();
                isNetworkConnected = false;
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            isNetworkConnected = true;
                            break;
                        }
                    }
                }

                // Offline, the no-network text becomes the result and mDictHandler shows it with
                // the network flag false.
                if (isNetworkConnected == false) {
                    noWiFiText = getResources().getString(R.string.no_wifi);
                    mStrExp = StringToHtml(noWiFiText);
                    isTranslateDone = true;
                    if (!translateStop )
                        mHandler.sendEmptyMessage(MSG_WEB_EXPLAIN_DONE);
                } else {
                    // Token fetch failures are swallowed, leaving mAccessToken null; the translate
                    // call then runs with a null token.
                    if (mAccessToken == null || mClearAccessTokenFlag == true) {
                        try {
                            mAccessToken = null;
                            mClearAccessTokenFlag = false;
                            String returnValue = BingTranslate.GetAccessToken();
                            if (returnValue != null) {
                                JSONObject json = new JSONObject(returnValue);
                                // Starts a timer that raises mClearAccessTokenFlag before the
                                // token's stated lifetime ends, so the next lookup fetches a new
                                // one.
                                new TimerThread(json.getInt("expires_in")).start();
                                mAccessToken = json.getString("access_token");
                            }
                        } catch (Exception e) {
                        }
                    }

                    // Kept for the life of the service once fetched.
                    if (mSpeakableLanguages == null) {
                        mSpeakableLanguages = BingTranslate.GetSpeakableLanguages(mAccessToken);
                    }

                    switch (Msg) {
                        case MSG_TRANSLATE:

                            // An empty or null result becomes the "no data" string so something is
                            // always shown.
                            String translateResult = BingTranslate.Translate(mWordString, mFrom, mTo, mAccessToken);
                            if (translateResult == null || translateResult.isEmpty()) {
                                translateResult = getResources().getString(R.string.no_data);
                            }
                            // The expired-token reply comes back as text rather than an exception,
                            // so the token is fetched again and the translation retried once.
                            if (translateResult.contains("The incoming token has expired")) {
                                try {
                                    String returnTokenValue = BingTranslate.GetAccessToken();
                                    if (returnTokenValue != null) {
                                        JSONObject jsonToken = new JSONObject(returnTokenValue);
                                        new TimerThread(jsonToken.getInt("expires_in")).start();
                                        mAccessToken = jsonToken.getString("access_token");
                                    }
                                    translateResult = BingTranslate.Translate(mWordString, mFrom, mTo, mAccessToken);
                                } catch (Exception e) {
                                }
                                if (translateResult == null || translateResult.isEmpty()) {
                                    translateResult = getResources().getString(R.string.no_data);
                                }
                            }
                            // The result is HTML-encoded before wrapping, because StringToHtml
                            // inserts its text unescaped.
                            mStrExp = StringToHtml(TextUtils.htmlEncode(translateResult));
                            break;
                        case MSG_SPEAK:

                            // Speak mode sets no mStrExp, so mDictHandler falls back to the "no
                            // data" text if it shows this result.
                            BingTranslate.LanguageSpeak(mWordString, mFrom, mAccessToken, mSpeakableLanguages);
                            break;
                    }
                }
                // Done is set before posting, because mDictHandler reads the result only when
                // IsTranslateDone is true.
                isTranslateDone = true;
                if (!translateStop )
                     mHandler.sendEmptyMessage(MSG_WEB_EXPLAIN_DONE);
                mbMutex = false;
            }
        }
    }

    /**
     * Waits for 80% of the token lifetime, then raises mClearAccessTokenFlag. For expires_in of
     * 600 seconds, 600 × 800 = 480000 ms, which is 480 seconds.
     */
    private final class TimerThread extends Thread {
        private int mExpiresIn = 0;

        public TimerThread(int expiresIn) {
            super();
            // A zero or negative lifetime leaves mExpiresIn at 0, and wait(0) then waits until
            // notified.
            if (expiresIn > 0) {
                mExpiresIn = (expiresIn * 800);
            }
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // An interrupt ends the wait early but still raises the flag below.
                    this.wait(mExpiresIn);
                } catch (InterruptedException e) {
                }
                mClearAccessTokenFlag = true;
            }
        }
    }

    /**
     * Local dictionary lookup on a background thread: picks the dictionary file for the language
     * pair, searches the word, gathers every matching entry as HTML and posts DONE or FAILD with
     * itself as msg.obj.
     */
    private class ExplainThread implements Runnable {
        private Handler mHandler;
        private String mWordString;
        private Rect mWordRect;

        private String mStrPhonetic;
        private String mStrExp;
        private boolean mbMutex = false;

        public ExplainThread(Handler handler, String word, Rect wordRect) {
            super();
            mHandler = handler;
            mWordString = word;
            mWordRect = wordRect;
        }

        public String getPhonetic() {
            return mStrPhonetic;
        }

        public String getExp() {
            return mStrExp;
        }

        public String getWord() {
            return mWordString;
        }

        public Rect getWordRect() {
            return mWordRect;
        }

        /**
         * True when the trimmed, lower-cased word starts with the key; an empty word gives false.
         */
        public boolean hasKeyWord(String word, String key) {
            String strHeadWorld = word.toLowerCase().trim();
            String strkey = key.toLowerCase().trim();
            if (strHeadWorld != null && !strHeadWorld.equals("")) {
                return strHeadWorld.startsWith(strkey);
            } else {
                return false;
            }
        }

        /**
         * Each failure path clears mStrExp, posts MSG_LOCAL_EXPLAIN_FAILD and releases mbMutex
         * before returning, so mDictHandler moves on to a web lookup.
         */
        public void run() {
            if (mbMutex == false) {
                mbMutex = true;
                XDictManager mDictManager = DictControl.getDictManager();

                Language to;
                // The target resolves the same way as in BingThread, so AUTO_DETECT means the
                // device language.
                if (mToLanguage == Language.AUTO_DETECT) {
                    to = getLocalLanguage();
                } else {
                    to = mToLanguage;
                }

                // An empty path means no dictionary exists for this pair, for example ENGLISH to a
                // language absent from getDictPath.
                String dictPath = getDictPath(mFromLanguage, to);
                if (dictPath.equals("")) {
                    mStrExp = "";
                    mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                    mbMutex = false;
                    return;
                } else {
                    File file = new File(dictPath);
                    // A missing or zero-length file also counts as no dictionary.
                    if (!file.exists() || file.length() == 0) {
                        mStrExp = "";
                        mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                        mbMutex = false;
                        return;
                    }
                }

                try {
                    // Loading and searching can throw; either failure falls through to the web
                    // lookup.
                    mDictInstance = mDictManager.loadDictionary(dictPath);
                } catch (Exception e) {
                    mStrExp = "";
                    mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                    mbMutex = false;
                    return;
                }

                XDictWord dictWordObj = new XDictWord();
                int errorcode = 0;
                try {
                    errorcode = mDictManager.searchByString(mDictInstance, mWordString, dictWordObj);
                } catch (Exception e) {
                    mStrExp = "";
                    mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                    mbMutex = false;
                    return;
                }
                String strHeadword = dictWordObj.getWord();

                List<String> explanations = new ArrayList<String>();
                // A nonzero code is treated as an inexact hit whose headword has the form "word
                // N". The first token must match the searched word ignoring case, and every
                // numbered entry that follows is collected.
                if (errorcode != 0) {
                    String wordReturn = dictWordObj.getWord();
                    int index1 = wordReturn.indexOf(" ");
                    if (index1 < 0) {
                        mStrExp = "";
                        mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                        mbMutex = false;
                        return;
                    }
                    // For "bank 1" returned while searching "Bank", firstWord is "bank", which
                    // matches ignoring case, so the search goes on.
                    String firstWord = wordReturn.substring(0, index1);
                    if (!firstWord.equalsIgnoreCase(mWordString)) {
                        mStrExp = "";
                        mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                        mbMutex = false;
                        return;
                    }

                    // If the returned headword is not numbered, the next index must be a numbered
                    // entry starting with the word, and collection then starts from that next
                    // index.
                    int i = dictWordObj.getIndex();
                    if (!followByNumber(wordReturn)) {
                        String nextWord = mDictManager.getHeadwordByIndex(mDictInstance, ++i);
                        boolean pre = (nextWord.startsWith(mWordString.toLowerCase()) ||
                                nextWord.startsWith(mWordString));
                        if (!pre || !followByNumber(nextWord)) {
                            mStrExp = "";
                            mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                            mbMutex = false;
                            return;
                        }
                    }

                    // Collects entry i, then keeps going while the next headword is numbered and
                    // its first token matches. For "bank 1" at 10, "bank 2" at 11 and "banker" at
                    // 12, it gathers 10 and 11 and stops at 12.
                    String nextWord;
                    do {
                        String explanation = mDictManager.getDetailByIndex(mDictInstance, i);
                        explanations.add(parseExplanation(mWordString, explanation));
                        wordReturn = mDictManager.getHeadwordByIndex(mDictInstance, i++);
                        nextWord = mDictManager.getHeadwordByIndex(mDictInstance, i);
                    } while (followByNumber(nextWord) &&
                            (
                                    nextWord.substring(0, nextWord.indexOf(" "))
                                            .equalsIgnoreCase(mWordString)
                            )
                            );
                } else if (!mWordString.equals(dictWordObj.getWord()) &&
                        !mWordString.toLowerCase().equals(dictWordObj.getWord())) {
                    // An exact code but a different headword: entries after it are checked, taking
                    // an exact or lower-case match once and numbered variants that start with the
                    // word for as long as they continue.
                    int i = dictWordObj.getIndex() + 1;
                    boolean prefixWellForm;
                    boolean postfixUnsure = false;
                    do {
                        String nextWord = mDictManager.getHeadwordByIndex(mDictInstance, i);
                        String nextWordLower = nextWord;

                        prefixWellForm = mWordString.equals(nextWordLower) ||
                                mWordString.toLowerCase().equals(nextWordLower);
                        postfixUnsure = followByNumber(nextWord) &&
                                (nextWord.startsWith(mWordString) ||
                                     nextWord.startsWith(mWordString.toLowerCase()));
                        if (prefixWellForm || postfixUnsure) {
                            String explanation = mDictManager.getDetailByIndex(mDictInstance, i++);
                            explanations.add(parseExplanation(mWordString, explanation));
                        }
                    } while (postfixUnsure);

                    // Nothing matched after the returned entry, so the local lookup fails.
                    if (explanations.isEmpty()) {
                        mStrExp = "";
                        mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                        mbMutex = false;
                        return;
                    }
                } else {
                    // Exact headword match: its own explanation is used as is.
                    String explanation = parseExplanation(dictWordObj.getWord(), dictWordObj.getExplanation());
                    explanations.add(explanation);
                }

                // Explanations are joined into one styled HTML page; the DONE message hands this
                // thread back so mDictHandler can check it is still current.
                if (explanations.isEmpty()) {
                    mStrExp = "";
                    mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_FAILD, this).sendToTarget();
                    mbMutex = false;
                    return;
                } else {
                    mStrExp = StringListToHtml(explanations);
                    mHandler.obtainMessage(MSG_LOCAL_EXPLAIN_DONE, this).sendToTarget();
                    mbMutex = false;
                }

            }
        }
    }

    /**
     * Clients talk to the service only through this Messenger; there is no direct binder
     * interface.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mMessenger.getBinder();
    }

    /**
     * Runs the cancel hook before the normal unbind.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        onCancelTranslate();
        return super.onUnbind(intent);
    }

    /**
     * Handles client requests on the thread that owns mIOHandler; unknown codes go to the base
     * Handler.
     */
    private class IOHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TranslationManager.MSG_TRANSLATE:
                    onTranslate(msg);
                    break;
                case TranslationManager.MSG_CANCEL:
                    onCancel();
                    break;
                // The new language is saved and echoed back to the client that sent it.
                case TranslationManager.MSG_LANGUAGE_CHANGE:
                    setToLanguage(msg);
                    saveToLanguage(mToLan);
                    sendLanguageChangedCallback(cMessenger, mToLan);
                    break;
                case TranslationManager.MSG_COPYSHARE:
                    onCopyShare(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private Handler mIOHandler = new IOHandler();

    /**
     * Wraps mIOHandler, so it must be created after that field.
     */
    private Messenger mMessenger = new Messenger(mIOHandler);
    /**
     * Reply channel of the latest client message that carried one; null until then, and every
     * callback checks it.
     */
    private Messenger cMessenger = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Speech is shut down before the overlays are removed, and the result window is removed only
     * if it was added.
     */
    @Override
    public void onDestroy() {
        if (mTextToSpeechAgent != null) {
            mTextToSpeechAgent.destroy();
        }
        if (mResultShow != null) {
            mResultShow.StopTtsspeak();
        }
        hideCopyShareView();
        if (bAddTransResultView) {
            g_wm.removeView(mTransResultView);
            mTransResultView = null;
            bAddTransResultView = false;
        }
        super.onDestroy();
    }

    /**
     * Marks the current web lookup as stopped; the thread still runs to the end but posts nothing.
     */
    private void BingTranslateStop() {
        if (mBingThread != null) {
            mBingThread.TranslateStop();
        }
    }

    /**
     * Picks the speech locale from the device locale: an exact match with a Language value's code
     * wins; otherwise a "zh" device gets Locale.CHINA; with no match tts_language stays Locale.US.
     */
    private void setTTSLanguage() {
        Configuration config = getResources().getConfiguration();

        for (Language lan : Language.values()) {
            if (config.locale.getLanguage().equals(lan.toString())) {
                if (config.locale.getLanguage().equals("")) {
                    tts_language = Locale.ENGLISH;
                } else {
                    tts_language = new Locale(lan.toString());
                }
                break;
            } else if (config.locale.getLanguage().equals("zh")) {
                tts_language = Locale.CHINA;
                break;
            }
            Log.d(TAG, "tts_language=" + tts_language);
        }
    }

    /**
     * Layout and orientation changes hide the overlay and mark it for a rebuild on the next show;
     * the argument is not used.
     */
    private void layoutChange(int size) {
        bTransResultViewReload = true;
        hideResultView();
    }

    private void orientationChange(int orientation) {
        bTransResultViewReload = true;
        hideResultView();
    }

    /**
     * Changes only the in-memory target; callers save it separately.
     */
    private void setToLanguage(String toLanguage) {
        mToLanguage = Language.fromString(toLanguage);
    }

    /**
     * Returns the device language as a Language the API supports. A zh_TW locale becomes "zh-TW",
     * and any code missing from the display-name map falls back to "en".
     */
    private Language getLocalLanguage() {
        // Chinese is qualified by country to tell Simplified from Traditional.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("zh")) {
            lang = "zh-" + Locale.getDefault().getCountry();
        }

        // Check Language if it is supported by Translation API.
        HashMap<String, String> languageDisplayNameMap = Language.getLanguageDisplayNameMap();
        if (!languageDisplayNameMap.containsKey(lang)) {
            lang = "en";
        }

        return Language.fromString(lang);
    }

    /**
     * Folder holding the bundled dictionary index files named below.
     */
    static String XDICT_FLODER = "/system/etc/dict/";
    private static final String DICTIONARY_ENGLISH_TO_ENGLISH = XDICT_FLODER + "enen.ifo";
    private static final String DICTIONARY_ENGLISH_TO_CHINESE_SIMPLE = XDICT_FLODER + "ensc.ifo";
    private static final String DICTIONARY_CHINESE_SIMPLE_TO_ENGLISH = XDICT_FLODER + "scen.ifo";
    private static final String DICTIONARY_ENGLISH_TO_CHINESE_TRAD = XDICT_FLODER + "entc.ifo";
    private static final String DICTIONARY_CHINESE_TRAD_TO_ENGLISH = XDICT_FLODER + "tcen.ifo";
    private static final String DICTIONARY_ENGLISH_TO_JAPANESE = XDICT_FLODER + "enja.ifo";
    private static final String DICTIONARY_JAPANESE_TO_ENGLISH = XDICT_FLODER + "jaen.ifo";
    private static final String DICTIONARY_DEUTSCH_TO_ENGLISH = XDICT_FLODER + "deen.ifo";
    private static final String DICTIONARY_ENGLISH_TO_DEUTSCH = XDICT_FLODER + "ende.ifo";
    private static final String DICTIONARY_IT_TO_ENGLISH = XDICT_FLODER + "iten.ifo";

    private static final String DICTIONARY_ENGLISH_TO_IT = XDICT_FLODER + "enit.ifo";

    /**
     * Maps a language pair to its dictionary file and returns "" for any pair not listed, which
     * ExplainThread treats as a lookup failure.
     */
    String getDictPath(Language from, Language to) {
        String path = "";
        if (from == Language.ENGLISH && to == Language.ENGLISH) {
            path = DICTIONARY_ENGLISH_TO_ENGLISH;
        } else if (from == Language.CHINESE_TRADITIONAL && to == Language.ENGLISH) {
            path = DICTIONARY_CHINESE_TRAD_TO_ENGLISH;
        } else if (from == Language.ENGLISH && to == Language.CHINESE_TRADITIONAL) {
            path = DICTIONARY_ENGLISH_TO_CHINESE_TRAD;
        } else if (from == Language.CHINESE_SIMPLIFIED && to == Language.ENGLISH) {
            path = DICTIONARY_CHINESE_SIMPLE_TO_ENGLISH;
        } else if (from == Language.ENGLISH && to == Language.CHINESE_SIMPLIFIED) {
            path = DICTIONARY_ENGLISH_TO_CHINESE_SIMPLE;
        } else if (from == Language.JAPANESE && to == Language.ENGLISH) {
            path = DICTIONARY_JAPANESE_TO_ENGLISH;
        } else if (from == Language.ENGLISH && to == Language.JAPANESE) {
            path = DICTIONARY_ENGLISH_TO_JAPANESE;
        } else if (from == Language.GERMAN && to == Language.ENGLISH) {
            path = DICTIONARY_DEUTSCH_TO_ENGLISH;
        } else if (from == Language.ENGLISH && to == Language.GERMAN) {
            path = DICTIONARY_ENGLISH_TO_DEUTSCH;
        } else if (from == Language.ITALIAN && to == Language.ENGLISH) {
            path = DICTIONARY_IT_TO_ENGLISH;
        } else if (from == Language.ENGLISH && to == Language.ITALIAN) {
            path = DICTIONARY_ENGLISH_TO_IT;
        }
        return path;
    }

    /**
     * True when the character after the first space is a digit, so "bank 2" gives true and "bank"
     * (no space) gives false.
     */
    private boolean followByNumber(String xcomeWord) {
        boolean isFollow = false;
        int index = xcomeWord.indexOf(" ");
        if (index >= 0) {
            if (Character.isDigit(xcomeWord.charAt(index + 1))) {
                isFollow = true;
            }
        }
        return isFollow;
    }

    /**
     * Dictionaries into English are parsed by source language; all others by target language.
     */
    private String parseExplanation(String strWord, String explanation) {
        if (mToLanguage.toString().equals(Language.ENGLISH.toString())) {
            return parseExplanation_xxen(strWord, explanation);
        }
        return parseExplanation_enxx(strWord, explanation);
    }

    private String parseExplanation_xxen(String strWord, String explanation) {
        String fromLanguage = mFromLanguage.toString();

        // Russian uses the same parser as German.
        if (fromLanguage.equals(Language.RUSSIAN.toString()) ||
                fromLanguage.equals(Language.GERMAN.toString())) {
            explanation = DictExplainUtil.parseExplanation_deen(explanation);
        } else if (fromLanguage.equals(Language.PORTUGUESE.toString())) {
            explanation = DictExplainUtil.parseExplanation_pten(explanation);
        } else if (fromLanguage.equals(Language.JAPANESE.toString())) {
            explanation = DictExplainUtil.parseExplanation_jaen(explanation);
        } else if (fromLanguage.equals(Language.SPANISH.toString())) {
            explanation = DictExplainUtil.parseExplanation_esen(explanation);
        } else if (fromLanguage.equals(Language.FRENCH.toString()) ||
                fromLanguage.equals(Language.ITALIAN.toString()) ||
                fromLanguage.equals(Language.KOREAN.toString())) {
            explanation = DictExplainUtil.parseExplanation_common(explanation);
        } else {
            explanation = DictExplainUtil.parseExplanation_enen2(strWord, explanation);
        }
        return explanation;
    }

    /**
     * Target-language form of the dispatch; the default branch picks the Chinese parser for any
     * target code starting with "zh", otherwise the English one.
     */
    private String parseExplanation_enxx(String strWord, String explanation) {
        String toLanguage = mToLanguage.toString();

        if (toLanguage.equals(Language.RUSSIAN.toString()) ||
                toLanguage.equals(Language.GERMAN.toString())) {
            explanation = DictExplainUtil.parseExplanation_ende(explanation);
        } else if (toLanguage.equals(Language.PORTUGUESE.toString())) {
            explanation = DictExplainUtil.parseExplanation_enpt(explanation);
        } else if (toLanguage.equals(Language.JAPANESE.toString())) {
            explanation = DictExplainUtil.parseExplanation_enja(explanation);
        } else if (toLanguage.equals(Language.SPANISH.toString())) {
            explanation = DictExplainUtil.parseExplanation_enes(explanation);
        } else if (toLanguage.equals(Language.FRENCH.toString()) ||
                toLanguage.equals(Language.ITALIAN.toString()) ||
                toLanguage.equals(Language.KOREAN.toString())) {
            explanation = DictExplainUtil.parseExplanation_common(explanation);
        } else {
            if (toLanguage.toString().startsWith("zh")) {
                explanation = DictExplainUtil.parseExplanation_ensc2(strWord, explanation);
            } else {
                explanation = DictExplainUtil.parseExplanation_enen2(strWord, explanation);
            }
        }

        return explanation;
    }

    /**
     * Turns a pixel dimension into em units for the HTML styles.
     */
    private String getWebviewFontSizeOfEm() {
        int webview_font_size = (int) getApplicationContext().getResources().getDimension(R.dimen.webview_sentence_size);
        // Multiplying by 0.0625 divides by 16, so a 24-pixel dimension gives "1.5em".
        double size_em = webview_font_size * 0.0625;
        String font_size = size_em + "em";
        return font_size;
    }

    private String getWebviewSpacingSizeOfEm() {
        int webview_spacing_size = (int) getApplicationContext().getResources().getDimension(R.dimen.webview_line_space);
        double size_em = webview_spacing_size * 0.0625;
        String spcing_size = size_em + "em";
        return spcing_size;
    }

    /**
     * Wraps already-formatted explanations in one styled page; an empty list gives an empty styled
     * div.
     */
    private String StringListToHtml(List<String> list) {
        StringBuffer exp = new StringBuffer();
        exp.append("<head>\n");
        exp.append("<style type=\"text/css\"> body{height:100%;margin:0 0 0 0;padding:0;}</style>\n");
        exp.append("<style type=\"text/css\"> ol{line-height:");
        exp.append(getWebviewSpacingSizeOfEm());
        exp.append(";margin: 0 0 0 0;padding:0;}</style>\n");
        exp.append("<style type=\"text/css\"> #divCss{color:#77787c;font-size:");
        exp.append(getWebviewFontSizeOfEm());
        exp.append(";line-height:");
        exp.append(getWebviewSpacingSizeOfEm());
        exp.append(";}</style>\n");
        exp.append("</head>\n");
        exp.append("<body>\n");
        exp.append("<div id=\"divCss\">");
        if (list.size() > 0) {
            for (String explanation : list) {
                exp.append(explanation);
            }
        }
        exp.append("</div>");
        exp.append("</body>\n");
        return exp.toString();
    }

    /**
     * Wraps one string in the same styles; the text is inserted unescaped, so callers must encode
     * plain text first.
     */
    private String StringToHtml(String str) {
        StringBuffer exp = new StringBuffer();
        exp.append("<head>\n");
        exp.append("<head>\n");
        exp.append("<style type=\"text/css\"> body{height:100%;margin:0 0 0 0;padding:0;}</style>\n");
        exp.append("<style type=\"text/css\"> ol{line-height:");
        exp.append(getWebviewSpacingSizeOfEm());
        exp.append(";margin:0 0 0 0 0;padding:0;}</style>\n");
        exp.append("<style type=\"text/css\"> #divCss{color:#77787c;font-size:");
        exp.append(getWebviewFontSizeOfEm());
        exp.append(";line-height:");
        exp.append(getWebviewSpacingSizeOfEm());
        exp.append(";}</style>\n");
        exp.append("</head>\n");
        exp.append("<body>\n");
        exp.append("<div id=\"divCss\">");
        exp.append(str);
        exp.append("</div>");
        exp.append("</body>\n");
        return exp.toString();
    }

    /**
     * Main-thread receiver for both lookup threads. A local success is shown; a local failure
     * shows the placeholder and starts a web lookup; a web result is shown only while the overlay
     * is still visible.
     */
    Handler mDictHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOCAL_EXPLAIN_DONE:
                    // msg.obj must be the current mExpThread, so a result from a replaced lookup
                    // is ignored.
                    if (mExpThread != null && msg.obj == mExpThread) {
                        String exp = mExpThread.getExp();
                        if (exp == null || exp.isEmpty()) {
                            String no_data = getResources().getString(R.string.no_data);
                            exp = StringToHtml(no_data);
                        }
                        String word = mExpThread.getWord();
                        Rect wordRect = mExpThread.getWordRect();
                        // Cleared before showing so a repeated message for the same thread is
                        // ignored.
                        mExpThread = null;
                        transResultShow(word, exp, wordRect, true);
                    }
                    break;
                // A failed local lookup moves on to the web with the same word, rect and current
                // target language.
                case MSG_LOCAL_EXPLAIN_FAILD:
                    if (mExpThread != null && msg.obj == mExpThread) {
                        String word = mExpThread.getWord();
                        Rect wordRect = mExpThread.getWordRect();
                        mExpThread = null;

                        String search = getResources().getString(R.string.search);
                        transResultShow(word, StringToHtml(search), wordRect, true);
                        mBingThread = new BingThread(mDictHandler, word, mFromLanguage,
                                mToLanguage, wordRect, MSG_TRANSLATE);
                        new Thread(mBingThread).start();
                    }
                    break;
                // Web results carry no thread object; they are matched only through mBingThread
                // and its done flag.
                case MSG_WEB_EXPLAIN_DONE:
                    if ((mBingThread != null) && (mBingThread.IsTranslateDone() == true)) {
                        // If the user closed the overlay meanwhile, the web result is dropped.
                        if ((mTransResultView != null) && (mTransResultView.getVisibility() == View.VISIBLE)) {
                            String word = mBingThread.getWord();
                            String exp = mBingThread.getExp();
                            Rect wordRect = mBingThread.getWordRect();
                            if (exp == null || exp.isEmpty()) {
                                String no_data = getResources().getString(R.string.no_data);
                                exp = StringToHtml(no_data);
                            }
                            transResultShow(word, exp, wordRect, mBingThread.IsNetworkConnected());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * True sets the height to scaled_height; false resets it to the small size. Either way the
     * width is reset and ResultShow is told the new size before the window updates.
     */
    private void updateTransResultViewHeight(boolean flag, int scaled_height) {
        if (flag) {
            wmParams_TransResultView.height = scaled_height;
        } else {
            wmParams_TransResultView.height = (int) getResources().getDimension(R.dimen.resultview_height_small);
        }
        wmParams_TransResultView.width = (int) getResources().getDimension(R.dimen.resultview_width);
        mResultShow.setResultShowParam(wmParams_TransResultView.width, wmParams_TransResultView.height);
        g_wm.updateViewLayout(mTransResultView, wmParams_TransResultView);
    }

    /**
     * Builds the overlay window parameters at zero size at the top-left, attaches the window, then
     * hides it until a lookup positions it.
     */
    private void initTransResultView() {
        wmParams_TransResultView = new WindowManager.LayoutParams();

        wmParams_TransResultView.type = 2002;
        wmParams_TransResultView.flags |= 8;

        wmParams_TransResultView.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams_TransResultView.x = 0;
        wmParams_TransResultView.y = 0;

        wmParams_TransResultView.width = 0;
        wmParams_TransResultView.height = 0;

        wmParams_TransResultView.format = 1;
        wmParams_TransResultView.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams_TransResultView.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        wmParams_TransResultView.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        wmParams_TransResultView.alpha = 1.0f;

        // The window stays attached while hidden; showing it later only updates its layout.
        g_wm.addView(mTransResultView, wmParams_TransResultView);
        bAddTransResultView = true;
        hideResultView();

        // A touch outside the overlay hides it, which also stops speech and reports the hidden
        // state.
        mTransResultView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        hideResultView();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Moves, sizes and shows the overlay in one layout update; does nothing until the window
     * parameters and view exist.
     */
    private void updateTransResultView(int x, int y, int w, int h) {
        if (wmParams_TransResultView != null && mTransResultView != null) {
            wmParams_TransResultView.x = x;
            wmParams_TransResultView.y = y;
            wmParams_TransResultView.width = w;
            wmParams_TransResultView.height = h;
            mTransResultView.setVisibility(View.VISIBLE);
            // Rect stored as right and bottom edges, so x 10, y 20, w 300, h 200 gives (10, 20,
            // 310, 220).
            mTransResultViewRect.set(x, y, x + w, y + h);
            g_wm.updateViewLayout(mTransResultView, wmParams_TransResultView);
        }
    }

    /**
     * Shows a word and its HTML description in the overlay: rebuilds the view first if a
     * configuration change asked for it, lets ResultShow fit the window to the word rect, then
     * fills it.
     */
    private void transResultShow(String word, String description, Rect wordRect, boolean isNetworkConnect) {
        // The rebuild detaches the old window, inflates a new layout, hands it to ResultShow and
        // attaches it again through initTransResultView.
        if (bTransResultViewReload && mResultShow != null) {
            bTransResultViewReload = false;
            if (bAddTransResultView) {
                g_wm.removeView(mTransResultView);
                bAddTransResultView = false;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            mTransResultView = inflater.inflate(R.layout.translate_result1, null);
            trans_result = (RelativeLayout) mTransResultView.findViewById(R.id.trans_result);
            mResultShow.RedoSetLayout(trans_result);
            initTransResultView();
        }

        // Empty or null words are ignored and the overlay stays as it was.
        if (word != null && !word.equals("")) {
            if (mResultShow != null) {
                if (description != null && !description.equals("")) {

                    // ResultShow turns the word rect into the overlay rect, and
                    // updateTransResultView takes its width and height from the edges.
                    Rect result_rect = mResultShow.posAdjustment(this, wordRect.left, wordRect.top, wordRect.right, wordRect.bottom);

                    updateTransResultView(result_rect.left, result_rect.top, result_rect.right - result_rect.left, result_rect.bottom - result_rect.top);
                    boolean isSpeaking;
                    // The speak button is offered only when text-to-speech reports SUCCESS.
                    if (mTextToSpeechAgent != null && mTextToSpeechAgent.getState() == android.speech.tts.TextToSpeech.SUCCESS) {
                        isSpeaking = true;
                    } else {
                        isSpeaking = false;
                    }
                    mResultShow.Set(word, description, wordRect, mToLanguage.toString(), isNetworkConnect, isSpeaking);
                } else {
                    // A missing description is replaced by the styled "no data" text.
                    String no_data = getResources().getString(R.string.no_data);
                    Rect result_rect = mResultShow.posAdjustment(this, wordRect.left, wordRect.top, wordRect.right, wordRect.bottom);

                    updateTransResultView(result_rect.left, result_rect.top, result_rect.right - result_rect.left, result_rect.bottom - result_rect.top);
                    boolean isSpeaking;
                    if (mTextToSpeechAgent != null && mTextToSpeechAgent.getState() == android.speech.tts.TextToSpeech.SUCCESS) {
                        isSpeaking = true;
                    } else {
                        isSpeaking = false;
                    }
                    mResultShow.Set(word, StringToHtml(no_data), wordRect, mToLanguage.toString(), isNetworkConnect, isSpeaking);
                }
            }
        }
    }

    /**
     * Acts only while the overlay is visible: it hides the view, clears its rect, stops speech,
     * resets ResultShow to the small size, closes the language dialog and tells the client.
     */
    private void hideResultView() {
        if (mTransResultView != null && mTransResultView.getVisibility() == View.VISIBLE) {
            mTransResultView.setVisibility(View.INVISIBLE);
            mTransResultViewRect.set(0, 0, 0, 0);
            // Speech is stopped only when the engine reports SUCCESS.
            if (mTextToSpeechAgent != null && mTextToSpeechAgent.getState() == android.speech.tts.TextToSpeech.SUCCESS) {
                mTextToSpeechAgent.stop();
            }

            if (mResultShow != null) {
                my_dic_width = (int) getResources().getDimension(R.dimen.resultview_width);
                my_dic_height = (int) getResources().getDimension(R.dimen.resultview_height_small);
                mResultShow.setResultShowParam(my_dic_width, my_dic_height);
                mResultShow.hideLanguageExchangeDialog();
            }
            // The client is told only when there is a reply channel.
            if (cMessenger != null)
                sendVisiablityChangedCallback(cMessenger, false);
        }
    }

    /**
     * Converts dp to pixels rounded to nearest: at density 2.0, 10 dp gives 20 + 0.5, which
     * truncates to 20.
     */
    public int dpToPx(int dp) {
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
