/*
 * Shows a dialog with two number pickers, a whole part and a fractional part, for entering the
 * current profile's target value, and hands the chosen number to a delegate. onCreateDialog reads
 * the target type and weighing units from SmartScalePreferences to set the picker ranges, then
 * setConvertValue loads value into the pickers. The Done button converts the picked numbers back
 * and passes them to onDataSet. For weight targets, value and the result are in kilograms, while
 * the pickers show kilograms, pounds, or stones and pounds. setValue, setMinValue, setMaxValue and
 * setDelegate must be called before the dialog is created.
 */
package com.torneren.smartscale.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.ui.Purpose;

public class PurposeValueDialog extends DialogFragment implements DialogInterface.OnClickListener {
	
	public static final String TAG = "PurposeValueDialog";
	
	/**
	 * Pounds per kilogram: kilograms times this gives pounds, and pounds divided by it gives
	 * kilograms.
	 */
	public static float KG_FN = 2.2046223f;

	private SmartScalePreferences pref;
	
	private LinearLayout view;
	
	private NumberPicker numberPickerWhole, numberPickerFractional;
	
	/**
	 * Whole-picker range for targets other than weight; both stay 0 unless set before the dialog
	 * is created.
	 */
	private int minValue, maxValue;
	
	/**
	 * Value shown when the dialog opens; for the pound and stone units, setConvertValue overwrites
	 * it in place with pounds.
	 */
	private float value;
	
	private PurposeValueDelegate delegate;
	
	public interface PurposeValueDelegate {
		/**
		 * Receives kilograms for weight targets, otherwise the picked number with one decimal.
		 */
		public void onDataSet(float value);
	}
	
	// Target type 1 is a weight target; weighing units 0 = kg, 1 = lb, otherwise stones.
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:			
			if(delegate != null){
				if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT){
					if(pref.getWeighingUnits() == 0){
						delegate.onDataSet(numberPickerWhole.getValue()+ numberPickerFractional.getValue()/10f);
					}else if(pref.getWeighingUnits() == 1){
						// Pounds back to kilograms: 154 and 3 give 154.3 / 2.2046223 ≈ 69.99 kg.
						delegate.onDataSet((numberPickerWhole.getValue()+ numberPickerFractional.getValue()/10f)/KG_FN);
					}else {
						// In stones the fraction picker holds pounds, so 11 st 2 lb gives 156 lb /
						// 2.2046223 ≈ 70.76 kg.
						delegate.onDataSet(((float) (numberPickerWhole.getValue()*14+ numberPickerFractional.getValue()))/KG_FN);
					}
				}else{
					delegate.onDataSet(numberPickerWhole.getValue()+ numberPickerFractional.getValue()/10f);
				}
			}
		break;
		case DialogInterface.BUTTON_NEGATIVE:

		break;
		}
		// Both buttons close the dialog, but only Done reaches the delegate.
		dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		pref = SmartScalePreferences.getInstance(getActivity());
		view = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.purpose_value_dialog, null);
		numberPickerWhole = (NumberPicker)view.findViewById(R.id.numberPickerWhole);
		if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT){
			if(pref.getWeighingUnits() == 0){
				// Kilograms use whole values 20–199; the pound and stone branches below use 45–440
				// and 3–33.
				numberPickerWhole.setMinValue(20);
				numberPickerWhole.setMaxValue(199);
			}else if(pref.getWeighingUnits() == 1){
				numberPickerWhole.setMinValue(45);
				numberPickerWhole.setMaxValue(440);
			}else {
				numberPickerWhole.setMinValue(3);
				numberPickerWhole.setMaxValue(33);
			}
		}else{
			numberPickerWhole.setMinValue(minValue);
			numberPickerWhole.setMaxValue(maxValue);
		}
		// Without wrapping, the wheel stops at the ends of the range instead of jumping from max
		// to min.
		numberPickerWhole.setWrapSelectorWheel(false);
		numberPickerFractional = (NumberPicker)view.findViewById(R.id.numberPickerFractional);
		if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT && 
				pref.getWeighingUnits() == 2){
			// In stones the fraction picker counts pounds 0–13; everywhere else it counts tenths
			// 0–9.
			numberPickerFractional.setMaxValue(13);
			numberPickerFractional.setMinValue(0);
		}else{
			numberPickerFractional.setMaxValue(9);
			numberPickerFractional.setMinValue(0);
		}
		numberPickerFractional.setWrapSelectorWheel(false);
		// Runs after the ranges and the wrap setting are in place, since NumberPicker fits a set
		// value into its current range.
		setConvertValue();
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setTitle(Localizer.getInstance(getActivity()).getLocalizedString("[target_settings_screen] Target Value"))
				.setPositiveButton(Localizer.getInstance(getActivity()).getLocalizedString("[target_settings_screen] Done"), this)
				.setNegativeButton(Localizer.getInstance(getActivity()).getLocalizedString("[main_screen] Cancel"), this)
				.setView(view);
		return adb.create();
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}
	
	/**
	 * Expects value in kilograms for weight targets. The value is rounded to tenths, or to whole
	 * pounds in stones, so a stored 70.1 whose float is 70.0999 shows as 70.1.
	 */
	public void setConvertValue(){
		if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT){
			if(pref.getWeighingUnits() == 0){
				// Rounding once to tenths keeps the parts consistent: 70.96 → 710 tenths → 71 and
				// 0, so the fraction never reaches 10.
				int tenths = Math.round(value*10);
				numberPickerWhole.setValue(tenths/10);
				numberPickerFractional.setValue(tenths%10);
			}else if(pref.getWeighingUnits() == 1){
				value = value*KG_FN;
				// 70 kg → 154.32 lb → 1543 tenths → pickers 154 and 3.
				int tenths = Math.round(value*10);
				numberPickerWhole.setValue(tenths/10);
				numberPickerFractional.setValue(tenths%10);
			}else {
				value = value*KG_FN;
				// e.g. 70 kg → 154.32 lb → 11 st, and the remaining 0.32 lb is rounded to 0.
				int pounds = Math.round(value);
				numberPickerWhole.setValue(pounds/14);
				numberPickerFractional.setValue(pounds%14);
			}
		}else{
			int tenths = Math.round(value*10);
			numberPickerWhole.setValue(tenths/10);
			numberPickerFractional.setValue(tenths%10);
		}
	}

	public void setDelegate(PurposeValueDelegate delegate) {
		this.delegate = delegate;
	}

}
