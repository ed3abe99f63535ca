package com.teltario.translator.translation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads text aloud sentence by sentence and reports through the parent handler when the speak
 * button can be enabled and when reading ends.
 */
public class TextToSpeechAgent {
	public static final String TAG = "AsusTranslator_TextToSpeechAgent";
	public static final boolean DBG = false;
	
	public static final int TTS_ONGOING		= 0;
	public static final int TTS_NOSPEECH	= 1;
	
	static final int TTS_READ_END_NOTIFICATION	= 1012;
	static final int ENABLE_SPEAKBUTTON			= 1013;
	
	private boolean mIsLanSupport;
	private boolean mIsLanMissing;
	
	
	private Handler m_ParentMessageHandler;
	private Context mContext;
	
	private TextToSpeech mTts;
	private String[] mSentences;
	private int mState;
	
    private class TtsOnInitListener implements TextToSpeech.OnInitListener{
    	
    	private String mContent;
    	private Locale mLanguage;
    	
    	public TtsOnInitListener(String content, Locale lan) {
    		mContent = content;
    		mLanguage = lan;
    	}
    	
		@Override
		public void onInit(int ttsStatus) {
            // The speak button is enabled only for a language the engine knows, even when its data
            // is missing.
            if (ttsStatus == TextToSpeech.SUCCESS) {
            	// Language support can only be checked once the TTS engine is initialized
            	testLanSupport(mLanguage);
            	if (mIsLanSupport) {
                	Message msg = new Message();
                	msg.what = ENABLE_SPEAKBUTTON;
                	m_ParentMessageHandler.sendMessage(msg);
            	}
            }
		}
    }
    
    private class TtsDisplayListener implements TextToSpeech.OnUtteranceCompletedListener {
    	private int mSentencesLength;
    	
    	public TtsDisplayListener(int length) {
    		mSentencesLength = length;
    	}
    	
    	@Override
    	public void onUtteranceCompleted(String uid) {
    		// If the uid of this completed utterance is consistent with the length of sentence array
    		// chances are that the whole TTS speaking is completed.
    		int uid_int = Integer.parseInt(uid);
    		// Utterance ids are sentence indices, so id n-1 finishing means the last of n
    		// sentences has been spoken.
    		int parallelPosition = uid_int + 1;
    		if (parallelPosition == mSentencesLength) {
    			
    			// Trigger the message for recovering TTS to previous state
    			setState(TTS_NOSPEECH);

		    	Message msg = new Message();
		    	msg.setTarget(m_ParentMessageHandler);
		    	msg.what = TTS_READ_END_NOTIFICATION;
		    	msg.sendToTarget();
    		}
    	}
    }
	
	public TextToSpeechAgent(Context c, Handler h) { 
		mContext = c;
		m_ParentMessageHandler = h;
		
		mState = TTS_NOSPEECH;
	}
	
	public int getState() {
		return mState;
	}
	
	public void init(String content, Locale lan) {
		if (mTts == null) {
			mTts = new TextToSpeech(mContext, new TtsOnInitListener(content, lan));
		}
	}
	
	public void start(String content, Locale lan) {
		if (mState != TTS_ONGOING) {
			// The TTS engine has not been created yet.
			Intent intent;
			// The first call only creates the engine; nothing is read until start is called again
			// after initialization.
			if (mTts == null) {
				mTts = new TextToSpeech(mContext, new TtsOnInitListener(content, lan));
			}
			else {
				// With the language data missing, the engine's data installer opens instead of
				// reading.
				if (mIsLanMissing == true) {
					intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					mContext.startActivity(intent);
				}
				else {
					getTtsData(content);
					setLanguage(lan);
					startReading();
				}
			}
		}
	}

	private void testLanSupport(Locale lan) {
		int hadData = mTts.isLanguageAvailable(lan);
		if (hadData == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.d(TAG, "LANG_NOT_SUPPORTED ...");
			mIsLanSupport = false;
		}
		else {
			// Missing data still counts as supported, so the button is enabled and start leads to
			// the installer.
			if (hadData == TextToSpeech.LANG_MISSING_DATA) {
				Log.d(TAG, "LANG_MISSING_DATA ...");
	    		mIsLanMissing = true;
			}
			else {
				Log.d(TAG, "others ...");
	    		mIsLanMissing = false;
			}
			
			mIsLanSupport = true;
		}
	}
	
