package com.torneren.smartscale.inmemory;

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
}
