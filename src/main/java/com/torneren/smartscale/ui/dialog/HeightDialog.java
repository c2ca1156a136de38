/*
 * Lets the user pick a height, kept and returned in whole centimetres, on either one centimetre
 * wheel or paired feet and inch wheels. onCreateDialog seeds both sets of wheels from the height
 * field, using setConvertHeight for feet and inches, and shows the set that matches the stored
 * unit preference. The unit toggle writes that preference at once. The OK handler reads it back to
 * choose which wheels to read, converts feet and inches with saveConvertHeight, and hands the
 * result to the listener.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.ui.elements.DubleCustomRadioButton;

public class HeightDialog extends DialogFragment implements DialogInterface.OnClickListener {

    private SmartScalePreferences pref;
    private LinearLayout view;
    private NumberPicker numberPickerSM;
    private NumberPicker numberPickerFoot;
    private NumberPicker numberPickerInch;
    /**
     * Height in centimetres used to seed the wheels; -1 means unknown and is replaced by 170 when
     * the dialog is built, so setHeight must be called before the dialog is shown.
     */
    private int height;
    private OnHeightSetListener listener;

    private DubleCustomRadioButton units;
    private LinearLayout cmLay;
    private LinearLayout footLay;

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pref = SmartScalePreferences.getInstance(getActivity());
        if (height == -1) {
            height = 170;
        }

        view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.height_dialog, null);
        cmLay = (LinearLayout)view.findViewById(R.id.cm_layout);
        footLay = (LinearLayout)view.findViewById(R.id.foot_layout);

        numberPickerSM = (NumberPicker) view.findViewById(R.id.numberPickerSM);
        numberPickerSM.setMaxValue(300);
        numberPickerSM.setMinValue(0);
        numberPickerSM.setWrapSelectorWheel(false);
        // The centimetre wheel tops out at 300, so taller heights are shown clamped, while the
        // feet and inch wheels are still seeded from the unclamped value.
        if (height > 300) {
            numberPickerSM.setValue(300);
        } else {
            numberPickerSM.setValue(height);
        }
        numberPickerFoot = (NumberPicker) view.findViewById(R.id.numberPickerFoot);
        numberPickerFoot.setMaxValue(9);
        numberPickerFoot.setMinValue(0);
        numberPickerFoot.setWrapSelectorWheel(false);

        numberPickerInch = (NumberPicker) view.findViewById(R.id.numberPickerInch);
        numberPickerInch.setMaxValue(11);
        numberPickerInch.setMinValue(0);
        numberPickerInch.setWrapSelectorWheel(false);

        setConvertHeight(numberPickerFoot,numberPickerInch,height);

        units = (DubleCustomRadioButton)view.findViewById(R.id.units_double_button);
        units.setText(Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Centimetres"),
                Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Feet"));
        units.setDrawables(R.drawable.db_left_white,R.drawable.db_left_blu,
                R.drawable.db_right_white,R.drawable.db_right_blu);
        // Toggling units saves the choice immediately, so it sticks even if the dialog is closed
        // without OK, and swaps which wheel group is visible.
        units.setListener(new DubleCustomRadioButton.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:{
                        pref.setIsCentimeters(true);
                        cmLay.setVisibility(View.VISIBLE);
                        footLay.setVisibility(View.GONE);
                    }
                        break;
                    case 1:{
                        pref.setIsCentimeters(false);
                        cmLay.setVisibility(View.GONE);
                        footLay.setVisibility(View.VISIBLE);
                    }
                        break;
                }
            }
        });
        if(pref.isCentimeters()) {
            units.setCheack(0);
            cmLay.setVisibility(View.VISIBLE);
            footLay.setVisibility(View.GONE);
        } else {
            units.setCheack(1);
            cmLay.setVisibility(View.GONE);
            footLay.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[profile_screen] Height"))
                .setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[dialog] OK"), this)
                .setView(view);

        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is attached. The stored unit preference, kept in step by the
        // toggle, picks which wheels to read. The listener is called without a null check, so it
        // must be set before OK is pressed.
        switch (which) {
            case Dialog.BUTTON_POSITIVE: {
                if (pref.isCentimeters()) {
                    listener.onHeightSet(numberPickerSM.getValue());
                }else{
                    listener.onHeightSet(saveConvertHeight(numberPickerFoot.getValue(),numberPickerInch.getValue()));
                }
            }break;
        }
        dismiss();
    }

    /**
     * Converts centimetres to feet and whole inches: 170 cm is 66.93 in, floor(66.93 / 12) = 5 ft,
     * and round(66.93 - 60) = 7 in, giving 5 ft 7 in.
     */
    public static void setConvertHeight(NumberPicker foot,NumberPicker inch,double value) {
        int feet = 0;
        int inches = 0;

        if(String.valueOf(value) != null && String.valueOf(value).trim().length() != 0) {

            feet = (int) Math.floor((value / 2.54) / 12);
            inches = (int) Math.round((value / 2.54) - (feet * 12));

            // Rounding can yield 12 inches, which carries into feet: 182 cm is 71.65 in, which
            // gives 5 ft and round(11.65) = 12 in, and becomes 6 ft 0 in.
            if (inches >= 12) {
                inches -= 12;
                feet += 1;
            }
        }

        // The feet wheel stops at 9, so 10 feet or more, from 304.8 cm up, is shown as the wheel
        // maximum of 9 ft 11 in.
        if (feet > 9) {
            foot.setValue(9);
            inch.setValue(11);
        } else {
            foot.setValue(feet);
            inch.setValue(inches);
        }
    }
    /**
     * Inverse of setConvertHeight, rounded to whole centimetres: 5 ft 7 in gives 152.4 + 17.78 =
     * 170.18, returned as 170, so a 170 cm height survives the round trip.
     */
    private int saveConvertHeight(double valueFoot,double valueInches){
        int cm = (int) Math.round((30.48 * valueFoot) + (valueInches * 2.54));
        Log.d("strat", "save value cm = " + cm);
        return cm;
    }

    public interface OnHeightSetListener {
        void onHeightSet(int height);
    }

    public void setListener(OnHeightSetListener listener) {
        this.listener = listener;
    }
}
