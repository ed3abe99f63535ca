/*
 * A Gallery that runs an optional callback whenever a touch-down reaches it, then handles the
 * event exactly as Gallery does.
 */
package com.teltario.translator.cropper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CropperGallery extends Gallery {
	
    
    public CropperGallery(Context context) {
        super(context);
    }

    public CropperGallery(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    private Runnable mTouchDownCallback;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The callback runs before Gallery's own handling, and the result of super is returned
        // unchanged, so scrolling behaviour is not affected.
        if(mTouchDownCallback != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchDownCallback.run();
        }
        return super.onTouchEvent(event);
    }
    
    public void setTouchDownCallback(Runnable callback) {
        mTouchDownCallback = callback;
    }
}
