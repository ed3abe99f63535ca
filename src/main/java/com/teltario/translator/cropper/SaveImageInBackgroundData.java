/*
 * A mutable record passed into SaveImageInBackgroundTask and returned by it. It holds the inputs
 * (context, bitmap, crop bounds, path points, mode and finisher) and the outputs (result, 0 for
 * success and 1 for failure, and imageUri). recycle() frees the bitmap and skips it when it is
 * null or already recycled.
 */
package com.teltario.translator.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import java.util.List;

class SaveImageInBackgroundData {
    int result;
    Context context;
    Bitmap image;
    Uri imageUri;
    Runnable finisher;
    int iconSize;
    int width;
    int height;
    RectF bounds;
    List<PointF> PathPoint;
    int mode;
    
    void recycle() {
        if (image !=  null && !image.isRecycled()) {
            image.recycle();
        }
    }
}
