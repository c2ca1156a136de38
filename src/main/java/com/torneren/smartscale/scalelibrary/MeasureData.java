/*
 * Holds one scale reading. The constructor sets every field and only getters follow, so a reading
 * never changes after it is built.
 */
package com.torneren.smartscale.scalelibrary;

/**
 * One reading of the scale. Values the scale could not compute are -1.
 */
public class MeasureData {

	/**
	 * Percentages such as 20.7 for 20.7 %. A reading without impedance leaves fat, muscle and
	 * water at -1, while weight and bmi are still set.
	 */
	private float fat;
	private float water;
	private float muscle;
	private float calorie;
	private float bone;
	private float bmi;
	private float weight;
	/**
	 * The callers shown pass epoch milliseconds for both date and timeStamp.
	 */
	private long date;
	private long timeStamp;

	public MeasureData(float fat, float water, float muscle, float calorie, float bone,
			float bmi, float weight, long date, long timeStamp) {
		this.fat = fat;
		this.water = water;
		this.muscle = muscle;
		this.calorie = calorie;
		this.bone = bone;
		this.bmi = bmi;
		this.weight = weight;
		this.date = date;
		this.timeStamp = timeStamp;
	}

	public float getFat() {
		return fat;
	}

	public float getWater() {
		return water;
	}

	public float getMuscle() {
		return muscle;
	}

	public float getCalorie() {
		return calorie;
	}

	public float getBone() {
		return bone;
	}

	public float getBmi() {
		return bmi;
	}

	public float getWeight() {
		return weight;
	}

	public long getDate() {
		return date;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
