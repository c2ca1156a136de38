/*
 * Shows the user's measurement history grouped by calendar month, as a list and as a line chart,
 * inside a screen that the host activity flips to. init builds month Segments spanning the first
 * to the last stored measure, hands them to the inner HistoryItemAdapter and then to updatePlot.
 * updateAdapter repeats that rebuild after the data changes. The list field is shared: click
 * handlers read it at click time, the adapter holds the same ArrayList, and updatePlot, when fed
 * that list, works on a reversed copy holding the same Segment objects. setFlipper and setActivity
 * must be called before the user taps anything, because every handler uses those fields.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidplot.Plot;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.PointLabeler;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.Segment;
import com.torneren.smartscale.inmemory.SegmentFactory;
import com.torneren.smartscale.marketing.DataExport;
import com.torneren.smartscale.ui.dialog.ConfirmDeletingDialog;
import com.torneren.smartscale.ui.dialog.ExportDialog;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class HistoryMonth extends LinearLayout{
	
	/**
	 * Multiplier applied to a kilogram value in getWeightInCorrectUnits for unit setting 1, and
	 * applied before splitting into whole 14s for any other setting.
	 */
	private static float KG_FN = 2.2046223F;
	private static float KG_ST = 6.350293F;
	
	private ViewFlipper mainFlipper;
	private MainMenuActivity activity;
	private TextView historyDone;
	private TextView historyTitle;
	private ListView historyList;
	/**
	 * Month segments currently shown. updateAdapter replaces this list as a whole, and the item
	 * click handler reads it at click time, so it always indexes the newest list.
	 */
	private ArrayList<Segment> list;
	private HistoryItemAdapter adapter;
	private XYPlot plot;
	private DBWorker mDBWorker;
	private ImageView more;
	
	private SmartScalePreferences pref;
	
	public HistoryMonth(Context context) {
		super(context);
		init();
	}

	public HistoryMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HistoryMonth(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	/**
	 * Shared by all three constructors. list must be built before the adapter is created and
	 * before initPlot runs, because initPlot immediately plots list.
	 */
	private void init(){
		mDBWorker = new DBWorker(getContext());
		pref  = SmartScalePreferences.getInstance(getContext());
		View view = LayoutInflater.from(getContext()).inflate(R.layout.history_menu, this);
		
		((TextView)view.findViewById(R.id.title_weight)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		((TextView)view.findViewById(R.id.title_weight)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] weight"));
		((TextView)view.findViewById(R.id.title_fat)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		((TextView)view.findViewById(R.id.title_fat)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] fat"));
		((TextView)view.findViewById(R.id.title_muscle)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		((TextView)view.findViewById(R.id.title_muscle)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] muscle"));
		((TextView)view.findViewById(R.id.title_bmi)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
		((TextView)view.findViewById(R.id.title_bmi)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] BMI"));
		
		historyDone = (TextView) view.findViewById(R.id.historyDone);
		// Returns to the flipper's first child and refreshes the options menu; on API 21 and newer
		// it also makes the status bar transparent. mainFlipper and activity must already be set
		// through setFlipper and setActivity.
		historyDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainFlipper.setDisplayedChild(0);				
				activity.invalidateOptionsMenu();	
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
				}

			}
		});	
		historyDone.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Done"));
		historyTitle = (TextView) view.findViewById(R.id.historyTitle);
		historyTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[months_screen] By month"));
		
		// Both dates stay 0 when there is no first or last measure, and SegmentFactory then
		// receives that 0 to 0 range.
		long firstDate = 0;
		long lastDate = 0;
		
		if(mDBWorker.getFirstMeasure(pref)!=null && mDBWorker.getLastMeasure(pref)!=null){
			firstDate = mDBWorker.getFirstMeasure(pref).getDate();
			lastDate = mDBWorker.getLastMeasure(pref).getDate();
		}
		
		list = SegmentFactory.getSegmentsList(getContext(),
				SegmentFactory.ANY_SEGMENT_QUANTITY,
				SegmentFactory.MONTH, 
				true, 
				true,
				firstDate,
				lastDate
				);
		
		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ExportDialog exportDialog = new ExportDialog();
				// The chosen position is ignored: whichever option is tapped, all data for the
				// current preferences goes to DataExport.
				exportDialog.setDelegate(new ExportDialog.ExportDelegate() {
					@Override
					public void onClick(int position) {
						DataExport.saveMeasurementOnSD(
								mDBWorker.getAllData(pref)
								, getContext());
					}
				});
				exportDialog.show(activity.getFragmentManager(), "ExportDialog");
			}
		});
		
		adapter = new HistoryItemAdapter(list, getContext());
		historyList = (ListView) view.findViewById(R.id.listHistory);
		historyList.setAdapter(adapter);
		historyList.setLongClickable(true);
		// The tapped month's start and end dates are handed to the activity before flipping to
		// child 5.
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				activity.setQuoterData(list.get(position).getStartDate(), list.get(position).getEndDate());
				mainFlipper.setDisplayedChild(5);
			}
		});
		// A long press asks for confirmation, then deletes every measure between the month's start
		// and end dates and asks the activity to refresh its data and its plot.
		historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ConfirmDeletingDialog dialog = new ConfirmDeletingDialog();
				dialog.setStart(((Segment) adapter.getItem(position)).getStartDate());
				dialog.setEnd(((Segment) adapter.getItem(position)).getEndDate());
				dialog.setRangeDelegate(new ConfirmDeletingDialog.ConfirmDeletingInRangeDialogDelegate() {
					@Override
					public void onDeleate(long start, long end) {
						mDBWorker.deleteDataInRange(start, end, pref);
						activity.updateData();
						activity.updatePlot();
					}
				});				
				dialog.show(activity.getFragmentManager(), "deleting_dialog");
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}
		});
		
		initPlot(view);
	}
	
	/**
	 * Must be called before any click handler runs; the Done button and the item click both flip
	 * this flipper.
	 */
	public void setFlipper(ViewFlipper mainFlipper) {
		this.mainFlipper = mainFlipper;
	}
	
	/**
	 * The host activity, used for dialogs, the options menu, the status bar and refresh calls; set
	 * it before any click.
	 */
	public void setActivity(MainMenuActivity activity) {
		this.activity = activity;
	}

	
	/**
	 * Rebuilds the month list the same way init does and pushes it into the list and the chart.
	 * Assigning the field as well as calling adapter.setList keeps the item click handler, which
	 * reads the field, in step with the rows on screen.
	 */
	public void updateAdapter() {
		
		long firstDate = 0;
		long lastDate = 0;
		
		if(mDBWorker.getFirstMeasure(pref)!=null && mDBWorker.getLastMeasure(pref)!=null){
			firstDate = mDBWorker.getFirstMeasure(pref).getDate();
			lastDate = mDBWorker.getLastMeasure(pref).getDate();
		}
		
		list = SegmentFactory.getSegmentsList(getContext(),
				SegmentFactory.ANY_SEGMENT_QUANTITY,
				SegmentFactory.MONTH, 
				true, 
				true,
				firstDate,
				lastDate
		);
		
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
		updatePlot(list);
	}
	
	//SegmentAdapter
	class HistoryItemAdapter extends BaseAdapter{
	
		/**
		 * Rows for the list view. The constructor and setList only store the reference, so this is
		 * the same ArrayList the outer class passed in.
		 */
		private ArrayList<Segment> list;
		private LayoutInflater inflater; 
		private SmartScalePreferences pref;
		
		public HistoryItemAdapter(ArrayList<Segment> list, Context context) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.pref  = SmartScalePreferences.getInstance(context);
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The month's start date serves as the row id.
			return list.get(position).getStartDate();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the bottom view shown for the last row never
			// carries over to another row.
			View view = inflater.inflate(R.layout.history_item_month, parent, false);
			
			TextView dateTV = (TextView) view.findViewById(R.id.date);
			dateTV.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
			TextView weightTV = (TextView) view.findViewById(R.id.weight);
			weightTV.setTypeface(TypefaceHolder.getInstance(getContext()).getRegular());
			TextView fatTV = (TextView) view.findViewById(R.id.fat);
			fatTV.setTypeface(TypefaceHolder.getInstance(getContext()).getRegular());
			TextView muscleTV = (TextView) view.findViewById(R.id.muscle);
			muscleTV.setTypeface(TypefaceHolder.getInstance(getContext()).getRegular());
			TextView bmiTV = (TextView) view.findViewById(R.id.bmi);
			bmiTV.setTypeface(TypefaceHolder.getInstance(getContext()).getRegular());
			
			TextView weightTVDif = (TextView) view.findViewById(R.id.weight_dif);
			weightTVDif.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
			TextView fatTVDif = (TextView) view.findViewById(R.id.fat_dif);
			fatTVDif.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
			TextView muscleTVDif = (TextView) view.findViewById(R.id.muscle_dif);
			muscleTVDif.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
			TextView bmiTVDif = (TextView) view.findViewById(R.id.bmi_dif);
			bmiTVDif.setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
			
			ImageView weightIV = (ImageView) view.findViewById(R.id.weight_iv);
			ImageView fatIV = (ImageView) view.findViewById(R.id.fat_iv);
			ImageView muscleIV = (ImageView) view.findViewById(R.id.muscle_iv);
			ImageView bmiIV = (ImageView) view.findViewById(R.id.bmi_iv);
			
			if(position == (getCount()-1)){
				view.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			}
			
			Segment data = list.get(position);
			long dateAsLong = data.getAvgDate();
			float weight = data.getAvgFinishWeightKg();
			float fat = data.getAvgFinishFatPercents();
			float muscle = data.getAvgFinishMusclePercents();
			float bmi = data.getAvgFinishBMI();
			// Each change is this month's finish average minus the previous month's; for example,
			// 71.4 now and 72.0 before gives -0.6.
			float weightDif = data.getAvgFinishWeightKg() - data.getAvgFinishWeightKgPrev();
			float fatDif = data.getAvgFinishFatPercents() - data.getAvgFinishFatPercentsPrev();
			float muscleDif = data.getAvgFinishMusclePercents() - data.getAvgFinishMusclePercentsPrev();
			float bmiDif = data.getAvgFinishBMI() - data.getAvgFinishBMIPrev();

			Date dateCurrent = new Date(dateAsLong);
			SimpleDateFormat sdf;
			// A month outside the current year shows its standalone month name followed by the
			// two-digit year. A month in the current year shows the name only.
			if(!isCurrentYear(dateAsLong)){
				sdf = new SimpleDateFormat("LLLL yy");
			}else{
				sdf = new SimpleDateFormat("LLLL");
			}

			dateTV.setText(sdf.format(dateCurrent));
			weightTV.setText(getWeightInCorrectUnits(weight));

			// Fat or muscle averages that are zero or negative print as a plain 0 instead of a
			// one-decimal number.
			if(fat > 0){
				fatTV.setText(String.format("%.1f", fat));
			}else{
				fatTV.setText("0");
			}
			if(muscle > 0){
				muscleTV.setText(String.format("%.1f", muscle));
			}else{
				muscleTV.setText("0");
			}
			// BMI above 10000 prints as 0. Any value up to 10000, including 0 or below, prints
			// with one decimal.
			if(bmi > 10000){
				bmiTV.setText("0");
			}else{
				bmiTV.setText(String.format("%.1f", bmi));
			}
			
			// The weight change appears only when both averages are positive. It goes through
			// setDifIconForText, so it prints in the user's units; fat, muscle and BMI use
			// setDifIcon with plain one-decimal numbers. Muscle passes false, which swaps the
			// arrow colours.
			if( data.getAvgFinishWeightKgPrev() > 0 && data.getAvgFinishWeightKg() > 0){
				setDifIconForText(weightDif, true, weightIV, weightTVDif);
			}else{
				weightTVDif.setText("");
				weightIV.setVisibility(View.GONE);
			}
			if( data.getAvgFinishFatPercentsPrev() > 0 && data.getAvgFinishFatPercents() > 0){
				setDifIcon(fatDif, true, fatIV, fatTVDif);
			}else{
				fatTVDif.setText("");
				fatIV.setVisibility(View.GONE);
			}
			if( data.getAvgFinishMusclePercentsPrev() > 0 && data.getAvgFinishMusclePercents() > 0){
				setDifIcon(muscleDif, false, muscleIV, muscleTVDif);
			}else{
				muscleTVDif.setText("");
				muscleIV.setVisibility(View.GONE);
			}
			// For BMI a value counts as missing when it is above 10000 or at or below 0, and the
			// change is hidden when either this or the previous value is missing.
			if( data.getAvgFinishBMIPrev() > 10000 || data.getAvgFinishBMIPrev() <= 0
					|| data.getAvgFinishBMI() > 10000 || data.getAvgFinishBMI() <= 0){
				bmiTVDif.setText("");
				bmiIV.setVisibility(View.GONE);
			}else{
				setDifIcon(bmiDif, true, bmiIV, bmiTVDif);
			}
			
			return view;
		}

		/**
		 * Shows the size of a change next to an arrow. Changes within 0.1 either way hide both the
		 * arrow and the text. With common true, a rise gets a red up arrow and a fall a green down
		 * arrow; with common false the colours swap. Example: fat 22.3 against 22.5 gives -0.2, so
		 * a green down arrow and the text 0.2. Only the arrow carries the sign, since the text is
		 * the absolute value.
		 */
		private void setDifIcon(float value, boolean common, ImageView image, TextView tv){
			if(common){
				if(value > 0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_up_red);
					tv.setText(String.format("%.1f",Math.abs(value)));
				}else if(value < -0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_down_green);
					tv.setText(String.format("%.1f",Math.abs(value)));
				}else{
					image.setVisibility(View.GONE);
					tv.setText("");
				}
			}else{
				if(value > 0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_up_green);
					tv.setText(String.format("%.1f",Math.abs(value)));
				}else if(value < -0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_down_red);
					tv.setText(String.format("%.1f",Math.abs(value)));
				}else{
					image.setVisibility(View.GONE);
					tv.setText("");
				}
			}
		}
		
		/**
		 * Uses the same thresholds and arrows as setDifIcon, but the absolute change is formatted
		 * by getWeightInCorrectUnits. A 0.6 kg drop therefore shows 0.6 under unit setting 0 and
		 * about 1.3 under setting 1.
		 */
		private void setDifIconForText(float value, boolean common, ImageView image, TextView tv){
			if(common){
				if(value > 0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_up_red);
					tv.setText(getWeightInCorrectUnits((Math.abs(value))));
				}else if(value < -0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_down_green);
					tv.setText(getWeightInCorrectUnits((Math.abs(value))));
				}else{
					image.setVisibility(View.GONE);
					tv.setText("");
				}
			}else{
				if(value > 0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_up_green);
					tv.setText(getWeightInCorrectUnits((Math.abs(value))));
				}else if(value < -0.1){
					image.setVisibility(View.VISIBLE);
					image.setImageResource(R.drawable.ic_arrow_down_red);
					tv.setText(getWeightInCorrectUnits((Math.abs(value))));
				}else{
					image.setVisibility(View.GONE);
					tv.setText("");
				}
			}
		}
		
		/**
		 * Formats a kilogram value by the weighing-units preference. Setting 0 prints it with one
		 * decimal, setting 1 prints it times KG_FN, and any other setting splits the product into
		 * a whole number of 14s and a remainder. Example: 70 kg gives 154.32, so st is 11, lb is
		 * 0.32 and the text is 11: 0.3. String.format uses the default locale, so the decimal
		 * separator can be a comma.
		 */
		private String getWeightInCorrectUnits(float weight) {
			String text = "";
			
			if(pref.getWeighingUnits() == 0){
				text = String.format("%.1f", weight);
			} else if(pref.getWeighingUnits() == 1){
				text = String.format("%.1f", KG_FN * weight );
			} else{
				// floor takes the whole count of 14s, so for non-negative weights lb starts in the
				// range 0 up to but not including 14.
				int st = (int) Math.floor(KG_FN * weight / 14);
				float lb = KG_FN * weight - st*14;
				// A remainder that would print as "14.0" rolls over into the next stone.
				if (lb >= 13.95) {
					lb = 0;
					st++;
				}
				text = st+": "+String.format("%.1f", lb);
			}
			
			return text;
		}

		/**
		 * Cuts a value to one decimal by truncating toward zero, not by rounding: 72.38 gives 72.3
		 * and -1.27 gives -1.2.
		 */
		private float convertWeight(float weight){
			int temp = (int) (weight*10);
			return temp/10f;
		}
		
		/**
		 * Only swaps the reference; the caller must still call notifyDataSetChanged, as
		 * updateAdapter does.
		 */
		public void setList(ArrayList<Segment> list) {
			this.list = list;			
		}
	}
	
	/**
	 * Compares calendar years in the device's default time zone, so a timestamp close to New Year
	 * can land in either year depending on that zone.
	 */
	private boolean isCurrentYear(long dataDate){
		boolean result;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dataDate);		
		int dataYear = cal.get(Calendar.YEAR);
		if(thisYear == dataYear){
			result = true;
		}else{
			result = false;
		}

		return result;
	}
	
	/**
	 * Styles the chart once. It hides range labels, the legend, the border, the grid and the
	 * origin lines, and makes every background transparent, leaving white domain labels and the
	 * series. It ends by plotting list, so list must already be built.
	 */
	private void initPlot(View view){
		// initialize our XYPlot reference:
		plot = (XYPlot) view.findViewById(R.id.mySimpleXYPlot);
		// This 0 to 100 range only holds until updatePlot sets a fixed range from the data.
		plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
		plot.setTicksPerRangeLabel(1);
		
		plot.getGraphWidget().setDomainLabelOrientation( 0);
		plot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
		plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().setRangeLabelWidth(0);

		plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getBackgroundPaint().setColor(Color.TRANSPARENT);
		plot.getBorderPaint().setColor(Color.TRANSPARENT);
		
		plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().getDomainSubGridLinePaint().setColor(Color.TRANSPARENT);
		plot.getGraphWidget().setRangeOriginLinePaint(null);
		plot.getGraphWidget().setDomainOriginLinePaint(null);

		plot.getLegendWidget().setVisible(false);

		plot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
		
		plot.setPlotMargins(0, 0, 0, 0);
		plot.setPlotPadding(0, 0, 0, 0);
		plot.setGridPadding(50, 0, 50, 0);
		plot.setMarkupEnabled(false); 
		plot.getGraphWidget().setPadding(0,0,0,0);
		

		updatePlot(list);
	}
	
	/**
	 * Rebuilds every series from scratch; clear removes the previous series first, so repeated
	 * calls do not stack lines. Points sit at domain positions 0, 1, 2 and so on rather than at
	 * their dates, which spaces the months evenly. The dates are kept in seriesX and reach the
	 * axis only through GraphXLabelFormat.
	 */
	public void updatePlot(ArrayList<Segment> listTemp){
		plot.clear();
		
		// The reversed copy makes the chart run in the opposite order to the list argument. It
		// holds the same Segment objects, so the values that prepareMeasureData fills in also
		// change the segments the adapter holds.
		ArrayList<Segment> list  = new ArrayList<Segment>(listTemp); 
		Collections.reverse(list);
		prepareMeasureData(list);

		// Target value of the current profile, on whatever scale its target type uses; it fills
		// seriesPurpose as a flat line.
		float purposeValue = pref.getTargetValue(pref.getCurrentProfileUUID());
		if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT){

		}
 
		Number[] seriesWeight;
		Number[] seriesFat;
		Number[] seriesMuscle;
		Number[] seriesBones;
		Number[] seriesBMI;
		Number[] seriesX;
		Number[] suriesXBase;
		Number[] seriesPurpose;
		
		// A single month is duplicated at domain positions 0 and 1, so the chart draws a flat
		// segment instead of a lone point; seriesX repeats the same date for both positions.
		if(list.size() == 1){
			seriesWeight = new Number[2];
			seriesFat  = new Number[2];
			seriesMuscle  = new Number[2];
			seriesBones  = new Number[2];
			seriesBMI  = new Number[2];
			seriesX = new Number[2];
			suriesXBase = new Number[2];
			
			seriesWeight[0] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgWeightKg()));
			seriesFat[0] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgFatPercents()));
			seriesMuscle[0] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgMusclePercents()));
			seriesBones[0] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgBonePercents()));
			seriesBMI[0] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgBMI()));

			seriesWeight[1] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgWeightKg()));
			seriesFat[1] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgFatPercents()));
			seriesMuscle[1] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgMusclePercents()));
			seriesBones[1] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgBonePercents()));
			seriesBMI[1] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(0).getAvgBMI()));
			
			seriesX[0] = list.get(0).getAvgDate();
			seriesX[1] = list.get(0).getAvgDate();

			suriesXBase[0] = 0;
			suriesXBase[1] = 1;
			
			seriesPurpose = new Number[2];
			seriesPurpose[0] = purposeValue;
			seriesPurpose[1] = purposeValue;
		}else{				
			// Otherwise month i gets domain position i. Averages that convert to zero or below
			// become null through checkForBelowZero.
			seriesWeight = new Number[list.size()];
			seriesFat  = new Number[list.size()];
			seriesMuscle  = new Number[list.size()];
			seriesBones  = new Number[list.size()];
			seriesBMI  = new Number[list.size()];
			seriesX = new Number[list.size()];
			suriesXBase = new Number[list.size()];
			seriesPurpose = new Number[list.size()];
			for (int i = 0; i < list.size(); i++) {
				seriesWeight[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgWeightKg()));
				seriesFat[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgFatPercents()));
				seriesMuscle[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgMusclePercents()));
				seriesBones[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgBonePercents()));
				seriesBMI[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgBMI()));
				seriesX[i] = list.get(i).getAvgDate();
				suriesXBase[i] = i;
				seriesPurpose[i] = purposeValue;
			}
		}

		// Largest plotted weight, raised to the target when the target is a weight so that the
		// target line stays inside the range. The upper bound is 1.2 times this value; for
		// example, a maximum of 80 gives a range of 0 to 96.
		float maxWeight = getMaxValue(seriesWeight);

        if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT) {
			if (purposeValue > maxWeight) {
				maxWeight = purposeValue;
			}
        }

		plot.setRangeBoundaries(0, (maxWeight*1.2d), BoundaryMode.FIXED);
		
		// Only weight is plotted in its own values. Each other series is scaled so that its own
		// maximum lands at a fixed share of maxWeight: fat at 0.8, muscle at 0.6, BMI at 0.4 and
		// bone at 0.2. Example: maxWeight 80 and a fat maximum of 25 give a factor of 64 / 25 =
		// 2.56, so 25 is drawn at 64 and 20 at 51.2. The series' peaks therefore sit at different
		// heights.
		XYSeries series1 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(seriesWeight), "Weight");
		XYSeries series2 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(getRelativeToWeightArray(seriesFat, maxWeight, 0.8f)), "Fat");
		XYSeries series3 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(getRelativeToWeightArray(seriesMuscle, maxWeight, 0.6f)), "Muscle");
		XYSeries series4 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(getRelativeToWeightArray(seriesBones, maxWeight, 0.2f)), "Bone");
		XYSeries series5 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(getRelativeToWeightArray(seriesBMI, maxWeight, 0.4f)), "BMI");

		// Dashed stroke for the target line: 10 on, 5 off, width 5. The switch below sets its
		// colour for each target type.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);  
		paint.setStrokeWidth(5);
		paint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

		// The switch picks the colour, the share and the maximum that scale the target line. Each
		// case uses the same share and maximum as its metric's series, so the target sits on that
		// series' scale: a fat target of 20, with a fat maximum of 25 and maxWeight 80, is drawn
		// at 20 * 64 / 25 = 51.2. A weight target has share 1 and maximum maxWeight, so it is
		// drawn at its raw value. With no target the share is 0 and the line is transparent. A
		// type matching no case leaves series6Format null.
		LineAndPointFormatter series6Format = null;
		XYSeries series6 = null; 
		float maxValueLimit = 0f;
		float maxValue = getMaxValue(seriesPurpose);
		switch (pref.getTargetType(pref.getCurrentProfileUUID())){
		case Purpose.NONE:
			paint.setColor(Color.TRANSPARENT);
			series6Format = new LineAndPointFormatter(Color.TRANSPARENT, null, null, null);
			series6Format.setLinePaint(paint);
			maxValueLimit = 0f;
			break;
		case Purpose.WEIGHT:
			paint.setColor(Color.WHITE);
			series6Format = new LineAndPointFormatter(Color.WHITE, null, null, null);
			series6Format.setLinePaint(paint);
			maxValueLimit = 1f;
			maxValue = maxWeight;
			break;
		case Purpose.FAT:
			paint.setColor(Color.RED);
			series6Format = new LineAndPointFormatter(Color.RED, null, null, null);
			series6Format.setLinePaint(paint);
			maxValueLimit = 0.8f;
			maxValue = getMaxValue(seriesFat);
			break;
		case Purpose.MUSCLE:
			paint.setColor(Color.GREEN);
			series6Format = new LineAndPointFormatter(Color.GREEN, null, null, null);
			series6Format.setLinePaint(paint);
			maxValueLimit = 0.6f;
			maxValue = getMaxValue(seriesMuscle);
			break;
		case Purpose.BMI:
			paint.setColor(Color.BLUE);
			series6Format = new LineAndPointFormatter(Color.BLUE, null, null, null);
			series6Format.setLinePaint(paint);
			maxValueLimit = 0.4f;
			maxValue = getMaxValue(seriesBMI);
			break;
		}
		
		 series6 = new SimpleXYSeries(Arrays.asList(suriesXBase), Arrays.asList(getRelativeToWeightArrayForPurpose(seriesPurpose, maxWeight, maxValueLimit, maxValue)), "WeightPurpose");

		// Each metric block adds the target line only when the target type is that metric, and
		// always before that metric's own series, so the target appears only while its metric is
		// shown. The bone block has no target line.
		if (pref.isShowPlotWeight()){
			
			if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT){
				if(series6Format != null)
					plot.addSeries(series6, series6Format);
			}
			
			LineAndPointFormatter lineAndPocitnFarmatter1= new LineAndPointFormatter();			
			PointLabelFormatter plf = new PointLabelFormatter();
			// With weighing unit setting 2, the weight point labels are drawn at 85% of the
			// default text size.
			if (pref.getWeighingUnits() == 2){
				plf.getTextPaint().setTextSize(plf.getTextPaint().getTextSize()*0.85f);
			}
			lineAndPocitnFarmatter1.setPointLabelFormatter(plf);
			// More than 10 points selects the _100 formatter resource. Up to 10 points, the
			// show-values preference chooses between the labelled and the unlabelled resource.
			// Every series below follows the same rule.
			if(series1.size()>10){
				lineAndPocitnFarmatter1.configure(getContext(), R.xml.line_point_formatter_with_plf1_100);
			}else{
				if (pref.isShowPlotValuse()){
					lineAndPocitnFarmatter1.configure(getContext(), R.xml.line_point_formatter_with_plf1);
				}else{
					lineAndPocitnFarmatter1.configure(getContext(), R.xml.line_point_formatter_with_plf1_no_lable);
				}
			}	
			// Labels read from the unscaled array captured here, so each point shows its real
			// value even when its height is scaled. Weight labels go through
			// MainMenuMeasureData.weightAsString; the other series print one-decimal numbers.
			final Number[] numbers = seriesWeight;
			PointLabeler pl = new PointLabeler() {
				@Override
				public String getLabel(XYSeries series, int index) {	
					return MainMenuMeasureData.weightAsString(numbers[index].doubleValue(), getContext());
				}
			}; 
			lineAndPocitnFarmatter1.setPointLabeler( pl);
			plot.addSeries(series1, lineAndPocitnFarmatter1);
		}
		
		if (pref.isShowPlotFat()){
			
			if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.FAT){
				if(series6Format != null)
					plot.addSeries(series6, series6Format);
			}
			
			LineAndPointFormatter lineAndPocitnFarmatter2= new LineAndPointFormatter();
			lineAndPocitnFarmatter2.setPointLabelFormatter(new PointLabelFormatter());
			if(series2.size()>10){
				lineAndPocitnFarmatter2.configure(getContext(), R.xml.line_point_formatter_with_plf2_100);
			}else{
				if (pref.isShowPlotValuse()){
					lineAndPocitnFarmatter2.configure(getContext(), R.xml.line_point_formatter_with_plf2);
				}else{
					lineAndPocitnFarmatter2.configure(getContext(), R.xml.line_point_formatter_with_plf2_no_lable);
				}
			}			
			final Number[] numbers = seriesFat;
			PointLabeler pl = new PointLabeler() {
				@Override
				public String getLabel(XYSeries series, int index) {		
					return String.format("%.1f", numbers[index].doubleValue());
				} 
			}; 
			lineAndPocitnFarmatter2.setPointLabeler( pl);			
			plot.addSeries(series2, lineAndPocitnFarmatter2);
		}

		if (pref.isShowPlotMuscle()){

			if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.MUSCLE){
				if(series6Format != null)
					plot.addSeries(series6, series6Format);
			}

			LineAndPointFormatter lineAndPocitnFarmatter3= new LineAndPointFormatter();
			lineAndPocitnFarmatter3.setPointLabelFormatter(new PointLabelFormatter());
			if(series3.size()>10){
				lineAndPocitnFarmatter3.configure(getContext(), R.xml.line_point_formatter_with_plf3_100);
			}else{
				if (pref.isShowPlotValuse()){
					lineAndPocitnFarmatter3.configure(getContext(), R.xml.line_point_formatter_with_plf3);
				}else{
					lineAndPocitnFarmatter3.configure(getContext(), R.xml.line_point_formatter_with_plf3_no_lable);
				}
			}	
			
			final Number[] numbers = seriesMuscle;
			PointLabeler pl = new PointLabeler() {
				@Override
				public String getLabel(XYSeries series, int index) {		
					return String.format("%.1f", numbers[index].doubleValue());
				}
			}; 
			lineAndPocitnFarmatter3.setPointLabeler( pl);	
			plot.addSeries(series3, lineAndPocitnFarmatter3);
		}

		if (pref.isShowPlotBones()){
			LineAndPointFormatter lineAndPocitnFarmatter4= new LineAndPointFormatter();
			lineAndPocitnFarmatter4.setPointLabelFormatter(new PointLabelFormatter());
			if(series4.size()>10){
				lineAndPocitnFarmatter4.configure(getContext(), R.xml.line_point_formatter_with_plf4_100);
			}else{
				if (pref.isShowPlotValuse()){
					lineAndPocitnFarmatter4.configure(getContext(), R.xml.line_point_formatter_with_plf4);
				}else{
					lineAndPocitnFarmatter4.configure(getContext(), R.xml.line_point_formatter_with_plf4_no_lable);
				}
			}	
			
			final Number[] numbers = seriesBones;
			PointLabeler pl = new PointLabeler() {
				@Override
				public String getLabel(XYSeries series, int index) {		
					return String.format("%.1f", numbers[index].doubleValue());
				}
			}; 
			lineAndPocitnFarmatter4.setPointLabeler( pl);	
			plot.addSeries(series4, lineAndPocitnFarmatter4);
		}

		if (pref.isShowPlotBMI()){
			LineAndPointFormatter lineAndPocitnFarmatter5= new LineAndPointFormatter();
			lineAndPocitnFarmatter5.setPointLabelFormatter(new PointLabelFormatter());
			if(series5.size()>10){
				lineAndPocitnFarmatter5.configure(getContext(), R.xml.line_point_formatter_with_plf5_100);
			}else{
				if (pref.isShowPlotValuse() ){
					lineAndPocitnFarmatter5.configure(getContext(), R.xml.line_point_formatter_with_plf5);
				}else{
					lineAndPocitnFarmatter5.configure(getContext(), R.xml.line_point_formatter_with_plf5_no_lable);
				}
			}

			if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.BMI){
				if(series6Format != null)
					plot.addSeries(series6, series6Format);
			}
			
			final Number[] numbers = seriesBMI;
			PointLabeler pl = new PointLabeler() {
				@Override
				public String getLabel(XYSeries series, int index) {		
					return String.format("%.1f", numbers[index].doubleValue());
				}
			}; 
			lineAndPocitnFarmatter5.setPointLabeler( pl);		
			plot.addSeries(series5, lineAndPocitnFarmatter5);
		}
		
		// SUBDIVIDE gives one domain tick per point, and 2 ticks for the duplicated single month.
		if(list.size() == 1){
			plot.setDomainStep(XYStepMode.SUBDIVIDE, 2);
		}else{
			plot.setDomainStep(XYStepMode.SUBDIVIDE, list.size());
		}
		// Domain tick values are indices into seriesX, which GraphXLabelFormat turns back into
		// month names.
		plot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat(seriesX));
	    // update the plot with the updated data:
	    plot.redraw(); 
	}

	/**
	 * Largest non-null value, starting from 0, so an array holding only nulls or non-positive
	 * numbers yields 0.
	 */
	private float getMaxValue(Number[] array){
		float max = 0;
		for (int i = 0; i < array.length; i++) {
			if(array[i] != null){ 
				if(max < array[i].floatValue()){
					max = array[i].floatValue();
				}
			}
		}
		return max;
	}

	/**
	 * Scales every non-null entry so that the array's own maximum becomes maxWeight times prec;
	 * nulls stay null, so gaps survive the scaling.
	 */
	private Number[] getRelativeToWeightArray(Number[] array, float maxWeight, float prec){
		float max = getMaxValue(array);
		Number[] arrayResult = new Number[array.length];
		float kef = (maxWeight*prec)/max;
		for (int i = 0; i < array.length; i++) {
			if(array[i] == null){
				arrayResult[i] = null;
			}else{
				arrayResult[i] = array[i].floatValue()*kef;
			}
		}
		return arrayResult;
	}
	
	/**
	 * A value of zero or below becomes null, marking a missing average; getMaxValue and both
	 * scaling helpers skip nulls.
	 */
	private Number checkForBelowZero(float value){
		if(value <=0 ){
			return null;
		}else{
			return value;
		}
	}
	
	/**
	 * Formats a domain tick value as the short month name of the date stored at that index of
	 * seriesX.
	 */
	class GraphXLabelFormat extends Format {
		
		private SimpleDateFormat format;
		private Number[] seriesX; 

	    public GraphXLabelFormat(Number[] seriesX) {
		    this.seriesX = seriesX;
		    Log.d("strat", seriesX.length+"");
		    format = new SimpleDateFormat("LLL");

	    }
		@Override
		public StringBuffer format(Object obj, StringBuffer buffer, FieldPosition pos) {
			// The tick value arrives as a number and is rounded to the nearest index, so a tick at
			// 2.0 or 1.6 reads seriesX[2].
			int parsedInt = Math.round(Float.parseFloat(obj.toString()));	
			String labelString =  format.format(new Date(seriesX[parsedInt].longValue()));
			Log.d("strat", labelString);
			buffer.append(labelString);
			// With more than 10 months the buffer is emptied after appending, so no month names
			// are drawn under a crowded axis.
			if(seriesX.length > 10){
				buffer.setLength(0);
			}
			return buffer;
		}
		@Override
		public Object parseObject(String string, ParsePosition position) {
			return java.util.Arrays.asList(seriesX).indexOf(string);
		} 		
	}

	/**
	 * Replaces each average that is zero or below with the nearest earlier positive value of the
	 * same metric. Because the walk runs forward, a filled value can be reused by the next gap:
	 * weights 70, 0, 0, 72 become 70, 70, 70, 72. Leading gaps with no earlier positive value stay
	 * as they are. Each of the five metrics is filled independently.
	 */
	private void prepareMeasureData(ArrayList<Segment> list){
		for (int i = 0; i < list.size(); i++) {
			Segment curentSegment = list.get(i);
			
			//weight
			if(curentSegment.getAvgWeightKg()<=0){
				for (int y = i-1; y >= 0; y--) {
					Segment pastSegment = list.get(y);
					if(pastSegment.getAvgWeightKg()>0){
						curentSegment.setAvgWeightKg(pastSegment.getAvgWeightKg());
						break;
					} 
				}
			}
			//fat
			if(curentSegment.getAvgFatPercents()<=0){
				for (int y = i-1; y >= 0; y--) {
					Segment pastSegment = list.get(y);
					if(pastSegment.getAvgFatPercents()>0){
						curentSegment.setAvgFatPercents(pastSegment.getAvgFatPercents());
						break;
					}
				}
			}
			
			//muscle
			if(curentSegment.getAvgMusclePercents()<=0){
				for (int y = i-1; y >= 0; y--) {
					Segment pastSegment = list.get(y);
					if(pastSegment.getAvgMusclePercents()>0){
						curentSegment.setAvgMusclePercents(pastSegment.getAvgMusclePercents());
						break;
					}					
				}
			}
			//BMI 
			if(curentSegment.getAvgBMI()<=0){
				for (int y = i-1; y >= 0; y--) {
					Segment pastSegment = list.get(y);
					if(pastSegment.getAvgBMI()>0){
						curentSegment.setAvgBMI(pastSegment.getAvgBMI());
						break;
					}					 
				}
			}
			//bone
			if(curentSegment.getAvgBonePercents()<=0){
				for (int y = i-1; y >= 0; y--) {
					Segment pastSegment = list.get(y);
					if(pastSegment.getAvgBonePercents()>0){
						curentSegment.setAvgBonePercents(pastSegment.getAvgBonePercents());
						break;
					}	 
				}
			}
		}
	}
	
	/**
	 * Works like getRelativeToWeightArray, but the caller supplies the divisor. This lets the
	 * target line borrow its metric series' maximum; the line's own maximum would just be the
	 * target value itself, since the line is flat.
	 */
	private Number[] getRelativeToWeightArrayForPurpose(Number[] array, float maxWeight, float prec, float maxAlternative){
		Number[] arrayResult = new Number[array.length];
		float kef = (maxWeight*prec)/maxAlternative;
		for (int i = 0; i < array.length; i++) {
			if(array[i] == null){
				arrayResult[i] = null;
			}else{
				arrayResult[i] = array[i].floatValue()*kef;
			}
		}
		return arrayResult;
	}
}
