/*
 * A two-segment version of the selector: two TextViews inflated from double_custom_radio_button
 * into this LinearLayout. A tap on either segment highlights it through setCheack, then passes its
 * index, 0 or 1, to the listener when one is set. setCheack alone never calls the listener.
 */
package com.torneren.smartscale.ui.elements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.smartscale.R;

public class DubleCustomRadioButton extends LinearLayout {
	private TextView tv0, tv1;
	private int leftOn = R.drawable.db_left_white;
	private int leftOff = R.drawable.db_left_empty;
	private int rightOn = R.drawable.db_right_white;
	private int rightOff = R.drawable.db_right_empty;
	/**
	 * May be null; taps still update the highlight.
	 */
	private OnButtonClickListener listener;

	public interface OnButtonClickListener{
		public void onClick(int which);
	}

	public DubleCustomRadioButton(Context context) {
		super(context);
		init();
	}

	public DubleCustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public DubleCustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		// Inflating with this as the root attaches the segments as children, so the lookups below
		// find them.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.double_custom_radio_button, this);
		tv0 = (TextView)view.findViewById(R.id.tv0);
		tv0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheack(0);
				if(listener != null)
					listener.onClick(0);
			}
		});
		tv1 = (TextView)view.findViewById(R.id.tv1);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheack(1);
				if(listener != null)
					listener.onClick(1);
			}
		});
	}

	public void setCheack(int number){
		setCheackButton(number);
	}

	public void setText(String text0, String text1){
		tv0.setText(text0);
		tv1.setText(text1);
	}

	public void setListener(OnButtonClickListener _listener){
		listener = _listener;
	}

	private void setCheackButton(int number) {
		// Each case restyles both segments, with the second one using the right-hand drawables;
		// numbers other than 0 and 1 change nothing.
		switch (number) {
		case 0:
			tv0.setTextColor(Color.argb(255, 0, 160, 198));
			tv0.setBackgroundResource(leftOn);
			tv1.setTextColor(Color.argb(255, 255, 255, 255));
			tv1.setBackgroundResource(rightOff);
			break;
		case 1:
			tv1.setTextColor(Color.argb(255, 0, 160, 198));
			tv1.setBackgroundResource(rightOn);
			tv0.setTextColor(Color.argb(255, 255, 255, 255));
			tv0.setBackgroundResource(leftOff);
			break;
		}
	}

	/**
	 * Only stores the ids; they take effect at the next setCheack.
	 */
	public void setDrawables(int left_on, int left_off, int right_on, int right_off){
		leftOn = left_on;
		leftOff = left_off;
		rightOn = right_on;
		rightOff = right_off;
	}
}
