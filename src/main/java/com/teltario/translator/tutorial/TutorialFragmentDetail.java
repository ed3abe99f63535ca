/*
 * Inflates a three-page tutorial layout and reports button presses to the host activity as fixed
 * IDs: 2 for previous, 3 for next, 4 for skip and 5 for done. showDetails(page) switches the page
 * indicator, the image, the texts, the arrow enabled states and Done visibility. It also places
 * the image by setting its margins from the screen width and the decoded bitmap width. Every view
 * field is filled in onCreateView, and mCallback is set in onAttach, so showDetails and the click
 * handlers depend on both having run.
 */
package com.teltario.translator.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.translator.R;

public class TutorialFragmentDetail extends Fragment {
	ImageView indicator0;
	ImageView indicator1;
	ImageView indicator2;
	ImageView image_content;
	ImageView btn_Previous;
	ImageView btn_Next;
	TextView edit_content;
	TextView title;
	Button btn_Skip;
	Button done;
	/**
	 * Layout params of image_content, fetched once in findview and changed in place by
	 * showDetails.
	 */
	ViewGroup.MarginLayoutParams mlp = null;

	/**
	 * Set in onAttach from the host activity; every click handler calls it.
	 */
	onDetailFraBtnClickListener mCallback;

	public interface onDetailFraBtnClickListener {
		public void onBtnClick(int buttonID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("tutorial_debug", "TutorialFragmentDetail >> onCreateView ");
		// All view fields are filled here, so showDetails must not be called before onCreateView.
		View v = inflater.inflate(R.layout.quicksetting_tutorial1, container, false);

		findview(v);

		return v;
	}

