/*
 * Builds the target-settings panel, which lets the user pick a target type for the current profile
 * and then a target value for it. The layout is inflated in init(), which also wires three click
 * handlers: one opens PurposeTypeDialog, one opens PurposeValueDialog and one is the Done button.
 * Both dialog callbacks write to SmartScalePreferences, then call updatePurpose() so the panel
 * redraws from the stored values, and then ask the activity to refresh its scale data. setFlipper
 * and setActivity must be called before any handler fires, because the handlers use both fields
 * without checks.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.ui.dialog.PurposeTypeDialog;
import com.torneren.smartscale.ui.dialog.PurposeValueDialog;

public class Purpose extends FrameLayout
{
    /**
     * These codes are the target types stored in preferences and the ids that PurposeTypeDialog
     * passes back, so both switch statements below depend on them staying in step.
     */
    public static final int NONE = 0;
    public static final int WEIGHT = 1;
    public static final int FAT = 2;
    public static final int MUSCLE = 3;
    public static final int BMI = 4;

    /**
     * Injected through setFlipper and setActivity rather than the constructors, so the field stays
     * null until its setter runs.
     */
    private ViewFlipper mainFlipper;
    private MainMenuActivity activity;

    private RelativeLayout typeLayout;
    private RelativeLayout valueLayout;

    private TextView textType;
    private TextView textValue;

    private TextView titleValue;

    private TextView done;

    private SmartScalePreferences pref;

    public Purpose(Context context)
    {
        super(context);
        init();
    }

    public Purpose(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public Purpose(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. It ends with updatePurpose() so the panel shows the stored
     * target as soon as it is built.
     */
    private void init()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.purpose_menu, this);
        pref = SmartScalePreferences.getInstance(getContext());

        TextView title = v.findViewById(R.id.title);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Target"));

        TextView titleType = v.findViewById(R.id.title_type);
        titleType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Value Type"));

        titleValue = v.findViewById(R.id.title_value);
        titleValue.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Target Value"));

        typeLayout = v.findViewById(R.id.type);
        typeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PurposeTypeDialog dialog = new PurposeTypeDialog();
                dialog.setDelegate(new PurposeTypeDialog.PurposeTypeDelegate()
                {
                    @Override
                    public void onClick(int id)
                    {
                        // The profile UUID is read again on each call, so the type and value go to
                        // whichever profile is current when the user picks a type.
                        pref.setTargetType(id, pref.getCurrentProfileUUID());

                        // Default target value for the chosen type
                        switch (id)
                        {
                            case NONE:
                                pref.setTargetValue(0, pref.getCurrentProfileUUID());
                                break;
                            case WEIGHT:
                                pref.setTargetValue(68, pref.getCurrentProfileUUID());
                                break;
                            case FAT:
                                pref.setTargetValue(10, pref.getCurrentProfileUUID());
                                break;
                            case MUSCLE:
                                pref.setTargetValue(39, pref.getCurrentProfileUUID());
                                break;
                            case BMI:
                                pref.setTargetValue(25, pref.getCurrentProfileUUID());
                                break;
                        }

                        // The panel is redrawn before the activity is notified, so both show the
                        // new type and value.
                        updatePurpose();

                        activity.updateScaleData();
                    }
                });
                dialog.show(activity.getFragmentManager(), "DialogFragment");
            }
        });

        valueLayout = v.findViewById(R.id.value);
        valueLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PurposeValueDialog dialog = new PurposeValueDialog();

                // The bounds and the starting value are set before show(), so the dialog opens on
                // the current target. For example, a weight target opens inside 20 to 199.
                setDataToValueDialog(dialog);

                dialog.setDelegate(new PurposeValueDialog.PurposeValueDelegate()
                {
                    @Override
                    public void onDataSet(float value)
                    {
                        // Only the value changes here; the stored type stays as chosen, so
                        // updatePurpose() keeps the same labels and unit.
                        pref.setTargetValue(value, pref.getCurrentProfileUUID());
                        updatePurpose();

                        activity.updateScaleData();
                    }
                });
                dialog.show(activity.getFragmentManager(), "DialogFragment");
            }
        });

        textType = v.findViewById(R.id.text_type);
        textValue = v.findViewById(R.id.text_value);

        done = v.findViewById(R.id.done);
        done.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Done"));
        done.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goes back to the flipper's first child, which assumes this panel is not that
                // child.
                mainFlipper.setDisplayedChild(0);
            }
        });

        updatePurpose();
    }

    public void setFlipper(ViewFlipper flipper)
    {
        mainFlipper = flipper;
    }

    public void setActivity(MainMenuActivity a)
    {
        activity = a;
    }

    /**
     * Derives both texts from the stored type and value alone, so it can be called whenever
     * preferences change. The callbacks above use it for that.
     */
    public void updatePurpose()
    {
        int type = pref.getTargetType(pref.getCurrentProfileUUID());

        switch (type)
        {
            case NONE:
                textType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_type_screen] None"));
                break;

            case WEIGHT:
                String weight = MainMenuMeasureData.weightAsString(pref.getTargetValue(pref.getCurrentProfileUUID()), getContext());
                textType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_type_screen] Weight"));

                // Units code 1 or 2 gives the lb label and any other code gives kg. The number
                // itself comes from weightAsString, which takes the context.
                if (pref.getWeighingUnits() == 1)
                    textValue.setText(weight + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb"));
                else if (pref.getWeighingUnits() == 2) // lb
                    textValue.setText(weight + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] lb"));
                else // kg
                    textValue.setText(weight + " " + Localizer.getInstance(getContext()).getLocalizedString("[weight_units] kg"));

                break;

            case FAT:
                textType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_type_screen] Body Fat Percents"));
                // Percent and BMI targets are shown as the raw stored number with no unit
                // conversion.
                textValue.setText(pref.getTargetValue(pref.getCurrentProfileUUID()) + " %");
                break;

            case MUSCLE:
                textType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_type_screen] Body Muscle Percents"));
                textValue.setText(pref.getTargetValue(pref.getCurrentProfileUUID()) + " %");
                break;

            case BMI:
                textType.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_type_screen] Body Mass Index (BMI)"));
                textValue.setText(pref.getTargetValue(pref.getCurrentProfileUUID()) + "");
                break;
        }

        // In the NONE case textValue is not rewritten, so stale text may remain, but it is hidden
        // along with its title. A type outside 0 to 4 changes neither text and leaves the value
        // row visible.
        if (type == NONE)
        {
            valueLayout.setVisibility(GONE);
            titleValue.setVisibility(GONE);
        }
        else
        {
            valueLayout.setVisibility(VISIBLE);
            titleValue.setVisibility(VISIBLE);
        }
    }

    /**
     * Sets the picker's bounds from the stored type and the start value from the stored target.
     */
    private void setDataToValueDialog(PurposeValueDialog dialog)
    {
        int type = pref.getTargetType(pref.getCurrentProfileUUID());

        switch (type)
        {
            // A zero range keeps the picker inert, although the value row is hidden for NONE
            // anyway.
            case NONE:
                dialog.setMaxValue(0);
                dialog.setMinValue(0);
                dialog.setValue(0);
                break;

            case WEIGHT:
                float weight = pref.getTargetValue(pref.getCurrentProfileUUID());
                // These bounds are fixed, whatever weighing unit updatePurpose shows.
                int min = 20;
                int max = 199;
                dialog.setMaxValue(max);
                dialog.setMinValue(min);

                dialog.setValue(weight);
                break;

            // Fat, muscle and BMI, plus any unknown type, all share the 5 to 39 range.
            default:
                dialog.setMaxValue(39);
                dialog.setMinValue(5);
                dialog.setValue(pref.getTargetValue(pref.getCurrentProfileUUID()));
                break;
        }
    }
}