	private boolean setLanguage(Locale lan) {

		int hadData = mTts.isLanguageAvailable(lan);
		boolean isLanguageAvailale = false;
		switch (hadData) {
			case TextToSpeech.LANG_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
			case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
				mTts.setLanguage(lan);
				isLanguageAvailale = true;
				break;
				
			case TextToSpeech.LANG_MISSING_DATA:
				if (DBG)
					Log.d(TAG, "LANG_MISSING_DATA ...");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				mContext.startActivity(intent);
				break;
				
			case TextToSpeech.LANG_NOT_SUPPORTED:
				if (DBG)
					Log.d(TAG, "LANG_NOT_SUPPORTED ...");
				break;
			}
		
		return isLanguageAvailale;
	}
	
	private void getTtsData(String content) {
		mSentences = parseToSentence(content);
	}
	
	private void startReading() {
		// With no sentence nothing is queued and no completion would reset the state.
		if (mSentences.length == 0)
			return;
		// The state is set before queuing, so a second start during reading is ignored.
		setState(TTS_ONGOING);
		
		// Each sentence is queued as its own utterance so that completion of the last one can be detected
		
		TtsDisplayListener ttsListen = new TtsDisplayListener(mSentences.length);
		mTts.setOnUtteranceCompletedListener(ttsListen);
		
		int i;
		HashMap<String, String> uidmap = null;
		for (i = 0; i < mSentences.length; i++) {
			uidmap = new HashMap<String, String>();
			uidmap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(i));
			// QUEUE_ADD keeps the sentences in order instead of each one cutting off the one
			// before.
			mTts.speak(mSentences[i], TextToSpeech.QUEUE_ADD, uidmap);
		}
	}
	
	public void stop() {
		if (mState != TTS_NOSPEECH) {
			// State goes to TTS_NOSPEECH only when an engine exists to stop.
			mSentences = null;		// Remove the speaking content as well
			if (mTts != null) {
				mTts.stop();
				setState(TTS_NOSPEECH);
			}
		}
	}
	
	public void destroy() {
		if (mTts != null) {
			mTts.shutdown();	
		}
	}
	
	private String[] parseToSentence(String content) {
		int i;			// Parse an item
		int start;		// The start position of an item
		int strLength;	// The entire length for whole content
		ArrayList<String> parsedContent = new ArrayList<String>();
		
		// A string may contain many spaces, for example:
		// "C O M E  A N D   G E T  S O M E   G R E A T  I D E A S"
		// Runs of excessive spaces are turned into a dot to split the sentences,
		// single ones are kept as spaces
		String recover_content = content.replaceAll("[\n\r ]{2,}", ".");
		recover_content = recover_content.replaceAll("[\n\r ]", " ");
		
		i = start = 0;
		strLength = recover_content.length();
		
		// Parse the content into sentence one by one!
		while (i < strLength) {
			char c = recover_content.charAt(i);
			if (isEndOfSentence(c)) {
				// Skip the separators and spaces located between sentences
				while (start < i && (!Character.isLetterOrDigit(recover_content.charAt(start)) 
						|| isEndOfSentence(recover_content.charAt(start)))) {
					start++;
				}
				
				if (start < i) {
					String s = recover_content.substring(start, i);
					parsedContent.add(s);
					
					// The ending mark stays at start and is skipped on the next pass, so it is
					// never part of either sentence.
					start = i;
				}
			}
			i++;
		}
		
		// Handles text after the last ending mark; content with no letters or digits yields an
		// empty array.
		while (start < i && (!Character.isLetterOrDigit(recover_content.charAt(start)) 
				|| isEndOfSentence(recover_content.charAt(start)))) {
			start++;
		}
		
		if (start != i) {
			String s = recover_content.substring(start, i);
			parsedContent.add(s);
		}
		// if the content doesn't have any char, then we actually add nothing...
		
		return parsedContent.toArray(new String[parsedContent.size()]);
	}
	
	private boolean isEndOfSentence(char c) {
		
		boolean isEnd = false;
		
		// An apostrophe never ends a sentence, so contractions such as "don't" stay whole.
		if (c == '\'') {
			return false;
		}
		
    	if (Character.isISOControl(c)) {
    		// ISO control char are lf and cr, which should indicate the end of a short sentence
    		isEnd = true;
    	}
    	else {
    		int code = Character.getType(c);
	    	switch (code) {
	    	case Character.PARAGRAPH_SEPARATOR:			// 14
	    		isEnd = true;
	    		break;
	    		
	    	case Character.LINE_SEPARATOR:			// 13
	    		isEnd = true;
	    		break;
	    		
	    	// Opening brackets never end a sentence, while other punctuation such as commas and
	    	// periods does.
	    	case Character.START_PUNCTUATION:	// 21
	    		isEnd = false;
	    		break;
	    		
	    	case Character.OTHER_PUNCTUATION:		// 24
	    		isEnd = true;
	    		break;
	    		
	    	default:
	    		break;
	    	}
    	}
		
		return isEnd;
	}
	
	private void setState(int state) {
		mState = state;
	}
}
