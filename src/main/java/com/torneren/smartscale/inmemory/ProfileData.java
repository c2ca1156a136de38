/*
 * Holds one profile's settings as a mutable bean: an identifier, birthday, height, athletic and
 * sex flags, display order, target type and value, title and weight goal type, with a getter and
 * setter for each and no validation or derived values.
 */
package com.torneren.smartscale.inmemory;

public class ProfileData {
	  
	/**
	 * The no-argument constructor leaves these defaults: null uuid, -1 birthday and height, not
	 * athletic, male, order 999, zero targets and an empty title.
	 */
	private String uuid = null;
	private long birthday = -1;  
	private int heightM = -1;
	private boolean isAthletic = false;
	private boolean isMale = true;
	private int order = 999;
	private int targetType = 0;
	private float targerValue = 0;
	private String title = "";
	private float weightGoalType = 0;
	
	public ProfileData() {}
	
	/**
	 * Copies all ten arguments as given, so a null uuid or title passed here is kept instead of
	 * the defaults.
	 */
	public ProfileData(String uuid, long birthday, int heightM,
			boolean isAthletic, boolean isMale, int order, int targetType,
			float targerValue, String title, float weightGoalType) {		
		this.uuid = uuid;
		this.birthday = birthday;
		this.heightM = heightM;
		this.isAthletic = isAthletic;
		this.isMale = isMale;
		this.order = order;
		this.targetType = targetType;
		this.targerValue = targerValue;
		this.title = title;
		this.weightGoalType = weightGoalType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public int getHeightM() {
		return heightM;
	}

	public void setHeightM(int heightM) {
		this.heightM = heightM;
	}

	/**
	 * The boolean getters use the is-prefix, while their setters are named setIsAthletic and
	 * setIsMale.
	 */
	public boolean isAthletic() {
		return isAthletic;
	}

	public void setIsAthletic(boolean isAthletic) {
		this.isAthletic = isAthletic;
	}

	public boolean isMale() {
		return isMale;
	}

	public void setIsMale(boolean isMale) {
		this.isMale = isMale;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getTargetType() {
		return targetType;
	}

	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public float getTargerValue() {
		return targerValue;
	}

	public void setTargerValue(float targerValue) {
		this.targerValue = targerValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getWeightGoalType() {
		return weightGoalType;
	}

	public void setWeightGoalType(float weightGoalType) {
		this.weightGoalType = weightGoalType;
	}
	
}
