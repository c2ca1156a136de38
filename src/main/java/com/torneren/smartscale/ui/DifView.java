/*
 * Displays the change in weight, fat percentage, muscle percentage and BMI between the most recent
 * stored measurement and the averages of an earlier segment of measurements, and returns those
 * signed changes to the caller. Construction inflates the layout and caches the child views.
 * setData then loads the last measure through DBWorker, asks SegmentFactory for a 7- or 30-day
 * segment that ends one period before that measure, and fills each metric row. The view switches
 * between a data panel and a localized not-enough-data message. Weight is shown in kilograms,
 * pounds, or stones and pounds according to the stored preference, and arrow icons show the
 * direction of each change.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Dif;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.Segment;
import com.torneren.smartscale.inmemory.SegmentFactory;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.ui.typeface.CustomTypefaceSpan;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

public class DifView extends RelativeLayout {
    /**
     * Pounds per kilogram: multiplying a kilogram value by it gives pounds, and dividing that by
     * 14 gives stones.
     */
    private static float KG_FN = 2.2046223f;
    private static float KG_ST = 6.350293f;
    /**
     * These are the only two values of the days argument that make setData look up a segment; any
     * other value leaves the segment null and shows the no-data message.
     */
    public static int SEVEN_DAYS = 7;
    public static int THIRTY_DAYS = 30;
    /**
     * Source of the most recent measurement, which is read with the preferences instance passed to
     * it.
     */
    private DBWorker mDBWorker;
    /**
     * Supplies the weighing-units choice that setWeightInCorrectUnits reads.
     */
    private SmartScalePreferences pref;
    private TextView title, noData;
    private TextView tvWeight, tvFat, tvMuscle, tvBMI;
    private TextView tvWeightUnits, tvFatUnits, tvBMIUnits, tvMuscleUnits;
    private TextView tvWeightTitle, tvFatTitle, tvBMITitle, tvMuscleTitle;
    /**
     * Panel holding the four metric rows; setData always keeps it and noData in opposite
     * visibility states.
     */
    private LinearLayout hasData;
    private LinearLayout llWeight, llFat, llMuscle, llBMI;
    private ImageView ivWeight, ivFat, ivMuscle, ivBMI;

    public DifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DifView(Context context) {
        super(context);
        init();
    }

    public DifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All constructors share this method. It inflates the layout directly into this view, so every
     * findViewById below resolves against the inflated children, then applies light or medium
     * typefaces and localized titles. The value and unit texts stay empty until setData runs.
     */
    private void init() {
        mDBWorker = new DBWorker(getContext());
        pref = SmartScalePreferences.getInstance(getContext());
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_days_dif, this);
        title = (TextView) mView.findViewById(R.id.title);
        title.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        noData = (TextView) mView.findViewById(R.id.no_data);
        noData.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        noData.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] Not Enought Data"));
        tvWeight = (TextView) mView.findViewById(R.id.tv_weight);
        tvWeight.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        tvFat = (TextView) mView.findViewById(R.id.tv_fat);
        tvFat.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        tvMuscle = (TextView) mView.findViewById(R.id.tv_muscle);
        tvMuscle.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        tvBMI = (TextView) mView.findViewById(R.id.tv_bmi);
        tvBMI.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        tvWeightUnits = (TextView) mView.findViewById(R.id.tv_weight_units);
        tvWeightUnits.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvFatUnits = (TextView) mView.findViewById(R.id.tv_fat_units);
        tvFatUnits.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvMuscleUnits = (TextView) mView.findViewById(R.id.tv_muscle_units);
        tvMuscleUnits.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvBMIUnits = (TextView) mView.findViewById(R.id.tv_bmi_units);
        tvBMIUnits.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvWeightTitle = (TextView) mView.findViewById(R.id.title_weight);
        tvWeightTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvWeightTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] weight"));
        tvFatTitle = (TextView) mView.findViewById(R.id.title_fat);
        tvFatTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvFatTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] fat"));
        tvMuscleTitle = (TextView) mView.findViewById(R.id.title_muscle);
        tvMuscleTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvMuscleTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] muscle"));
        tvBMITitle = (TextView) mView.findViewById(R.id.title_bmi);
        tvBMITitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        tvBMITitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] BMI"));
        hasData = (LinearLayout) mView.findViewById(R.id.has_data);
        llWeight = (LinearLayout) mView.findViewById(R.id.ll_weight);
        llFat = (LinearLayout) mView.findViewById(R.id.ll_fat);
        llMuscle = (LinearLayout) mView.findViewById(R.id.ll_muscle);
        llBMI = (LinearLayout) mView.findViewById(R.id.ll_bmi);
        ivWeight = (ImageView) mView.findViewById(R.id.iv_weight);
        ivFat = (ImageView) mView.findViewById(R.id.iv_fat);
        ivMuscle = (ImageView) mView.findViewById(R.id.iv_muscle);
        ivBMI = (ImageView) mView.findViewById(R.id.iv_bmi);
    }

    /**
     * Fills the view for a comparison window of the given days and returns a Dif with the signed
     * change of each metric that was displayed; metrics whose row is hidden are not set on it.
     * Each change is the last measure minus the segment's average finishing value, so a positive
     * number means the value went up.
     */
    public Dif setData(int days){
        Dif mDif = new Dif();
        MeasureData mMeasureData = mDBWorker.getLastMeasure(pref);
        Segment mSegment = null;
        if (mMeasureData != null) {
            if (days == SEVEN_DAYS) {
                // With a last measure dated at time T, the 7-day window runs from T minus 14 days
                // to T minus 7 days. Only the first segment in the returned list is used.
                long weekEnd = mMeasureData.getDate() - 604800000; // 604800000 ms - 7 days
                long weekStart = weekEnd - 604800000;
                mSegment = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.SEVEN_DAYS, true, false, weekStart, weekEnd).get(0);
            } else if (days == THIRTY_DAYS){
                // The 30-day case shifts the same way: the window spans T minus 60 days to T minus
                // 30 days.
                long monthEnd = mMeasureData.getDate() - 2592000000L; // 2592000000 ms - 30 days
                long monthStart = monthEnd - 2592000000L;
                mSegment = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.THIRTY_DAYS, true, false, monthStart, monthEnd).get(0);
            }
        }

        // The first three branches all show the no-data message, and only the final else fills the
        // metric rows. A last measure dated seven days or more before the current time counts as
        // stale for both window lengths.
        if ((mMeasureData == null || mSegment == null)) {
            hasData.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
        }else if (mMeasureData.getDate() <= System.currentTimeMillis() - 604800000){
            // the last measure is older than 7 days
            hasData.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
        }else if (mMeasureData.getWeight() <= 0 || (mSegment.getAvgFinishWeightKg() <= 0 & mSegment.getAvgFinishFatPercents() <= 0 & mSegment.getAvgFinishMusclePercents() <= 0 & mSegment.getAvgFinishBMI() <= 0)){
            hasData.setVisibility(View.INVISIBLE);
            noData.setVisibility(View.VISIBLE);
        }else {
            hasData.setVisibility(View.VISIBLE);
            noData.setVisibility(View.INVISIBLE);

            // Each metric row is shown only when both the current value and its segment average
            // are positive, so a missing reading on either side hides just that row.
            if (mMeasureData.getWeight() <= 0){
                llWeight.setVisibility(View.INVISIBLE);
            } else if (mSegment.getAvgFinishWeightKg() <= 0){
                llWeight.setVisibility(View.INVISIBLE);
            }else {
                llWeight.setVisibility(View.VISIBLE);
                // Example: a current weight of 80.5 kg against a segment average of 81.2 kg gives
                // dif = -0.7, a green down arrow and a displayed magnitude of 0.7 kg in the chosen
                // units.
                float dif = mMeasureData.getWeight() - mSegment.getAvgFinishWeightKg();
                mDif.setWeight(dif);
                if (dif > 0){
                    ivWeight.setImageResource(R.drawable.ic_arrow_up_red);
                }else if (dif < 0){
                    ivWeight.setImageResource(R.drawable.ic_arrow_down_green);
                }else {
                    // An exactly zero change shows no arrow, because a transparent color is set as
                    // the image.
                    ivWeight.setImageResource(android.R.color.transparent);
                }
                // The arrow carries the sign, so only the absolute value is formatted. The
                // conversion runs once for the number and again, with the same argument, for the
                // unit label.
                tvWeight.setText(setWeightInCorrectUnits(Math.abs(dif)).getValue());
                String units = setWeightInCorrectUnits(Math.abs(dif)).getUnits();
                Spannable unitsString = new SpannableStringBuilder(units);
                // The unit label is drawn at 70% size, in white with alpha 150 and in the light
                // typeface.
                unitsString.setSpan(new RelativeSizeSpan(0.7f), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new ForegroundColorSpan(Color.argb(150, 255, 255, 255)), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new CustomTypefaceSpan("", TypefaceHolder.getInstance(getContext()).getLight()), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvWeightUnits.setText(unitsString);
            }
            if (mMeasureData.getFat() <= 0){
                llFat.setVisibility(View.INVISIBLE);
            } else if (mSegment.getAvgFinishFatPercents() <= 0){
                llFat.setVisibility(View.INVISIBLE);
            }else {
                llFat.setVisibility(View.VISIBLE);
                // Fat and muscle are compared as percentages and displayed through setPrecentValue
                // with a percent label.
                float dif = mMeasureData.getFat() - mSegment.getAvgFinishFatPercents();
                mDif.setFat(dif);
                if (dif > 0){
                    ivFat.setImageResource(R.drawable.ic_arrow_up_red);
                }else if (dif < 0){
                    ivFat.setImageResource(R.drawable.ic_arrow_down_green);
                }else {
                    ivFat.setImageResource(android.R.color.transparent);
                }
                tvFat.setText(setPrecentValue(Math.abs(dif)).getValue());
                String units = setPrecentValue(Math.abs(dif)).getUnits();
                Spannable unitsString = new SpannableStringBuilder(units);
                unitsString.setSpan(new RelativeSizeSpan(0.7f), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new ForegroundColorSpan(Color.argb(150, 255, 255, 255)), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new CustomTypefaceSpan("", TypefaceHolder.getInstance(getContext()).getLight()), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvFatUnits.setText(unitsString);
            }
            if (mMeasureData.getMuscle() <= 0){
                llMuscle.setVisibility(View.INVISIBLE);
            } else if (mSegment.getAvgFinishMusclePercents() <= 0){
                llMuscle.setVisibility(View.INVISIBLE);
            }else {
                llMuscle.setVisibility(View.VISIBLE);
                float dif = mMeasureData.getMuscle() - mSegment.getAvgFinishMusclePercents();
                mDif.setMuscle(dif);
                // Muscle uses the opposite colors from the other metrics: a rise gets a green up
                // arrow and a fall gets a red down arrow.
                if (dif > 0){
                    ivMuscle.setImageResource(R.drawable.ic_arrow_up_green);
                }else if (dif < 0){
                    ivMuscle.setImageResource(R.drawable.ic_arrow_down_red);
                }else {
                    ivMuscle.setImageResource(android.R.color.transparent);
                }
                tvMuscle.setText(setPrecentValue(Math.abs(dif)).getValue());
                String units = setPrecentValue(Math.abs(dif)).getUnits();
                Spannable unitsString = new SpannableStringBuilder(units);
                unitsString.setSpan(new RelativeSizeSpan(0.7f), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new ForegroundColorSpan(Color.argb(150, 255, 255, 255)), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new CustomTypefaceSpan("", TypefaceHolder.getInstance(getContext()).getLight()), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvMuscleUnits.setText(unitsString);
            }
            if (mMeasureData.getBmi() <= 0){
                llBMI.setVisibility(View.INVISIBLE);
            } else if (mSegment.getAvgFinishBMI() <= 0){
                llBMI.setVisibility(View.INVISIBLE);
            }else {
                llBMI.setVisibility(View.VISIBLE);
                // BMI takes its number from setBmiValue. Its unit label's color span uses alpha 0,
                // so that text is drawn fully transparent.
                float dif = mMeasureData.getBmi() - mSegment.getAvgFinishBMI();
                mDif.setBmi(dif);
                if (dif > 0){
                    ivBMI.setImageResource(R.drawable.ic_arrow_up_red);
                }else if (dif < 0){
                    ivBMI.setImageResource(R.drawable.ic_arrow_down_green);
                }else {
                    ivBMI.setImageResource(android.R.color.transparent);
                }
                tvBMI.setText(setBmiValue(Math.abs(dif)).getValue());
                String units = setPrecentValue(Math.abs(dif)).getUnits();
                Spannable unitsString = new SpannableStringBuilder(units);
                unitsString.setSpan(new RelativeSizeSpan(0.7f), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                unitsString.setSpan(new CustomTypefaceSpan("",  TypefaceHolder.getInstance(getContext()).getLight()), 0, units.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tvBMIUnits.setText(unitsString);
            }
        }

        // When a no-data branch is taken, the Dif comes back with nothing set on it.
        return mDif;
    }

    /**
     * Formats a kilogram magnitude according to the weighing-units preference: 0 gives kilograms,
     * 1 gives pounds, and any other value gives stones and pounds written as "st: lb". The unit
     * string is padded with a space on both sides.
     */
    private ValueAndUnits setWeightInCorrectUnits(float kg){
        ValueAndUnits valueAndUnits;
        if (pref.getWeighingUnits() == 0) {
            // String.format without a locale argument uses the default locale, so the decimal
            // separator follows the device setting.
            String value = String.format("%.1f", kg);
            String units = " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] kg") + " ";
            valueAndUnits = new ValueAndUnits(value, units);
        }else {
            if (pref.getWeighingUnits() == 1) {
                String value = String.format("%.1f", kg * KG_FN);
                String units = " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb") + " ";
                valueAndUnits = new ValueAndUnits(value, units);
            } else {
                // Whole stones are the pound total divided by 14 and floored, and the remainder is
                // the pounds. For 10 kg: 22.05 lb, st = 1, lb = 8.05, shown as "1: 8.0".
                int st = (int) Math.floor(kg * KG_FN / 14);
                double lb = kg * KG_FN - st * 14;
                // A remainder that would round to 14.0 at one decimal is carried into the next
                // stone instead. For 12.68 kg: 27.95 lb gives st = 1 and lb = 13.95, which becomes
                // st = 2, lb = 0, shown as "2: 0.0".
                if (lb >= 13.95) {
                    lb = 0;
                    st = st + 1;
                }
                String value = st + ": " + String.format("%.1f", lb);
                String units = " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb") + " ";
                valueAndUnits = new ValueAndUnits(value, units);
            }
        }

        return valueAndUnits;
    }

    /**
     * Formats a value to one decimal with a padded percent label; setBmiValue produces identical
     * output.
     */
    private ValueAndUnits setPrecentValue(float value){
        return new ValueAndUnits(String.format("%.1f", value), " % ");
    }

    private ValueAndUnits setBmiValue(float value){
        return new ValueAndUnits(String.format("%.1f", value), " % ");
    }

    /**
     * Pairs a formatted number with its unit label so the caller can place them in separate
     * TextViews.
     */
    private class ValueAndUnits{
        private String value;
        private String units;

        private ValueAndUnits(String value, String units) {
            this.value = value;
            this.units = units;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUnits() {
            return units;
        }

        public void setUnits(String units) {
            this.units = units;
        }
    }

    /**
     * Sets the header text, which the host passes in.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }


}
