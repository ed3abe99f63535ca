/*
 * Shows a crop of the screen as an animated overlay and then saves it or sends it to a chosen app.
 * takeScreenshot takes the crop outline as a Path, gets a screen bitmap (passed in, or read
 * through a hidden system screenshot method), rotates it to the current orientation and clips it
 * to the outline. startAnimation then adds two windows: a full-screen one that plays the flash and
 * scale drop-in, and a bottom strip listing apps that accept an ACTION_SEND image. The
 * mCloseGallery runnable plays the drop-out, starts the background save and, through the save
 * finisher, opens the chosen app, while the cancel button runs mStopCroping, which drops the crop
 * without saving. Both runnables go through mHandler on the main looper and share mGalleryShowing,
 * mScreenBitmap and mFinisher.
 */
package com.teltario.translator.cropper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.webkit.MimeTypeMap;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.translator.R;

import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.List;

public class CropperSaver {
    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "CropperSaver";

    private static final float SCOLL_ALPHA = 0.85f;
    /**
     * Peak alpha of the dimmed background: the drop-in multiplies it by the scale interpolator,
     * and the drop-out fades it linearly from 0.45 to 0.
     */
    private static final float BACKGROUND_ALPHA = 0.45f;
    private static final float rec_ALPHA = 0.3f;

    private static final float SCREENSHOT_SCALE = 1f;
    /**
     * The drop-in ends at 0.725 + mBgPaddingScale, and the drop-out shrinks from there toward 0.45
     * + mBgPaddingScale.
     */
    private static final float SCREENSHOT_DROP_IN_MIN_SCALE = SCREENSHOT_SCALE * 0.725f;
    private static final float SCREENSHOT_DROP_OUT_MIN_SCALE = SCREENSHOT_SCALE * 0.45f;

    private static final int SCREENSHOT_DROP_IN_DURATION = 430;
    /**
     * The flash peaks 130 ms into the 430 ms drop-in, which is about 0.302 of its progress.
     */
    private static final int SCREENSHOT_FLASH_TO_PEAK_DURATION = 130;
    /**
     * Each ACTION_DOWN on the app strip moves the pending close 5 s into the future.
     */
    private static final int CLOSE_GALLERY_DELAY = 5000;
    /**
     * mCloseGallery runs 3 s after the drop-in set ends unless a tap or the cancel button removes
     * it first.
     */
    private static final int SCREENSHOT_FINISH_DELAY = 3000; 

    private static final int SCREENSHOT_DROP_OUT_DELAY = 500;
    private static final int SCREENSHOT_DROP_OUT_DURATION = 230;
    /**
     * Because 370 > 230, the drop-out schedule ratio is about 1.609, so the decelerating branch
     * covers the whole animation; at t = 1 the interpolation is 1 - (1 - 0.622)^2 ≈ 0.857, not 1.
     */
    private static final int SCREENSHOT_DROP_OUT_SCALE_DURATION = 370;
    /**
     * A fixed ID, so a new error notification replaces an earlier one that is still showing.
     */
    private static final int SCREENSHOT_NOTIFICATION_ID = 789;
    private static final float TOUCH_TOLERANCE = 10f;
    private static final String[] PROJECTION = new String[] {
        MediaStore.Images.ImageColumns._ID
    };

    /**
     * A crop passes isValidCrop when both sides are positive and at least one is 50 px or more, so
     * 10 x 60 passes and 40 x 40 does not.
     */
    private static final int SCREEN_SHOT_THRESHOLD = 50;

    private float mBgPadding;
    /**
     * Background padding as a fraction of the screen width, added to every scale so the bg frame
     * fits; for example 20 px on a 1080 px wide screen gives about 0.0185.
     */
    private float mBgPaddingScale;
    private int mNotificationIconSize;
    /**
     * The 200 default is replaced in the constructor; the value is both the strip window's height
     * and the cursor adapter's cell size.
     */
    private int mPictureSize = 200;

    private Context mContext;
    /**
     * Bound to the main looper, so the posted close and stop runnables touch views on the UI
     * thread; each post is preceded by removeCallbacks, which keeps at most one close pending.
     */
    private Handler mHandler;
    /**
     * Reused by each takeScreenshot call and reset before use.
     */
    private Matrix mDisplayMatrix;

    private View mCropperSaverLayout;

    /**
     * The drop-out animation moves this container, not the image view.
     */
    private FrameLayout mScreenShotLayout;
    private ImageView mBackgroundView;
    private ImageView mScreenshotView;
    private ImageView mScreenshotFlash;
    /**
     * Stays null until the first drop-in has ended and addlineView has created it.
     */
    private ImageView mCancelCropView;

    private View mCropperGalleryLayout;
    private HorizontalScrollView mGallery;
    private LinearLayout mScrollitemsContainer;

    private MediaActionSound mCameraSound;

