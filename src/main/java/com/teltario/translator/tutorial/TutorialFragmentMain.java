/*
 * Shows the tutorial start page and shifts the title's right margin by how its measured width
 * differs from a base string. It sends button clicks to the host activity as positions: 0 for OK
 * and 1 for quick tips.
 */
package com.teltario.translator.tutorial;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.translator.R;

public class TutorialFragmentMain extends Fragment {
	Button btn_OK;
	Button btn_quickTips;
	onBtnClickListener mCallback;

	public interface onBtnClickListener {
		public void onBtnClick(int position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.quicksetting_tutorial, container, false);
		findview(v);
		return v;
	}

	private void findview(View v) {

		TextView instantDitionaryTextView = (TextView)v.findViewById(R.id.ID_INSTANT);
		if(instantDitionaryTextView != null)
		{
			// shift the title so it stays centered relative to the base title width
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)instantDitionaryTextView.getLayoutParams();
			String baseStr = getResources().getString(R.string.tutorial_title_base);
			TextPaint mTextPaint = instantDitionaryTextView.getPaint();
			// Both strings are measured with the title view's own paint, so the font and size
			// match what is drawn.
			float baseWidth = mTextPaint.measureText(baseStr);
			
			String string = getResources().getString(R.string.tutorial_title);
			float width =mTextPaint.measureText(string);
			
			if(width < baseWidth)
			{
				// For a shorter title the right margin grows by half the difference; the cast
				// binds before the division, so a 300 px base and a 238.5 px title give (int)61.5
				// = 61, then 61/2 = 30.
				mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin + (int)(baseWidth-width)/2, mlp.bottomMargin);
			}
			else
			{
				// For an equal or longer title the right margin shrinks by half the excess; a 360
				// px title against a 300 px base gives 30 px.
				mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin - (int)(width-baseWidth)/2, mlp.bottomMargin);
			}
		}
		
		
		btn_OK = (Button) v.findViewById(R.id.ID_OK);
		btn_quickTips = (Button) v.findViewById(R.id.ID_QUICK_TIPS);
		if (btn_OK != null) {
			btn_OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onBtnClick(0);
				}
			});
		}

		if (btn_quickTips != null) {
			btn_quickTips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCallback.onBtnClick(1);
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
			// If the activity does not implement the listener, the stack trace is printed and
			// mCallback stays unset.
			mCallback = (onBtnClickListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
}
