/*
 * Reduces the MeasureData readings of one time range to summary values for weight, fat, muscle,
 * bone and BMI. The constructor first computes the mean of all positive readings, then the
 * "finish" values that describe the end of the range, and finally copies the previous segment's
 * finish values for comparison. How the finish values are derived depends on the segment length
 * constant: last reading, trailing three-day average or trailing five-day average. The averaging
 * methods add into the fields, so they rely on running exactly once on fresh, zeroed fields.
 */
package com.torneren.smartscale.inmemory;

import com.torneren.smartscale.scalelibrary.MeasureData;

import java.util.ArrayList;

public class Segment {

	/**
	 * Passed as segmentLenght to select the branch in setFinish; any other value leaves the finish
	 * fields at 0.
	 */
	public static final int DAY = 1;
	public static final int QUARTER = 2;
	public static final int MONTH = 3;	
	
	/**
	 * endDate anchors the trailing windows in setFinish, whose widths are 3 and 5 days in
	 * milliseconds, so it must share the unit of MeasureData.getDate().
	 */
	private long startDate = 0;
	private long endDate = 0;
	
	/**
	 * Means over the whole list, counting only readings above 0; setAvg uses these fields as
	 * running sums before dividing, so they must start at 0.
	 */
	private float avgWeightKg = 0;
	private float avgFatPercents = 0;
	private float avgMusclePercents = 0;
	private float avgBonePercents = 0;
	private float avgBMI = 0;
	private long avgDate = 0;
	
	/**
	 * End-of-segment values filled by setFinish; the averaging branches also use these fields as
	 * running sums before dividing.
	 */
	private float avgFinishWeightKg = 0;
	private float avgFinishFatPercents = 0;
	private float avgFinishMusclePercents = 0;
	private float avgFinishBonePercents = 0;
	private float avgFinishBMI = 0;
	
	/**
	 * Copies of the previous segment's finish values; they stay at 0 when no previous segment is
	 * given.
	 */
	private float avgFinishWeightKgPrev = 0;
	private float avgFinishFatPercentsPrev = 0;
	private float avgFinishMusclePercentsPrev = 0;
	private float avgFinishBonePercentsPrev = 0;
	private float avgFinishBMIPrev = 0;


	/**
	 * Leaves every field at 0, for callers that fill the segment through the setters.
	 */
	public Segment() {}
	
	/**
	 * prevSegment must already be fully built, because its finish values are copied as they stand.
	 * Calling setAvg or setFinish a second time would add onto the existing sums.
	 */
	public Segment(long startDate, long endDate, ArrayList<MeasureData> listMeasureData, int segmentLenght, Segment prevSegment) {
		
		this.startDate = startDate;
		this.endDate = endDate;
		// Midpoint by integer division: a start of 0 and an end of 86400000 give 43200000.
		avgDate = (startDate + endDate)/2;
		
		setAvg(listMeasureData);
		setFinish(listMeasureData, segmentLenght);
		setFinishPrev(prevSegment);
	}
	