   /**
    * Host for the frame view at child index 1 and the cancel holder at index 2.
    */
   private FrameLayout mFramelayout;
   private ImageView mLineView;
   
    /**
     * True while startAnimation's two windows are attached; every path that removes the strip
     * window clears it.
     */
    private boolean mGalleryShowing = false;
    /**
     * Set to true just before the save task starts and back to false in its finisher.
     */
    private boolean mScreenShotSaving = false;
    /**
     * Set by a tap on an app icon or label; the save finisher reads it, and openFileinTheApp
     * clears it.
     */
    private boolean mSelectedAppToOpen = false;

    private NotificationManager mNotificationManager;
    private Display mDisplay;
    private DisplayMetrics mDisplayMetrics;
    private WindowManager.LayoutParams mSaverLayoutParams;
    private WindowManager.LayoutParams mGalleryLayoutParams;

    /**
     * Holds whichever drop-in or drop-out set was started last.
     */
    private AnimatorSet mScreenshotAnimation;
    private WindowManager mWindowManager;
    /**
     * The caller's finisher, stored at the end of takeScreenshot and run by mCloseGallery or
     * mStopCroping.
     */
    private Runnable mFinisher = null;
    /**
     * The clipped crop. This object owns it until the save finisher or mStopCroping recycles it
     * and sets it to null.
     */
    private Bitmap mScreenBitmap;

    /**
     * width, height, PathPoint, mode and bounds are only written when mode is 3. Otherwise they
     * keep the values from an earlier call, or their defaults, when the save task reads them.
     */
    private int width;
    private int height;
    private List<PointF> PathPoint;
    private int mode;
    /**
     * The last drop-in scale, which addlineView uses to size the frame around the shrunken image.
     */
    private float mScaleT = SCREENSHOT_SCALE;
    private RectF bounds;

    /**
     * The app activity last tapped in the strip, which is the launch target in openFileinTheApp.
     */
    private ResolveInfo mResInfo;
    /**
     * Static, so every instance shares the last values given to postPicUri, and they stay until
     * they are replaced.
     */
    static String mCurFilePath =null;
    static Uri mUri = null;

