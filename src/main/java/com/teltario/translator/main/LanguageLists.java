/*
 * Activity that shows the available translation languages as a single-choice list and returns the
 * chosen one to its caller. onCreate and onConfigurationChanged both post message 0 to a Handler.
 * That message rebuilds the static lists from Language.getLanguageDisplayNameMap, then posts
 * message 1, which binds the lists to the ListView, preselects the code passed in the "lang" extra
 * and sets the click handler. A tap puts the chosen code and its display name into the result
 * intent and finishes the activity.
 */
package com.teltario.translator.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.translator.R;
import com.bing.api.translate.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class LanguageLists extends Activity{
    /**
     * displayName and mLanguages are parallel lists: index i of one names the language whose code
     * is at index i of the other. Both the adapter and the click handler rely on that alignment,
     * and the static lists are cleared and refilled on every rebuild.
     */
    public static ArrayList<String> displayName = new ArrayList<String>();
    public static ArrayList<String> mLanguages = new ArrayList<String>();
    public static HashMap<String, String> languageDisplayNameMap = new HashMap<String, String>();
    private ListView mListView;
    private final String TAG = "LanguageLists.java";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.languagelist);
        updateColorfulTextView();
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        handler.sendEmptyMessage(0);
    }

    /**
     * Created as a field, so it binds to the looper of the thread that constructs the activity.
     * Message 0 fills the data, and message 1 touches the views in a later turn of that loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                getLanguageList();
                handler.sendEmptyMessage(1);
                break;
            case 1:
                mListView = (ListView) findViewById(R.id.languages);

                mListView.setAdapter(new ArrayAdapter<String>(
                        LanguageLists.this, android.R.layout.simple_list_item_single_choice,
                        displayName));
                mListView.setItemsCanFocus(true);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                setCurrentSelected();

                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int arg2, long arg3) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // arg2 is the tapped position, and it indexes both parallel lists because
                        // the adapter was built from displayName in the same order.
                        bundle.putString("lang", mLanguages.get(arg2));
                        bundle.putString("displayName", displayName.get(arg2));
                        intent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        
                    }
                    
                });
                break;
            }
        }
    };
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts like back, so the activity finishes without setting
                // RESULT_OK.
                LanguageLists.super.onBackPressed();
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Finds the first position whose code equals the caller's "lang" extra, scrolls to it and
     * checks it; if no code matches, no row is checked.
     */
    private void setCurrentSelected() {
        Intent myIntent = this.getIntent();
        if (myIntent != null) {
            String lang = myIntent.getExtras().getString("lang");
    
            for(int i = 0; i < mLanguages.size(); i++) {
                String l = mLanguages.get(i);
                if (l.equals(lang)) {
                    mListView.setSelection(i);
                    mListView.setItemChecked(i, true);
                    return;
                }
            }
        }
    }

    private void getLanguageList() {
        languageDisplayNameMap = Language.getLanguageDisplayNameMap();
        displayName.clear();
        mLanguages.clear();

        // A null or empty map leaves both lists empty, so the list shows no rows.
        if(languageDisplayNameMap != null && ! languageDisplayNameMap.isEmpty()){
            Object[] keys = languageDisplayNameMap.keySet().toArray();
            // Sorting the codes rather than the display names decides the order. For example, keys
            // {"fr", "de"} become ["de", "fr"], so position 0 holds "de" and its display name.
            Arrays.sort(keys);

            for(int i = 0; i < keys.length; i++){
                displayName.add(languageDisplayNameMap.get(keys[i].toString()));
                mLanguages.add(keys[i].toString());
            }
        }
    }

    private void updateColorfulTextView() {
        TextView textViewColorful = (TextView)findViewById(R.id.textViewColorful);
     // Measure the status bar height and the ActionBar height
        int statusH = getStatusBarHeight();
        int actionbarH = getActionBarHeight();
        // The height covers both bars; for example, a 24 px status bar plus a 56 px action bar
        // gives an 80 px tall view.
        textViewColorful.setHeight(statusH + actionbarH);
        textViewColorful.setBackgroundResource(R.color.actionbar_background);
    }

    private int getStatusBarHeight() {
        int statusbarHeight = 0;
        Display display = getWindowManager().getDefaultDisplay();

        // Only the default display (id 0), or a null one, gets the framework's status_bar_height
        // dimension; any other display, or a missing resource, yields 0.
        if ((display == null) || (display.getDisplayId() == 0)) {
            int statusbarResourceId = getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (statusbarResourceId > 0) {
                statusbarHeight = getResources().getDimensionPixelSize(statusbarResourceId);
            }
        }

        return statusbarHeight;
    }

    private int getActionBarHeight() {
        // Calculate ActionBar height
        TypedValue typeValue = new TypedValue();
        // The theme attribute is resolved with references followed, and its resource id is then
        // converted to whole pixels.
        getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, typeValue, true);
        return getResources().getDimensionPixelSize(typeValue.resourceId);
    }
}
