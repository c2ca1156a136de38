/*
 * Main-screen panel that shows the latest measurement: how many days ago it was taken, the weight
 * split into whole part, fraction and unit, and the fat, muscle, BMI and water values.
 * setMeasureData switches between the filled state and a waiting state, and updateUnitData redraws
 * only the weight after a unit change. The current unit setting (0, 1 or other) from
 * SmartScalePreferences drives the weight text, and the static helpers weightAsString,
 * getCorrectWeight and convertValue apply the same conversion for callers elsewhere. Clicks on the
 * sound icon and profile name are passed to listeners that the owner registers.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.ui.typeface.CustomTypefaceSpan;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MainMenuMeasureData extends RelativeLayout {

    private static final String TAG = "MainMenuMeasureData";

    /**
     * Pounds per kilogram and kilograms per stone. They are public static so the static helpers
     * and outside callers share them.
     */
    public static float KG_FN = 2.2046223f;
    public static float KG_ST = 6.350293f;

    private ImageView sound;

    private TextView date;
    private TextView weight;
    private TextView weightPart;
    private TextView weightUnit;
    private TextView profileNameAll;
    private TextView profileNameNoData;

    private TextView fat;
    private TextView fatTitle;
    private View fatView;
    private TextView muscle;
    private TextView muscleTitle;
    private View muscleView;
    private TextView bmi;
    private TextView bmiTitle;
    private View bmiView;
    private TextView water;
    private ProgressBar waterProgressBar;

    private TextView noDataText;
    private ProgressBar conProgressBar;
    private RelativeLayout containDataLayout;
    private FrameLayout noDataLayout;

    private SmartScalePreferences pref;

    private SoundClickListener soundClickListener;
    private ProfileNameClickListener profileNameClickListener;

    public MainMenuMeasureData(Context context) {
        super(context);
        init();
    }

    public MainMenuMeasureData(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainMenuMeasureData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this view, binds every child, applies typefaces and localized
     * titles, and wires the click forwarding. The sound icon starts hidden; callers reach it
     * through getSoundView.
     */
    private void init() {
        pref = SmartScalePreferences.getInstance(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.main_menu_measure_data, this);

        sound = (ImageView) view.findViewById(R.id.sound);
        sound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check means clicks that happen before a listener is registered are
                // ignored.
                if(soundClickListener != null)
                    soundClickListener.onClick();
            }
        });
        sound.setVisibility(View.GONE);

        profileNameAll = (TextView) view.findViewById(R.id.profile_name_all);
        profileNameAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(profileNameClickListener != null)
                    profileNameClickListener.onClick();
            }
        });

        profileNameNoData = (TextView) view.findViewById(R.id.profile_name_no_data);
        profileNameNoData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profileNameClickListener != null)
                    profileNameClickListener.onClick();
            }
        });

        weight = (TextView) view.findViewById(R.id.weight);
        weight.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        weightPart = (TextView) view.findViewById(R.id.weight_part);
        weightPart.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        weightUnit = (TextView) view.findViewById(R.id.weight_unit);
        weightUnit.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        date = (TextView) view.findViewById(R.id.date);
        date.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        fatTitle = (TextView) view.findViewById(R.id.fat_title);
        fatTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        fatTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] fat"));
        fat = (TextView) view.findViewById(R.id.fat);
        fat.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        muscleTitle = (TextView) view.findViewById(R.id.muscle_title);
        muscleTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        muscleTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] muscle"));
        muscle = (TextView) view.findViewById(R.id.muscle);
        muscle.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        bmiTitle = (TextView) view.findViewById(R.id.bmi_title);
        bmiTitle.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        bmiTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] BMI"));
        bmi = (TextView) view.findViewById(R.id.bmi);
        bmi.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
        water = (TextView) view.findViewById(R.id.water);
        water.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());

        // These three are looked up on this layout itself rather than on the inflated view.
        fatView = findViewById(R.id.fat_view);
        muscleView = findViewById(R.id.muscle_view);
        bmiView = findViewById(R.id.bmi_view);

        waterProgressBar = (ProgressBar) view.findViewById(R.id.water_progress_bar);
        // With a maximum of 100, the water percentage maps straight onto progress. The cast later
        // truncates it, so 55.8 becomes 55.
        waterProgressBar.setMax(100);

        containDataLayout = (RelativeLayout) view.findViewById(R.id.containData);
        noDataLayout = (FrameLayout) view.findViewById(R.id.noData);
        noDataText = (TextView) view.findViewById(R.id.no_data_text);
        noDataText.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        conProgressBar = (ProgressBar) view.findViewById(R.id.connectionBar);
        // Tints the indeterminate connection spinner white.
        conProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Refreshes the profile name first. A non-null record fills every field and hides the spinner.
     * A null record shows "---" with the stand-on-the-scale prompt and leaves the spinner running.
     */
    public void setMeasureData(MeasureData data) {
        updateProfileNameVisibility();
        if (data != null) {
            date.setText(getNumberOfDaysAgoString(data.getDate()));
            date.setTextColor(getNumberOfDaysAgoColor(data.getDate()));
            // The weight string must split on spaces into at least three tokens (whole part,
            // fraction, unit). For example, 72.5 kg becomes "72 5 kg", which splits into "72", "5"
            // and "kg".
            String[] textWeight = setWeightInCorrectUnits(data.getWeight()).split(" ");
            weight.setText(textWeight[0]);
            // A fraction of exactly "0", as from 72.0, leaves the part label empty.
            if (textWeight[1].equalsIgnoreCase("0")) {
                weightPart.setText("");
            } else {
                SpannableStringBuilder strPart = new SpannableStringBuilder(":" + textWeight[1]);
                // The leading colon is drawn fully transparent, so it takes up space without being
                // seen. Only the text after it is shrunk to 58%.
                strPart.setSpan(new RelativeSizeSpan(0.58f), 1, strPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                strPart.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                weightPart.setText(strPart);
            }
            SpannableStringBuilder strUnit = new SpannableStringBuilder(":" + textWeight[2]);
            strUnit.setSpan(new RelativeSizeSpan(0.32f), 1, strUnit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            strUnit.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            weightUnit.setText(strUnit);
            //fat
            if (data.getFat() < 0) {
                fat.setVisibility(View.GONE);
                fatTitle.setVisibility(View.GONE);
                fatView.setVisibility(View.GONE);
            } else {
                fat.setVisibility(View.VISIBLE);
                fatTitle.setVisibility(View.VISIBLE);
                fatView.setVisibility(View.VISIBLE);
            }
            fat.setText(setPrecentValue(String.format("%.1f", data.getFat()) + "%"));

            if (data.getMuscle() < 0) {
                muscle.setVisibility(View.GONE);
                muscleTitle.setVisibility(View.GONE);
                muscleView.setVisibility(View.GONE);
            } else {
                muscle.setVisibility(View.VISIBLE);
                muscleTitle.setVisibility(View.VISIBLE);
                muscleView.setVisibility(View.VISIBLE);
            }
            muscle.setText(setPrecentValue(String.format("%.1f", data.getMuscle()) + "%"));
            //bmi
            bmi.setText(String.format("%.1f", data.getBmi()));
            //water
            water.setText(setPrecentValue(String.format("%.1f", data.getWater()) + "%"));
            waterProgressBar.setProgress((int) data.getWater());

            // The same negative-fat test swaps the detail layout for the no-data panel, which
            // carries the skin-contact hint.
            if (data.getFat() < 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                containDataLayout.setVisibility(View.GONE);
                noDataText.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] Additional measurements requires direct skin contact (no socks)"));
            } else {
                noDataLayout.setVisibility(View.GONE);
                containDataLayout.setVisibility(View.VISIBLE);
            }

            conProgressBar.setVisibility(INVISIBLE);
        } else {
            date.setText("");
            weight.setText("---");

            weightPart.setText("");
            weightUnit.setText("");
            noDataText.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] Please stand on the scale and wait for 2 scale's signals"));
            noDataLayout.setVisibility(VISIBLE);
            containDataLayout.setVisibility(GONE);
            conProgressBar.setVisibility(VISIBLE);
        }
    }

    /**
     * An empty or missing title shows the localized general-profile label. Otherwise the title
     * itself goes through the localizer. Both name labels are hidden while the database holds no
     * custom profiles.
     */
    public void updateProfileNameVisibility() {
        if (pref.getTitle(pref.getCurrentProfileUUID()) == null ||
                pref.getTitle(pref.getCurrentProfileUUID()).length() == 0) {
            profileNameAll.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_profile_title] General profile"));
            profileNameNoData.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_profile_title] General profile"));
        } else {
            profileNameAll.setText(Localizer.getInstance(getContext()).getLocalizedString(pref.getTitle(pref.getCurrentProfileUUID())));
            profileNameNoData.setText(Localizer.getInstance(getContext()).getLocalizedString(pref.getTitle(pref.getCurrentProfileUUID())));
        }

        if (new DBWorker(getContext()).getCustomProfilesCount() == 0) {
            profileNameAll.setVisibility(View.GONE);
            profileNameNoData.setVisibility(View.GONE);
        } else {
            profileNameAll.setVisibility(View.VISIBLE);
            profileNameNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts 365 days per year, one more for each leap year passed, plus the day-of-year
     * difference. For example, 2 Jan against 31 Dec of a 365-day year gives 365 + (2 − 365) = 2.
     */
    private int getNumberOfDaysAgo(long date) {
        // Both calendars use the default time zone, so "days ago" counts calendar days rather than
        // elapsed 24-hour spans.
        Calendar current = Calendar.getInstance();
        Calendar past = Calendar.getInstance();
        past.setTime(new Date(date));
        int years = current.get(Calendar.YEAR) - past.get(Calendar.YEAR);
        int daysAgo = years * 365 + (current.get(Calendar.DAY_OF_YEAR) - past.get(Calendar.DAY_OF_YEAR));
        for (int year = past.get(Calendar.YEAR); year < current.get(Calendar.YEAR); year++) {
            if (new GregorianCalendar().isLeapYear(year)) {
                daysAgo++;
            }
        }
        // A date in the future would give a negative count, which is clamped to 0 and so shows as
        // "today".
        if (daysAgo < 0) {
            daysAgo = 0;
        }

        return daysAgo;
    }

    /**
     * A count of 0 gives the localized "today". Any other count is inserted into the localized
     * days-ago template.
     */
    private String getNumberOfDaysAgoString(long date) {
        String daysAgoString = String.valueOf(getNumberOfDaysAgo(date));
        if (daysAgoString.length() > 2) {
            daysAgoString.substring(daysAgoString.length() - 2);
        }
        int daysAmount = Integer.parseInt(daysAgoString);
        if (daysAmount == 0) {
            return Localizer.getInstance(getContext()).getLocalizedString("[main_screen] today");
        }
        return String.format(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] %u days ago"), String.valueOf(daysAmount));
    }

    /**
     * A measurement more than 7 days old is tinted red, otherwise white, both at alpha 153. For
     * example, 8 days gives red and 7 days gives white.
     */
    private int getNumberOfDaysAgoColor(long date) {
        String daysAgoString = String.valueOf(getNumberOfDaysAgo(date));
        if (daysAgoString.length() > 2) {
            daysAgoString.substring(daysAgoString.length() - 2);
        }
        int daysAmount = Integer.parseInt(daysAgoString);
        if (daysAmount > 7) {
            return Color.argb(153, 255, 0, 0);
        }
        return Color.argb(153, 255, 255, 255);
    }

    /**
     * Redraws only the weight after the unit setting changes. Unlike setMeasureData, it always
     * fills the fraction label, even when it is "0".
     */
    public void updateUnitData(MeasureData data) {
        if (data != null) {
            String[] textWeight = setWeightInCorrectUnits(data.getWeight()).split(" ");
            weight.setText(textWeight[0]);
            SpannableStringBuilder strPart = new SpannableStringBuilder(":" + textWeight[1]);
            strPart.setSpan(new RelativeSizeSpan(0.58f), 1, strPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            strPart.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            weightPart.setText(strPart);

            SpannableStringBuilder strUnit = new SpannableStringBuilder(":" + textWeight[2]);
            strUnit.setSpan(new RelativeSizeSpan(0.32f), 1, strUnit.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            strUnit.setSpan(new ForegroundColorSpan(Color.argb(0, 255, 255, 255)), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            weightUnit.setText(strUnit);
        }
    }

    /**
     * Setting 0 replaces the decimal point with a space, and setting 1 does the same after
     * truncating the pound value. Any other setting builds stones and pounds. For example, 70 kg
     * gives 154.32 lb, which is 11 st and 0.32 lb, producing "11: 0.3 lb". That splits into "11:",
     * "0.3" and "lb".
     */
    private String setWeightInCorrectUnits(float weight) {
        String text;
        if (pref.getWeighingUnits() == 0) {
            text = (String.valueOf(weight + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] kg"))).replace(".", " ");
        } else if (pref.getWeighingUnits() == 1) {
            text = (String.valueOf(convertValue(weight * KG_FN) + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb"))).replace(".", " ");
        } else {
            int st = (int) Math.floor(weight*KG_FN/14);
            float lb = weight*KG_FN-st*14;
            // A remainder of 13.95 or more would format as "14.0", so it carries into one more
            // stone with 0 pounds.
            if(lb >= 13.95) {
                lb = 0;
                st++;
            }
            text = String.valueOf(st + ": " + String.format("%.1f", lb) + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb"));
        }

        return text;
    }

    /**
     * Applies the same conversions as setWeightInCorrectUnits but rounds with %.1f and adds no
     * unit label. For example, 70 kg gives "70.0", "154.3" or "11: 0.3" depending on the setting.
     */
    public static String weightAsString(double weight, Context context) {
        String text;
        SmartScalePreferences pref = SmartScalePreferences.getInstance(context);
        if (pref.getWeighingUnits() == 0) {
            text = String.format("%.1f", weight);
        } else if (pref.getWeighingUnits() == 1) {
            text = String.format("%.1f", weight * KG_FN);
        } else {
            int st = (int) Math.floor(weight * KG_FN / 14);
            double lb = weight * KG_FN - st * 14;
            if (lb >= 13.95) {
                lb = 0;
                st++;
            }
            text = String.valueOf(st + ": " + String.format("%.1f", lb));
        }
        return text;
    }

    /**
     * Only settings 1 and 2 convert the value; setting 0 or any other value returns the input
     * unchanged.
     */
    public static float getCorrectWeight(float weight, Context context) {
        SmartScalePreferences pref = SmartScalePreferences.getInstance(context);
        if (pref.getWeighingUnits() == 1) {
            weight *= KG_FN;
        } else if (pref.getWeighingUnits() == 2) {
            weight /= KG_ST;
        }
        return weight;
    }

    /**
     * Truncates to one decimal toward zero. For example, 159.84 gives 159.8 and -1.27 gives -1.2.
     */
    public static float convertValue(float value) {
        int temp = (int) (value * 10);
        return temp / (float) 10;
    }

    /**
     * Styles only the last character of the text, which callers always make "%". It is drawn at
     * 70% size, dimmer and in the light typeface. The text must not be empty.
     */
    private SpannableStringBuilder setPrecentValue(String text) {
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        str.setSpan(new RelativeSizeSpan(0.7f), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.argb(155, 255, 255, 255)), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new CustomTypefaceSpan("", TypefaceHolder.getInstance(getContext()).getLight()), text.length() - 1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return str;
    }

    /**
     * INVISIBLE is used rather than GONE, so the spinner keeps its space in the layout.
     */
    public void setConProgressBarVisibility(boolean isVisible) {
        if (conProgressBar != null) {
            if (isVisible) {
                conProgressBar.setVisibility(VISIBLE);
            } else {
                conProgressBar.setVisibility(INVISIBLE);
            }
        }
    }

    public ImageView getSoundView() {
        return sound;
    }

    public interface SoundClickListener {
        void onClick();
    }

    public void setSoundClickListener(SoundClickListener soundClickListener) {
        this.soundClickListener = soundClickListener;
    }

    public interface ProfileNameClickListener {
        void onClick();
    }

    public void setProfileNameClickListener(ProfileNameClickListener profileNameClickListener) {
        this.profileNameClickListener = profileNameClickListener;
    }
}