	/**
	 * Each counter starts at the list size and loses one for every reading that is 0 or negative,
	 * so the divisor counts only positive readings. Weights 80, 0 and 82 give a sum of 162 over 2,
	 * which is 81.
	 */
	private void setAvg(ArrayList<MeasureData> listMeasureData){
		int counterW = listMeasureData.size();
		int counterF = listMeasureData.size();
		int counterM = listMeasureData.size();
		int counterB = listMeasureData.size();
		int counterBMI = listMeasureData.size();
		
		MeasureData md;
		
		for (int i=0; i<listMeasureData.size(); i++){
			md = listMeasureData.get(i);
			
			if (md.getWeight() > 0) {
				avgWeightKg += md.getWeight(); 
			}	else
				counterW--;				
						
			if (md.getFat() > 0) {
				avgFatPercents += md.getFat();
			}	else
				counterF--;				
			
			if (md.getMuscle() > 0) {
				avgMusclePercents += md.getMuscle();
			} else 
				counterM--;				
			
			if (md.getBone() > 0) {
				avgBonePercents += md.getBone();
			} else 
				counterB--;				
			
			if (md.getBmi() > 0) {
				avgBMI += md.getBmi();
			} else
				counterBMI--;				
		}
		
		// A zero count means the list was empty or held no positive reading; the result is then 0
		// instead of the NaN that 0/0 would give.
		if (counterW > 0) {
			avgWeightKg = avgWeightKg/((float)counterW);
		} else
			avgWeightKg = 0;
		
		if (counterF > 0) {			
			avgFatPercents = avgFatPercents/((float)counterF);	
		} else
			avgFatPercents = 0;
		
		if (counterM > 0) {
			avgMusclePercents = avgMusclePercents/((float)counterM);
		}	else
			avgMusclePercents = 0;
		
		if (counterB > 0) {
			avgBonePercents = avgBonePercents/((float)counterB);
		} else
			avgBonePercents = 0;
		
		if (counterBMI > 0) {
			avgBMI = avgBMI/((float)counterBMI);
		} else
			avgBMI = 0;
	}
	
	/**
	 * Unlike setAvg, the counters here start at 0 and count only the readings that fall inside the
	 * trailing window.
	 */
	private void setFinish(ArrayList<MeasureData> listMeasureData, int segmentLenght){
		MeasureData md;
		int counterW = 0;
		int counterF = 0;
		int counterM = 0;
		int counterB = 0;
		int counterBMI = 0;		
		
		switch (segmentLenght) {
		case DAY:
			//last in list
			if (listMeasureData.size() == 0)
				break;
			// DAY copies the last element as it is, including any zero or negative value, without
			// filtering; an empty list leaves all finish values at 0.
			md = listMeasureData.get(listMeasureData.size()-1);
			avgFinishWeightKg = md.getWeight();
			avgFinishFatPercents = md.getFat();
			avgFinishMusclePercents = md.getMuscle();
			avgFinishBonePercents = md.getBone();
			avgFinishBMI = md.getBmi();
			break;

		case QUARTER:
			//last 3 days 
			for (int i=0; i<listMeasureData.size(); i++){
				md = listMeasureData.get(i);
				
				// 259200000 is 3 × 86400000, three days. The test is strict, so a reading dated
				// exactly three days before endDate is left out, and there is no upper bound on
				// the date. With endDate 1000000000, readings dated after 740800000 count.
				if (endDate - 259200000 < md.getDate()) {
					if (md.getWeight() > 0) {
						avgFinishWeightKg += md.getWeight();
						counterW++;
					}
						
					if (md.getFat() > 0) {
						avgFinishFatPercents += md.getFat();
						counterF++;
					}
					
					if (md.getMuscle() > 0) {
						avgFinishMusclePercents += md.getMuscle();
						counterM++;
					}
					
					if (md.getBone() > 0) {
						avgFinishBonePercents += md.getBone();
						counterB++;
					}
					
					if (md.getBmi() > 0) {
						avgFinishBMI += md.getBmi();
						counterBMI++;
					}
					
				}
			}
			
			// If the window held no positive weight, the sum is still 0 and is replaced by the
			// last positive weight, scanning from the end of the list backward. If none is found,
			// the value stays 0. The other four metrics follow the same rule.
			if (counterW > 0)
				avgFinishWeightKg = avgFinishWeightKg/((float)counterW);
			else
				//search previous
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getWeight() > 0){
						avgFinishWeightKg = listMeasureData.get(i).getWeight();
						break;
					}
				}
			