    /**
     * Inflates both overlays and builds their window parameters, but adds nothing to the
     * WindowManager; startAnimation does that later.
     */
    public CropperSaver(Context context) {
        mContext = context;
        // getDimension returns pixels as a float; the cast truncates them.
        mPictureSize = (int) context.getResources().getDimension(R.dimen.cropper_saver_picture_size);
        mHandler = new Handler(context.getMainLooper());
        Resources r = context.getResources();
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDisplayMatrix = new Matrix();

        // Inflate the screenshot layout
        mCropperSaverLayout = layoutInflater.inflate(R.layout.cropper_saver, null);
        // These views come from cropper_saver; the strip views below come from a separate layout
        // because they live in their own window.
        mScreenShotLayout = (FrameLayout) mCropperSaverLayout.findViewById(R.id.screen_shot_layout);
        mBackgroundView = (ImageView) mCropperSaverLayout.findViewById(R.id.cropper_saver_background);
        mScreenshotView = (ImageView) mCropperSaverLayout.findViewById(R.id.cropper_saver);
        mScreenshotFlash = (ImageView) mCropperSaverLayout.findViewById(R.id.cropper_saver_flash);
        mFramelayout=(FrameLayout) mCropperSaverLayout.findViewById(R.id.frameLayout);

        // Inflate the cropper share layout
        mCropperGalleryLayout = layoutInflater.inflate(R.layout.cropper_gallery, null);
        mGallery = (HorizontalScrollView) mCropperGalleryLayout.findViewById(R.id.cropper_saver_gallery);
        mScrollitemsContainer  = (LinearLayout) mCropperGalleryLayout.findViewById(R.id.scrollitemsContainer);

        // Returns false so the scroll view still scrolls; only ACTION_DOWN matters, because it
        // pushes the pending close back.
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                        mHandler.removeCallbacks(mCloseGallery);
                        mHandler.postDelayed(mCloseGallery, CLOSE_GALLERY_DELAY);
                        break;
                    }
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    break;
                }
                return false;
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // Sets the strip's horizontal margins from cropper_share_margin and keeps its top and
        // bottom margins. addAppIcons uses the same margin to split the width.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGallery.getLayoutParams(); 
          mlp.setMargins((int) mContext.getResources().getDimension(R.dimen.cropper_share_margin),mlp.topMargin,
                  (int) mContext.getResources().getDimension(R.dimen.cropper_share_margin),mlp.bottomMargin);
        
        mCropperSaverLayout.setFocusable(true);
        // A full-screen translucent system window that also shows on the lock screen, with the
        // flash, the image and the frame.
        mSaverLayoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, 0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        mSaverLayoutParams.setTitle("ScreenshotAnimation");

        // A second window, as wide as the screen and mPictureSize tall, placed at the bottom left;
        // FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        mGalleryLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                mPictureSize,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);
        mGalleryLayoutParams.gravity =  Gravity.BOTTOM |Gravity.LEFT;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();
        mDisplayMetrics = new DisplayMetrics();
        // Real metrics give the whole display size, which is used for the rotation and for the
        // drop-out target.
        mDisplay.getRealMetrics(mDisplayMetrics);

        // Scale has to account for both sides of the bg
        mNotificationIconSize = r.getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);
        mBgPadding = (float) r.getDimensionPixelSize(R.dimen.global_screenshot_bg_padding);
        // mBgPadding / screen width; see the field for a worked value.
        mBgPaddingScale = mBgPadding / mDisplayMetrics.widthPixels;

        // Setup the Camera shutter sound
        mCameraSound = new MediaActionSound();
        // Loading the shutter sound now means play() in startAnimation needs no load of its own.
        mCameraSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    /**
     * Rounds to the nearest pixel: 36 dp at density 2.625 gives 94.5 + 0.5, so 95.
     */
    private int dpToPx(int dp) {
        float scale =mContext.getResources().getDisplayMetrics().density;
        return (int) (dp*scale + 0.5f);
    }

    /**
     * Takes a screenshot of the current display and shows an animation.
     */
    public void takeScreenshot(final Runnable finisher, boolean statusBarVisible,
            boolean navBarVisible,  Bitmap bitmap, Path path, final List<PointF> PathPoint,final int mode) {
        // Validates the path, gets and orients a screen bitmap, copies the path's bounding box
        // clipped to the path into mScreenBitmap, then starts the animation. The path must be in
        // screen coordinates of the current orientation. Each failure posts the error notification
        // and runs the finisher at once. A bitmap passed by the caller is always recycled here, so
        // the caller must not use it afterwards.
        float[] dims = null;

        Log.d(TAG, "takeScreenshot");

        if (!isValidCrop(path)) {
            Log.e(TAG, "takeScreenshot !isValidCrop(path)");
            notifyScreenshotError(mContext, mNotificationManager);
            if (finisher != null) finisher.run();
            return;
        }

        // We need to orient the screenshot correctly (and the Surface api seems to take screenshots
        // only in the natural orientation of the device :!)
        mDisplay.getRealMetrics(mDisplayMetrics);
        // Read again on every call because the display may have rotated since the last crop.
        dims = new float[] {mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels};
        float degrees = getDegreesForRotation(mDisplay.getRotation());
        boolean requiresRotation = (degrees > 0);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);

        // Example: a 1920 x 1080 landscape display at ROTATION_90 gives 270 degrees, and turning
        // (1920, 1080) by -270 gives (-1080, 1920). The absolute values are the 1080 x 1920 native
        // size.
        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            mDisplayMatrix.reset();
            mDisplayMatrix.preRotate(-degrees);
            mDisplayMatrix.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }

        Bitmap screenBitmapTmp = bitmap;
        // With no caller bitmap, this blocks the calling thread on this object's monitor for up to
        // 200 ms before capturing. An interrupt ends the wait early and is ignored.
        if (bitmap == null) {
            synchronized(this) {
                try {
                    this.wait(200);
                } catch (InterruptedException e) {
                }
            }
            // The native-orientation dims are passed because the rotation step below turns the
            // capture into the current orientation.
            screenBitmapTmp = getScreenBitmap((int) dims[0], (int) dims[1]);
        }

        if (screenBitmapTmp == null) {
            notifyScreenshotError(mContext, mNotificationManager);
            Log.e(TAG, "takeScreenshot Surface cannot take screenshot");
            if (finisher != null) finisher.run();
            return;
        }

        // Rotate the screenshot to the current orientation
        if (requiresRotation) {
            // The translate, rotate and translate sequence draws the native-size image centered in
            // a bitmap of the current size and turns it by degrees, so it lines up with the path's
            // coordinates.
            Bitmap ss = Bitmap.createBitmap(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(ss);
            c.translate(ss.getWidth() / 2, ss.getHeight() / 2);
            c.rotate(degrees);
            c.translate(-dims[0] / 2, -dims[1] / 2);
            c.drawBitmap(screenBitmapTmp, 0, 0, p);
            c.setBitmap(null);
            // Recycle the previous bitmap
            screenBitmapTmp.recycle();
            screenBitmapTmp = ss;
        }

        // Moves the path so that its bounding box starts at the origin; bounds (100,200)-(400,500)
        // become a 0..300 box that matches the new bitmap.
        Path dstPath = new Path();
        Matrix matrix = new Matrix();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        matrix.setTranslate(-bounds.left, -bounds.top);
        path.transform(matrix, dstPath);

        // Truncated to whole pixels, so a 300.7 px wide box gives a 300 px bitmap; a side under 1
        // px skips the animation.
        int width = (int) bounds.width();
        int height = (int) bounds.height();
        if (width > 0 && height > 0) {
            mScreenBitmap = Bitmap.createBitmap(
                (int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(mScreenBitmap);

            Rect src = new Rect();
            bounds.round(src);
            Rect dst = new Rect(0, 0, mScreenBitmap.getWidth(), mScreenBitmap.getHeight());

            // An empty path would clip everything away, so clipping only happens when the path has
            // content.
            if (!dstPath.isEmpty()) {
                c.clipPath(dstPath);
            }

            // The default paint is opaque black. Inside the clip, black is laid under the screen
            // pixels; outside it, the bitmap stays transparent.
            Paint p1 = new Paint();
            p1.setAlpha(255);
            c.drawRect(0, 0, mScreenBitmap.getWidth(), mScreenBitmap.getHeight(), p1);
            // src is the bounding box rounded to whole pixels and is scaled into the truncated
            // dst, which can stretch it by up to a pixel.
            c.drawBitmap(screenBitmapTmp, src, dst, p);
            c.setBitmap(null);

            // Marking the bitmap as having alpha keeps the transparent area outside the path when
            // it is drawn and saved.
            mScreenBitmap.setHasAlpha(true);
            mScreenBitmap.prepareToDraw();

            // Only mode 3 records the crop geometry that saveScreenshotInWorkerThread hands to the
            // save task.
            if(mode == 3){
              this.width = width;
              this.height = height;
              this.PathPoint = PathPoint;
              this.bounds = bounds;
              this.mode = mode;
            }
            startAnimation(finisher, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels, statusBarVisible, navBarVisible);
          }

        // Releases the full-screen bitmap; mScreenBitmap is a separate copy and lives on.
        screenBitmapTmp.recycle();
        mFinisher = finisher;
    }

    /**
     * Calls the hidden static screenshot(int, int) method by reflection: on Surface up to API 17,
     * on android.view.SurfaceControl after that. Any failure, such as a missing method or a denied
     * call, is logged and yields null, which takeScreenshot reports as an error.
     */
    private Bitmap getScreenBitmap(int w, int h) {
        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT <= 17) {
            try {
                Method method = Surface.class.getMethod("screenshot", int.class, int.class);
                if (method != null) {
                    bitmap = (Bitmap) method.invoke(null, w, h);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Class<?> surfaceControlClass = Class.forName("android.view.SurfaceControl");
                if (surfaceControlClass != null) {
                    Method method = surfaceControlClass.getMethod("screenshot", int.class, int.class);
                    if (method != null) {
                        bitmap = (Bitmap) method.invoke(null, w, h);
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

    // Draws a frame around the cropped image and adds the cancel button
    private void addlineView() {
        // The frame is 36 dp larger than the scaled image, so it sits 18 dp outside each edge. For
        // example, a 500 px view at scale 0.74 and density 2 gives 370 + 72 = 442 px.
        int lineViewWidth = (int) (mScreenshotView.getWidth() * mScaleT) + dpToPx(36);
        int lineViewHeight = (int) (mScreenshotView.getHeight() * mScaleT) + dpToPx(36);
        mLineView = new ImageView(mContext){
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                Paint linepaint = new Paint();
                // setColor with no alpha byte gives a transparent color, so setAlpha(30) must come
                // after it to make a faint white line; swapping the two would hide the frame.
                linepaint.setColor(0xffffff);
                linepaint.setStrokeWidth(dpToPx(1));
                linepaint.setAlpha(30);
                linepaint.setStyle(Paint.Style.STROKE);
                linepaint.setAntiAlias(true); 
                linepaint.setDither(true); 
                RectF lineViewRect = new RectF(0, 0,lineViewWidth, lineViewHeight);
                canvas.drawRect(lineViewRect, linepaint);
            }
        };

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 
                lineViewWidth,
                lineViewHeight);
         layoutParams.gravity=Gravity.CENTER;
         mLineView.setLayoutParams(layoutParams);
        
         // Index 1 puts the frame above the first child and needs mFramelayout to already hold at
         // least one child.
         mFramelayout.addView(mLineView,1);
         mLineView.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
         mLineView.buildLayer();         
        
         // The cancel holder is 31 dp larger on each side, so the button's top-right corner sits
         // 13 dp outside the frame's corner.
         int w = (int)(mScreenshotView.getWidth() * mScaleT) + dpToPx(31)*2;
         int h = (int)(mScreenshotView.getHeight() * mScaleT) + dpToPx(31)*2;
         
         FrameLayout layout= new FrameLayout(mContext);
         FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
               w,
               h);
          layoutParams1.gravity=Gravity.CENTER;
          layout.setLayoutParams(layoutParams1);
          
          // Index 2 is valid only because the frame was just added at index 1.
          mFramelayout.addView(layout,2);
          
          FrameLayout.LayoutParams cancelLayoutParams = new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.WRAP_CONTENT,  
                  FrameLayout.LayoutParams.WRAP_CONTENT); 
          cancelLayoutParams.gravity=Gravity.TOP|Gravity.RIGHT;
          
          mCancelCropView = new ImageView(mContext);
          mCancelCropView.setImageResource(R.drawable.asus_dic_cancel);
          mCancelCropView.setLayoutParams(cancelLayoutParams);
          mCancelCropView.setVisibility(View.VISIBLE);
          // Cancel drops any pending close and posts mStopCroping, so the crop is discarded
          // without the drop-out or a save.
          mCancelCropView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mHandler.removeCallbacks(mCloseGallery);
                  mHandler.post(mStopCroping);}
          });
          
          layout.addView(mCancelCropView);
          mCancelCropView.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
          mCancelCropView.buildLayer();
    }
    
    /**
     * Records the saved file's path and content URI for openFileinTheApp; both are static and
     * shared across instances.
     */
    static void postPicUri(String curFilePath,Uri nUri) {
        mCurFilePath = curFilePath;
        mUri = nUri;
    }

    /**
     * Builds an auto-cancelling error notification under the fixed screenshot ID, replacing an
     * earlier one.
     */
    static void notifyScreenshotError(Context context, NotificationManager nManager) {
        Resources r = context.getResources();

        // Compose the error notification and show it
        Notification.Builder b = new Notification.Builder(context)
            .setTicker(r.getString(R.string.screenshot_failed_title))
            .setContentTitle(r.getString(R.string.screenshot_failed_title))
            .setContentText(r.getString(R.string.screenshot_failed_text))
            .setSmallIcon(R.drawable.stat_notify_image_error)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true);
        nManager.notify(SCREENSHOT_NOTIFICATION_ID, b.getNotification());
    }

    /**
     * Returns the angle that turns a native-orientation capture into the current one: ROTATION_90
     * gives 270, 180 gives 180, 270 gives 90, and ROTATION_0 or any other value gives 0, which
     * skips rotation.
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
     * Attaches both windows and builds the drop-in set; when the set ends, mCloseGallery is
     * scheduled SCREENSHOT_FINISH_DELAY later.
     */
    private void startAnimation(final Runnable finisher, int w, int h,        
            boolean statusBarVisible, boolean navBarVisible) {
        // Add the view for the animation
        mScreenshotView.setImageBitmap(mScreenBitmap);
        // Focus goes to the full-screen overlay, which the constructor made focusable.
        mCropperSaverLayout.requestFocus();

        // Setup the animation with the screenshot just taken
        if (mScreenshotAnimation != null) {
            // end() jumps the previous set to its final values and runs its end listeners before a
            // new set replaces it.
            mScreenshotAnimation.end();
        }

        // Both windows of a crop still showing are removed first so neither is added to the
        // WindowManager twice.
        if (mGalleryShowing) {
            mHandler.removeCallbacks(mCloseGallery);
            removeView(mCropperSaverLayout);
            removeView(mCropperGalleryLayout);
            mGalleryShowing = false;
        }

        // Added as a pair; mGalleryShowing records that both are attached.
        mWindowManager.addView(mCropperSaverLayout, mSaverLayoutParams);
        mWindowManager.addView(mCropperGalleryLayout, mGalleryLayoutParams);

        mGalleryShowing = true;

        ValueAnimator screenshotDropInAnim = createScreenshotDropInAnimation();
        mScreenshotAnimation = new AnimatorSet();
        mScreenshotAnimation.play(screenshotDropInAnim);
        // Listens on the set, which ends after the inner drop-in, so the close is scheduled after
        // addlineView has run.
        mScreenshotAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.postDelayed(mCloseGallery, SCREENSHOT_FINISH_DELAY);
            }
        });

        // Play the shutter sound to notify that we've taken a screenshot
        mCropperSaverLayout.post(new Runnable() {
            // Posting on the overlay view defers the sound, the layer build and the start until
            // the newly added window's message queue runs, after the view is attached.
            @Override
            public void run() {
                mCameraSound.play(MediaActionSound.SHUTTER_CLICK);

                mScreenshotView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                mScreenshotView.buildLayer();
                // Rebuilds the app strip on every crop, so apps installed or removed since the
                // last crop show up.
                refreshWindow();
                mScreenshotAnimation.start();
            }
        });
    }

    /**
     * The flash alpha is sin(pi * x / 0.605): 0 at the start, 1 at x ≈ 0.302 and 0 again at about
     * 0.605, after which it stays 0.
     */
    private ValueAnimator createScreenshotDropInAnimation() {
        // 130 / 430 ≈ 0.302; doubling it gives the flash window of about 0.605 of the animation.
        final float flashPeakDurationPct = (float) SCREENSHOT_FLASH_TO_PEAK_DURATION
            / SCREENSHOT_DROP_IN_DURATION;
        final float flashDurationPct = 2f * flashPeakDurationPct;
        final Interpolator flashAlphaInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // Flash the flash view in and out quickly
                if (x <= flashDurationPct) {
                    return (float) Math.sin(Math.PI * (x / flashDurationPct));
                }
                return 0;
            }
        };
        final Interpolator scaleInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                // We start scaling when the flash is at it's peak
                if (x < flashDurationPct / 2) {
                    // Until the flash peaks, the scale stays at 1 + mBgPaddingScale and the
                    // background is fully clear.
                    return 0;
                }
                // At x = 1 this is 1, so the image settles at 0.725 + mBgPaddingScale; at x = 0.8
                // it is (0.8 - 0.605) / 0.395 ≈ 0.49.
                return (x - flashDurationPct)  / (1f - flashDurationPct);
            }
        };

        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(SCREENSHOT_DROP_IN_DURATION);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets the views that an earlier drop-out hid or faded, so each crop starts from
                // the same state.
                mBackgroundView.setAlpha(0f);
                mBackgroundView.setVisibility(View.VISIBLE);
                mScreenshotView.setAlpha(0f);
                mScreenshotView.setTranslationX(0f);
                mScreenshotView.setTranslationY(0f);
                mScreenshotView.setScaleX(SCREENSHOT_SCALE + mBgPaddingScale);
                mScreenshotView.setScaleY(SCREENSHOT_SCALE + mBgPaddingScale);
                mScreenshotView.setVisibility(View.VISIBLE);
                mScreenshotFlash.setAlpha(0f);
                mScreenshotFlash.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mScreenshotFlash.setVisibility(View.GONE);
                // Runs after the last update, when mScaleT holds the final drop-in scale that the
                // frame sizing needs.
                addlineView();
            }
        });
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float scaleT = (SCREENSHOT_SCALE// Scale up slightly
                        + mBgPaddingScale 
                        - scaleInterpolator.getInterpolation(t)
                            * (SCREENSHOT_SCALE - SCREENSHOT_DROP_IN_MIN_SCALE));

                // Stored for addlineView, which runs when this animation ends.
                mScaleT = scaleT;
                mBackgroundView.setAlpha(scaleInterpolator.getInterpolation(t) * BACKGROUND_ALPHA);
                mScreenshotView.setAlpha(t);
                mScreenshotView.setScaleX(scaleT);
                mScreenshotView.setScaleY(scaleT);
                mScreenshotFlash.setAlpha(flashAlphaInterpolator.getInterpolation(t));
            }
        });
        return anim;
    }

    /**
     * Shrinks and fades the image while the container moves down. The scale interpolation reaches
     * only about 0.857 at the end (see SCREENSHOT_DROP_OUT_SCALE_DURATION), so the image is still
     * at about 0.143 alpha when the end listener hides it.
     */
    private ValueAnimator createScreenshotDropOutAnimation(int w, int h) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the views and drops the hardware layer that startAnimation built, freeing
                // it once the image is gone.
                mBackgroundView.setVisibility(View.GONE);
                mScreenshotView.setVisibility(View.GONE);
                mScreenshotView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        final float screenshotDropOutSchedule =
                (float) SCREENSHOT_DROP_OUT_SCALE_DURATION / SCREENSHOT_DROP_OUT_DURATION;
        final Interpolator scaleInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                if (x < screenshotDropOutSchedule) {
                    // Decelerate, and scale the input accordingly
                    return (float) (1f - Math.pow(1f - (x / screenshotDropOutSchedule), 2f));
                }
                return 1f;
            }
        };
        final float finalXPos =  (w - mBgPadding*2f)/2f;
        final float finalYPos = (h - mBgPadding*2f)/2f + 300;
        // x is 0, so the container moves only downward; with h = 1920 and 20 px padding it reaches
        // 940 + 300 = 1240 px at t = 1.
        final PointF finalPos = new PointF(0f, finalYPos);

        anim.setDuration(SCREENSHOT_DROP_OUT_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float scaleT = (SCREENSHOT_DROP_IN_MIN_SCALE
                        + mBgPaddingScale
                        - scaleInterpolator.getInterpolation(t)
                            * (SCREENSHOT_DROP_IN_MIN_SCALE - SCREENSHOT_DROP_OUT_MIN_SCALE));

                mBackgroundView.setAlpha((1f - t) * BACKGROUND_ALPHA);
                // Alpha follows the decelerating scale curve, so the fade is fastest at the start.
                mScreenshotView.setAlpha(1f - scaleInterpolator.getInterpolation(t));
                mScreenshotView.setScaleX(scaleT);
                mScreenshotView.setScaleY(scaleT);
                mScreenShotLayout.setTranslationX(finalPos.x * t);
                mScreenShotLayout.setTranslationY(finalPos.y * t);
            }
        });
        return anim;
    }

    private void saveScreenshotInWorkerThread(Runnable finisher) {
        // Copies the current crop and the mode-3 geometry into the task's data. The task gets its
        // own finisher, which cleans up after the save.
        SaveImageInBackgroundData data = new SaveImageInBackgroundData();
        data.context = mContext;
        data.image = mScreenBitmap;
        data.iconSize = mNotificationIconSize;
        data.width = width;
        data.height = height;
        data.PathPoint = PathPoint;
        data.bounds = bounds;
        data.mode = mode;
        data.finisher = new Runnable() {
            @Override
            public void run() {
                // The isRecycled check covers the case where mStopCroping has already released the
                // bitmap.
                if (mScreenBitmap != null && !mScreenBitmap.isRecycled()) {
                    mScreenshotView.setVisibility(View.GONE);
                    mScreenBitmap.recycle();
                    mScreenBitmap = null;
                }

                mScreenShotSaving = false;    
                Toast t = Toast.makeText(mContext, R.string.cropping_image_saved_toast, Toast.LENGTH_SHORT);
                t.show();
                // The chosen app is launched only after the save, when postPicUri is expected to
                // have supplied the file path and URI.
                if (mSelectedAppToOpen) {
                    openFileinTheApp();
                }
            }
        };
        // Set before execute() so the flag is true for the whole background save.
        mScreenShotSaving = true;
        // Save the screenshot in a background task
        new SaveImageInBackgroundTask(mContext, data, mNotificationManager).execute(data);
    }

    private String createNewFile() {
        String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return String.format("%s/%s/%s/%s", imageDir, "gallery", "Screenshots", "myTestjpgfile.jpg");
    }

    private void refreshWindow() {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        PackageManager manager = mContext.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // Clears the previous crop's icons so they are not listed twice.
        mScrollitemsContainer.removeAllViews();
        if (infos.size() > 0){
            for(ResolveInfo ri : infos){
                addAppIcons(ri, manager);
            }
        }
    }

    private void openFileinTheApp() {
        // Sends a sticky broadcast with this action before the launch, then clears the selection
        // flag so a later save does not open the app again.
        Intent targetedIntent = new Intent("com.teltario.smartcrop.SHARE");
        mContext.sendStickyBroadcast(targetedIntent);
        mSelectedAppToOpen = false;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(mCurFilePath != null && mUri != null){
            // Takes the MIME type from the saved file's extension; for example, a path ending in
            // .png gives image/png. Without a stored path and URI, image/png is used.
            String Mimitype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mCurFilePath));
            intent.setType(Mimitype);
        }else{
            intent.setType("image/png");
        }

        // Attaches the stored URI, which may be null when postPicUri has not supplied one.
        intent.putExtra(Intent.EXTRA_STREAM, mUri);

	 // Targets exactly the activity tapped in the strip; mResInfo must have been set by that tap.
	 intent.setComponent(new ComponentName(mResInfo.activityInfo.packageName,
                mResInfo.activityInfo.name));
	 mContext.startActivity(intent);
    }

    /**
     * Adds one column for an app: its icon, padded, above its one-line label. Tapping either one
     * selects the app and posts the close at once, which leads to the drop-out, the save and then
     * the launch.
     */
    private void addAppIcons(final ResolveInfo ri, PackageManager manager) {
        ImageView iconView = new ImageView(mContext);
        iconView.setImageDrawable(ri.loadIcon(manager));
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // These fixed sizes override the WRAP_CONTENT just set.
        iconView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);
        iconView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedAppToOpen = true;
                mResInfo   = ri;
                mHandler.removeCallbacks(mCloseGallery);
                mHandler.post(mCloseGallery);}
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth =  displayMetrics.widthPixels;        
        final int icon_size = (int) mContext.getResources().getDimension(R.dimen.app_icon_size);
        final int cropper_share_margin = (int) mContext.getResources().getDimension(R.dimen.cropper_share_margin);
        final int icon_num = mContext.getResources().getInteger(R.integer.cropper_share_iconnums);
        // Splits the width between margins into icon_num equal columns. Example: screen 1080,
        // margin 24, 5 icons of 120 px: (1080 - 48) / 5 = 206, and (206 - 120) / 2 = 43 px padding
        // each side.
        final int padding = ((screenWidth - 2 * cropper_share_margin)/icon_num - icon_size)/2;
        final int cropper_top_padding = (int) mContext.getResources().getDimension(R.dimen.cropper_top_padding);
        final int cropper_bottom_padding = (int) mContext.getResources().getDimension(R.dimen.cropper_bottom_padding);

        LinearLayout iconLayout = new LinearLayout(mContext);
        iconLayout.setPadding(padding,cropper_top_padding, padding, cropper_bottom_padding);
        iconLayout.addView(iconView);

        TextView textView = new TextView(mContext);
        textView.setText(ri.loadLabel(manager));
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The label box is icon plus both paddings wide, the same width as the icon column above
        // it.
        textView.getLayoutParams().height = (int) mContext.getResources().getDimension(R.dimen.app_icon_size) + 2*padding;
        textView.getLayoutParams().width = (int) mContext.getResources().getDimension(R.dimen.app_icon_size) + 2*padding;
        textView.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so long names end in an ellipsis.
        textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedAppToOpen = true;
                mResInfo   = ri;
                mHandler.removeCallbacks(mCloseGallery);
                mHandler.post(mCloseGallery);}
        });

        LinearLayout verlinearLayout = new LinearLayout(mContext);
        verlinearLayout.setOrientation(LinearLayout.VERTICAL);
        verlinearLayout.addView(iconLayout);
        verlinearLayout.addView(textView);

        mScrollitemsContainer.addView(verlinearLayout);
    }

    /**
     * Binds rows of a MediaStore images cursor to square image cells mPictureSize on a side.
     */
    private class GalleryCursorAdapter extends CursorAdapter {
        public GalleryCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (view instanceof ImageView) {
                ((ImageView)view).setImageURI(null);
                // Clears the recycled cell first; a cursor without an _ID column leaves the cell
                // empty.
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                if(columnIndex != -1){
                        int imageID = cursor.getInt(columnIndex);
                        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.toString(imageID));
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 2 halves each side, decoding a quarter of the pixels.
                        options.inSampleSize = 2;
                        Bitmap bitmap;
                        try {
                            ContentResolver cr = context.getContentResolver();
                            bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri), null, options);
                            ((ImageView)view).setImageBitmap(bitmap);
                            // The tag holds the content URI of the shown image; if the image is
                            // not found, the exception is ignored and the cell stays empty.
                            view.setTag(uri);
                        } catch (FileNotFoundException e) {
                         
                        }
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ImageView pictureView = new ImageView(context);
            pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pictureView.setLayoutParams(new Gallery.LayoutParams(mPictureSize, mPictureSize));
            return pictureView;
        }
    }

    /**
     * The cancel path removes both windows at once, runs the caller's finisher and frees the crop,
     * with no drop-out and no save.
     */
    private Runnable mStopCroping = new Runnable() {
        @Override
        public void run() {
            // removeView ignores failures, so removing a window that is already gone does no harm.
            removeView(mCropperSaverLayout);

            if (mGalleryShowing) {
                removeView(mCropperGalleryLayout);
                mGalleryShowing = false;
            }
              
            // mCancelCropView and mLineView exist here because the cancel button is only created
            // by addlineView.
            mCancelCropView.setVisibility(View.GONE);
            mScreenshotView.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            if(mFinisher != null) {
                mFinisher.run();
            }

            // Recycles the crop so no bitmap memory stays held after the cancel.
            if(mScreenBitmap != null && !mScreenBitmap.isRecycled()) {
              mScreenBitmap.recycle();
              mScreenBitmap = null;
            }
        }
    };

    /**
     * Plays the drop-out and, when it ends, saves the crop and removes the full-screen window. The
     * strip window goes right away, and the frame and cancel button are hidden.
     */
    private Runnable mCloseGallery = new Runnable() {
        @Override
        public void run() {
            ValueAnimator screenshotDropOutAnim = createScreenshotDropOutAnimation(
                    mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

            // Replaces the reference to the finished drop-in set, so a later startAnimation ends
            // this drop-out instead.
            mScreenshotAnimation = new AnimatorSet();
            mScreenshotAnimation.play(screenshotDropOutAnim);
            mScreenshotAnimation.start();
            // The save starts only after the drop-out, so the image stays on screen until the
            // animation is done.
            mScreenshotAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    saveScreenshotInWorkerThread(null);
                    removeView(mCropperSaverLayout);
                }
            });

            // The strip is removed now, not after the animation, so no further taps can reach it.
            if (mGalleryShowing) {
                removeView(mCropperGalleryLayout);
                mGalleryShowing = false;
            }

            mCancelCropView.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            // The caller's finisher runs here, before the save task has started.
            if(mFinisher != null) {
                mFinisher.run();
            }
    }};

    /**
     * WindowManager throws when the view is not attached; catching it lets callers remove a window
     * without tracking whether it is still added.
     */
    private void removeView(final View view) { 
        try { 
            mWindowManager.removeView(view);

        } catch (Exception e) { 
            e.printStackTrace();
        }
    }

    private static boolean isValidCrop(Path cropPath) { 
        boolean isValid = false;

        // A null or empty path is never valid.
        if (cropPath == null || cropPath.isEmpty()) { 
            return isValid;
        }

        RectF bounds = new RectF(); 
        cropPath.computeBounds(bounds, true); 
        // Exact bounds are truncated, so 49.9 x 49.9 counts as 49 x 49 and fails the 50 px
        // threshold.
        int height  = (int) bounds.height(); 
        int width   = (int) bounds.width (); 
        // Both sides must be at least 1 px, and one side must reach SCREEN_SHOT_THRESHOLD; a 0.5 x
        // 300 box fails because its width truncates to 0.
        if (height > 0 && width > 0 && (height >= SCREEN_SHOT_THRESHOLD || width >= SCREEN_SHOT_THRESHOLD)) { 
            isValid = true; 
        }

        return isValid;
    }  
}
