/*
 * Shows a history screen for one date range: a list of measurement rows and a chart of per-day
 * averages. SegmentFactory supplies two lists for the range. The measurement list goes to
 * HistoryItemAdapter, which draws each row with its values, its time of day and arrows for the
 * change since the previous measurement. The per-day list goes to updatePlot, which fills gaps,
 * scales the fat, muscle, BMI and bone lines against the weight maximum and can add a dashed
 * target line. firstDate and lastDate hold the current range, which updateAdapter(long, long) sets
 * and the reloads and the export read. The host must pass in the activity and the flipper before
 * any click handler runs, because the handlers use both.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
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
import java.util.Date;

public class HistoryDays extends LinearLayout {
    /**
     * Factor that turns kilograms into pounds; getWeightInCorrectUnits uses it for both the pound
     * display and the stones-and-pounds display.
     */
    private static float KG_FN = 2.2046223f;
    private static float KG_ST = 6.350293f;


    /**
     * Profile preferences read again on every row and every redraw: weighing units, height, target
     * type and value, and which chart lines and point labels are shown.
     */
    private SmartScalePreferences pref;
    private TextView historyTitle;
    private TextView historyDone;
    /**
     * Measurement rows for the list; each reload replaces it and passes the new list to the
     * adapter, which keeps its own reference.
     */
    private ArrayList<Segment> list;
    /**
     * Per-day segments for the chart; prepareMeasureData overwrites missing averages in these
     * Segment objects in place before they are plotted.
     */
    private ArrayList<Segment> listDays;
    private HistoryItemAdapter adapter;
    private ListView historyList;
    private ViewFlipper mainFlipper;
    /**
     * Host screen; the click, long-click, done and export handlers all use it, so setActivity must
     * be called before the user can tap anything.
     */
    private MainMenuActivity activity;
    private XYPlot plot;
    private ImageView more;
    private DBWorker mDBWorker;
    /**
     * Range bounds, both 0 until updateAdapter(long, long) sets them; lastDate is formatted as a
     * date, so they are epoch milliseconds, and the list loads, the export and the no-argument
     * reload all use the current pair.
     */
    private long firstDate = 0;
    private long lastDate = 0;

    /**
     * Each constructor runs init, so the view is fully built whether it is created in code or
     * inflated from XML.
     */
    public HistoryDays(Context context) {
        super(context);
        init();
    }

    public HistoryDays(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryDays(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order of steps matters: the database helper and the preferences come first because the
     * listeners and the plot use them, and listDays is loaded before initPlot, which draws from it
     * at once. The four column titles get the light typeface and localized text.
     */
    private void init(){
        mDBWorker = new DBWorker(getContext());
        pref = SmartScalePreferences.getInstance(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.history_menu, this);

        ((TextView) view.findViewById(R.id.title_weight)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_weight)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] weight"));
        ((TextView) view.findViewById(R.id.title_fat)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_fat)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] fat"));
        ((TextView) view.findViewById(R.id.title_muscle)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_muscle)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] muscle"));
        ((TextView) view.findViewById(R.id.title_bmi)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_bmi)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] BMI"));

        historyDone = (TextView) view.findViewById(R.id.historyDone);
        // The done button leaves this screen by switching the shared flipper and asks the activity
        // to rebuild its options menu; setFlipper must have been called first.
        historyDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFlipper.setDisplayedChild(5);
                activity.invalidateOptionsMenu();
            }
        });

        historyTitle = (TextView) view.findViewById(R.id.historyTitle);
        historyTitle.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Measurements"));
        // These first loads run while firstDate and lastDate are still 0, before any range has
        // been set.
        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.MEASUREMENTS, true, true, firstDate, lastDate);
        listDays = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.DAY, false, true, firstDate, lastDate);
        more = (ImageView) view.findViewById(R.id.more);
        // The overflow icon opens the export dialog. The chosen position is not read: any choice
        // passes the raw data for the current range to DataExport.
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExportDialog exportDialog = new ExportDialog();
                exportDialog.setDelegate(new ExportDialog.ExportDelegate() {
                    @Override
                    public void onClick(int position) {
                        DataExport.saveMeasurementOnSD(mDBWorker.getDataInRange(firstDate, lastDate, pref), getContext());
                    }
                });
                exportDialog.show(activity.getFragmentManager(), "ExportDialog");
            }
        });
        // The adapter starts on the initial list; the reloads later swap in new lists through
        // setList.
        adapter = new HistoryItemAdapter(list, getContext());
        historyList = (ListView) view.findViewById(R.id.listHistory);
        historyList.setAdapter(adapter);
        historyList.setLongClickable(true);
        // Item ids are segment average dates (see getItemId), so a tap uses the id directly as the
        // key for fetching that measurement and then shows the detail child of the flipper.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.setMeasureData(mDBWorker.getMeasureByDate(id, pref));
                mainFlipper.setDisplayedChild(7);
            }
        });

        // A long press opens a confirmation dialog that carries the row's date id. On confirm the
        // measurement for that date is deleted and the activity refreshes its data and plot.
        // Returning true consumes the press, so no ordinary click follows it.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
                ConfirmDeletingDialog dialog = new ConfirmDeletingDialog();
                dialog.setDate(id);
                dialog.setDelegate(new ConfirmDeletingDialog.ConfirmDeletingDialogDelegate() {
                    @Override
                    public void onDeleate(long date) {
                        mDBWorker.deleateWeightData(date, pref);
                        activity.updateData();
                        activity.updatePlot();
                    }
                });
                dialog.show(activity.getFragmentManager(), "deleting_dialog");

                return true;
            }
        });
        initPlot(view);
    }

    /**
     * Stores the flipper that the done and item-click handlers switch; it must be set before
     * either can fire.
     */
    public void setFlipper(ViewFlipper flipper) {
        this.mainFlipper = flipper;
    }

    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the new range and puts the full standalone month name of lastDate ("LLLL") on the
     * done button. It then reloads the rows and rebuilds the chart, in the same way as the
     * no-argument version.
     */
    public void updateAdapter(long firstDate, long lastDate) {
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        SimpleDateFormat sdf = new SimpleDateFormat("LLLL");
        historyDone.setText(sdf.format(lastDate));
        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.MEASUREMENTS, false, true, firstDate, lastDate);
        // setList only swaps the reference, so the adapter must also be told its data changed, or
        // the ListView keeps the old row count.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        listDays = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.DAY, false, true, firstDate, lastDate);
        updatePlot(listDays);

    }

    /**
     * Reloads both lists and the chart for the range already stored, for use when the data has
     * changed but the range has not.
     */
    public void updateAdapter() {
        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.MEASUREMENTS, false, true, firstDate, lastDate);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        listDays = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.DAY, false, true, firstDate, lastDate);
        updatePlot(listDays);
    }

    /**
     * Row adapter over measurement segments. A row's id is the segment's average date, which the
     * item-click and long-click handlers use as the measurement key. Values show kilograms or
     * pounds or stones according to the units preference.
     */
    class HistoryItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<Segment> list;
        private SmartScalePreferences pref;

        public HistoryItemAdapter(ArrayList<Segment> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
            pref = SmartScalePreferences.getInstance(context);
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
            // Two segments with the same average date would get the same id and so open or delete
            // the same measurement.
            return list.get(position).getAvgDate();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so nothing from
            // an earlier row carries over into this one.
            View view = inflater.inflate(R.layout.history_item, parent, false);

            TextView timeOfDayTV = (TextView) view.findViewById(R.id.timeOfDay);
            timeOfDayTV.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
            TextView dayOfWeekTV = (TextView) view.findViewById(R.id.dayOfWeek);
            dayOfWeekTV.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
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

            // Only the last row shows the bottom element.
            if (position == getCount() - 1) {
                view.findViewById(R.id.bottom).setVisibility(VISIBLE);
            }

            Segment data = list.get(position);
            long dateAsLong = data.getAvgDate();
            long timeStamp = data.getAvgDate();
            float weight = data.getAvgFinishWeightKg();
            float fat = data.getAvgFinishFatPercents();
            float muscle = data.getAvgFinishMusclePercents();
            float bmi = data.getAvgFinishBMI();
            // Each change is the current average minus the previous one; for example 71.2 kg now
            // and 72.0 kg before gives -0.8, which setDifIconForText later shows as a down arrow.
            float weightDif = data.getAvgFinishWeightKg() - data.getAvgFinishWeightKgPrev();
            float fatDif = data.getAvgFinishFatPercents() - data.getAvgFinishFatPercentsPrev();
            float muscleDif = data.getAvgFinishMusclePercents() - data.getAvgFinishMusclePercentsPrev();
            float bmiDif = data.getAvgFinishBMI() - data.getAvgFinishBMIPrev();

            // Both Date objects come from the same average date, so the time-of-day bucket and the
            // printed day always agree.
            Date dateCurrent = new Date(dateAsLong);
            Date dateCurrentStamp = new Date(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("d");
            dateTV.setText(sdf.format(dateCurrent));
            sdf = new SimpleDateFormat("EEEE");
            dayOfWeekTV.setText(sdf.format(dateCurrent));
            // The hour picks one of four buckets: 0-5 night, 6-11 morning, 12-17 day, 18-23
            // evening. For example 07:30 formats as "07", which parses to 7 and shows Morning.
            sdf = new SimpleDateFormat("HH");
            int hour = Integer.valueOf(sdf.format(dateCurrentStamp));
            if (hour < 6) {
                timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Night"));
            } else if (hour < 12) {
                timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Morning"));
            } else if (hour < 18) {
                timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Day"));
            } else {
                timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Evening"));
            }

            weightTV.setText(getWeightInCorrectUnits(weight));
            // A fat or muscle value of zero or less leaves the cell blank instead of printing 0.0.
            if (fat > 0)
                fatTV.setText(String.format("%.1f", fat));
            else
                fatTV.setText("");
            if (muscle > 0)
                muscleTV.setText(String.format("%.1f", muscle));
            else
                muscleTV.setText("");
            // The BMI cell is blanked when weight divided by the profile height in metres squared
            // exceeds 10000. For example, a height of 0 makes the divisor 0 and the quotient
            // infinite, so the cell is blank; 80 kg at 180 cm gives about 24.7 and shows the
            // stored BMI.
            String _id = pref.getCurrentProfileUUID();
            if (weight / Math.pow(pref.getHeight(_id) / 100.0f, 2) > 10000)
                bmiTV.setText("");
            else
                bmiTV.setText(String.format("%.1f", bmi));

            // The weight change is shown only when both the current and previous weights are
            // positive, and it goes through setDifIconForText so that it appears in the user's
            // weight unit.
            if(data.getAvgFinishWeightKgPrev() > 0 && data.getAvgFinishWeightKg() > 0)
            {
                setDifIconForText(weightDif, true, weightIV, weightTVDif);
            }
            else
            {
                weightTVDif.setText("");
                weightIV.setVisibility(GONE);
            }

            // Fat uses the "common" colouring, where a rise is red and a fall is green.
            if(data.getAvgFinishFatPercentsPrev() > 0 && data.getAvgFinishFatPercents() > 0)
            {
                setDifIcon(fatDif, true, fatIV, fatTVDif);
            }
            else
            {
                fatTVDif.setText("");
                fatIV.setVisibility(GONE);
            }
            // Muscle passes false, which reverses the colours: a rise is green and a fall is red.
            if(data.getAvgFinishMusclePercentsPrev() > 0 && data.getAvgFinishMusclePercents() > 0)
            {
                setDifIcon(muscleDif, false, muscleIV, muscleTVDif);
            }
            else
            {
                muscleTVDif.setText("");
                muscleIV.setVisibility(GONE);
            }
            // A BMI counts as missing when it is zero or less, or above 10000, and the change is
            // hidden when either this or the previous one is missing.
            if(data.getAvgFinishBMIPrev() > 10000 || data.getAvgFinishBMIPrev() <= 0
                    || data.getAvgFinishBMI() > 10000 || data.getAvgFinishBMI() <= 0)
            {
                bmiTVDif.setText("");
                bmiIV.setVisibility(GONE);
            }
            else
            {
                setDifIcon(bmiDif, true, bmiIV, bmiTVDif);
            }

            return view;

        }

        // Units: 0 - kg, 1 - lb, otherwise stones and pounds
        private String getWeightInCorrectUnits(float weight){
            // Kilograms are printed as they are, pounds are kilograms times KG_FN, and stones are
            // whole 14-pound units with the rest in pounds. For example 70 kg is 154.32 lb, which
            // shows as "154.3" in pounds and as "11: 0.3" in stones.
            String text = "";
            if(pref.getWeighingUnits() == 0){
                text = String.format("%.1f", weight);
            } else if(pref.getWeighingUnits() == 1){
                text = String.format("%.1f", KG_FN * weight);
            } else {
                // Floor of total pounds over 14, so 153.9 lb gives 10 stones and a 13.9 lb
                // remainder.
                int st = (int)Math.floor(KG_FN * weight / 14);
                float lb = KG_FN * weight - st * 14;
                // A remainder that would print as "14.0" rolls over into the next stone.
                if (lb >= 13.95) {
                    lb = 0;
                    st++;
                }
                text = st + ": " + String.format("%.1f", lb);
            }
            return text;
        }

        /**
         * Truncates toward zero at one decimal through the int cast instead of rounding: 72.38
         * becomes 72.3 and -0.25 becomes -0.2.
         */
        private float convertWeight(float weight) {
            int temp = (int) (weight * 10);

            return temp / 10f;
        }

        /**
         * Shows an arrow and the absolute change with one decimal when the change is beyond a dead
         * band of 0.1 either way, and otherwise hides both. With isCommon a rise is a red up arrow
         * and a fall a green down arrow; without it the colours swap. For example, 0.05 hides
         * everything and -0.3 shows a down arrow with "0.3".
         */
        private void setDifIcon(float value, boolean isCommon, ImageView image, TextView tv) {
            if (isCommon) {
                if (value > 0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_up_red);
                    tv.setText(String.format("%.1f", Math.abs(value)));
                } else if (value < -0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_green);
                    tv.setText(String.format("%.1f", Math.abs(value)));
                } else {
                    image.setVisibility(View.GONE);
                    tv.setText("");
                }
            } else {
                if (value > 0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_up_green);
                    tv.setText(String.format("%.1f", Math.abs(value)));
                } else if (value < -0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_red);
                    tv.setText(String.format("%.1f", Math.abs(value)));
                } else {
                    image.setVisibility(View.GONE);
                    tv.setText("");
                }
            }
        }

        /**
         * Same arrow rules as setDifIcon, but the text goes through getWeightInCorrectUnits. The
         * 0.1 dead band is therefore checked in kilograms before conversion: a change of -1.5 kg
         * shows "3.3" in pounds or "0: 3.3" in stones.
         */
        private void setDifIconForText(float value, boolean isCommon, ImageView image, TextView tv) {
            if (isCommon) {
                if (value > 0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_up_red);
                    tv.setText(getWeightInCorrectUnits(Math.abs(value)));
                } else if (value < -0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_green);
                    tv.setText(getWeightInCorrectUnits(Math.abs(value)));
                } else {
                    image.setVisibility(View.GONE);
                    tv.setText("");
                }
            } else {
                if (value > 0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_up_green);
                    tv.setText(getWeightInCorrectUnits(Math.abs(value)));
                } else if (value < -0.1) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.ic_arrow_down_red);
                    tv.setText(getWeightInCorrectUnits(Math.abs(value)));
                } else {
                    image.setVisibility(View.GONE);
                    tv.setText("");
                }
            }
        }

        /**
         * Only swaps the list reference; callers must call notifyDataSetChanged afterwards, as
         * both updateAdapter methods do.
         */
        public void setList(ArrayList<Segment> list) {
            this.list = list;
        }
    }


    /**
     * Sets up a bare chart: everything is transparent except the domain labels in white and the
     * lines themselves, and the legend, border, grid lines and origin lines are hidden. It then
     * draws listDays, which init has already loaded.
     */
    private void initPlot(View v) {

        plot = (XYPlot) v.findViewById(R.id.mySimpleXYPlot);

        // Starting range only; updatePlot replaces it with bounds taken from the data.
        plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);

        plot.setTicksPerRangeLabel(1);
        plot.getGraphWidget().setDomainLabelOrientation(0);
        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);
        // Range labels are hidden by a transparent paint together with a zero label width, so they
        // take up no space.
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
        // 50 pixels of grid padding on the left and right keep the first and last points and their
        // labels off the edges of the view.
        plot.setGridPadding(50, 0, 50, 0);
        plot.setMarkupEnabled(false);
        plot.getGraphWidget().setPadding(0, 0, 0, 0);

        updatePlot(listDays);

    }

    /**
     * Rebuilds the chart from scratch. It fills gaps in the day list, turns each measure into its
     * own array with non-positive values made null, and plots every array against the day indices
     * 0..n-1 instead of timestamps. It then scales the other measures under the weight line, adds
     * each enabled series with its formatter and sets the date labels. Callers outside this class
     * can pass any day list; the class itself passes listDays.
     */
    public void updatePlot(ArrayList<Segment> listDays) {
        plot.clear();

        // Mutates the segments in listDays, so later reads of these objects see the filled values.
        prepareMeasureData(listDays);

        Number[] seriesWeight;
        Number[] seriesFat;
        Number[] seriesMuscle;
        Number[] seriesBones;
        Number[] seriesBMI;
        Number[] seriesX;
        Number[] seriesXBase;

        Number[] seriesPurpose;

        // The target value belongs to the current profile; it is repeated at every index to draw a
        // flat line.
        float purposeValue = pref.getTargetValue(pref.getCurrentProfileUUID());
        if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT)
        {
        }

        // With a single day every measure is repeated at x 0 and x 1, so the series has two points
        // and draws as a horizontal segment. Both x indices map to the same date for labelling.
        if (listDays.size() == 1) {
            seriesWeight = new Number[2];
            seriesFat = new Number[2];
            seriesMuscle = new Number[2];
            seriesBones = new Number[2];
            seriesBMI = new Number[2];
            seriesX = new Number[2];
            seriesXBase = new Number[2];
            seriesWeight[0] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgWeightKg()));
            seriesFat[0] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgFatPercents()));
            seriesMuscle[0] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgMusclePercents()));
            seriesBones[0] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgBonePercents()));
            seriesBMI[0] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgBMI()));

            seriesWeight[1] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgWeightKg()));
            seriesFat[1] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgFatPercents()));
            seriesMuscle[1] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgMusclePercents()));
            seriesBones[1] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgBonePercents()));
            seriesBMI[1] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(0).getAvgBMI()));

            seriesX[0] = listDays.get(0).getAvgDate();
            seriesX[1] = listDays.get(0).getAvgDate();

            seriesXBase[0] = 0;
            seriesXBase[1] = 1;

            seriesPurpose = new Number[2];
            seriesPurpose[0] = purposeValue;
            seriesPurpose[1] = purposeValue;

        } else {
            // With several days, index y holds day y's values, date and x index, and the target
            // value fills every slot.
            seriesWeight = new Number[listDays.size()];
            seriesFat = new Number[listDays.size()];
            seriesMuscle = new Number[listDays.size()];
            seriesBones = new Number[listDays.size()];
            seriesBMI = new Number[listDays.size()];
            seriesX = new Number[listDays.size()];
            seriesXBase = new Number[listDays.size()];
            seriesPurpose = new Number[listDays.size()];

            for (int y = 0; y < listDays.size(); y++) {
                seriesWeight[y] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(y).getAvgWeightKg()));
                seriesFat[y] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(y).getAvgFatPercents()));
                seriesMuscle[y] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(y).getAvgMusclePercents()));
                seriesBones[y] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(y).getAvgBonePercents()));
                seriesBMI[y] = checkForBelowZero(MainMenuMeasureData.convertValue(listDays.get(y).getAvgBMI()));
                seriesX[y] = listDays.get(y).getAvgDate();
                seriesXBase[y] = y;
                seriesPurpose[y] = purposeValue;
            }
        }

        // The chart height comes from the largest weight, raised to the target when the target is
        // a weight, plus 20% headroom. For example, a top weight of 80 gives a range of 0 to 96.
        float max = getMaxValue(seriesWeight);

        if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT) {
            if(purposeValue > max) {
                max = purposeValue;
            }
        }

        plot.setRangeBoundaries(0, max*1.2, BoundaryMode.FIXED);

        // All series share the index x values, so the chart spaces days evenly whatever the real
        // gaps between their dates.
        XYSeries serieWeight = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(seriesWeight), "Weight");
        // Each other measure is scaled so that its own peak sits at a fixed fraction of the weight
        // maximum: fat 0.8, muscle 0.6, BMI 0.4, bones 0.2. For example, with a weight max of 80
        // and a fat peak of 25, the factor is 80*0.8/25 = 2.56, so 25 plots at 64.
        XYSeries serieFat = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(getRelativeToWeightArray(seriesFat, max, 0.8f)), "Fat");
        XYSeries serieMuscle = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(getRelativeToWeightArray(seriesMuscle, max, 0.6f)), "Muscle");
        XYSeries serieBones = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(getRelativeToWeightArray(seriesBones, max, 0.2f)), "Bone");
        XYSeries serieBMI = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(getRelativeToWeightArray(seriesBMI, max, 0.4f)), "BMI");

        ///--------PURPOSE PAINT-----------------
        Paint paintPurpose = new Paint();
        // Dashed stroke of 10-pixel dashes and 5-pixel gaps for the target line; each case below
        // sets its colour.
        paintPurpose.setStyle(Paint.Style.STROKE);
        paintPurpose.setStrokeWidth(5);
        paintPurpose.setPathEffect( new DashPathEffect( new float[]{10, 5}, 0));
        LineAndPointFormatter formatPurpose = null;

        // purposeMax is the fraction the target is scaled to, and mainMax is the divisor. Unless a
        // case below replaces it, mainMax stays the largest target value.
        float purposeMax = 0;
        float mainMax = getMaxValue(seriesPurpose);
        // Target type: 0 - disabled, 1 - weight, 2 - fat, 3 - muscle, 4 - BMI
        switch (pref.getTargetType(pref.getCurrentProfileUUID())) {
            // With no target, the line is transparent and purposeMax 0 scales every target value
            // to 0.
            case Purpose.NONE:
                paintPurpose.setColor(Color.TRANSPARENT);
                formatPurpose = new LineAndPointFormatter(Color.TRANSPARENT, null, null, null);
                formatPurpose.setLinePaint(paintPurpose);
                purposeMax = 0f;
                break;
            // For a weight target the factor is max*1/max = 1, so the target is drawn at its real
            // value on the weight scale.
            case Purpose.WEIGHT:
                paintPurpose.setColor(Color.WHITE);
                formatPurpose = new LineAndPointFormatter(Color.WHITE, null, null, null);
                formatPurpose.setLinePaint(paintPurpose);
                purposeMax = 1f;
                mainMax = max;
                break;
            case Purpose.FAT:

                paintPurpose.setColor(Color.RED);
                formatPurpose = new LineAndPointFormatter(Color.RED, null, null, null);
                formatPurpose.setLinePaint(paintPurpose);
                purposeMax = 0.8f;
                // For fat, muscle and BMI targets mainMax is that measure's raw peak, so the
                // factor matches the one getRelativeToWeightArray gives that measure and the
                // target lines up with its line.
                mainMax = getMaxValue(seriesFat);
                break;
            case Purpose.MUSCLE:
                paintPurpose.setColor(Color.GREEN);
                formatPurpose = new LineAndPointFormatter(Color.GREEN, null, null, null);
                formatPurpose.setLinePaint(paintPurpose);
                purposeMax = 0.6f;
                mainMax = getMaxValue(seriesMuscle);
                break;
            case Purpose.BMI:
                paintPurpose.setColor(Color.BLUE);
                formatPurpose = new LineAndPointFormatter(Color.BLUE, null, null, null);
                formatPurpose.setLinePaint(paintPurpose);
                purposeMax = 0.4f;
                mainMax = getMaxValue(seriesBMI);
                break;
        }

        // If the target type matches none of the cases, formatPurpose stays null and the checks
        // below skip the target line.
        XYSeries seriePurpose = new SimpleXYSeries(Arrays.asList(seriesXBase), Arrays.asList(getRelativeToWeightArrayForPurpose(seriesPurpose, max, purposeMax, mainMax)), "WeightPurpose");

        // The target line is added only when the series it belongs to is shown, just before that
        // series is added.
        if(pref.isShowPlotWeight()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT && formatPurpose != null)
                plot.addSeries(seriePurpose, formatPurpose);

            LineAndPointFormatter lineAndPointFormatter = new LineAndPointFormatter();
            PointLabelFormatter pointLabelFormatter = new PointLabelFormatter();
            // Units value 2 is stones, whose longer labels are drawn at 85% of the default text
            // size.
            if(pref.getWeighingUnits() == 2)
                pointLabelFormatter.getTextPaint().setTextSize(pointLabelFormatter.getTextPaint().getTextSize()*0.85f);
            lineAndPointFormatter.setPointLabelFormatter(pointLabelFormatter);
            // Series with more than 10 points use the "_100" formatter XML. Otherwise the
            // show-values preference picks the labelled or the unlabelled variant. The same rule
            // is used for every series below.
            if(serieWeight.size() > 10)
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf1_100);
            else if(pref.isShowPlotValuse())
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf1);
            else
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf1_no_lable);

            // The array needs a final copy because the anonymous labeler captures it and
            // seriesWeight is assigned in two branches. Labels read the unscaled values, so the
            // text shows the real figure even though the plotted y is scaled.
            final Number[] seriesWeightTmp = seriesWeight;
            lineAndPointFormatter.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return MainMenuMeasureData.weightAsString(seriesWeightTmp[index].doubleValue(), getContext());
                }
            });
            plot.addSeries(serieWeight, lineAndPointFormatter);
        }
        if(pref.isShowPlotFat()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.FAT && formatPurpose != null)
                plot.addSeries(seriePurpose, formatPurpose);

            LineAndPointFormatter lineAndPointFormatter = new LineAndPointFormatter();
            lineAndPointFormatter.setPointLabelFormatter(new PointLabelFormatter());
            if(serieFat.size() > 10)
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf2_100);
            else if(pref.isShowPlotValuse())
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf2);
            else
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf2_no_lable);

            // Fat labels show the unscaled percentage with one decimal, not the scaled y value
            // that is plotted.
            final Number[] seriesFatTmp = seriesFat;
            lineAndPointFormatter.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", seriesFatTmp[index].doubleValue());
                }
            });
            plot.addSeries(serieFat, lineAndPointFormatter);
        }
        if(pref.isShowPlotMuscle()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.MUSCLE && formatPurpose != null)
                plot.addSeries(seriePurpose, formatPurpose);

            LineAndPointFormatter lineAndPointFormatter = new LineAndPointFormatter();
            lineAndPointFormatter.setPointLabelFormatter(new PointLabelFormatter());
            if(serieMuscle.size() > 10)
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf3_100);
            else if(pref.isShowPlotValuse())
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf3);
            else
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf3_no_lable);

            final Number[] seriesMuscleTmp = seriesMuscle;
            lineAndPointFormatter.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", seriesMuscleTmp[index].doubleValue());
                }
            });
            plot.addSeries(serieMuscle, lineAndPointFormatter);
        }
        // Bones have no target type, so no target line is added here.
        if(pref.isShowPlotBones()) {
            LineAndPointFormatter lineAndPointFormatter = new LineAndPointFormatter();
            lineAndPointFormatter.setPointLabelFormatter(new PointLabelFormatter());
            if(serieBones.size() > 10)
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf4_100);
            else if(pref.isShowPlotValuse())
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf4);
            else
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf4_no_lable);

            final Number[] seriesBonesTmp = seriesBones;
            lineAndPointFormatter.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", seriesBonesTmp[index].doubleValue());
                }
            });
            plot.addSeries(serieBones, lineAndPointFormatter);
        }
        if(pref.isShowPlotBMI()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.BMI && formatPurpose != null)
                plot.addSeries(seriePurpose, formatPurpose);

            LineAndPointFormatter lineAndPointFormatter = new LineAndPointFormatter();
            lineAndPointFormatter.setPointLabelFormatter(new PointLabelFormatter());
            if(serieBMI.size() > 10)
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf5_100);
            else if(pref.isShowPlotValuse())
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf5);
            else
                lineAndPointFormatter.configure(getContext(), R.xml.line_point_formatter_with_plf5_no_lable);

            final Number[] seriesBMITmp = seriesBMI;
            lineAndPointFormatter.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", seriesBMITmp[index].doubleValue());
                }
            });
            plot.addSeries(serieBMI, lineAndPointFormatter);
        }
        // The domain is split into as many steps as there are days; a single day uses 2, to match
        // its two duplicated points.
        if(listDays.size() == 1){
            plot.setDomainStep(XYStepMode.SUBDIVIDE, 2);
        } else {
            plot.setDomainStep(XYStepMode.SUBDIVIDE, listDays.size());
        }

        // Domain values are indices, so the label format maps each index back to its day's date.
        plot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat(seriesX));


        plot.redraw();
    }

    /**
     * Returns the largest non-null value, starting from 0, so an array that is all null or all
     * non-positive gives 0.
     */
    private float getMaxValue(Number[] data) {
        float max = 0;
        for (int i = 0; i < data.length; i++) {
            if(data[i] != null && max < data[i].floatValue())
                max = data[i].floatValue();
        }
        return max;
    }

    /**
     * Multiplies every value by max*value/thisMax, which moves the array's own peak to the
     * fraction value of max. Nulls stay null, so gaps survive the scaling.
     */
    private Number[] getRelativeToWeightArray(Number[] data, float max, float value) {
        float thisMax = getMaxValue(data);
        Number[] result = new Number[data.length];

        float medium = max * value / thisMax;

        for (int i = 0; i < data.length; i++) {
            if(data[i] == null)
                result[i] = null;
            else
                result[i] = data[i].floatValue() * medium;
        }
        return result;
    }

    /**
     * Turns a reading of zero or less into null, so that index has no y value instead of a point
     * at zero.
     */
    private Number checkForBelowZero(float value) {
        return value <= 0 ? null : value;
    }

    /**
     * Fills each missing average (zero or less) with the nearest earlier positive value of the
     * same measure. For example, weights [70, 0, 0, 71] become [70, 70, 70, 71]. A value missing
     * at the start has nothing earlier to copy, so it stays missing and later becomes null.
     */
    private void prepareMeasureData(ArrayList<Segment> listDays) {
        for (int i = 0; i < listDays.size(); i++) {
            Segment segmentCur = listDays.get(i);
            if(segmentCur.getAvgWeightKg() <= 0) {
                for (int j = i-1; j >= 0; j--) {
                    if(listDays.get(j).getAvgWeightKg() > 0) {
                        segmentCur.setAvgWeightKg(listDays.get(j).getAvgWeightKg());
                        break;
                    }
                }
            }
            if(segmentCur.getAvgFatPercents() <= 0) {
                for (int j = i-1; j >= 0; j--) {
                    if(listDays.get(j).getAvgFatPercents() > 0) {
                        segmentCur.setAvgFatPercents(listDays.get(j).getAvgFatPercents());
                        break;
                    }
                }
            }
            if(segmentCur.getAvgMusclePercents() <= 0) {
                for (int j = i-1; j >= 0; j--) {
                    if(listDays.get(j).getAvgMusclePercents() > 0) {
                        segmentCur.setAvgMusclePercents(listDays.get(j).getAvgMusclePercents());
                        break;
                    }
                }
            }
            if(segmentCur.getAvgBMI() <= 0) {
                for (int j = i-1; j >= 0; j--) {
                    if(listDays.get(j).getAvgBMI() > 0) {
                        segmentCur.setAvgBMI(listDays.get(j).getAvgBMI());
                        break;
                    }
                }
            }
            if(segmentCur.getAvgBonePercents() <= 0) {
                for (int j = i-1; j >= 0; j--) {
                    if(listDays.get(j).getAvgBonePercents() > 0) {
                        segmentCur.setAvgBonePercents(listDays.get(j).getAvgBonePercents());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same scaling as getRelativeToWeightArray, except that the divisor mainMax is passed in, so
     * the target line can use the scale of the measure it belongs to rather than its own peak.
     */
    private Number[] getRelativeToWeightArrayForPurpose(Number[] data, float max, float value, float mainMax) {
        Number[] result = new Number[data.length];

        float medium = max * value / mainMax;

        for (int i = 0; i < data.length; i++) {
            if(data[i] == null)
                result[i] = null;
            else
                result[i] = data[i].floatValue() * medium;

        }
        return result;
    }

    /**
     * Formats chart domain values, which are day indices, as the day of the month of the matching
     * date in seriesX.
     */
    class GraphXLabelFormat extends Format {

        private SimpleDateFormat format;
        private Number[] seriesX;

        public GraphXLabelFormat(Number[] seriesX) {
            this.seriesX = seriesX;
            format = new SimpleDateFormat("d");
        }

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            // The value arrives as an index, possibly fractional; it is rounded to the nearest
            // one, so 2.0 or 1.6 both read seriesX[2].
            int parsedInt = Math.round(Float.parseFloat(object.toString()));
            String labelString = format.format(new Date(seriesX[parsedInt].longValue()));
            buffer.append(labelString);
            // With more than 10 days the buffer is emptied, so crowded charts show no domain
            // labels.
            if(seriesX.length > 10) {
                buffer.setLength(0);
            }
            return buffer;
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return java.util.Arrays.asList(seriesX).indexOf(string);
        }
    }



}