			if (counterF > 0)
				avgFinishFatPercents = avgFinishFatPercents/((float)counterF);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getFat() > 0){
						avgFinishFatPercents = listMeasureData.get(i).getFat();
						break;
					}
				}
			
			if (counterM > 0)
				avgFinishMusclePercents = avgFinishMusclePercents/((float)counterM);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getMuscle() > 0){
						avgFinishMusclePercents = listMeasureData.get(i).getMuscle();
						break;
					}
				}
					
			if (counterB > 0)
				avgFinishBonePercents = avgFinishBonePercents/((float)counterB);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getBone() > 0){
						avgFinishBonePercents = listMeasureData.get(i).getBone();
						break;
					}
				}
			
			if (counterBMI > 0)
				avgFinishBMI = avgFinishBMI/((float)counterBMI);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getBmi() > 0){
						avgFinishBMI = listMeasureData.get(i).getBmi();
						break;
					}
				}
			
			break;

		case MONTH:
			//last 5 days
			for (int i=0; i<listMeasureData.size(); i++){
				md = listMeasureData.get(i);
				// Same scheme as QUARTER with a five-day window: 432000000 is 5 × 86400000. With
				// endDate 1000000000, readings dated after 568000000 count.
				if (endDate - 432000000 < md.getDate()) {
					if (md.getWeight() > 0){
						avgFinishWeightKg += md.getWeight();
						counterW++;
					}
					
					if (md.getFat() > 0){
						avgFinishFatPercents += md.getFat();
						counterF++;
					}
					
					if (md.getMuscle() > 0){
						avgFinishMusclePercents += md.getMuscle();
						counterM++;
					}
					
					if (md.getBone() > 0){
						avgFinishBonePercents += md.getBone();
						counterB++;
					}
					
					if (md.getBmi() > 0){
						avgFinishBMI += md.getBmi();
						counterBMI++;
					}
				}
			}

			// Window weights of 80 and 81 give 80.5; with no positive weight in the window, the
			// last positive weight in the list is used instead.
			if (counterW > 0)
				avgFinishWeightKg = avgFinishWeightKg/((float)counterW);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getWeight() > 0){
						avgFinishWeightKg = listMeasureData.get(i).getWeight();
						break;
					}
				}
			
			if (counterF > 0)
				avgFinishFatPercents = avgFinishFatPercents/((float)counterF);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getFat() > 0){
						avgFinishFatPercents = listMeasureData.get(i).getFat();
						break;
					}
				}
			
			if (counterM > 0)
				avgFinishMusclePercents = avgFinishMusclePercents/((float)counterM);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getMuscle() > 0){
						avgFinishMusclePercents = listMeasureData.get(i).getMuscle();
						break;
					}
				}
					
			if (counterB > 0)
				avgFinishBonePercents = avgFinishBonePercents/((float)counterB);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getBone() > 0){
						avgFinishBonePercents = listMeasureData.get(i).getBone();
						break;
					}
				}
			
			if (counterBMI > 0)
				avgFinishBMI = avgFinishBMI/((float)counterBMI);
			else
				for (int i=listMeasureData.size()-1; i>=0; i--){
					if (listMeasureData.get(i).getBmi() > 0){
						avgFinishBMI = listMeasureData.get(i).getBmi();
						break;
					}
				}
			
			break;
		// Unknown lengths skip the finish step, so the finish values stay 0 and the next segment
		// copies those zeros as its previous values.
		default:
			break;
		}
	}
	
	/**
	 * A null previous segment, as for the first one in a series, leaves the five previous values
	 * at 0.
	 */
	private void setFinishPrev(Segment prevSegment){
		if (prevSegment != null){
			setAvgFinishBMIPrev(prevSegment.getAvgFinishBMI());
			setAvgFinishBonePercentsPrev(prevSegment.getAvgFinishBonePercents());
			setAvgFinishFatPercentsPrev(prevSegment.getAvgFinishFatPercents());
			setAvgFinishMusclePercentsPrev(prevSegment.getAvgFinishMusclePercents());
			setAvgFinishWeightKgPrev(prevSegment.getAvgFinishWeightKg());
		}
	}
	
	
	//GETTERS AND SETTERS
	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public float getAvgWeightKg() {
		return avgWeightKg;
	}

	public void setAvgWeightKg(float avgWeightKg) {
		this.avgWeightKg = avgWeightKg;
	}

	public float getAvgFatPercents() {
		return avgFatPercents;
	}

	public void setAvgFatPercents(float avgFatPercents) {
		this.avgFatPercents = avgFatPercents;
	}

	public float getAvgMusclePercents() {
		return avgMusclePercents;
	}

	public void setAvgMusclePercents(float avgMusclePercents) {
		this.avgMusclePercents = avgMusclePercents;
	}

	public float getAvgBonePercents() {
		return avgBonePercents;
	}

	public void setAvgBonePercents(float avgBonePercents) {
		this.avgBonePercents = avgBonePercents;
	}

	public float getAvgBMI() {
		return avgBMI;
	}

	public void setAvgBMI(float avgBMI) {
		this.avgBMI = avgBMI;
	}

	public long getAvgDate() {
		return avgDate;
	}

	public void setAvgDate(long avgDate) {
		this.avgDate = avgDate;
	}

	public float getAvgFinishWeightKg() {
		return avgFinishWeightKg;
	}

	public void setAvgFinishWeightKg(float avgFinishWeightKg) {
		this.avgFinishWeightKg = avgFinishWeightKg;
	}

	public float getAvgFinishFatPercents() {
		return avgFinishFatPercents;
	}

	public void setAvgFinishFatPercents(float avgFinishFatPercents) {
		this.avgFinishFatPercents = avgFinishFatPercents;
	}

	public float getAvgFinishMusclePercents() {
		return avgFinishMusclePercents;
	}

	public void setAvgFinishMusclePercents(float avgFinishMusclePercents) {
		this.avgFinishMusclePercents = avgFinishMusclePercents;
	}

	public float getAvgFinishBonePercents() {
		return avgFinishBonePercents;
	}

	public void setAvgFinishBonePercents(float avgFinishBonePercents) {
		this.avgFinishBonePercents = avgFinishBonePercents;
	}

	public float getAvgFinishBMI() {
		return avgFinishBMI;
	}

	public void setAvgFinishBMI(float avgFinishBMI) {
		this.avgFinishBMI = avgFinishBMI;
	}

	public float getAvgFinishWeightKgPrev() {
		return avgFinishWeightKgPrev;
	}

	public void setAvgFinishWeightKgPrev(float avgFinishWeightKgPrev) {
		this.avgFinishWeightKgPrev = avgFinishWeightKgPrev;
	}

	public float getAvgFinishFatPercentsPrev() {
		return avgFinishFatPercentsPrev;
	}

	public void setAvgFinishFatPercentsPrev(float avgFinishFatPercentsPrev) {
		this.avgFinishFatPercentsPrev = avgFinishFatPercentsPrev;
	}

	public float getAvgFinishMusclePercentsPrev() {
		return avgFinishMusclePercentsPrev;
	}

	public void setAvgFinishMusclePercentsPrev(float avgFinishMusclePercentsPrev) {
		this.avgFinishMusclePercentsPrev = avgFinishMusclePercentsPrev;
	}

	public float getAvgFinishBonePercentsPrev() {
		return avgFinishBonePercentsPrev;
	}

	public void setAvgFinishBonePercentsPrev(float avgFinishBonePercentsPrev) {
		this.avgFinishBonePercentsPrev = avgFinishBonePercentsPrev;
	}

	public float getAvgFinishBMIPrev() {
		return avgFinishBMIPrev;
	}

	public void setAvgFinishBMIPrev(float avgFinishBMIPrev) {
		this.avgFinishBMIPrev = avgFinishBMIPrev;
	}

	/**
	 * Only the three weight values are printed; the other metrics and the dates are left out.
	 */
	@Override
	public String toString() {
		return "\navgWeightKg = " + avgWeightKg + 
				"\navgFinishWeightKg = " + avgFinishWeightKg +
				"\navgFinishWeightKgPrev = " + avgFinishWeightKgPrev + "\n";
	}
}
