/*
 * Lets the user turn eight stored TTS preference flags on or off: one for each of weight, fat
 * percentage, muscle percentage and BMI, and one for the change in each. Construction inflates the
 * layout. It then gives each switch its stored state from SmartScalePreferences and a localized
 * label, and attaches a listener that writes every toggle straight back to the same preference, so
 * there is no separate save step. The Done label moves the host ViewFlipper to its child at index
 * 1. That flipper is supplied after construction through setFlipper, so setFlipper has to be
 * called before Done can be tapped.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;

public class TTSSettings extends FrameLayout {
    private MainMenuActivity activity;
    private TextView done;

    private Switch weight;
    private Switch weightDelta;
    private Switch fat;
    private Switch fatDelta;
    private Switch muscle;
    private Switch muscleDelta;
    private Switch bmi;
    private Switch bmiDelta;

    /**
     * The preferences store is fetched once in init. Each switch reads its starting state from it
     * and writes its new state to it.
     */
    private SmartScalePreferences pref;

    /**
     * Stays null until setFlipper is called. The Done handler uses it without a check.
     */
    private ViewFlipper mainFlipper;

    /**
     * All three standard View constructors end in init, so the panel is built the same way whether
     * it is created in code or inflated from XML.
     */
    public TTSSettings(Context context) {
        super(context);

        init();
    }

    public TTSSettings(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TTSSettings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()  {
        // The layout is inflated with this view as parent and attached to it, so its children
        // become children of this FrameLayout and are found through the returned view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tts_settings, this);

        pref = SmartScalePreferences.getInstance(getContext());

        done = (TextView) v.findViewById(R.id.done);
        done.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Done"));
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the flipper child at index 1. Nothing here checks how many children the
                // flipper has.
                mainFlipper.setDisplayedChild(1);
            }
        });

        weight = (Switch) v.findViewById(R.id.weight);
        // The stored value is applied before the listener is attached, so loading it does not fire
        // a write back to preferences.
        weight.setChecked(pref.isTTSWeight());
        weight.setText(Localizer.getInstance(getContext()).getLocalizedString("[graph_settings_screen] Weight"));
        weight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSWeight(b);
            }
        });

        // The remaining switches follow the same order: read, label, then listen. Each one is
        // paired with its own getter and setter, so a change switch is stored apart from its base
        // switch and either can be on without the other.
        weightDelta = (Switch) v.findViewById(R.id.weight_delta);
        weightDelta.setChecked(pref.isTTSWeightDelta());
        weightDelta.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Weight change"));
        weightDelta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSWeightDelta(b);
            }
        });

        fat = (Switch) v.findViewById(R.id.fat);
        fat.setChecked(pref.isTTSFat());
        fat.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Fat percentage"));
        fat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSFat(b);
            }
        });

        fatDelta = (Switch) v.findViewById(R.id.fat_delta);
        fatDelta.setChecked(pref.isTTSFatDelta());
        fatDelta.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Fat percentage change"));
        fatDelta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSFatDelta(b);
            }
        });

        muscle = (Switch) v.findViewById(R.id.muscle);
        muscle.setChecked(pref.isTTSMuscle());
        muscle.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Muscle percentage"));
        muscle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSMuscle(b);
            }
        });

        muscleDelta = (Switch) v.findViewById(R.id.muscle_delta);
        muscleDelta.setChecked(pref.isTTSMuscleDelta());
        muscleDelta.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Muscle percentage change"));
        muscleDelta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSMuscleDelta(b);
            }
        });

        bmi = (Switch) v.findViewById(R.id.bmi);
        bmi.setChecked(pref.isTTSBmi());
        bmi.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] BMI"));
        bmi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSBmi(b);
            }
        });

        bmiDelta = (Switch) v.findViewById(R.id.bmi_delta);
        bmiDelta.setChecked(pref.isTTSBmiDelta());
        bmiDelta.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] BMI change"));
        bmiDelta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                pref.setTTSBmiDelta(b);
            }
        });
    }

    /**
     * Must be called by the owner after construction and before the user can tap Done.
     */
    public void setFlipper(ViewFlipper flipper) {
        this.mainFlipper = flipper;
    }

    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }
}
