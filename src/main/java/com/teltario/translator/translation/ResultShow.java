/*
 * Runs a floating translation result panel inside a RelativeLayout supplied by the caller: it
 * binds the panel's views, fills them through Set with the source text and an HTML description,
 * and offers speech, copying, a target-language picker, expanding of long text and dragging. It
 * does not move the panel itself; each user action is reported to the parent Handler as a Message
 * whose what is one of the codes below, usually with a Bundle, and the owner acts on it.
 * posAdjustment computes the placement and stores it in anchorX/anchorY, which setLayout reads for
 * the touch delegate, so the delegate uses whatever placement was computed before the layout was
 * last bound. The panel size sits in static fields shared by every instance, overwritten by the
 * constructor and by setResultShowParam.
 */
package com.teltario.translator.translation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Layout;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.translator.R;
import com.teltario.translator.main.AsusTracker;
import com.bing.api.translate.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ResultShow {
	private ImageView mCopyButtonView = null;
	private ImageView mSpinnerDownView = null;
	private ImageView mSpinnerUpView = null;
	/**
	 * Text last passed to Set; sent back with RE_TRANSLATION so the owner can translate the same
	 * text into the newly picked language.
	 */
	private String translateWord = "";
	/**
	 * Target language code chosen by restoreLanguage, used only to preselect a row in the language
	 * picker.
	 */
	private String m_lang = "";
	private boolean mNotSuppotVoice = false;
	/**
	 * Created lazily on the first speaker tap, and only if some activity answers the TTS data
	 * check intent.
	 */
	private TextToSpeech mTts = null;

	public static final String TAG = "ResultShow";
	public static final boolean DBG = false;
	/**
	 * Text the copy button puts on the clipboard; static, so the last Set on any instance decides
	 * what is copied.
	 */
	private static String CopyStr = "";
	
	
	/**
	 * layoutStyle value for the six-argument posAdjustment that selects the fixed placements
	 * instead of placement relative to the word.
	 */
	public static final int EPUB = 1;
	/**
	 * Message.what codes sent to the parent handler; feedBackResultShowStatus attaches a Bundle to
	 * those it sends, while TTS_READ_END_NOTIFICATION goes out with no data.
	 */
	static final int RE_TRANSLATION = 1009;
	static final int LANG_EXCHANGE_DIALOG_VISIBLE = 1010;
	static final int TTS_STOP_MSG = 1011;
	static final int TTS_READ_END_NOTIFICATION = 1012;
	static final int TTS_MSG = 1005;
	static final int TRANS_RESULTVIEW_POS = 1006;
	static final int SPINNER_DOWN = 1014; 
	static final int SPINNER_UP = 1015;

	/**
	 * Parallel lists rebuilt by getLanguageList: displayName.get(i) is the picker label for the
	 * code mLanguages.get(i), so the picker's row index maps straight to a code.
	 */
	public static ArrayList<String> displayName = new ArrayList<String>();
	public static ArrayList<String> mLanguages = new ArrayList<String>();
	public static HashMap<String, String> languageDisplayNameMap = new HashMap<String, String>();
	/**
	 * Panel size in pixels, truncated from float dimensions; read by IsSingleLine, posAdjustment
	 * and the touch delegate bounds.
	 */
	private static int dic_width;
	private static int dic_height;
	private Context mContext = null;
	private ImageView mSpeakView;
	private ImageView mStopSpeakView;
	private ImageView mLanguageExchangeView;
	private TextView mWebviewNoWIFI;
	private TextView mTxView;
	private TextView mTxViewFull;
	private WebView mWebview;
	private RelativeLayout mTransResultView;
	private RelativeLayout mVoiceLayout;
	private Handler m_ParentMessageHandler = null;
	AlertDialog d;
	/**
	 * These stay 0 within this class, so in posAdjustment the terms that add them reduce to the
	 * plain word coordinates.
	 */
	private static int DIC_MARGIN = 0;
	private static int BAR_WIDTH = 0;
	private static int BAR_HEIGHT = 0;
	private static int POINTER_BOUND = 0;
	/**
	 * In dp; posAdjustment converts it with dpToPx before using it as the gap between word and
	 * panel.
	 */
	public static final int MARGIN = 7;
	/**
	 * Last raw screen point seen by the drag listener; each MOVE reports only the change since
	 * this point.
	 */
	private float mMarkViewRawX;
	private float mMarkViewRawY;
	/**
	 * Panel position and width set by the five-argument posAdjustment and then shifted by each
	 * drag step.
	 */
	private int ResultShowLeft;
	private int ResultShowTop;
	private int ResultShowWidth;
	private ImageView mLine;
	/**
	 * Screen rectangle of the source word, forwarded edge by edge in the RE_TRANSLATION bundle.
	 */
	private Rect translateWordRect;
	private SharedPreferences mPreferences;
	
	private int mSpeak;
	private int mStopSpeak;
	private int mLanguageExchange;
	
	/**
	 * Reading the dimensions here resets the static panel size for every instance, which undoes
	 * any earlier setResultShowParam call.
	 */
	public ResultShow(Context context, RelativeLayout transResultView, Handler messageHandler) {
		mContext = context;
		m_ParentMessageHandler = messageHandler;

		dic_width = (int) mContext.getResources().getDimension(R.dimen.resultview_width);
		dic_height = (int) mContext.getResources().getDimension(R.dimen.resultview_height_small);
		Log.d("sam_lee", "dic_width = " + dic_width +" dic_height = " + dic_height);
		if(AsusTracker.isAsusAnalyticsEnable(mContext))
			AsusTracker.sendViews(mContext, "/ResultShow");
		setLayout(transResultView);
	}
	
	/**
	 * Rounds to the nearest pixel: MARGIN 7 at density 1.5 gives 7*1.5+0.5 = 11.0, so 11; at
	 * density 2.0 it gives 14.5, truncated to 14.
	 */
	private int dpToPx(int dp) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);
		return pixels;
	}
	/**
	 * Blanks the old description and offline text first so the rebound views do not show the
	 * previous result; setLayout then rebinds every view and listener to the new layout.
	 */
	public void RedoSetLayout(RelativeLayout transResultView) {
		mWebview.loadDataWithBaseURL("", "", "text/html", "UTF-8", "about:blank");
		mWebviewNoWIFI.setText("");
		mWebview.clearView();
		setLayout(transResultView);
	}
	/**
	 * True when the text has no space and every character is at or below '~' in ASCII: "hello" and
	 * "e-mail" are words, "two words" and "café" are not.
	 */
	private boolean IsWord(String word) {
		int i;
		for (i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (c > '~' && c != '-') {
				break;
			}
		}
		if (word.contains(" ") || i != word.length())
			return false;
		else
			return true;
	}

	/**
	 * Measures the text with mTxView's current paint, so the text size chosen in Set must already
	 * be applied; available width is the panel width minus the speaker icon and its two margins,
	 * or minus the web view margin when speech is hidden.
	 */
	private boolean IsSingleLine(String text, boolean visible) {
		int trans_view_width = dic_width;
		int word_margin;
		if (visible) {
			word_margin = mSpeakView.getWidth() 
								+ (int)mContext.getResources().getDimension(R.dimen.voice_left_margin)
								+ (int)mContext.getResources().getDimension(R.dimen.margin_between_voice_text);
		} else {
			word_margin = (int)mContext.getResources().getDimension(R.dimen.webview_left_margin);
		}

		int text_width = trans_view_width - word_margin;

		TextPaint mTextPaint = mTxView.getPaint();
		float textWidth = mTextPaint.measureText(text);

		if (textWidth > text_width)
			return false;
		else
			return true;
	}

	private void setTextMargin(boolean visible) {
		ViewGroup.MarginLayoutParams mlp_text = (ViewGroup.MarginLayoutParams) mTxView.getLayoutParams();
		ViewGroup.MarginLayoutParams mlp_textfull = (ViewGroup.MarginLayoutParams) mTxViewFull.getLayoutParams();
		LinearLayout src_layout =(LinearLayout) mTransResultView.findViewById(R.id.ID_SRC);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) src_layout.getLayoutParams();
		
		// Three margin cases: a single word, text fitting one line, and wrapped text. Each case
		// also depends on whether the speak controls are shown. Only wrapped text keeps extra
		// line spacing.
		mTxView.setLineSpacing(0, 1);
		mTxViewFull.setLineSpacing(0, 1);
		// Single words keep the full divider margin; the other two cases subtract half the height
		// of the expand arrow, which Set shows only for non-words, and wrapped text also subtracts
		// the extra line spacing it adds above.
		if (IsWord(mTxView.getText().toString())) {
			if (visible) {
				mlp_text.setMargins((int)mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
						mlp_text.topMargin, mlp_text.rightMargin, mlp_text.bottomMargin);
				mlp_textfull.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
						mlp_textfull.topMargin, mlp_textfull.rightMargin, mlp_textfull.bottomMargin);
				mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.voice_left_margin), mlp.topMargin, mlp.rightMargin,
									(int)mContext.getResources().getDimension(R.dimen.divide_top_margin));
			} else {
				mlp_text.setMargins(0, 0, 0, 0);
				mlp_textfull.setMargins(0,0,0,0);
				mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.webview_left_margin), mlp.topMargin, mlp.rightMargin,
						(int)mContext.getResources().getDimension(R.dimen.divide_top_margin));
			}
		} else {
			if (IsSingleLine(mTxView.getText().toString(), visible)) {
				if (visible) {
					mlp_text.setMargins((int)mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
							mlp_text.topMargin, mlp_text.rightMargin, mlp_text.bottomMargin);
					mlp_textfull.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
							mlp_textfull.topMargin, mlp_textfull.rightMargin, mlp_textfull.bottomMargin);
					mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.voice_left_margin), mlp.topMargin,mlp.rightMargin,
										(int) mContext.getResources().getDimension(R.dimen.divide_top_margin) - mSpinnerDownView.getHeight()/2 );
				} else {
					mlp_text.setMargins(0, 0, 0, 0);
					mlp_textfull.setMargins(0,0,0,0);
					mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.webview_left_margin), mlp.topMargin, mlp.rightMargin,
							(int)mContext.getResources().getDimension(R.dimen.divide_top_margin) - mSpinnerDownView.getHeight()/2);
				}
			} else {
				mTxView.setLineSpacing((int)mContext.getResources().getDimension(R.dimen.line_space), 1);
				mTxViewFull.setLineSpacing((int)mContext.getResources().getDimension(R.dimen.line_space), 1);

				if (visible) {
					mlp_text.setMargins((int)mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
							mlp_text.topMargin, mlp_text.rightMargin, mlp_text.bottomMargin);
					mlp_textfull.setMargins((int) mContext.getResources().getDimension(R.dimen.margin_between_voice_text),
							mlp_textfull.topMargin, mlp_textfull.rightMargin, mlp_textfull.bottomMargin);
					mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.voice_left_margin), mlp.topMargin, mlp.rightMargin,
							(int) mContext.getResources().getDimension(R.dimen.divide_top_margin) 
							- (int)mContext.getResources().getDimension(R.dimen.line_space) - mSpinnerDownView.getHeight()/2);
				} else { 
					mlp_text.setMargins(0, 0, 0, 0);
					mlp_textfull.setMargins(0,0,0,0);
					mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.webview_left_margin), mlp.topMargin, mlp.rightMargin,
							(int) mContext.getResources().getDimension(R.dimen.divide_top_margin)
							- (int)mContext.getResources().getDimension(R.dimen.line_space) - mSpinnerDownView.getHeight()/2);
				}
			}
		}
	}

	/**
	 * Shows the speaker row reset to its idle (speaker, not stop) state, then recomputes margins
	 * with the speaker offsets.
	 */
	public void enableSpeakButton() {
		mVoiceLayout.setVisibility(View.VISIBLE);
		SetSpeakState(true);
		setTextMargin(true);
		Log.d(TAG, "enableSpeakButton");
	}

	/**
	 * Hides the speaker row and recomputes margins with the web view offset; the speak/stop state
	 * is left as it was.
	 */
	public void disableSpeakButton() {
		mVoiceLayout.setVisibility(View.GONE);
		setTextMargin(false);
		Log.d(TAG, "disableSpeakButton....");
	}

	/**
	 * Must run before Set or any other method that touches the views, since findview is what fills
	 * every view field.
	 */
	private void setLayout(RelativeLayout transResultView) {

		mTransResultView = transResultView;

		findview();

		mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setBackgroundColor(Color.TRANSPARENT);
		// Returning true from shouldOverrideUrlLoading keeps links inside the description from
		// navigating, so the loaded HTML stays shown.
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return true; 
	        }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public void onPageFinished(WebView view, String url) { 
			}

		});

		mSpeakView.setClickable(true);
		mSpeakView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(AsusTracker.isAsusAnalyticsEnable(mContext))
					AsusTracker.sendEvents(mContext, "click_button_event", "speak", null, null);
				
				// Switches to the stop control at once; on the first tap speech starts later, from
				// MyInitListener.onInit, once the engine is ready.
				SetSpeakState(false);
				if (mTts == null) {
					Intent checkIntent = new Intent();
					// Asks the package manager for an activity handling the TTS data check; when
					// none resolves, no engine is created and nothing is spoken for this tap.
					checkIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
					ArrayList<String> checkFor = new ArrayList<String>();
					checkFor.add("eng");
					checkIntent.putExtra("checkVoiceDataFor", checkFor);
					List<ResolveInfo> list = mContext.getPackageManager().queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						mTts = new TextToSpeech(mContext, new MyInitListener());
					}
				} else {
					// Later taps reuse the engine and queue the current text sentence by sentence.
					Ttsspeak(mTxView.getText().toString());
				}

			}
		});
		mStopSpeakView.setClickable(false);
		mStopSpeakView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// stop() drops every queued utterance, so the end-of-reading notice for the last
				// sentence does not arrive.
				SetSpeakState(true);
				if (mTts != null) {
					mTts.stop();
				}
			}
		});

		mLanguageExchangeView.setClickable(true);
		mLanguageExchangeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lists and the saved language are reloaded on each open, so changes to the
				// saved preference show up the next time.
				try {
					getLanguageList();
					restoreLanguage();
					int selectedIndex = getCurrentSelected();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.select_target_lang);
					builder.setSingleChoiceItems(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, displayName), selectedIndex,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The picked code comes from mLanguages at the tapped row, which lines
							// up with displayName because both are filled in the same loop.
							Bundle bd = new Bundle();
							bd.putString("lang", mLanguages.get(which));
							bd.putString("translateWord", translateWord);
							bd.putInt("wordRectLeft" , translateWordRect.left);
							bd.putInt("wordRectTop", translateWordRect.top);
							bd.putInt("wordRectRight", translateWordRect.right);
							bd.putInt("wordRectBottom", translateWordRect.bottom);
							feedBackResultShowStatus(RE_TRANSLATION, bd);
							// Dismiss first, then report the picker as hidden (0) to the owner.
							d.dismiss();
							sendLangExchangeDialogStatus(0);
						}
					});

					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sendLangExchangeDialogStatus(0);
						}
					});
					d = builder.create();
					// TYPE_SYSTEM_ALERT lets the dialog appear above other apps when mContext is
					// not an activity; the app needs the system alert window permission for this.
					d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

					d.show();
				    sendLangExchangeDialogStatus(1);
				    WindowManager.LayoutParams lp = d.getWindow().getAttributes();
				    WindowManager wm = (WindowManager) mContext
				        .getSystemService(Context.WINDOW_SERVICE);
				    Display display = wm.getDefaultDisplay();
					// The width is widened to the full display width after show(), and
					// setAttributes applies it to the already visible window.
					lp.width = (int) (display.getWidth()*1.0);
					d.getWindow().setAttributes(lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mTxView.setClickable(true);
		// setClickable(true) makes the TextView consume ACTION_DOWN, which keeps MOVE events
		// flowing to this listener even though it returns false.
		mTxView.setOnTouchListener(listener);
		if (mCopyButtonView != null) {
			mCopyButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AsusTracker.isAsusAnalyticsEnable(mContext))
						AsusTracker.sendEvents(mContext, "click_button_event", "copy", null, null);
					Log.d("sam_lee", "mCopyButtonView ---> OnClick");
					try {
						// Copies CopyStr, the source text from the last Set, not the HTML
						// description.
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) mContext.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(CopyStr);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		if (mSpinnerDownView != null) {
			mSpinnerDownView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AsusTracker.isAsusAnalyticsEnable(mContext))
						AsusTracker.sendEvents(mContext, "click_button_event", "spinnerdown", null, null);
					// Expands long text: the compact view is hidden and its text moved into the
					// scrolling full view.
					mSpinnerDownView.setVisibility(View.INVISIBLE);
					mSpinnerUpView.setVisibility(View.VISIBLE);
					mTxViewFull.setText(mTxView.getText());
					mTxView.setVisibility(View.GONE);
					mTxViewFull.setVisibility(View.VISIBLE);
					Bundle bd = new Bundle();
					// mTxView was just set GONE, but no layout pass has run yet, so its width and
					// line count are still those getScaledHeight needs.
					bd.putInt("scaled_height" , getScaledHeight(mTxView));
					Log.d("sam_lee", "scaled_height" + getScaledHeight(mTxView));
					feedBackResultShowStatus(SPINNER_DOWN, bd);
					// After the owner is told the new height, the divider is centered and the text
					// placed above it.
					setLayoutRules(SPINNER_DOWN);
				}
			});
		}
		if (mSpinnerUpView != null) {
			mSpinnerUpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AsusTracker.isAsusAnalyticsEnable(mContext))
						AsusTracker.sendEvents(mContext, "click_button_event", "spinnerup", null, null);
					mSpinnerUpView.setVisibility(View.INVISIBLE);
					mSpinnerDownView.setVisibility(View.VISIBLE);
					// Collapses back: the text returns to the compact view; the SPINNER_UP bundle
					// carries no values.
					mTxView.setText(mTxViewFull.getText());
					mTxView.setVisibility(View.VISIBLE);
					mTxViewFull.setVisibility(View.GONE);
					Bundle bd = new Bundle();
					feedBackResultShowStatus(SPINNER_UP, bd);
					setLayoutRules(SPINNER_UP);
				}
			});
		}

		// Bounds come from the anchors last written by posAdjustment (0 before its first call) and
		// the static size, so taps on the parent inside this rectangle reach mTxView.
		Rect bounds = new Rect();  
        bounds.left = anchorX; 
        bounds.top = anchorY;  
        bounds.right = anchorX + dic_width;
        bounds.bottom = anchorY + dic_height + DIC_MARGIN;
        TouchDelegate td = new TouchDelegate(bounds, mTxView);  
        // Sets the TouchDelegate on the parent view, such that touches   
        // within the touch delegate bounds are routed to the child.   
        mTransResultView.setTouchDelegate(td);
    }
	
	/**
	 * Needs pTextView.getLayout() to be non-null, which holds only after the view has been laid
	 * out; the line top after the last line is the full text height.
	 */
	private int getTextViewHeight(TextView pTextView) {
	    Layout layout = pTextView.getLayout();
	    int desired = layout.getLineTop(pTextView.getLineCount());
	    int padding = pTextView.getCompoundPaddingTop() + pTextView.getCompoundPaddingBottom();
	    return desired + padding;
	}

	/**
	 * Estimates the panel height if the text needed one line per view width of measured text: with
	 * text width 1000 px, view width 300, 2 current lines of 40 px and a 200 px panel, scale is 4
	 * and the height is 200 + 160 - 80 = 280. The result is raised to the small dimension, or cut
	 * to the smaller of the large dimension and screen height minus status bar.
	 */
	private int getScaledHeight(TextView pTextView) {
		TextPaint paintTextView = pTextView.getPaint();
		float textlength = paintTextView.measureText(pTextView.getText(), 0, pTextView.getText().length());
		int scale = (int)Math.ceil(textlength / pTextView.getWidth());
		
		// rate is only logged.
		float rate = (float)scale / pTextView.getLineCount();
		Log.d("sam_lee", "scale = " + scale);
		Log.d("sam_lee", "rate = " + rate);
		int scaledHeight = pTextView.getLineHeight()* scale - pTextView.getLineCount() * pTextView.getLineHeight() 
				+ mTransResultView.getHeight();

		int minHeight = (int)mContext.getResources().getDimension(R.dimen.resultview_height_small);
		int ScreenLimitedHeight = 0;
		int maxHeight = (int)mContext.getResources().getDimension(R.dimen.resultview_height_large);
		if (scaledHeight < minHeight) {
			scaledHeight = minHeight;
		} else if (scaledHeight > maxHeight){
			Resources resources = mContext.getResources();
			int resourceId = resources.getIdentifier("status_bar_height",
	                        		"dimen", "android");
	        if (resourceId > 0) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	    		ScreenLimitedHeight = wm.getDefaultDisplay().getHeight() - resources.getDimensionPixelSize(resourceId);
			}

			if (maxHeight < ScreenLimitedHeight) {
	    		ScreenLimitedHeight = maxHeight;
	    	}

	    	scaledHeight = ScreenLimitedHeight;
		}
		return scaledHeight;
	}

	/**
	 * The full text view gets a scrolling movement method so text longer than its fixed height can
	 * be scrolled by touch.
	 */
	private void findview() {
		mTxView = (TextView) mTransResultView.findViewById(R.id.ID_TEXTVIEW);
		mTxViewFull = (TextView) mTransResultView.findViewById(R.id.ID_TEXTVIEW_FULL);
		mTxViewFull.setMovementMethod(ScrollingMovementMethod.getInstance());
		mSpeakView = (ImageView) mTransResultView.findViewById(R.id.ID_SPEAKVIEW);
		mStopSpeakView = (ImageView) mTransResultView.findViewById(R.id.ID_STOP_SPEAK_VIEW);
		mLanguageExchangeView = (ImageView) mTransResultView.findViewById(R.id.ID_LANGUAGEEXCHANGE);
		mWebviewNoWIFI = (TextView) mTransResultView.findViewById(R.id.ID_WebviewNoWIFI);
		mWebview = (WebView) mTransResultView.findViewById(R.id.ID_Webview);
		mVoiceLayout = (RelativeLayout) mTransResultView.findViewById(R.id.ID_SPEAK);
		mCopyButtonView = (ImageView) mTransResultView.findViewById(R.id.ID_COPYBUTTON_VIEW);
		mSpinnerDownView = (ImageView) mTransResultView.findViewById(R.id.ID_SPINNER);
		mSpinnerUpView = (ImageView) mTransResultView.findViewById(R.id.ID_SPINNER_2);
	}

	/**
	 * Speech is offered only if every character is readable Latin or a listed punctuation mark and
	 * at least one is readable: "Hello, world!" passes, "..." fails because it is all punctuation,
	 * and any CJK letter fails at once.
	 */
	private boolean testLanSupport(String sentences) {
        int i;
        int readableCount = 0;
        int tagCount = 0; 
		for (i = 0; i < sentences.length(); i++) {
			if (isReadable(sentences.charAt(i)))
				readableCount++;
			else {
				if(matchTags(sentences.charAt(i)))
					tagCount++;
				else
					return false;
			}
		}

		// text made only of punctuation cannot be spoken
		if (tagCount == sentences.length()) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Accepts ASCII digits and letters, U+00C0 to U+02FF, and U+1E00 to U+1EFF, which covers
	 * accented Latin letters.
	 */
	private boolean isReadable(char c) {
		if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'À') && (c <= '\u02ff')) || ((c >= 'Ḁ') && (c <= 'ỿ'))) {
			return true;
		}
		return false;
	}

	/**
	 * Besides the listed full-width and CJK punctuation, accepts ASCII codes 0-47, 58-64, 91-96
	 * and 122-125; '~' (126) is not among them, so text containing it disables speech.
	 */
	private boolean matchTags(char c) {
		char[] Tags = { '—', '‘', '’', '“', '”', '…', '、', '。', '《', '》', '『', '』', '【', '】', '！', '（', '）', '，', '：', '；', '？' };
		for (int i = 0; i < Tags.length; i++) {

			if ((c == Tags[i]) || ((c >= 0) && (c < 48)) || ((c > 57) && (c < 65)) || ((c > 90) && (c < 97)) || ((c >= 122) && (c < 126))) {
				return true;
			}
		}
		return false;

	}

	private String[] parseToSentence(String content) {
		ArrayList<String> parsedContent = new ArrayList<String>();
		// Runs of two or more spaces or line breaks become a '.', making them a sentence break,
		// and single ones become spaces.
		String s = content.replaceAll("[\n\r ]{2,}", ".").replaceAll("[\n\r ]", " ");
		int previousStop = 0;
		for (int i = 0; i < s.length(); i++) {
			if (isEndOfSentence(s.charAt(i))) {
				// Skips the break characters and spaces left at the start of the next piece; each
				// piece ends just before the breaking character.
				for (; (previousStop < i); previousStop++) {
					if (Character.isLetterOrDigit(s.charAt(previousStop)) && !isEndOfSentence(s.charAt(previousStop))) {
						break;
					}
				}
				// When nothing but breaks lies between two stops, nothing is added: "Hi there.
				// Bye" becomes "Hi there..Bye" and yields only "Hi there" and "Bye".
				if (previousStop < i) {
					parsedContent.add(s.substring(previousStop, i));
					previousStop = i;
				}
			}
		}

		// Handles the text after the last break, which the loop above never adds.
		for (; (previousStop < s.length()); previousStop++) {
			if (Character.isLetterOrDigit(s.charAt(previousStop)) && !isEndOfSentence(s.charAt(previousStop))) {
				break;
			}
		}

		if (previousStop != s.length()) {
			parsedContent.add(s.substring(previousStop, s.length()));
		}
		return parsedContent.toArray(new String[parsedContent.size()]);
	}

	/**
	 * Apostrophes do not split, so "don't" stays whole; any other punctuation of the
	 * OTHER_PUNCTUATION category, such as ',' or '!', and control characters such as tabs end a
	 * piece.
	 */
	private boolean isEndOfSentence(char c) {
		if (c == '\'') {
			return false;
		} else if (Character.isISOControl(c)) {
			return true;
		} else {
			int category = Character.getType(c);
			return ((category == Character.OTHER_PUNCTUATION) || (category == Character.LINE_SEPARATOR) || (category == Character.PARAGRAPH_SEPARATOR));
		}
	}

	/**
	 * Requires mTts to be created; every sentence is queued with QUEUE_ADD and tagged with its
	 * index as utterance id so TtsDisplayListener can spot the last one. With zero sentences
	 * nothing is queued and no end notice follows.
	 */
	private void Ttsspeak(String word) {
		mTts.setLanguage(Locale.US);
		String[] mSentences = parseToSentence(word);
		TtsDisplayListener ttsListen = new TtsDisplayListener(mSentences.length);
		mTts.setOnUtteranceCompletedListener(ttsListen);

		for (int i = 0; i < mSentences.length; i++) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(i));
			mTts.speak(mSentences[i], TextToSpeech.QUEUE_ADD, param);
		}
	}

	/**
	 * stop() cancels queued speech and shutdown() releases the engine.
	 */
	public void StopTtsspeak() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
	}

	public void Set(String word, String description, Rect wordRect, String toLanguage, boolean isNetworkConnect, boolean isSpeaking) {
		// Any single Hebrew or Arabic character right-aligns the whole text, even inside otherwise
		// Latin text.
		if (isHebrewOrArabic(word)) {
			mTxView.setGravity(Gravity.RIGHT);
		} else {
			mTxView.setGravity(Gravity.LEFT);
		}
		CopyStr = word;
		RelativeLayout layout = (RelativeLayout)mTransResultView.findViewById(R.id.ID_DEVIDE_LINE);
		// Single words get the word style and no expand arrow; other text shows the arrow and
		// styles both the compact and the full view.
		if (IsWord(word)) {
			mTxView.setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)mContext.getResources().getDimension(R.dimen.word_size));
			mTxView.setTextColor(Color.parseColor("#646568"));
			mSpinnerDownView.setVisibility(View.GONE);
		} else {
			mSpinnerDownView.setVisibility(View.VISIBLE);
			mTxView.setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)mContext.getResources().getDimension(R.dimen.sentence_size));
			mTxView.setTextColor(Color.parseColor("#77787c"));
			mTxViewFull.setTextSize(TypedValue.COMPLEX_UNIT_PX , (int)mContext.getResources().getDimension(R.dimen.sentence_size));
			mTxViewFull.setTextColor(Color.parseColor("#77787c"));
		}

		mTxView.setText(word);
		translateWord = word;
		translateWordRect = wordRect;

		// The code is upper-cased and the two Chinese variants renamed, e.g. "zh-tw" becomes
		// "ZH-TW" and then "ZH-CHT".
		String tempString = toLanguage.toUpperCase();
		
		if (tempString.equals("ZH-TW")) {
			tempString = "ZH-CHT";
		} else if (tempString.equals("ZH-CN")) {
			tempString = "ZH-CHS";
		}

		// Must come after setText and setTextSize above, because setTextMargin measures mTxView's
		// current text with its current paint.
		if (testLanSupport(translateWord)) {
			enableSpeakButton();
		} else {
			disableSpeakButton();
		}
		// Online, the description is shown as HTML; offline, the web view is hidden and the
		// no_wifi string shown in its place.
		if (isNetworkConnect) {
			mWebview.setVisibility(View.VISIBLE);
			mWebviewNoWIFI.setVisibility(View.GONE);
			mWebview.loadDataWithBaseURL("about:blank", description, "text/html", "UTF-8", "about:blank");
		} else {
			mWebview.setVisibility(View.GONE);
			mWebviewNoWIFI.setVisibility(View.VISIBLE);
			mWebviewNoWIFI.setText(mContext.getResources().getString(R.string.no_wifi));
	        mWebviewNoWIFI.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
	    
	}

	/**
	 * true shows the speaker control, false the stop control; exactly one of them is visible and
	 * clickable after each call.
	 */
	public void SetSpeakState(boolean isSpeak) {

		if (isSpeak) {
			mStopSpeakView.setClickable(false);
			mStopSpeakView.setVisibility(View.GONE);
			mSpeakView.setClickable(true);
			mSpeakView.setVisibility(View.VISIBLE);
			
		} else {
			mStopSpeakView.setClickable(true);
			mStopSpeakView.setVisibility(View.VISIBLE);
			mSpeakView.setClickable(false);
			mSpeakView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Checks the Hebrew block (U+0590-05FF), the Arabic block (U+0600-06FF) and the Arabic
	 * Supplement (U+0750-077F); the first match returns true.
	 */
	private boolean isHebrewOrArabic(String word) {
		if (word == null || word.equals("")) {
			return false;
		} else {
			int len = word.length();
			for (int i = 0; i < len; i++) {
				int ch = word.charAt(i);
				if ((ch >= 0x0590 && ch <= 0x05FF)
						|| (ch >= 0x0600 && ch <= 0x06FF)
						|| (ch >= 0x0750 && ch <= 0x077F)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called once the engine finishes starting; unless it failed, reads out whatever mTxView shows
	 * at that moment.
	 */
	private final class MyInitListener implements TextToSpeech.OnInitListener {

		@Override
		public void onInit(int status) {
			if (status != TextToSpeech.ERROR) {
				Ttsspeak(mTxView.getText().toString());
			}
		}

	}

	/**
	 * Ids are sentence indexes, so with three sentences the completion of id "2" gives index 3 and
	 * sends the end notice; earlier completions send nothing.
	 */
	private class TtsDisplayListener implements TextToSpeech.OnUtteranceCompletedListener {
		private int mSentencesLength;

		public TtsDisplayListener(int sentencesLength) {
			mSentencesLength = sentencesLength;
		}

		@Override
		public void onUtteranceCompleted(String utteranceId) {
			int index = Integer.parseInt((String) utteranceId) + 1;
			if (index == mSentencesLength) {
				// The callback runs on the speech engine's thread; posting a Message moves the
				// notice onto the parent handler's thread.
				Message msg = new Message();
				msg.setTarget(m_ParentMessageHandler);
				msg.what = TTS_READ_END_NOTIFICATION;
				msg.sendToTarget();
			}

		}

	}

	/**
	 * Uses the relative placement (layoutStyle 0) and remembers the result as the starting point
	 * for dragging.
	 */
	public Rect posAdjustment(Context c , int floatViewLeft, int floatViewTop, int floatViewRight, int floatViewBottom) {
		Rect tmpRect = posAdjustment(c, floatViewLeft, floatViewTop, floatViewRight, floatViewBottom, 0);
		ResultShowLeft = tmpRect.left;
		ResultShowTop = tmpRect.top;
		ResultShowWidth = tmpRect.right - tmpRect.left;
		return tmpRect;
	}
	/**
	 * Reports the picker as hidden (0) whenever a dialog was ever created, even if it was already
	 * closed.
	 */
	public void hideLanguageExchangeDialog() {
	    if (d != null) {
	      d.dismiss();
	      sendLangExchangeDialogStatus(0);
	    }
	}
	private void sendLangExchangeDialogStatus(int visible) {
	    Bundle bd = new Bundle();
	    bd.putInt("visible", visible);
	    feedBackResultShowStatus(LANG_EXCHANGE_DIALOG_VISIBLE, bd);
	}
	/**
	 * Every status message goes to the handler given to the constructor, with the bundle as its
	 * data.
	 */
	private void feedBackResultShowStatus(int what, Bundle bd) {
		Message msg = new Message();
	    msg.setTarget(m_ParentMessageHandler);
	    msg.setData(bd);
	    msg.what = what;
	    msg.sendToTarget();
	}
	/**
	 * Entries are sorted by language code, not by label; when the map is null or empty both lists
	 * stay empty and the picker has no rows.
	 */
	private void getLanguageList() {
	    displayName.clear();
	    mLanguages.clear();
	    languageDisplayNameMap = Language.getLanguageDisplayNameMap();
	    if ((languageDisplayNameMap != null) && (!languageDisplayNameMap.isEmpty()))
	    {
	      Object[] keys = languageDisplayNameMap.keySet().toArray();
	      Arrays.sort(keys);
	      for (int i = 0; i < keys.length; i++)
	      {
	        displayName.add((String)languageDisplayNameMap.get(keys[i].toString()));
	        mLanguages.add(keys[i].toString());
	      }
	    }
	  }
	/**
	 * Falls back to the first row when the current language is not in the list.
	 */
	private int getCurrentSelected() {
	    int i = mLanguages.indexOf(this.m_lang);
	    if (i == -1) {
	      return 0;
	    }
	    return i;
	}
	/**
	 * A saved target is used only when both keys exist and toLangSet is true; otherwise the device
	 * language is used, with Chinese extended by country (e.g. "zh-TW"), and "en" when the map has
	 * no such code.
	 */
	private void restoreLanguage() {
	    this.mPreferences = this.mContext.getSharedPreferences("AsusInstantDictionary", Context.MODE_PRIVATE);
	    if ((this.mPreferences.contains("toLangSet")) && (this.mPreferences.contains("toLanguage")))
	    {
	      boolean toLangSet = this.mPreferences.getBoolean("toLangSet", false);
	      if (toLangSet)
	      {
	        this.m_lang = this.mPreferences.getString("toLanguage", "");
	        return;
	      }
	    }
	    this.m_lang = Locale.getDefault().getLanguage();
	    if (this.m_lang.equals("zh")) {
	      this.m_lang = ("zh-" + Locale.getDefault().getCountry());
	    }
	    this.languageDisplayNameMap = Language.getLanguageDisplayNameMap();
	    if (!this.languageDisplayNameMap.containsKey(this.m_lang)) {
	      this.m_lang = "en";
	    }
	}
	/**
	 * Takes the word's rectangle (x1,y1)-(x2,y2) and writes the panel's top-left into
	 * anchorX/anchorY before returning the panel rectangle; minAnchorY and the max values keep the
	 * panel on screen.
	 */
	public Rect posAdjustment(Context c , int floatViewLeft, int floatViewTop, int floatViewRight, int floatViewBottom, int layoutStyle) {
		double x1 = floatViewLeft;
		double y1 = floatViewTop;
		double x2 = floatViewRight;
		double y2 = floatViewBottom;
		boolean mIsPad = false;
		mIsPad = c.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		Display display = manager.getDefaultDisplay();
		
		// keep the result view below the status bar
		int minAnchorY = 0;
		Resources resources = c.getResources();
		int resourceId = resources.getIdentifier("status_bar_height",
                        		"dimen", "android");
        if (resourceId > 0) {
        	minAnchorY = resources.getDimensionPixelSize(resourceId);
		}
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		int rotation = display.getRotation();
		int maxAnchorX;
		int maxAnchorY;
		boolean isLandscape = false;

		// Largest left and top that keep the whole panel on screen: a 1080 px wide screen and a
		// 600 px panel allow left up to 480.
		maxAnchorX = (int)(screenWidth - dic_width - DIC_MARGIN);
		maxAnchorY = (int)(screenHeight - dic_height - DIC_MARGIN);
		
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			isLandscape = true;
		}
		
		if (layoutStyle == EPUB) {
			if (isLandscape && mIsPad) {
				// Landscape tablet: the panel is centered in the half away from the word; with
				// width 2560 and panel 800, left is 240, or 1520 when the word is in the left
				// half. Top follows the word, clamped between the status bar and maxAnchorY.
				anchorX = (screenWidth / 2 - dic_width) / 2;
				if (x1 < screenWidth / 2) {
					anchorX += screenWidth / 2;
				}
				anchorY = (int) y1 < maxAnchorY ? (int) y1 : maxAnchorY;
				minAnchorY = anchorY > minAnchorY ? anchorY : minAnchorY;
				anchorY = minAnchorY;
			} else if (!isLandscape && mIsPad) {
				// Portrait tablet: centered across; with height 2560 and panel 400, top is
				// (1280-400)/2+75 = 515, moved to 1695 when the word is in the upper half.
				anchorX = (screenWidth - dic_width) / 2;
				anchorY = (screenHeight / 2 - dic_height) / 2 + 75;

				if (y1 < screenHeight / 2) {
					anchorY = anchorY + screenHeight / 2 - 100;
				}
			} else if (isLandscape && !mIsPad) {
				// Only hdpi and xhdpi set anchors here; other densities keep anchorX/anchorY from
				// the previous call.
				switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_HIGH:
						anchorY = (screenHeight - dic_height) / 2;
	
						// Fixed pixel splits put the panel on the side of the screen away from the
						// word.
						if (x2 < 480) {
							anchorX = 500;
						} else {
							anchorX = 10;
						}
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						anchorY = (screenHeight - dic_height) / 2;
	
						if (x2 < 640) {
							anchorX = 680;
						} else {
							anchorX = 10;
						}
						break;
					default:
						break;
				}
			} else {
				switch (metrics.densityDpi) {
					case DisplayMetrics.DENSITY_HIGH:
						anchorX = (screenWidth - dic_width) / 2;

						if (y2 < 480) {
							anchorY = 500;
						} else {
							anchorY = 10;
						}
						break;
					case DisplayMetrics.DENSITY_XHIGH:
						anchorX = (screenWidth - dic_width) / 2;	

						if (y2 < 640) {
							anchorY = 680;
						} else {
							anchorY = 10;
						}
						break;
					default:
						break;
				}
			}
		} else {
			boolean check1 = false;
			boolean check2 = false;
			
			// More room above the word than below puts the panel above it: screen 1920, word from
			// 1500 to 1560, panel 300 and a 14 px margin give top 1500-300-14 = 1186; otherwise
			// the panel starts just below the word.
			if (y1 > (screenHeight - y2)) {
				anchorY = (int) y1 - dic_height - BAR_HEIGHT - dpToPx(MARGIN);
			} else {
				anchorY = (int) y2 + POINTER_BOUND + dpToPx(MARGIN);
			}
			
			if (y1 < (BAR_HEIGHT + POINTER_BOUND + DIC_MARGIN)) {
				anchorY += BAR_HEIGHT;
			}
			
			// check1 and check2 remember that the top was clamped, meaning the panel may now cover
			// the word.
			if (anchorY < minAnchorY) {
				check1 = true;
				anchorY = minAnchorY;
			}
			
			if (anchorY > maxAnchorY) {
				check2 = true;
				anchorY = maxAnchorY;
			}
			
			anchorX = DIC_MARGIN;
			int offsetX = 0;
			
			// offsetX is how far the word's left edge runs past the left or right screen edge.
			if (x1 < POINTER_BOUND) {
				offsetX = POINTER_BOUND - (int) x1;
			}
			
			if (((BAR_WIDTH + x1 + POINTER_BOUND) > screenWidth)) {
				offsetX = (int) x1 + BAR_WIDTH + POINTER_BOUND - screenWidth; 
			}
				
			if (x1 > 0) {
				anchorX += (int) x1;
			}
			
			// After vertical clamping, the panel is moved to the left of the word so it does not
			// cover it.
			if (check1 || check2) {
				if (anchorY >= y1) {
					anchorX = (int) x1 - dic_width - DIC_MARGIN;
				} else {
					anchorX = (int) x1 - dic_width - DIC_MARGIN - offsetX;
				}
			}
			
			// If that runs off the left edge, the panel goes to the right of the word instead.
			if (anchorX < 0) {
				if (anchorY >= y1) {
					anchorX = (int) x2 + POINTER_BOUND;
				} else {
					anchorX = (int) x1 + BAR_WIDTH > (int) x2 + POINTER_BOUND ? (int) x1 + BAR_WIDTH + offsetX
							: (int) x2 + POINTER_BOUND + offsetX;
				}
			}

			if (anchorX > maxAnchorX) {
				anchorX = maxAnchorX;
			}
		}
		// The bottom adds DIC_MARGIN, matching the touch delegate bounds built in setLayout.
		Rect rect = new Rect();
		rect.left = anchorX;
		rect.top = anchorY;
		rect.right = anchorX + dic_width;
		rect.bottom = anchorY + dic_height + DIC_MARGIN;
		return rect;
	}

	/**
	 * Shared between posAdjustment and setLayout; they keep their last value across calls and all
	 * three placement styles.
	 */
	int anchorX = 0;
	int anchorY = 0;

	// dragging the text moves the result view and reports its new position
	private View.OnTouchListener listener = new View.OnTouchListener() { 
        @Override 
        public boolean onTouch(View v, MotionEvent event) { 
        	// Raw coordinates are screen-relative, so the delta is not skewed as the panel moves
        	// under the finger.
        	float x = event.getRawX();
        	float y = event.getRawY();
        	Bundle bd = new Bundle();
            switch (event.getAction()) { 
	            case MotionEvent.ACTION_DOWN: 
					mMarkViewRawX = x;
					mMarkViewRawY = y;
	               	break; 
	            case MotionEvent.ACTION_MOVE:
					// From (100,200) to (112,195) the panel moves 12 px right and 5 px up, and the
					// owner gets the new position.
					float moveX = x - mMarkViewRawX;
					float moveY = y - mMarkViewRawY;
					mMarkViewRawX = x;
					mMarkViewRawY = y;

					ResultShowLeft += (int) moveX;
					ResultShowTop += (int) moveY;
					
	                bd.putInt("ResultShowLeft", ResultShowLeft);
	                bd.putInt("ResultShowTop", ResultShowTop);
	                bd.putInt("ResultShowWidth", ResultShowWidth);
	                bd.putInt("ResultShowHeight", mTransResultView.getHeight());
	                feedBackResultShowStatus(TRANS_RESULTVIEW_POS, bd);
					// Marks that the user has moved the panel; commit() writes synchronously on
					// each move event.
					mPreferences = mContext.getSharedPreferences("AsusInstantDictionary", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = mPreferences.edit();
					ed.putBoolean("resultShowView_Moved", true);
					ed.commit();
	               	break; 
            } 
            return false; 
        } 
    };
    
	/**
	 * Overrides the static panel size for every instance; the touch delegate keeps its old bounds
	 * until setLayout runs again.
	 */
	public void setResultShowParam(int my_dic_width, int my_dic_height) {
		dic_width = my_dic_width;
		dic_height = my_dic_height;
	}
	/**
	 * SPINNER_DOWN centers the divider and puts the text block above it; SPINNER_UP returns the
	 * divider below the text block. Setting the params again makes the layout take the changed
	 * rules.
	 */
	private void setLayoutRules(int spinner_flag) {
			RelativeLayout devideLine_layout = (RelativeLayout) mTransResultView.findViewById(R.id.ID_DEVIDE_LINE);
			LinearLayout src_layout = (LinearLayout) mTransResultView.findViewById(R.id.ID_SRC);
		
			if (devideLine_layout != null&& src_layout != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) devideLine_layout.getLayoutParams();
				RelativeLayout.LayoutParams src_layout_param = (RelativeLayout.LayoutParams) src_layout.getLayoutParams();

				switch(spinner_flag) {
					case SPINNER_DOWN:
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.removeRule(RelativeLayout.BELOW);
						src_layout_param.addRule(RelativeLayout.ABOVE, R.id.ID_DEVIDE_LINE);
						break;
					case SPINNER_UP:
						params.addRule(RelativeLayout.BELOW, R.id.ID_SRC);
						params.removeRule(RelativeLayout.CENTER_VERTICAL);
						src_layout_param.removeRule(RelativeLayout.ABOVE);
						break;
					default:
						break;
				}
				devideLine_layout.setLayoutParams(params);
				src_layout.setLayoutParams(src_layout_param);
			}
	}
}
