/*
 * Custom RelativeLayout that inflates a measurement screen and fills it with one scale reading:
 * weight split into whole, fractional and unit parts in the user's chosen units, plus fat, muscle,
 * BMI, water with a progress bar, and the reading's date and time. Every constructor calls init,
 * which caches the inflated views and applies typefaces and localized titles. setData turns a
 * MeasureData into text through setWeightInCorrectUnits and setPrecentValue. setFlipper has to be
 * called before the Done label is tapped, since the click handler switches that flipper.
 */
package com.torneren.smartscale.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.ui.typeface.CustomTypefaceSpan;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

import java.text.SimpleDateFormat;

public class Measurement extends RelativeLayout {
	private SmartScalePreferences pref;
	/**
	 * Pounds per kilogram; multiplying a kilogram value by it gives pounds.
	 */
	private static float KG_FN = 2.2046223f;
	private static float KG_ST = 6.350293f;
	private ViewFlipper mainFlipper;
	private TextView measurmentDone;
	private TextView date;
	private TextView time;
	private TextView fat, fatTitle;
	private TextView muscle, muscleTitle;
	private TextView bmi, bmiTitle;
	private TextView weight;
	private TextView weightPart;
	private TextView weightUnit;
	private TextView water;
	private ProgressBar waterProgressBar;
	private LinearLayout waterLayout;
	private MainMenuActivity activity;

	public Measurement(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public Measurement(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Measurement(Context context) {
		super(context);
		init();
	}

	private void init() {
		pref = SmartScalePreferences.getInstance(getContext());
		View view = LayoutInflater.from(getContext()).inflate(R.layout.measurment_menu, this);
		measurmentDone = (TextView) view.findViewById(R.id.measurmentDone);
		measurmentDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the flipper passed to setFlipper and shows its child at index 6.
				mainFlipper.setDisplayedChild(6);
			}
		});
		measurmentDone.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Done"));
		((TextView) view.findViewById(R.id.title)).setText(Localizer.getInstance(getContext()).getLocalizedString("[measurement_screen] Measurement"));

