/*
 * Saves a cropped bitmap as a PNG through the media store. The constructor runs on the caller's
 * thread: it names the file from the current time, makes the folder and inserts a MediaStore row,
 * keeping its Uri. For mode 3, doInBackground first softens the pixels along the crop outline by
 * walking each segment between consecutive path points. It then writes the PNG into the row and
 * records the file size. onPostExecute reports an error or posts the Uri, runs the finisher and
 * recycles the bitmap.
 */
package com.teltario.translator.cropper;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An AsyncTask that saves an image to the media store in the background.
 */
public class SaveImageInBackgroundTask extends AsyncTask<SaveImageInBackgroundData, Void, SaveImageInBackgroundData> {
    private static final int JPEG = 0;
	private static final int PNG = 1;
	private static final String SCREENSHOTS_DIR_NAME = "CropImage";
	private static final String SCREENSHOTS_PARENT_DIR = "Pictures";
    private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s/%s";
    private static final String[] SCREENSHOT_NAME_TEMPLATE = {"cropimage_%s.jpg", "cropimage_%s.png"};
    private static final String[] SCREENSHOT_MIME_TYPE = {"image/jpeg", "image/png"};
    private NotificationManager mNotificationManager;
    private String mFileNameTemplate;
    private String mImageFilePath;
    private String mMimeType;
    private String mImageFileName;
    private long mImageTime;
    private final int mImageWidth;
    private final int mImageHeight;
    private Uri mUri;

