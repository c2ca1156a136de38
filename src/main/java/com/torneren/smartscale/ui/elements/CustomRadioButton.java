/*
 * A three-segment selector built from three TextViews inflated from custom_radio_button into this
 * LinearLayout. Tapping a segment highlights it through setCheack, then reports its index, 0 to 2,
 * to the listener if one is set. The highlighted segment gets the accent text colour and its "on"
 * drawable; the other two get white text and their "off" drawables.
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

public class CustomRadioButton extends LinearLayout {
	private TextView tv0, tv1, tv2;
	/**
	 * Drawable ids for the left, center and right segments in highlighted and plain state;
	 * setDrawables replaces them.
	 */
	private int leftOn = R.drawable.db_left_white;
	private int leftOff = R.drawable.db_left_empty;
	private int rightOn = R.drawable.db_right_white;
	private int rightOff = R.drawable.db_right_empty;
	private int centerOn = R.drawable.db_mid_white;
	private int centerOff = R.drawable.db_mid_empty;
	/**
	 * May be null; taps still update the highlight.
	 */
	private OnButtonClickListener listener;

	public interface OnButtonClickListener{
		public void onClick(int which);
	}

	public CustomRadioButton(Context context) {
		super(context);
		init();
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomRadioButton(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		// Inflating with this as the root attaches the layout's views as children, so the lookups
		// below find them.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_radio_button, this);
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
		tv2 = (TextView)view.findViewById(R.id.tv2);
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCheack(2);
				if(listener != null)
					listener.onClick(2);
			}
		});
	}

	/**
	 * Redraws without calling the listener, so callers can set the starting selection silently.
	 */
	public void setCheack(int number){
		setCheackButton(number);
	}

	public void setListener(OnButtonClickListener _listener){
		listener = _listener;
	}

	private void setCheackButton(int number) {
		// Every case restyles all three segments so that only one looks selected; numbers other
		// than 0–2 change nothing.
		switch (number) {
		case 0:
			tv0.setTextColor(Color.argb(255, 0, 160, 198));
			tv0.setBackgroundResource(leftOn);
			tv1.setTextColor(Color.argb(255, 255, 255, 255));
			tv1.setBackgroundResource(centerOff);
			tv2.setTextColor(Color.argb(255, 255, 255, 255));
			tv2.setBackgroundResource(rightOff);
			break;
		case 1:
			tv1.setTextColor(Color.argb(255, 0, 160, 198));
			tv1.setBackgroundResource(centerOn);
			tv0.setTextColor(Color.argb(255, 255, 255, 255));
			tv0.setBackgroundResource(leftOff);
			tv2.setTextColor(Color.argb(255, 255, 255, 255));
			tv2.setBackgroundResource(rightOff);
			break;
		case 2:
			tv2.setTextColor(Color.argb(255, 0, 160, 198));
			tv2.setBackgroundResource(rightOn);
			tv0.setTextColor(Color.argb(255, 255, 255, 255));
			tv0.setBackgroundResource(leftOff);
			tv1.setTextColor(Color.argb(255, 255, 255, 255));
			tv1.setBackgroundResource(centerOff);
			break;
		}
	}

	public void setText(String text0, String text1, String text2){
		tv0.setText(text0);
		tv1.setText(text1);
		tv2.setText(text2);
	}

	/**
	 * Only stores the ids, which show at the next setCheack; the arguments go left, center, right,
	 * unlike the field order.
	 */
	public void setDrawables(int left_on, int left_off, int center_on, int center_off, int right_on, int right_off){
		leftOn = left_on;
		leftOff = left_off;
		rightOn = right_on;
		rightOff = right_off;
		centerOn = center_on;
		centerOff = center_off;
	}
}