		date = (TextView) view.findViewById(R.id.date);
		date.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		time = (TextView) view.findViewById(R.id.time);
		time.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		fat = (TextView) view.findViewById(R.id.fat);
		fat.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		muscle = (TextView) view.findViewById(R.id.muscle);
		muscle.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		bmi = (TextView) view.findViewById(R.id.bmi);
		bmi.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		weight = (TextView) view.findViewById(R.id.weight);
		weight.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		weightPart = (TextView) view.findViewById(R.id.weight_part);
		weightPart.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		weightUnit = (TextView) view.findViewById(R.id.weight_unit);
		weightUnit.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		water = (TextView) view.findViewById(R.id.water);
		water.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
		fatTitle = (TextView) view.findViewById(R.id.fat_title);
		fatTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		fatTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] fat"));
		muscleTitle = (TextView) view.findViewById(R.id.muscle_title);
		muscleTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		muscleTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] muscle"));
		bmiTitle = (TextView) view.findViewById(R.id.bmi_title);
		bmiTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		bmiTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] BMI"));
		waterProgressBar = (ProgressBar) view.findViewById(R.id.water_progress_bar);
		// Inflating with this as root and attaching returns this, so searching this or view covers
		// the same views.
		waterLayout = (LinearLayout) findViewById(R.id.water_layout);
	}

	public void setFlipper(ViewFlipper mainFlipper) {
		this.mainFlipper = mainFlipper;
	}

	public void setActivity(MainMenuActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("SimpleDateFormat")
	public void setData(MeasureData data) {
		// The weight string splits on spaces into whole part, fraction and unit, for example "72.5
		// kg" becomes "72 5 kg" and then ["72", "5", "kg"]. Stones output gives ["11:", "0.3",
		// "lb"].
		String textWeight[] = setWeightInCorrectUnits(data.getWeight()).split(" ");
		weight.setText(textWeight[0]);
		// The leading colon gets a fully transparent color span, so it takes up space but stays
		// invisible. Only the text after it is shrunk to 58%.
		SpannableStringBuilder str = new SpannableStringBuilder(":" + textWeight[1]);
		str.setSpan(new RelativeSizeSpan(0.58f), 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		weightPart.setText(str);
		// Same hidden-colon layout for the unit, shrunk further to 32%.
		str = new SpannableStringBuilder(":" + textWeight[2]);
		str.setSpan(new RelativeSizeSpan(0.32f), 1, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		weightUnit.setText(str);
		// A non-positive fat reading hides both value and title. The text is still set below, so
		// the view is filled either way.
		if (data.getFat() <= 0) {
			fat.setVisibility(View.GONE);
			fatTitle.setVisibility(View.GONE);
		} else {
			fat.setVisibility(View.VISIBLE);
			fatTitle.setVisibility(View.VISIBLE);
		}
		fat.setText(setPrecentValue(String.format("%.1f", data.getFat()) + "%"));
		if (data.getMuscle() <= 0) {
			muscle.setVisibility(View.GONE);
			muscleTitle.setVisibility(View.GONE);
		} else {
			muscle.setVisibility(View.VISIBLE);
			muscleTitle.setVisibility(View.VISIBLE);
		}
		muscle.setText(setPrecentValue(String.format("%.1f", data.getMuscle()) + "%"));
		bmi.setText(String.format("%.1f", data.getBmi()));
		water.setText(setPrecentValue(String.format("%.1f", data.getWater()) + "%"));
		// The progress bar takes the water percentage cut to an int, for example 55.8 becomes 55.
		waterProgressBar.setProgress((int) data.getWater());
		// Water hides its whole row (layout) rather than the individual views.
		if (data.getWater() <= 0) {
			waterLayout.setVisibility(View.GONE);
		} else {
			waterLayout.setVisibility(View.VISIBLE);
		}
		// Formats with the default locale: day without padding, full month name, four-digit year.
		// The time is 24-hour with the hour unpadded.
		SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
		date.setText(sdf.format(data.getDate()));
		SimpleDateFormat sdf1 = new SimpleDateFormat("H:mm");
		time.setText(sdf1.format(data.getDate()));
	}

	// Returns "whole fraction unit" separated by spaces, split by setData
	private String setWeightInCorrectUnits(float value) {
		String result = "";
		// Units 0 use the raw float text with the dot replaced by a space, so 72.5f gives "72 5
		// kg". A whole float still prints ".0" and keeps three tokens.
		if (pref.getWeighingUnits() == 0) {
			result = (value + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] kg")).replace(".", " ");
		} else if (pref.getWeighingUnits() == 1) {
			value *= KG_FN;
			result = (Measurement.convertValue(value) + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb")).replace(".", " ");
		} else {
			float valueLbs = value * KG_FN;
			int St = (int) Math.floor(valueLbs / 14);
			float Fn = valueLbs - (St * 14);
			// A remainder of 13.95 or more would print as "14.0", so it carries into one more
			// stone and shows 0.0 instead.
			if (Fn >= 13.95) {
				Fn = 0;
				St++;
			}
			result = St + ": " + String.format("%.1f", Fn) + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb");
		}
		return result;
	}

	/**
	 * Truncates toward zero to one decimal (no rounding): 154.32356 × 10 = 1543.2356, cast to
	 * 1543, divided by 10 gives 154.3.
	 */
	public static float convertValue(float value) {
		int temp = (int) (value * 10);
		return temp / (float) 10;
	}

	/**
	 * Styles only the last character, the "%" every caller appends: 70% size, white at alpha 155,
	 * light typeface. The value has to be non-empty, or the span start becomes −1.
	 */
	private SpannableStringBuilder setPrecentValue(String value) {
		SpannableStringBuilder str = new SpannableStringBuilder(value);
		str.setSpan(new RelativeSizeSpan(0.70f), value.length() - 1, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.argb(155, 255, 255, 255)), value.length() - 1, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.setSpan(new CustomTypefaceSpan("", TypefaceHolder.getInstance(getContext()).getLight()), value.length() - 1, value.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return str;
	}
}