    SaveImageInBackgroundTask(Context context, SaveImageInBackgroundData data,
            NotificationManager nManager) {
        context.getResources();
        mNotificationManager = nManager;
        // Index 1 selects the PNG entries of both name and MIME arrays; doInBackground also always
        // compresses as PNG.
        int imageFormat = PNG;
        mFileNameTemplate = SCREENSHOT_NAME_TEMPLATE[imageFormat]; // note: cannot dynamically
                                                                   // change to jpeg

        mMimeType = SCREENSHOT_MIME_TYPE[imageFormat];

        // Prepare all the output metadata
        mImageTime = System.currentTimeMillis();
        // Names look like cropimage_yyyyMMdd_HHmmss.png, so two saves in the same second get the
        // same name.
        String imageDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(mImageTime));
        String imagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mImageFileName = String.format(mFileNameTemplate, imageDate);
        // Full path: external storage root, then Pictures/CropImage/, then the file name.
        mImageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE,
                imagePath, SCREENSHOTS_PARENT_DIR, SCREENSHOTS_DIR_NAME, mImageFileName);
        mImageWidth = data.image.getWidth();
        mImageHeight = data.image.getHeight();
        
        String mImageFolder = imagePath + "/" + SCREENSHOTS_PARENT_DIR + "/"+ SCREENSHOTS_DIR_NAME + "/";
		
		File imageFolder = new File(mImageFolder);
		if (!imageFolder.exists()) {
			 // mkdir creates only the last directory level, and its result is not checked.
			 imageFolder.mkdir();
		}
        
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put(ImageColumns.DATA, mImageFilePath);
        values.put(ImageColumns.TITLE, mImageFileName);
        values.put(ImageColumns.DISPLAY_NAME, mImageFileName);
        values.put(ImageColumns.DATE_TAKEN, mImageTime);
        values.put(ImageColumns.DATE_ADDED, mImageTime);
        values.put(ImageColumns.DATE_MODIFIED, mImageTime);
        values.put(ImageColumns.MIME_TYPE, mMimeType);
        values.put(ImageColumns.WIDTH, mImageWidth);
        values.put(ImageColumns.HEIGHT, mImageHeight);
        // The row is inserted here, before the background write, and its Uri is where
        // doInBackground streams the PNG.
        mUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);

    }

    @Override
    protected SaveImageInBackgroundData doInBackground(SaveImageInBackgroundData... params) {
        // Exactly one data object is expected.
        if (params.length != 1) return null;

        // By default, AsyncTask sets the worker thread to have background thread priority, so bump
        // it back up so that we save a little quicker.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

        Context context = params[0].context;
        Bitmap image = params[0].image;
        int width = params[0].width;
        int height = params[0].height;
        List<PointF> PathPoint = params[0].PathPoint;
        RectF bounds = params[0].bounds;
        int mode = params[0].mode;
        
        try {
        	// Only close-path crops get their outline softened; rectangle crops are written as
        	// captured.
        	if (mode == 3){
        		float px = 0;
    			float py = 0;
    			boolean first = false;
    			float x;
    			float y;
    			for (PointF p:PathPoint){
    				// Shifts screen coordinates into bitmap coordinates: a point (130,260) with
    				// bounds left 100 and top 200 becomes (30,60).
    				x = p.x - bounds.left;
    				y = p.y - bounds.top;
    				if (!first){
    					first = true;
    					px = x;
    					py = y;
    					// The first point is blurred on its own. Each later point is reached as
    					// the last step of the walk from the previous point, so every vertex is
    					// covered. No segment joins the last point back to the first.
    					BlurEdgePix(image, width, height, (int)x, (int)y);
                        continue;
    				} else{
    					float sx = x;
    					float sy = y;
    					float ex = px;
    					float ey = py;
    					
    					// walk from the previous point to the current one
    					MorePoints(image, width, height, ex, ey, sx, sy);
    				}
    				// The current point becomes the start of the next segment.
    				px = x;
    				py = y;
    			}
        	}

            // Save the screenshot to the MediaStore
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
       
            // PNG is lossless, so the quality value 100 has no effect; the stream is closed even
            // if compress throws.
            OutputStream out = resolver.openOutputStream(mUri);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            File mImageFile = new File(mImageFilePath);
            // The size is read from the file path on disk and written back into the same
            // MediaStore row.
            values.put(ImageColumns.SIZE, mImageFile.length());
            resolver.update(mUri, values, null, null);
            
            
            params[0].imageUri = mUri;
                       
            // Any exception above sets result 1 instead, and onPostExecute treats any value above
            // 0 as failure.
            params[0].result = 0;
            

        } catch (Exception e) {
            params[0].result = 1;
        }

        return params[0];
    }

    @Override
    protected void onPostExecute(SaveImageInBackgroundData params) {
        if (params.result > 0) {
            CropperSaver.notifyScreenshotError(params.context, mNotificationManager);
        } else {
            CropperSaver.postPicUri(mImageFilePath,mUri);
        }

        // The finisher runs on success and on failure, and before the bitmap is recycled.
        if (params.finisher != null) {
            params.finisher.run();
        }

        params.recycle();
    }
    
    private void MorePoints(Bitmap img, int width, int height, float x1, float y1, float x2, float y2){
		// The cast applies to the larger axis distance before multiplying by 10, so a distance of
		// 3.6 gives 30 steps and anything under 1 gives none, leaving the segment unblurred.
		int Points = (int)Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1))*10;
		if (Points>0){
	    	float dx = (x2 - x1) / Points;
	    	float dy = (y2 - y1) / Points;
			for (int n=1 ;n<=Points; n++){
			    // tx truncates and kx rounds, so a position of 4.6 blurs both pixel 4 and pixel 5,
			    // which widens the softened band. Negative results are clamped later in
			    // BlurEdgePix.
			    int tx = (int)(n*dx + x1);
			    int ty = (int)(n*dy + y1);
			    // add 0.5f
			    int kx = (int)(n*dx + x1 + 0.5f);
			    int ky = (int)(n*dy + y1 + 0.5f);
			    
			    BlurEdgePix(img, width, height, tx, ty);
			    if (tx != kx || ty != ky){
				    BlurEdgePix(img, width, height, kx, ky);
			    }
			}
            
		}
	}
    
    private void BlurEdgePix(Bitmap img, int width, int height, int x, int y){
    	// process coordinates
    	if (x < 0)
    		x = 0;
    	else if (x >= width) 
    		x = width - 1;
    	if (y < 0)
    		y = 0;
    	else if (y >= height) 
    		y = height - 1;	

    	// The centre pixel seeds the sums, matching num starting at 1.
    	int pixel_A = img.getPixel(x, y);
        int R = Color.red(pixel_A);
    	int G = Color.green(pixel_A);
    	int B = Color.blue(pixel_A);
    	int A = Color.alpha(pixel_A);
    	int num = 1;
    	int num_trans = 0;
    	int pix;
		
		// Averages the 3x3 block, centre plus 8 neighbours, so num starts at 1 for the centre;
		// out-of-bounds neighbours add nothing to the colour sums but still count in num.
		for (int _x = x-1; _x <= x+1; ++_x ) {
			for (int _y = y-1; _y <= y+1; ++_y ) {
	    		if ((_x != x) || (_y != y)) {
	    	    	if ((_x < 0) || (_y < 0) || (_x >= width) || (_y >= height)) {
	    	    		++num_trans;
	    	    	} else {
	    				pix = img.getPixel(_x, _y);
	    	            R += Color.red(pix);
	    		    	G += Color.green(pix);
	    		    	B += Color.blue(pix);
	    		    	int _a = Color.alpha(pix);
	    		    	// A fully transparent neighbour marks an edge but still adds its colour to
	    		    	// the sums.
	    		    	if (_a == 0){
	    		    		++num_trans;
	    		    	}
	    		    	A += _a;
	    	    	}
	    		    ++num;
	    		}
	    	}
		}
		
		
		// Using boundary check, to deal with edge pixel
		if ((num_trans > 0) ) {
	    	// Only pixels with an off-image or fully transparent neighbour are rewritten, which
	    	// keeps the change to the cut outline. num is 9 even at a corner: at (0,0), four
	    	// opaque white pixels give R = 4*255/9 = 113 and A = 113, so the pixel fades.
	    	R = R/num;
	    	G = G/num;
	    	B = B/num; 
	    	A = A/num; 
	    	if (R > 0xFF ) {
	    		R = 0xFF;
	    	} else if (R < 0) {
	    		R = 0;
	    	}
	    	if (G > 0xFF ) {
	    		G = 0xFF;
	    	} else if (G < 0) {
	    		G = 0;
	    	}
	    	if (B > 0xFF ) {
	    		B = 0xFF;
	    	} else if (B < 0) {
	    		B = 0;
	    	}
	    	// The averaged values replace the centre pixel in place, so later blur calls read
	    	// already softened neighbours.
	    	pix = Color.argb(A, R, G, B);
		    img.setPixel(x, y, pix); 
    	}
    }

}