	private void findview(View v) {
		btn_Previous = (ImageView) v.findViewById(R.id.prevoius);
		btn_Next = (ImageView) v.findViewById(R.id.next);

		indicator0 = (ImageView) v.findViewById(R.id.indicator0);
		indicator1 = (ImageView) v.findViewById(R.id.indicator1);
		indicator2 = (ImageView) v.findViewById(R.id.indicator2);

		image_content = (ImageView) v.findViewById(R.id.image_content);

		// The cast requires the image's parent to use margin layout params; otherwise it throws
		// ClassCastException.
		mlp = (ViewGroup.MarginLayoutParams) image_content.getLayoutParams();
		Log.d("tutorial_debug", "mlp.leftMargin = " + mlp.leftMargin);
		Log.d("tutorial_debug", "mlp.topMargin = " + mlp.topMargin);
		Log.d("tutorial_debug", "mlp.rightMargin = " + mlp.rightMargin);
		Log.d("tutorial_debug", "mlp.bottomMargin = " + mlp.bottomMargin);

		edit_content = (TextView) v.findViewById(R.id.ID_TIP_CONTENT1);
		title = (TextView) v.findViewById(R.id.title1);

		btn_Skip = (Button) v.findViewById(R.id.ID_SKIP);
		done = (Button) v.findViewById(R.id.ID_DONE);
		if (btn_Previous != null) {
			done.setEnabled(true);
			// Done reports ID 5.
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallback.onBtnClick(5);
				}
			});
		}

		// Default wiring is previous 2, next 3 and skip 4; showDetails sets the same IDs again for
		// each page.
		if (btn_Previous != null) {
			btn_Previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onBtnClick(2);
				}
			});
		}

		if (btn_Next != null) {
			btn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onBtnClick(3);
				}
			});
		}

		if (btn_Skip != null) {
			btn_Skip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onBtnClick(4);
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the listener, the cast fails, the stack trace is
			// printed and mCallback stays unset.
			mCallback = (onDetailFraBtnClickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows page 1, 2 or 3; any other value reads the display metrics and changes nothing.
	 */
	public void showDetails(int pageID) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// widthPixels is the display width in pixels, which is used below to place the image.
		wm.getDefaultDisplay().getMetrics(metrics);
		int screenWidth = metrics.widthPixels;

		switch (pageID) {
		case 1:
			indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);
			indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
			indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);

			// On the first page the previous arrow is disabled.
			btn_Previous.setEnabled(false);
			btn_Next.setEnabled(true);
			btn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallback.onBtnClick(3);
				}
			});

			image_content.setBackgroundResource(R.drawable.asus_quick_setting_pic1);

			// decodeResource scales the bitmap to the screen density by default, so its width is
			// in the same pixel units as screenWidth.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.asus_quick_setting_pic1);
			int width = bitmap.getWidth();

			// center the picture horizontally
			int margin1 = (screenWidth - width) / 2;
			// Example: a 1080 px screen and a 720 px bitmap give 180 px on both sides; a bitmap
			// wider than the screen gives negative margins.
			mlp.setMargins(margin1, mlp.topMargin, margin1, mlp.bottomMargin);
			edit_content.setText(R.string.tip_content1);
			title.setText(R.string.tip_title1);
			// Done stays hidden until the last page.
			done.setVisibility(View.INVISIBLE);
			break;

		case 2:
			indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
			indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);
			indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);

			btn_Previous.setEnabled(true);
			btn_Next.setEnabled(true);

			image_content.setBackgroundResource(R.drawable.asus_quick_setting_pic2);

			Bitmap bitmap_next1 = BitmapFactory.decodeResource(getResources(), R.drawable.asus_quick_setting_pic2);
			int width_next1 = bitmap_next1.getWidth();
			// align the picture to the left edge
			int margin2_right = (screenWidth - width_next1);
			// Example: a 1080 px screen and a 720 px bitmap give a left margin of 0 and a right
			// margin of 360.
			mlp.setMargins(0, mlp.topMargin, margin2_right, mlp.bottomMargin);

			Log.d("tutorial_debug", "case 2: mlp.leftMargin = " + mlp.leftMargin);
			Log.d("tutorial_debug", "case 2: mlp.topMargin = " + mlp.topMargin);
			Log.d("tutorial_debug", "case 2: mlp.rightMargin = " + mlp.rightMargin);
			Log.d("tutorial_debug", "case 2: mlp.bottomMargin = " + mlp.bottomMargin);

			edit_content.setText(R.string.tip_content2);
			title.setText(R.string.tip_title2);

			btn_Previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallback.onBtnClick(2);
				}
			});
			btn_Next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallback.onBtnClick(3);
				}
			});
			done.setVisibility(View.INVISIBLE);
			break;

		case 3:
			indicator0.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
			indicator1.setBackgroundResource(R.drawable.asus_tutorial_indicator_dot);
			indicator2.setBackgroundResource(R.drawable.asus_tutorial_indicator_page);

			btn_Previous.setEnabled(true);
			// On the last page the next arrow is disabled and Done is shown instead.
			btn_Next.setEnabled(false);

			btn_Previous.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCallback.onBtnClick(2);
				}
			});

			image_content.setBackgroundResource(R.drawable.asus_quick_setting_pic3);

			Bitmap bitmap_next2 = BitmapFactory.decodeResource(getResources(), R.drawable.asus_quick_setting_pic3);
			int width_next2 = bitmap_next2.getWidth();
			// align the picture to the right edge
			int margin3_left = (screenWidth - width_next2);
			// Example: a 1080 px screen and a 720 px bitmap give a left margin of 360 and a right
			// margin of 0.
			mlp.setMargins(margin3_left, mlp.topMargin, 0, mlp.bottomMargin);

			Log.d("tutorial_debug", "case 3: mlp.leftMargin = " + mlp.leftMargin);
			Log.d("tutorial_debug", "case 3: mlp.topMargin = " + mlp.topMargin);
			Log.d("tutorial_debug", "case 3: mlp.rightMargin = " + mlp.rightMargin);
			Log.d("tutorial_debug", "case 3: mlp.bottomMargin = " + mlp.bottomMargin);

			edit_content.setText(R.string.tip_content3);
			title.setText(R.string.tip_title3);

			done.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
