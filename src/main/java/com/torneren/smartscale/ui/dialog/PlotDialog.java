/*
 * Edits the chart display settings stored in SmartScalePreferences: which series and value labels
 * are shown, how many records are plotted, and the period grouping. The two segmented selectors
 * write their preference the moment they are tapped. The six switches are written back only when
 * the dialog is dismissed, through onDismiss and changeSettings, which then notifies the listener.
 * Because the write happens on dismissal, the switch states are saved however the dialog is
 * closed, not only through OK.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.ui.elements.CustomRadioButton;
import com.torneren.smartscale.ui.elements.DubleCustomRadioButton;

public class PlotDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private SmartScalePreferences pref;
    private LinearLayout view;
    private Switch values;
    private Switch weight;
    private Switch fat;
    private Switch muscle;
    private Switch bones;
    private Switch bmi;
    private DubleCustomRadioButton records;
    private LinearLayout valuesLayout;

    private CustomRadioButton period;

    /**
     * Optional; notified after each dismissal, once the switch values have been saved.
     */
    private OnPlotSettingsChangeListener listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pref = SmartScalePreferences.getInstance(getActivity());
        view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.plot_dialog, null);

        valuesLayout = (LinearLayout)view.findViewById(R.id.valuse_layout);

        // Each switch is seeded from its stored flag here, and its changes stay only in the widget
        // until changeSettings copies them back.
        values = (Switch) view.findViewById(R.id.lables);
        values.setChecked(pref.isShowPlotValuse());
        values.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Show value labels"));

        weight = (Switch) view.findViewById(R.id.weight);
        weight.setChecked(pref.isShowPlotWeight());
        weight.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Weight"));

        fat = (Switch) view.findViewById(R.id.fat);
        fat.setChecked(pref.isShowPlotFat());
        fat.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Fat percentage"));

        muscle = (Switch) view.findViewById(R.id.muscle);
        muscle.setChecked(pref.isShowPlotMuscle());
        muscle.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Muscle percentage"));

        bones = (Switch) view.findViewById(R.id.bone);
        bones.setChecked(pref.isShowPlotBones());
        bones.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Bones percentage"));

        bmi = (Switch) view.findViewById(R.id.bmi);
        bmi.setChecked(pref.isShowPlotBMI());
        bmi.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] BMI"));

        records = (DubleCustomRadioButton) view.findViewById(R.id.records_double_button);
        records.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] 10 records"),
                Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] 100 records"));
        records.setDrawables(R.drawable.db_left_white,R.drawable.db_left_blu,
                R.drawable.db_right_white,R.drawable.db_right_blu);
       // Position 0 stores 10 records and shows the value-label switch; position 1 stores 100 and
       // hides it. Value labels can therefore only be toggled in the 10-record mode.
       records.setListener(new DubleCustomRadioButton.OnButtonClickListener() {
           @Override
           public void onClick(int position) {
               switch (position) {
                   case 0:{
                       pref.setPlotRecords(10);
                       valuesLayout.setVisibility(View.VISIBLE);
                   } break;
                   case 1:{
                       pref.setPlotRecords(100);
                       valuesLayout.setVisibility(View.GONE);
                   } break;
               }
           }
       });
        // Any stored count below 100 selects the 10-record button, so the selector and the label
        // row match the saved count when the dialog opens.
        if(pref.getPlotRecords() < 100) {
           records.setCheack(0);
            valuesLayout.setVisibility(View.VISIBLE);
        } else {
           records.setCheack(1);
            valuesLayout.setVisibility(View.GONE);
        }

        // Three-way selector for grouping the plot by days, weeks or months, styled with left,
        // middle and right segment drawables.
        period = (CustomRadioButton) view.findViewById(R.id.period_radio_button);
        period.setText(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Days"),
                Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Weeks"),
                Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Months"));
        period.setDrawables(R.drawable.db_left_white,R.drawable.db_left_blu,
                R.drawable.db_mid_white,R.drawable.db_mid_blu,
                R.drawable.db_right_white,R.drawable.db_right_blu);
        // Period positions map directly to stored values 0, 1 and 2, in the Days, Weeks, Months
        // order given to setText.
        period.setListener(new CustomRadioButton.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:{
                        pref.setPlotPeriod(0);
                    }break;
                    case 1:{
                        pref.setPlotPeriod(1);
                    }break;
                    case 2:{
                        pref.setPlotPeriod(2);
                    }break;
                }
            }
        });
        // A stored period outside 0 to 2 matches no case, and no period button is then explicitly
        // checked.
        switch (pref.getPlotPeriod()) {
            case 0:{
                period.setCheack(0);
            }break;
            case 1:{
                period.setCheack(1);
            }break;
            case 2:{
                period.setCheack(2);
            }break;

        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[graph_settings_screen] Plot Settings"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[dialog] OK"), this)
                .setView(view);

        return adb.create();
    }

    /**
     * OK only dismisses; saving happens in onDismiss, so there is nothing to read here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Copies all six switch states into preferences and then notifies the listener, if one is set.
     * It reads the switch fields, so it relies on onCreateDialog having run first.
     */
    private void changeSettings(){
        pref.setIsShowPlotValuse(values.isChecked());
        pref.setIsShowPlotWeight(weight.isChecked());
        pref.setIsShowPlotFat(fat.isChecked());
        pref.setIsShowPlotMuscle(muscle.isChecked());
        pref.setIsShowPlotBones(bones.isChecked());
        pref.setIsShowPlotBMI(bmi.isChecked());

        if(listener != null) {
            listener.onSettingsChange();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        changeSettings();
    }

    public interface OnPlotSettingsChangeListener {
        void onSettingsChange();
    }

    public void setListener(OnPlotSettingsChangeListener listener) {
        this.listener = listener;
    }
}
