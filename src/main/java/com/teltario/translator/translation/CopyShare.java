/*
 * Wires a copy button and a share button found inside a given layout: copy puts the current text
 * on the clipboard, and share sends it as plain text through an ACTION_SEND activity. The text
 * comes from Set and is held in a static field, so every instance uses the most recent value.
 * decideCopySharePosition places the pair beside a selection rect on screen, using button sizes
 * read from layout params when the view is bound.
 */
package com.teltario.translator.translation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.translator.R;

public class CopyShare {
	public static final String TAG = "CopyShare";
	public static final boolean DBG = false;

	private RelativeLayout mCopyShareView;
	private ImageView mCopyImageView = null;
	private ImageView mShareImageView = null;
	private Context mContext;
	private static String CopyStr = "";

	// rect means [ top, left, bottom, right ] height/width means copy and share width and height
	private int height = 0;
	private int width = 0;	
	public CopyShare(Context context, RelativeLayout v) {
		mContext = context;
		setLayout(v);
	}
	
	private void setLayout( RelativeLayout v){
		mCopyShareView = v;
		findview();
		
		if(mCopyImageView != null)
	    	mCopyImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Uses the android.text ClipboardManager, whose setText takes plain text;
						// any exception is only printed.
						ClipboardManager cmb = (ClipboardManager) mContext.getApplicationContext().getSystemService( Context.CLIPBOARD_SERVICE);
						cmb.setText(CopyStr);
					} catch (java.lang.Exception e) {
						e.printStackTrace();
					}
				}
			});

		if(mShareImageView != null)
			mShareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "share text");
						intent.putExtra(Intent.EXTRA_TEXT, CopyStr);
						// NEW_TASK is required when starting an activity from a context that is
						// not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					} catch (java.lang.Exception e) {
						e.printStackTrace();
					}
				}
			});
	}

    private void findview(){
    	mCopyImageView = (ImageView)mCopyShareView.findViewById(R.id.ID_COPY_VIEW);
    	mShareImageView = (ImageView)mCopyShareView.findViewById(R.id.ID_SHARE_VIEW);

		// init
    	height = (mCopyImageView.getLayoutParams().height);
    	// These are raw layout param values, so the buttons need fixed pixel sizes, because
    	// WRAP_CONTENT and MATCH_PARENT are negative constants.
    	width = (mCopyImageView.getLayoutParams().width + mShareImageView.getLayoutParams().width);
    	
    	if(mShareImageView != null && mCopyImageView == null){
    		if(DBG) Log.d(TAG, " mCopyImageView is null");
    	}
    }
    
	public void Set(String word) {
		CopyStr = word;
	}

    /**
     * Example: on a 1080x1920 display with a 300x100 pair and 5dp equal to 15px, a selection with
     * bottom 1850 does not fit below (1850+15+100 > 1920), so the pair goes above with top =
     * selection top - 115. It is centered if that top reaches the status bar.
     */
    public Rect decideCopySharePosition(Rect rect, int statusBarHeight) {
    	Rect r = new Rect(0, 0, 0, 0);
    	WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);  
        Display display = manager.getDefaultDisplay();
   
        int w= display.getWidth();
        int h= display.getHeight();
    	
        // place at top
        if (rect.bottom + dpToPx(5) + height > h) {
        	// align left
    		if (rect.left + width > w) {
    			r.left = w - width;
    		} else {
    			r.left = rect.left;
    		}

    		r.top = rect.top - dpToPx(5) - height;
    		// the position must stay below the status bar
    		if (r.top <= statusBarHeight) {
    			// place at center
    			r.left = (w - width) / 2;
    			r.top = (h - height) / 2;
    		}
    	// place at bottom	
        } else {
        	// align right
    		if (rect.right + width > w) {
    			r.left = w - width;
    		} else {
    			// When the pair fits below, it starts at the selection's right edge and is pulled
    			// back to w - width if it would run off screen.
    			r.left = rect.right;
    		}
    		
			// This repeats the outer test with < instead of >, so the centered branch is taken
			// only when the sum equals h exactly.
			if(rect.bottom + dpToPx(5) + height < h){
				r.top = rect.bottom + dpToPx(5);
    		// place at center
    		}else{
    			r.left = (w - width) / 2;
    			r.top = (h - height) / 2;
    		}
        }
        
        r.right = r.left + (width);
        r.bottom = r.top + (height);
        
        return r;
    }
    
	private int dpToPx(int dp) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 5dp at density 2.625 is 13.125 +
		// 0.5 = 13.625, which truncates to 13px.
		return (int) (dp * scale + 0.5f);
	}
}
