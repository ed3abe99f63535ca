/*
 * Captures the screen, crops a requested region and writes it as a PNG into the media store on a
 * worker thread, then reports the outcome to a handler. Initialize must run before get returns
 * non-null. StartScreenshotJob stores the region in fields and starts a thread whose run reads
 * them, calls takeScreenshot, and posts what=111 on success or 110 on failure to the parent
 * handler. The capture uses hidden screenshot methods reached by reflection. It is taken in the
 * display's natural orientation and rotated back to the current one before cropping.
 */
package com.teltario.translator.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenshotManager implements Runnable {
	
	private static final String SCREENSHOTS_DIR_NAME = "Screenshots";
	private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "Screenshot_%s.png";
	private static final String SCREENSHOT_FILE_PATH_TEMPLATE = "%s/%s/%s";
	private static final String TAG = "ScreenshotManager.java: ";
    /**
     * Indexes into the three parallel tables below; only the PNG index is used.
     */
    private static final int JPEG = 0;
    private static final int PNG = 1;
    private static final String[] SCREENSHOT_NAME_TEMPLATE = {
            "Screenshot_%s.jpg",
            "Screenshot_%s.png",            
    };
    private static final String[] SCREENSHOT_MIME_TYPE = {
            "image/jpeg",
            "image/png",
    };
    private static final Bitmap.CompressFormat[] SCREENSHOT_COMPRESSFORMAT = {
            Bitmap.CompressFormat.JPEG,
            Bitmap.CompressFormat.PNG,
    };
    
	/**
	 * Single shared instance created by Initialize; later Initialize calls keep the first handler,
	 * display and context.
	 */
	private static ScreenshotManager m_ScreenshotManager;
	private Handler m_ParentMessageHandler = null;
	private Display m_Display;
	private Bitmap mScreenBitmap;
	private Matrix mDisplayMatrix;
	private DisplayMetrics mDisplayMetrics;
	private Bitmap mCropScreenBitmap;
	
    private long mImageTime;
    private String mImageFileName;
    private Bitmap.CompressFormat mCompressFormat;
    private String mFileNameTemplate;
    private String mMimeType;
    private String mImageFilePath;
    
	private int m_left  = 0;
	private int m_top   = 0;
	private int m_width = 0;
	private int m_height = 0;

	Context m_Context;
	private ScreenshotManager(Handler mh, Display disp, Context context)
	{
		m_ParentMessageHandler = mh;
		m_Display = disp;
		m_Context = context;
	}
    public  static void Initialize(Handler mh,Display disp, Context context)
    {
    	if(m_ScreenshotManager==null)
    	{
    		m_ScreenshotManager= new ScreenshotManager(mh,disp, context);
    	}
    }
    public  static  ScreenshotManager get(){
        return m_ScreenshotManager;
    }
    /**
     * Each call starts a new thread. The region fields are overwritten, so a capture uses whatever
     * values are current when its thread reaches run.
     */
    public void StartScreenshotJob(int left, int top, int width, int height)
    {
    	m_left  = left;
    	m_top   = top;
    	m_width = width;
    	m_height = height;
    	
        Thread thScreenshotOcr = new Thread(this);
        thScreenshotOcr.start(); 
    }
	@Override
	public void run() {
		boolean ret = false;
		int retId = 111;
		ret = this.takeScreenshot(m_left, m_top, m_width, m_height);
		if(ret == false)
		{
			retId = 110;
		}
		else
		{
			retId = 111;
		}
		
		// The message is delivered on the handler's thread, so the caller receives the result
		// there rather than on this worker thread.
		Message msg = new Message();
		{
			msg.setTarget(m_ParentMessageHandler);
			msg.what = retId;
			msg.sendToTarget();
		}
	}
	/**
	 * Returns 360 minus the rotation's angle, e.g. ROTATION_90 gives 270. ROTATION_0 or any other
	 * value gives 0, which means no rotation is applied.
	 */
	private float getDegreesForRotation(int value) {
        switch (value) {
        case Surface.ROTATION_90:
            return 360f - 90f;
        case Surface.ROTATION_180:
            return 360f - 180f;
        case Surface.ROTATION_270:
            return 360f - 270f;
        }
        return 0f;
    }

	/**
	 * Calls a static screenshot(int width, int height) method by reflection: on API 17 and below
	 * it is on Surface, later on SurfaceControl. Any failure, such as the method missing or access
	 * being denied, is printed and yields null.
	 */
	private Bitmap getScreenBitmap(int width, int height) 
	{
		Bitmap bitmap = null;
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 )
		{
			try 
			{
                final Method method = Surface.class.getMethod("screenshot", int.class, int.class);
                if (method != null) {
                    bitmap = (Bitmap) method.invoke(null, width, height);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		else
		{
			try 
			{
                final Class<?> clazz = Class.forName("android.view.SurfaceControl");
                if (clazz != null) {
                    final Method method = clazz.getMethod("screenshot", int.class, int.class);
                    if (method != null) {
                        bitmap = (Bitmap) method.invoke(null, width, height);
                    }
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return bitmap;
	}

    private boolean takeScreenshot(int left, int top, int width, int height)
    {
        // Negative origins and empty sizes are rejected before any capture.
        if(left < 0  || top < 0 || width <= 0 || height <= 0 )
        	return false;
        
    	mDisplayMatrix = new Matrix();
    	mDisplayMetrics = new DisplayMetrics();
    	m_Display.getMetrics(mDisplayMetrics);
    	float[] dims = new float[] { mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels };
        float degrees;
        boolean requiresRotation;

        degrees = getDegreesForRotation(m_Display.getRotation());
        requiresRotation = (degrees > 0);

        // The capture comes in the natural orientation, so the current size is mapped back to it.
        // For example, a 1920x1080 display at ROTATION_90 gives 270 degrees, preRotate(-270) maps
        // (1920,1080) to (-1080,1920), and abs yields 1080x1920.
        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            mDisplayMatrix.reset();
            mDisplayMatrix.preRotate(-degrees);
            mDisplayMatrix.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }
        Log.d("takeScreenshot", "mDisplayMetrics.widthPixels = " + mDisplayMetrics.widthPixels
        		                                                        + "    mDisplayMetrics.heightPixels = " + mDisplayMetrics.heightPixels 
        		                                                        + "    degrees = " + degrees);
        Log.d("takeScreenshot", "(int) dims[0] = " + (int) dims[0] 
        		                                                        + "(int) dims[1] = " + (int) dims[1]);
        mScreenBitmap = getScreenBitmap((int) dims[0], (int) dims[1]);
        if (mScreenBitmap == null)
        {
        	Log.d("takeScreenshot", "mScreenBitmap == null");
            return false;
        }
        else
        {
			// Draws the natural-orientation capture onto a bitmap of the current size. The capture
			// is centred on the origin, rotated by degrees, then moved to the new centre, so a
			// 1080x1920 capture becomes 1920x1080.
			if (requiresRotation) {
				// Rotate the screenshot to the current orientation
				Bitmap ss = Bitmap.createBitmap(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels,
						Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(ss);
				c.translate(ss.getWidth() / 2, ss.getHeight() / 2);
				c.rotate(degrees);
				c.translate(-dims[0] / 2, -dims[1] / 2);
				c.drawBitmap(mScreenBitmap, 0, 0, null);
				// Detaches the canvas from the bitmap once drawing is done.
				c.setBitmap(null);
				mScreenBitmap = ss;
			}

            final int w = mScreenBitmap.getWidth();
            final int h = mScreenBitmap.getHeight();
            int mLeft = left, mTop = top, mWidth = width, mHeight = height;
        	
            // Clamp the requested area to the screen bitmap
        	mLeft   = mLeft   >w ? w : mLeft;
        	mTop    = mTop    >h ? h : mTop;
        	mWidth  = mWidth  >(w-mLeft) ? (w-mLeft) : mWidth;
        	mHeight = mHeight >(h-mTop)  ? (h-mTop)  : mHeight;

        	if(mWidth <=0 || mHeight <=0)
        		return false;
        	
        	mCropScreenBitmap = Bitmap.createBitmap(mScreenBitmap, mLeft, mTop, mWidth, mHeight);
        	// Marks the crop as opaque before it is compressed.
        	mCropScreenBitmap.setHasAlpha(false);
        	mCropScreenBitmap.prepareToDraw();
        	
        	//get template 
        	mFileNameTemplate = SCREENSHOT_NAME_TEMPLATE[PNG];
        	mMimeType = SCREENSHOT_MIME_TYPE[PNG];
        	mCompressFormat = SCREENSHOT_COMPRESSFORMAT[PNG];
        	
        	//get current time
        	mImageTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            sdf.format(new Date(mImageTime));
        	String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

        	// The file name is fixed, so every capture sets the DATA column to the same path under
        	// the Screenshots directory.
        	mImageFileName =  "ocr." + "png";
        	
        	mImageFilePath = String.format(SCREENSHOT_FILE_PATH_TEMPLATE,imageDir, SCREENSHOTS_DIR_NAME, mImageFileName);
            Log.d("takeScreenshot", "mImageFilePath = " + mImageFilePath);
            
            try {
                final ContentValues values = new ContentValues();
                final ContentResolver resolver = m_Context.getContentResolver();
                values.put(MediaStore.Images.ImageColumns.DATA, mImageFilePath);
                values.put(MediaStore.Images.ImageColumns.TITLE, mImageFileName);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, mImageFileName);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mImageTime);
                values.put(MediaStore.Images.ImageColumns.DATE_ADDED, mImageTime);
                values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, mImageTime);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mMimeType);
                // A media-store row is created first, and the image bytes are written through its
                // output stream. The finally block closes the stream even when compression throws.
                final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
                final OutputStream out = resolver.openOutputStream(uri);
                try {
					// Quality 100 is passed, which PNG ignores because it is lossless.
					this.mCropScreenBitmap.compress(mCompressFormat, 100, out);
					out.flush();
				} finally {
					out.close();
				}

                // update file size in the database
                values.clear();
                // The size is read from the file at the stored path after writing and saved into
                // the same row.
                values.put(MediaStore.Images.ImageColumns.SIZE, new File(mImageFilePath).length());
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        
        }
    	return true;
    }
	
	
}
