package com.torneren.smartscale.inmemory;

import android.content.Context;

import com.torneren.smartscale.db.SmartScalePreferences;

/**
 * Differences of the latest reading to an earlier average. A value left at 0 is not announced.
 */
public class Dif {

	private float weight;
	private float fat;
	private float muscle;
	private float bmi;

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getFat() {
		return fat;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}

	public float getMuscle() {
		return muscle;
	}

	public void setMuscle(float muscle) {
		this.muscle = muscle;
	}

	public float getBmi() {
		return bmi;
	}

	public void setBmi(float bmi) {
		this.bmi = bmi;
	}

	/**
	 * True when at least one difference would be announced: it is not 0 and its delta setting
	 * is on.
	 */
	public boolean hasDif(Context context) {
		SmartScalePreferences pref = SmartScalePreferences.getInstance(context);
		return (weight != 0 && pref.isTTSWeightDelta()) || (fat != 0 && pref.isTTSFatDelta())
				|| (muscle != 0 && pref.isTTSMuscleDelta()) || (bmi != 0 && pref.isTTSBmiDelta());
	}
}
