/*
 * Runs the settings screen for an instant dictionary: an action-bar switch bound to the system
 * setting "setting_instant_dictionary", a target-language picker, and a tutorial button. The
 * language goes from restoreLanguage (saved preferences, or else the device locale) into m_lang
 * and m_display, then onto the label; a pick from LanguageLists is saved and forwarded to
 * FloatService. FloatService is told about changes through startService intents that carry an
 * "action" string extra. The switch writes the setting, and a ContentObserver keeps it in step
 * with outside changes; that observer is registered through a handler message once the options
 * menu exists. Every layout goes through the overridden setContentView, which puts a coloured
 * spacer above the content, so view fields and listeners are looked up again after each inflate.
 */
package com.teltario.translator.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.translator.R;
import com.teltario.translator.service.FloatService;
import com.teltario.translator.tutorial.TutorialManager;
import com.bing.api.translate.Language;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class memFloat extends Activity {

    private static boolean bDonotShowTutorialAgain =false;
    /**
     * Log tag shared by the observer, handler, onResume and onDestroy messages.
     */
    private static String TAG="memFloatActivity";
	public static final boolean DBG = false;
	/**
	 * Values placed under the "action" extra of intents sent to FloatService;
	 * EXTRA_INSTANT_DICTIONARY_LANG_CHANGE is instead the broadcast action that
	 * mLangChangeReceiver listens for.
	 */
	public static final String EXTRA_SWITCH_ON_INSTANT_DICTIONARY = "android.intent.SWITCH_ON_INSTANT_DICTIONARY";
	public static final String EXTRA_SWITCH_OFF_INSTANT_DICTIONARY = "android.intent.SWITCH_OFF_INSTANT_DICTIONARY";
	public static final String EXTRA_INSTANT_DICTIONARY_ACTIVITY_START = "android.intent.INSTANT_DICTIONARY_ACTIVITY_START";
	public static final String EXTRA_INSTANT_DICTIONARY_SET_TO_LANG = "android.intent.INSTANT_DICTIONARY_SET_TO_LANG";
	public static final String EXTRA_INSTANT_DICTIONARY_LANG_CHANGE = "android.intent.INSTANT_DICTIONARY_LANG_CHANGE";

    private SharedPreferences mPreferences;
    private RelativeLayout select_lang;
    private TextView txText;
    private TextView mTextViewColorful;
	private TextView txSelectView;
	private Switch dic_swtich;
    private Button show_tutorialButton;
	private  ColorfulLinearLayout mLinearLayout;
    /**
     * Holds the application context, set in onCreate, so the click listeners can pass a context
     * that does not tie them to this activity instance.
     */
    private static Context mContext = null;

    TutorialManager tutorialManager;
	
	/**
	 * Fires when the observed setting changes. A value of 1 checks the switch and anything else
	 * unchecks it. The switch exists only after onCreateOptionsMenu, so a change arriving before
	 * that is only logged.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler()) {		
		@Override
		 public void onChange(boolean selfChange) {
			int mode = getMode();
			if(dic_swtich != null){
				if(mode == 1){
					dic_swtich.setChecked(true);
				}else{
					dic_swtich.setChecked(false);
				}
			}else{
				Log.w(TAG, "dic_swtich is null");
			}
		}
		
	};

	/**
	 * Starts FloatService by explicit package and class name, with the given string under the
	 * "action" key. Being static, it can be called from any context, not only this activity.
	 */
	public static void NotifyAsusTranslator(Context context,String action) {
		String PACKAGE_NAME ="com.teltario.translator";
		String SERVICE_CLASS ="com.teltario.translator.service.FloatService";
		Intent INTENT_FOR_SERVICE =new Intent();
		INTENT_FOR_SERVICE.setClassName(PACKAGE_NAME,SERVICE_CLASS);
		Bundle data =new Bundle();
		data.putString("action", action);
		INTENT_FOR_SERVICE.putExtras(data);
		context.startService(INTENT_FOR_SERVICE);
	}

	/**
	 * Only a stored value of exactly 1 counts as on; a missing setting (default 0) or any other
	 * number yields 0.
	 */
	private int getMode() {
		int mode = 0;
		if (1 == Settings.System.getInt(getContentResolver(),
				"setting_instant_dictionary", 0)) {
			mode = 1;
		} else {
			mode = 0;
		}

		return mode;
	}
	
	/**
	 * Writes 1 for on and 0 for off under the same key that getMode and mObserver read; the result
	 * is always true.
	 */
	private boolean setMode(boolean mode) {
		Settings.System.putIntForUser(getContentResolver(), 
				"setting_instant_dictionary", mode==true?1:0, -2);
		return true;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any listener below runs, since they pass mContext to the analytics
        // calls.
        mContext = getApplicationContext();
		// Goes through the overridden setContentView, so the layout is wrapped with the spacer
		// before findViewById is used.
		setContentView(R.layout.main);
		
		String className = "com.teltario.translator.service.ScreenDictHost";
		
        // The host service is started, and FloatService told to switch on, only when a running
        // service with the ScreenDictHost class name is not found.
        if(!isServiceRunning(this,className)){
			Intent INTENT_FOR_SERVICE =new Intent();
			INTENT_FOR_SERVICE.setAction("com.teltario.services.ScreenDictHost");
			INTENT_FOR_SERVICE.setPackage(getPackageName());
			startService(INTENT_FOR_SERVICE);
			NotifyAsusTranslator(this,
					EXTRA_SWITCH_ON_INSTANT_DICTIONARY);
        }
		
		IntentFilter langChangeFilter = new IntentFilter(EXTRA_INSTANT_DICTIONARY_LANG_CHANGE);
		registerReceiver(mLangChangeReceiver, langChangeFilter);
        // Must run before txSelectView.setText below, because it is what fills m_display.
        restoreLanguage();		
		
        select_lang = (RelativeLayout)findViewById(R.id.select_lang); 
		txText = (TextView) findViewById(R.id.select_target_lang);
		txSelectView = (TextView) findViewById(R.id.btnSelectLang);
		txSelectView.setText(m_display);
		
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
		
		select_lang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Opens LanguageLists with the current code under "lang"; the chosen language
                // comes back through onActivityResult.
                if(AsusTracker.isAsusAnalyticsEnable(mContext)) {
                    AsusTracker.sendEvents(mContext, "click_button_event", "language", null, null);
                }
				Intent intent = new Intent();
				intent.setClass(memFloat.this, LanguageLists.class);
		        Bundle bundle = new Bundle();

		        bundle.putString("lang", m_lang);
		        intent.putExtras(bundle);
		        startActivityForResult(intent, 0);
			}
		});
        tutorialManager = new TutorialManager();
        show_tutorialButton = (Button)findViewById(R.id.show_tutorial);
        show_tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AsusTracker.isAsusAnalyticsEnable(mContext)) {
                    AsusTracker.sendEvents(mContext, "click_button_event", "tutorial", null, null);
                }
                if(isXLarge())
                    Log.d("quill", "[PAD] in show tutorial btn click");
                else
                    Log.d("quill", "[PHONE] in show tutorial btn click");
                // init is called on every click, before show, so the tutorial is rebuilt against
                // this activity each time.
                tutorialManager.init(memFloat.this);
                tutorialManager.show(101);
            }
        });

    }

    /**
     * Looks through at most 100 running services and compares each one's class name to className.
     * It returns false on an empty list or when there is no match.
     */
    private boolean isServiceRunning(Context mContext,String className) {
        boolean IsRunning = false;
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                IsRunning = true;
                break;
            }
        }
        return IsRunning;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest one.
        setIntent(intent);
    }

    private boolean isXLarge(){
        // Masking screenLayout leaves only the size class; any value of 3 or more (large, xlarge)
        // counts as xlarge here.
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isXLarge = screenSize == 4 || (screenSize >= 3 );
        return isXLarge;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible, FloatService receives the activity-start action.
        Intent OO_Activity_start = new Intent();
        OO_Activity_start.setClass(memFloat.this, FloatService.class);
        Bundle bundle_1 = new Bundle();
        bundle_1.putString("action", EXTRA_INSTANT_DICTIONARY_ACTIVITY_START);
        OO_Activity_start.putExtras(bundle_1);
        startService(OO_Activity_start);
        // Analytics are sent only when the tracker reports them enabled; a matching activityStop
        // is in onStop.
        if (AsusTracker.isAsusAnalyticsEnable(this)){
            AsusTracker.activityStart(this);
            HashMap<String,String> v = new HashMap<String,String>();
            v.put("hitType","appview");
            v.put("description","main window");
            AsusTracker.send(this,"hitType",v);
        }
    }

    
	/**
	 * Target language code such as "en" or "zh-TW", and the display name shown for it; both start
	 * empty and are filled by restoreLanguage.
	 */
	private String m_lang = "";
    private String m_display = "";
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only RESULT_OK with data is acted on, and requestCode is not checked; a cancelled pick
		// leaves the current language unchanged.
		switch (resultCode) {
    	case RESULT_OK:
    		
			if (data != null)
			{
				Bundle b = data.getExtras();
				m_display = b.getString("displayName");
				m_lang = b.getString("lang");
				txSelectView.setText(m_display);
		        select_lang = (RelativeLayout)findViewById(R.id.select_lang);
		        // Saving marks the language as user-chosen, so later restoreLanguage calls read it
		        // back instead of the locale.
		        saveLanguage(m_lang);
				Intent StartFloatService = new Intent();
	        	StartFloatService.setClass(memFloat.this, FloatService.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("action", EXTRA_INSTANT_DICTIONARY_SET_TO_LANG);
		        bundle.putString("toLanguage",  m_lang);	        
		        StartFloatService.putExtras(bundle);
		        startService(StartFloatService);
			}
    		break;
    	}
    }

	/**
	 * Has three outcomes. If both keys are stored and toLangSet is true, the saved code is used
	 * and nothing is sent. Otherwise the locale supplies the code and FloatService is told. In
	 * every case m_display comes from Language's display-name map.
	 */
	private void restoreLanguage() {
		mPreferences  = getSharedPreferences("AsusInstantDictionary", MODE_PRIVATE);
		boolean toLangSet=false;	
		if (mPreferences.contains("toLangSet")==true && mPreferences.contains("toLanguage")== true ) {
			toLangSet = mPreferences.getBoolean("toLangSet", false);			
			if(toLangSet==false){
            	// For example, a zh_TW locale gives "zh" and then "zh-TW"; a code missing from the
            	// display map, such as one for an unlisted language, falls back to "en".
            	m_lang=Locale.getDefault().getLanguage();
            	if (m_lang.equals("zh"))
            	    m_lang = "zh-" + Locale.getDefault().getCountry();
            	HashMap<String, String> languageDisplayNameMap = Language.getLanguageDisplayNameMap();
				if (!languageDisplayNameMap.containsKey(m_lang)) {
					m_lang = "en";
				}
				m_display = languageDisplayNameMap.get(m_lang);			
	            Intent StartFloatService = new Intent();
	        	StartFloatService.setClass(memFloat.this, FloatService.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("action", EXTRA_INSTANT_DICTIONARY_SET_TO_LANG);
		        bundle.putString("toLanguage",  m_lang);
		        StartFloatService.putExtras(bundle);
		        startService(StartFloatService);
				return;
			}else{
				// The stored code is used without a membership check, so m_display is whatever the
				// map returns for it.
				m_lang = mPreferences.getString("toLanguage", "");
				HashMap<String, String> languageDisplayNameMap = Language.getLanguageDisplayNameMap();
				m_display = languageDisplayNameMap.get(m_lang);					
			}
		}else{    
			
        	// Covers a first run, when the preferences do not hold both keys; it repeats the
        	// locale fallback above.
        	m_lang=Locale.getDefault().getLanguage();
        	if (m_lang.equals("zh"))
        	    m_lang = "zh-" + Locale.getDefault().getCountry();
        	HashMap<String, String> languageDisplayNameMap = Language.getLanguageDisplayNameMap();
			if (!languageDisplayNameMap.containsKey(m_lang)) {
				m_lang = "en";
			}
			m_display = languageDisplayNameMap.get(m_lang);				
            Intent StartFloatService = new Intent();
        	StartFloatService.setClass(memFloat.this, FloatService.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("action", EXTRA_INSTANT_DICTIONARY_SET_TO_LANG);
	        bundle.putString("toLanguage",  m_lang);
	        StartFloatService.putExtras(bundle);
	        startService(StartFloatService);
		}	    
	}
	
	private void saveLanguage(String toLanguage) {
		SharedPreferences.Editor ed = mPreferences.edit();
		ed.putBoolean("toLangSet", true);
		ed.putString("toLanguage", toLanguage);
		// commit writes synchronously, so the choice is stored before the service intent that
		// follows in onActivityResult.
		ed.commit();
	}
	
    @Override
    protected void onStop() 
    {
          super.onStop();
		
        // The tutorial is hidden and torn down when the screen stops, so it does not survive into
        // a later return.
        if (tutorialManager.isShowing()) {
            tutorialManager.hide();
            tutorialManager.destory();
        }
        if (AsusTracker.isAsusAnalyticsEnable(this)){
            AsusTracker.activityStop(this);
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
		// A failure to unregister is caught and logged, so the rest of the teardown still
		// completes.
		try{
			getContentResolver().unregisterContentObserver(mObserver);
			unregisterReceiver(mLangChangeReceiver);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
			Log.i(TAG,"onDestroy e:"+e.toString());
		}
    }
    
    @Override
    protected void onResume(){
        super.onResume();

        // Reading the language again on each resume picks up changes made while the screen was
        // away, for example by FloatService.
        restoreLanguage();
        
        select_lang = (RelativeLayout)findViewById(R.id.select_lang);
		txSelectView = (TextView) findViewById(R.id.btnSelectLang);
		txSelectView.setText(m_display);
		
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        try {
            // Rebuilding the menu runs onCreateOptionsMenu again, which re-finds the switch and
            // re-posts the observer registration.
            invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "in onResume menu is null");
        }
        
        // The null check covers a resume before the menu has ever been created.
        if (null != dic_swtich) {
		  	if (1 == getMode()) {
	    		dic_swtich.setChecked(true);
		    } else {
		    	dic_swtich.setChecked(false);
		    }
        }

        show_tutorialButton = (Button)findViewById(R.id.show_tutorial);
        show_tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AsusTracker.isAsusAnalyticsEnable(mContext)) {
                    AsusTracker.sendEvents(mContext, "click_button_event", "tutorial", null, null);
                }
                if(isXLarge())
                    Log.d("quill", "[PAD] in show tutorial btn click");
                else
                    Log.d("quill", "[PHONE] in show tutorial btn click");
                tutorialManager.init(memFloat.this);
                tutorialManager.show(101);
            }
        });
    }
    
    @Override
    protected void onRestart(){
        super.onRestart();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The new inflate replaces every view, so each reference and listener set in onCreate is
		// bound again below.
		setContentView(R.layout.main);
		
		txText = (TextView) findViewById(R.id.select_target_lang);
		select_lang = (RelativeLayout) findViewById(R.id.select_lang);
		txSelectView = (TextView) findViewById(R.id.btnSelectLang);
        txSelectView.setText(m_display);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		select_lang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if(AsusTracker.isAsusAnalyticsEnable(mContext)) {
                    AsusTracker.sendEvents(mContext, "click_button_event", "language", null, null);
                }
				Intent intent =new Intent();
				intent.setClass(memFloat.this, LanguageLists.class);
		        Bundle bundle =new Bundle();

		        bundle.putString("lang", m_lang);
		        intent.putExtras(bundle);
		        startActivityForResult(intent, 0);
			}
		});
		
        show_tutorialButton = (Button)findViewById(R.id.show_tutorial);
        show_tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AsusTracker.isAsusAnalyticsEnable(mContext)) {
                    AsusTracker.sendEvents(mContext, "click_button_event", "tutorial", null, null);
                }
                if(isXLarge())
                    Log.d("quill", "[PAD] in show tutorial btn click");
                else
                    Log.d("quill", "[PHONE] in show tutorial btn click");
                tutorialManager.init(memFloat.this);
                tutorialManager.show(101);
            }
        });
		invalidateOptionsMenu();
		
		// This sync uses dic_swtich directly, relying on the menu having been built before a
		// configuration change arrives.
		int mode=getMode();
		if(mode==1){
			dic_swtich.setChecked(true);
		}else{
			dic_swtich.setChecked(false);
		}
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts as back, so an open tutorial closes first instead of leaving the
            // screen.
            onBackPressed();
            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
		getMenuInflater().inflate(R.menu.menu, menu);
				
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		
		// Converts 12 dp to pixels; at a density of 2.0 that is 24 px of right padding on the
		// switch.
		int paddingRight = (int) (12*density);
		dic_swtich = (Switch) menu.findItem(R.id.dic_switch).getActionView();
		dic_swtich.setPadding(0, 0, paddingRight, 0);

		// Registration is posted, not done inline, so it runs on a later pass of the main loop,
		// after menu creation returns and the switch listener below is attached.
		Message message = new Message();
		message.what = RGGISTER_CONTENT_OBSERVER;		
		mMenuHandler.sendMessage(message);		

		dic_swtich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
					
					// Only user or programmatic changes to the checked state reach here; the new
					// state goes straight to the system setting.
					setMode(isChecked);
				}		
		});
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public void onBackPressed() {
        // Back first closes an open tutorial; only when none is showing does the activity handle
        // back normally.
        if (tutorialManager.isShowing()) {
            tutorialManager.hide();
            tutorialManager.destory();
        } else {
            super.onBackPressed();
        }
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When FloatService or another sender broadcasts a language change, this re-reads the language
	 * and refreshes the label.
	 */
	BroadcastReceiver mLangChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			restoreLanguage();
			txSelectView = (TextView) findViewById(R.id.btnSelectLang);
			txSelectView.setText(m_display);	
		}
	};
	
	/**
	 * Created as a field, so it is bound to the main thread's looper and its messages touch the
	 * views on that thread.
	 */
	Handler mMenuHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// Registers mObserver for the setting, with descendants included, and then syncs
				// the switch to the current value. Each menu creation sends this message again, so
				// an earlier registration is dropped first.
				case RGGISTER_CONTENT_OBSERVER:
				    Log.d(TAG, "-------->registerContentObserver");
					getContentResolver().unregisterContentObserver(mObserver);
					getContentResolver().registerContentObserver(Settings.System.getUriFor("setting_instant_dictionary"), true, mObserver);
					
					if(dic_swtich != null){
						if(1 == getMode()){
							dic_swtich.setChecked(true);
						}else{
							dic_swtich.setChecked(false);
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Message code that mMenuHandler handles; other codes are ignored.
	 */
	private static final int RGGISTER_CONTENT_OBSERVER = 15;

    /**
     * Reuses one vertical container and one spacer across calls. removeAllViews detaches the
     * spacer from its previous pass so it can be added again. The spacer height is the status bar
     * plus the action bar; for example, 63 px and 147 px give a 210 px spacer in the action-bar
     * colour.
     */
    private ViewGroup relayoutContent(View content) {
        if (mLinearLayout == null) {
            mLinearLayout = new ColorfulLinearLayout(this);
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        }
        mLinearLayout.removeAllViews();
        if (mTextViewColorful == null) {
            mTextViewColorful = new TextView(this);
            int statusH = getStatusBarHeight();//get status bar height
            int actionbarH = getActionBarHeight();//get action bar height
            mTextViewColorful.setHeight(statusH + actionbarH);
            mTextViewColorful.setBackgroundResource(R.color.actionbar_background);
        }
        mLinearLayout.addView(mTextViewColorful);
        mLinearLayout.addView(content);
        return mLinearLayout;
    }

    @Override
    public void setContentView(int layoutResID) {
        // mLinearLayout is passed only to supply layout params, with attachToRoot false; on the
        // first call it is still null, so the content is inflated without a parent.
        View content = getLayoutInflater().inflate(layoutResID, mLinearLayout, false);
        super.setContentView(relayoutContent(content));
    }

    // Only the default display has a status bar; other displays report zero.
    private int getStatusBarHeight(){
        int statusBarHeight = 0;
        Display display = getWindowManager().getDefaultDisplay();
        if ((display == null || display.getDisplayId() == 0)) {
            // The platform dimension is looked up by name; an id of 0 means it was not found and
            // the height stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    private int getActionBarHeight(){
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute to a resource id, then converts that
        // dimension to pixels for the current density.
        getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return getResources().getDimensionPixelSize(tv.resourceId);
    }
}
