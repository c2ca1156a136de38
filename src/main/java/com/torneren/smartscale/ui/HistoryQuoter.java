/*
 * A compound history view for body measurements. It shows, over a stored date range, a list of
 * period segments and a plot of weight, fat, muscle, bone and BMI averages drawn against one
 * shared vertical axis. Both the list and the plot are built from `SegmentFactory.getSegmentsList`
 * using `firstDate` and `lastDate`, and `updateAdapter` reloads the two together. `setFlipper` and
 * `setActivity` must be called before the user taps anything, because the click, export and delete
 * handlers switch flipper pages and call back into the activity. Deleting a segment goes through a
 * confirmation dialog and `DBWorker`, then asks the activity to refresh its data and plot.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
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
import java.util.Date;

/**
 * Holds the segment list that is shared by the adapter, the click listeners and the plot, plus the
 * preferences that choose which series and target line are drawn.
 */
public class HistoryQuoter extends LinearLayout {

    private XYPlot plot;
    /**
     * Segments for the current range. The same reference is handed to the adapter, so the click
     * handlers' positions index both.
     */
    private ArrayList<Segment> list;
    private HistoryItemAdapter adapter;
    private ListView historyList;
    private ViewFlipper mainFlipper;
    private TextView historyTitle;
    private TextView historyDone;
    private MainMenuActivity activity;
    private SmartScalePreferences pref;

    private ImageView more;
    private DBWorker mDBWorker;

    /**
     * Multiplier applied to kilograms for unit setting 1 and inside the stone-and-pound split in
     * `getWeightInCorrectUnits`.
     */
    private static float KG_FN = 2.2046223f;
    private static float KG_ST = 6.350293f;

    /**
     * Start and end of the current range, used for the segment query and for export. Both stay 0
     * until `updateAdapter(long, long)` sets them.
     */
    private long firstDate = 0;
    private long lastDate = 0;

    /**
     * Each of the three constructors only chains to the matching `LinearLayout` constructor and
     * then runs `init`.
     */
    public HistoryQuoter(Context context) {
        super(context);
        init();
    }

    public HistoryQuoter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryQuoter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the whole view once. `pref`, `historyTitle` and `list` are assigned before `initPlot`
     * runs, because `initPlot` ends in `updatePlot(list)`, which reads all of them.
     */
    private void init() {
        mDBWorker = new DBWorker(getContext());

        // Passing `this` as the root attaches the inflated layout directly under this
        // `LinearLayout`, so `view` is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.history_menu, this);
        ((TextView) view.findViewById(R.id.title_weight)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_weight)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] weight"));
        ((TextView) view.findViewById(R.id.title_fat)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_fat)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] fat"));
        ((TextView) view.findViewById(R.id.title_muscle)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_muscle)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] muscle"));
        ((TextView) view.findViewById(R.id.title_bmi)).setTypeface(TypefaceHolder.getInstance(getContext()).getLight());
        ((TextView) view.findViewById(R.id.title_bmi)).setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] BMI"));

        // Needed before `initPlot`, since `updatePlot` reads the target and visibility settings
        // from it.
        pref = SmartScalePreferences.getInstance(getContext());

        historyDone = (TextView) view.findViewById(R.id.historyDone);
        // Leaves the history page for flipper child 4 and rebuilds the activity's options menu.
        // This relies on `setFlipper` and `setActivity` having been called.
        historyDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFlipper.setDisplayedChild(4);
                activity.invalidateOptionsMenu();
            }
        });
        historyDone.setText(Localizer.getInstance(getContext()).getLocalizedString("[target_settings_screen] Done"));
        historyTitle = (TextView) view.findViewById(R.id.historyTitle);
        // At construction both dates are still 0, so this first load uses a 0..0 range. Real data
        // arrives with `updateAdapter(long, long)`.
        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.QUARTER, false, true, firstDate, lastDate);
        // The adapter keeps this same list reference until `setList` replaces it.
        adapter = new HistoryItemAdapter(list, getContext());
        more = (ImageView) view.findViewById(R.id.more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExportDialog exportDialog = new ExportDialog();
                // `firstDate` and `lastDate` are read when the user picks an option, so the export
                // covers the range of the latest `updateAdapter` call, not the range at
                // construction.
                exportDialog.setDelegate(new ExportDialog.ExportDelegate() {
                    @Override
                    public void onClick(int formatType) {
                        DataExport.saveMeasurementOnSD(mDBWorker.getDataInRange(
                                firstDate,
                                lastDate,
                                pref),
                                getContext());
                    }
                });
                exportDialog.show(activity.getFragmentManager(), "ExportDialog");
            }
        });
        historyList = (ListView) view.findViewById(R.id.listHistory);
        historyList.setAdapter(adapter);
        historyList.setLongClickable(true);
        // `position == list.size()` is the trailing "All measurements" row, which spans the start
        // of the first segment to the end of the last one. For example, with 3 segments, position
        // 3 uses the start of `list[0]` and the end of `list[2]`. That row exists only when the
        // list is non-empty (see `getCount`), so `list.get(0)` is reached only with data. Both
        // branches open flipper child 6 after handing the range to the activity.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == list.size()) {
                    activity.setDayData(list.get(0).getStartDate(), list.get(position - 1).getEndDate());
                    mainFlipper.setDisplayedChild(6);
                } else {
                    activity.setDayData(list.get(position).getStartDate(), list.get(position).getEndDate());
                    mainFlipper.setDisplayedChild(6);
                }
            }
        });
        // The trailing "All" row cannot be deleted. Returning true consumes the long press for
        // every row, so a normal click never follows it.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != adapter.getList().size()) {
                    ConfirmDeletingDialog dialog = new ConfirmDeletingDialog();
                    dialog.setStart(((Segment) adapter.getItem(position)).getStartDate());
                    dialog.setEnd(((Segment) adapter.getItem(position)).getEndDate());
                    dialog.setRangeDelegate(new ConfirmDeletingDialog.ConfirmDeletingInRangeDialogDelegate() {
                        @Override
                        public void onDeleate(long start, long end) {
                            // Removes the stored measurements in the segment's range, then asks
                            // the activity to reload its data and plot.
                            mDBWorker.deleteDataInRange(start, end, pref);
                            activity.updateData();
                            activity.updatePlot();
                        }
                    });
                    dialog.show(activity.getFragmentManager(), "deleting_dialog");
                }
                return true;
            }
        });

        initPlot(view);
    }

    /**
     * Must be set before any handler in `init` runs, since they call `mainFlipper` without a null
     * check.
     */
    public void setFlipper(ViewFlipper mainFlipper) {
        this.mainFlipper = mainFlipper;
    }

    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets a new range and redraws. The title shows the month of `end`, the list is re-queried,
     * and both the adapter and the plot get the new segments.
     */
    public void updateAdapter(long start, long end) {
        firstDate = start;
        lastDate = end;
        // The `"LLLL"` pattern uses the default locale. `format(end)` accepts the `long` because
        // `DateFormat.format(Object)` takes a `Number` as epoch milliseconds.
        final SimpleDateFormat sdf = new SimpleDateFormat("LLLL");
        historyTitle.setText(sdf.format(end));
        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.QUARTER, false, true, start, end);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        updatePlot(list);
    }

    /**
     * Re-queries the range already stored, without touching the title, and pushes the result to
     * the adapter and the plot.
     */
    public void updateAdapter() {

        list = SegmentFactory.getSegmentsList(getContext(), SegmentFactory.ANY_SEGMENT_QUANTITY, SegmentFactory.QUARTER, false, true, firstDate, lastDate);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        updatePlot(list);
    }

    /**
     * Styles the plot so that only the series and the white domain labels are visible.
     * Backgrounds, grid lines, borders, range labels and the legend are made transparent, hidden
     * or zero-width. It then draws the initial list.
     */
    private void initPlot(View parent) {
        plot = (XYPlot) parent.findViewById(R.id.mySimpleXYPlot);
        // A placeholder range only; every `updatePlot` call replaces it with `0..max*1.2`.
        plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
        plot.setTicksPerRangeLabel(1);
        plot.getGraphWidget().setDomainLabelOrientation(0);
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
        // The 50-pixel left and right grid padding keeps the first and last points and their
        // labels off the plot edges.
        plot.setGridPadding(50, 0, 50, 0);
        plot.setMarkupEnabled(false);
        plot.getGraphWidget().setPadding(0, 0, 0, 0);

        updatePlot(list);
    }

    /**
     * Rebuilds every series from scratch. X values are point indexes (`seriesXBase`), so segments
     * are spaced evenly whatever their dates, and the real dates in `seriesX` are used only for
     * the domain labels. Weight is drawn at its own scale; the other metrics are rescaled into
     * bands below the weight peak.
     */
    public void updatePlot(ArrayList<Segment> list) {
        plot.clear();
        // Fills gaps by changing the `Segment` objects in place, and this must happen before the
        // arrays below are read.
        prepareMeasureData(list);
        final float purposeValue = pref.getTargetValue(pref.getCurrentProfileUUID());
        if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT) {
        }
        Number[] seriesWeight;
        Number[] seriesFat, seriesMuscle, seriesBones, seriesBMI, seriesX, seriesXBase, seriesPurpose;
        // A single segment is duplicated into two points at x 0 and 1, both labelled with the same
        // date, so a line segment can still be drawn.
        if (list.size() == 1) {
            seriesWeight = new Number[2];
            seriesFat = new Number[2];
            seriesMuscle = new Number[2];
            seriesBones = new Number[2];
            seriesBMI = new Number[2];
            seriesX = new Number[2];
            seriesXBase = new Number[2];

            // Each value goes through `checkForBelowZero`, so any non-positive reading becomes a
            // null gap in the series.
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
            seriesXBase[0] = 0;
            seriesXBase[1] = 1;
            seriesPurpose = new Number[2];
            seriesPurpose[0] = purposeValue;
            seriesPurpose[1] = purposeValue;
        } else {
            seriesWeight = new Number[list.size()];
            seriesFat = new Number[list.size()];
            seriesMuscle = new Number[list.size()];
            seriesBones = new Number[list.size()];
            seriesBMI = new Number[list.size()];
            seriesX = new Number[list.size()];
            seriesXBase = new Number[list.size()];
            seriesPurpose = new Number[list.size()];

            for (int i = 0; i < list.size(); i++) {
                seriesWeight[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgWeightKg()));
                seriesFat[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgFatPercents()));
                seriesMuscle[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgMusclePercents()));
                seriesBones[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgBonePercents()));
                seriesBMI[i] = checkForBelowZero(MainMenuMeasureData.convertValue(list.get(i).getAvgBMI()));
                seriesX[i] = list.get(i).getAvgDate();
                // The x value is the index, not the date. For example, 4 segments give x = 0, 1,
                // 2, 3.
                seriesXBase[i] = i;
                seriesPurpose[i] = purposeValue;
            }
        }

        // The top of the axis follows the highest weight. With a weight target above that, the
        // target sets it instead, so the dashed line stays inside the plot. For example, a peak
        // weight of 80 with a target of 90 gives 90, and the axis runs 0..108.
        float max = getMaxValue(seriesWeight);
        if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT && purposeValue > max) {
            max = purposeValue;
        }
        // The extra 20% above the highest value leaves room for the point labels.
        plot.setRangeBoundaries(0, max * 1.2, BoundaryMode.FIXED);

        XYSeries series1 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(seriesWeight),
                "Weight");

        // Each non-weight metric is rescaled so its own peak sits at a fixed share of `max`: fat
        // 0.8, muscle 0.6, BMI 0.4, bone 0.2. This keeps the curves in separate bands. For
        // example, with `max` 80 and a fat peak of 25, the rate is 80·0.8/25 = 2.56, so a fat
        // value of 20 plots at 51.2.
        XYSeries series2 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(getRelativeToWeightArray(seriesFat, max, 0.8f)),
                "Fat");
        XYSeries series3 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(getRelativeToWeightArray(seriesMuscle, max, 0.6f)),
                "Muscle");
        XYSeries series4 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(getRelativeToWeightArray(seriesBones, max, 0.2f)),
                "Bone");
        XYSeries series5 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(getRelativeToWeightArray(seriesBMI, max, 0.4f)),
                "BMI");

        // Dashed stroke for the target line: 10 pixels drawn, then 5 skipped, 5 pixels wide.
        Paint dashPaint = new Paint();
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(5.0f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        LineAndPointFormatter series6Format = null;

        // The target line must use the same factor as the metric it targets, or it will not line
        // up with that curve. Each case sets the share and the maximum to match the corresponding
        // getRelativeToWeightArray call. A type outside 0..4 leaves the format null and the
        // share 0.
        float purposeShare = 0f;
        // Default maximum, replaced in each metric case.
        float maxForPurpose = getMaxValue(seriesPurpose);
        switch (pref.getTargetType(pref.getCurrentProfileUUID())) {
            // With no target the share is 0, so every target point becomes 0, and the line is
            // painted transparent.
            case Purpose.NONE:
                dashPaint.setColor(Color.TRANSPARENT);
                series6Format = new LineAndPointFormatter(Color.TRANSPARENT, null, null, null);
                series6Format.setLinePaint(dashPaint);
                purposeShare = 0f;
                break;
            case Purpose.WEIGHT:
                dashPaint.setColor(Color.WHITE);
                series6Format = new LineAndPointFormatter(Color.WHITE, null, null, null);
                series6Format.setLinePaint(dashPaint);
                purposeShare = 1f;
                maxForPurpose = max;
                break;
            case Purpose.FAT:
                dashPaint.setColor(Color.RED);
                series6Format = new LineAndPointFormatter(Color.RED, null, null, null);
                series6Format.setLinePaint(dashPaint);
                purposeShare = 0.8f;
                maxForPurpose = getMaxValue(seriesFat);
                break;
            case Purpose.MUSCLE:
                dashPaint.setColor(Color.GREEN);
                series6Format = new LineAndPointFormatter(Color.GREEN, null, null, null);
                series6Format.setLinePaint(dashPaint);
                purposeShare = 0.6f;
                maxForPurpose = getMaxValue(seriesMuscle);
                break;
            case Purpose.BMI:
                dashPaint.setColor(Color.BLUE);
                series6Format = new LineAndPointFormatter(Color.BLUE, null, null, null);
                series6Format.setLinePaint(dashPaint);
                purposeShare = 0.4f;
                maxForPurpose = getMaxValue(seriesBMI);
                break;
        }
        // The target goes through the same rate as its metric. For example, with a fat target of
        // 20, `max` 80 and a fat peak of 25, the point is 20·80·0.8/25 = 51.2, the same height as
        // a fat reading of 20. For a weight target the rate is 80·1/80 = 1, so it is drawn at its
        // raw value.
        XYSeries series6 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),
                Arrays.asList(getRelativeToWeightArrayForPurpose(seriesPurpose, max,
                        purposeShare,
                        maxForPurpose)),
                "WeightPurpose");


        // Each metric is added only when its visibility preference is on. The target line is added
        // only inside the block of the metric it targets, so hiding that metric also hides its
        // target.
        if (pref.isShowPlotWeight()) {
            if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT && series6Format != null) {
                plot.addSeries(series6, series6Format);
            }
            LineAndPointFormatter series1Format = new LineAndPointFormatter();
            PointLabelFormatter plf = new PointLabelFormatter();
            // With unit setting 2, the weight label text is shrunk to 85% of the default size.
            if (pref.getWeighingUnits() == 2) {
                plf.getTextPaint().setTextSize(plf.getTextPaint().getTextSize() * 0.85f);
            }
            series1Format.setPointLabelFormatter(plf);
            // More than 10 points selects the `_100` formatter resource whatever the show-values
            // preference says. Otherwise that preference chooses between the labelled and
            // unlabelled resources.
            if (series1.size() > 10) {
                series1Format.configure(getContext(), R.xml.line_point_formatter_with_plf1_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series1Format.configure(getContext(), R.xml.line_point_formatter_with_plf1);
                } else {
                    series1Format.configure(getContext(), R.xml.line_point_formatter_with_plf1_no_lable);
                }
            }
            // Labels read the array built before scaling, so each point shows its measured value
            // rather than its plotted height.
            final Number[] numbers = seriesWeight;
            series1Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return MainMenuMeasureData.weightAsString(numbers[index].doubleValue(), getContext());
                }
            });
            plot.addSeries(series1, series1Format);
        }
        if (pref.isShowPlotFat()) {
            if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.FAT && series6Format != null) {
                plot.addSeries(series6, series6Format);
            }
            LineAndPointFormatter series2Format = new LineAndPointFormatter();
            series2Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series2.size() > 10) {
                series2Format.configure(getContext(), R.xml.line_point_formatter_with_plf2_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series2Format.configure(getContext(), R.xml.line_point_formatter_with_plf2);
                } else {
                    series2Format.configure(getContext(), R.xml.line_point_formatter_with_plf2_no_lable);
                }
            }
            // Fat is plotted at scaled heights but labelled with its original values, to one
            // decimal place.
            final Number[] numbers = seriesFat;
            series2Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", numbers[index].doubleValue());
                }
            });
            plot.addSeries(series2, series2Format);
        }
        if (pref.isShowPlotMuscle()) {
            if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.MUSCLE && series6Format != null) {
                plot.addSeries(series6, series6Format);
            }
            LineAndPointFormatter series3Format = new LineAndPointFormatter();
            series3Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series3.size() > 10) {
                series3Format.configure(getContext(), R.xml.line_point_formatter_with_plf3_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series3Format.configure(getContext(), R.xml.line_point_formatter_with_plf3);
                } else {
                    series3Format.configure(getContext(), R.xml.line_point_formatter_with_plf3_no_lable);
                }
            }
            final Number[] numbers = seriesMuscle;
            series3Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", numbers[index].doubleValue());
                }
            });
            plot.addSeries(series3, series3Format);
        }
        // There is no bone case in the target switch, so the bone block never adds the target
        // line.
        if (pref.isShowPlotBones()) {
            LineAndPointFormatter series4Format = new LineAndPointFormatter();
            series4Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series4.size() > 10) {
                series4Format.configure(getContext(), R.xml.line_point_formatter_with_plf4_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series4Format.configure(getContext(), R.xml.line_point_formatter_with_plf4);
                } else {
                    series4Format.configure(getContext(), R.xml.line_point_formatter_with_plf4_no_lable);
                }
            }
            final Number[] numbers = seriesBones;
            series4Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", numbers[index].doubleValue());
                }
            });
            plot.addSeries(series4, series4Format);
        }
        if (pref.isShowPlotBMI()) {
            if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.BMI && series6Format != null) {
                plot.addSeries(series6, series6Format);
            }

            LineAndPointFormatter series5Format = new LineAndPointFormatter();
            series5Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series5.size() > 10) {
                series5Format.configure(getContext(), R.xml.line_point_formatter_with_plf5_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series5Format.configure(getContext(), R.xml.line_point_formatter_with_plf5);
                } else {
                    series5Format.configure(getContext(), R.xml.line_point_formatter_with_plf5_no_lable);
                }
            }
            final Number[] numbers = seriesBMI;
            series5Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries series, int index) {
                    return String.format("%.1f", numbers[index].doubleValue());
                }
            });
            plot.addSeries(series5, series5Format);
        }
        // The number of domain ticks matches the number of points, which is 2 for the duplicated
        // single segment.
        if (list.size() == 1) {
            plot.setDomainStep(XYStepMode.SUBDIVIDE, 2);
        } else {
            plot.setDomainStep(XYStepMode.SUBDIVIDE, list.size());
        }
        // Domain tick values are point indexes, and `GraphXLabelFormat` turns them back into dates
        // through `seriesX`.
        plot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat(seriesX));
        plot.redraw();
    }

    /**
     * Starts at 0 and skips nulls, so it returns 0 for an empty array, an all-null array, or one
     * with no positive value. For example, `[null, 3, 7]` gives 7.
     */
    private float getMaxValue(Number[] arr) {
        float max = 0;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] != null && (max < arr[i].floatValue())) {
                max = arr[i].floatValue();
            }
        }
        return max;
    }

    /**
     * Multiplies each value by `maxWeight·prec/maxi`, so the array's own peak lands at
     * `prec·maxWeight`. Non-null inputs here come from `checkForBelowZero` and are positive, so
     * `maxi > 0` whenever any value exists. If every entry is null, the result is all nulls.
     */
    private Number[] getRelativeToWeightArray(Number[] arr, float maxWeight, float prec) {
        float maxi = getMaxValue(arr);
        Number[] res = new Number[arr.length];
        float rate = maxWeight * prec / maxi;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null) {
                res[i] = null;
            } else {
                res[i] = arr[i].floatValue() * rate;
            }
        }

        return res;
    }

    /**
     * Same scaling, but the divisor comes from the caller, so the target line can share the exact
     * rate used for the metric it targets.
     */
    private Number[] getRelativeToWeightArrayForPurpose(Number[] arr, float maxWeight, float prec, float max) {
        Number[] res = new Number[arr.length];
        float rate = maxWeight * prec / max;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == null) {
                res[i] = null;
            } else {
                res[i] = arr[i].floatValue() * rate;
            }
        }

        return res;
    }

    /**
     * Turns a non-positive value into null so the plot shows a gap. For example, 0 gives null and
     * 72.5 stays 72.5. After `prepareMeasureData`, only segments before the first positive reading
     * of a metric are still non-positive.
     */
    private Number checkForBelowZero(float value) {
        if (value <= 0) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * For each of the five metrics, a non-positive segment average is replaced with the nearest
     * earlier positive one. Because the list is walked forward, earlier segments are already
     * filled, so the nearest earlier positive value is found immediately. For example, weights
     * `[0, 70, 0, 0, 72]` become `[0, 70, 70, 70, 72]`. The first stays 0 because nothing precedes
     * it.
     */
    private void prepareMeasureData(ArrayList<Segment> segmentsList) {
        Segment currentSegment;
        Segment pastSegment;
        for (int i = 0; i < segmentsList.size(); i++) {
            currentSegment = segmentsList.get(i);
            if (currentSegment.getAvgWeightKg() <= 0) {

                for (int y = i - 1; y >= 0; y--) {
                    pastSegment = segmentsList.get(y);
                    if (pastSegment.getAvgWeightKg() > 0) {
                        currentSegment.setAvgWeightKg(pastSegment.getAvgWeightKg());
                        break;
                    }
                }
            }
            if (currentSegment.getAvgFatPercents() <= 0) {

                for (int y = i - 1; y >= 0; y--) {
                    pastSegment = segmentsList.get(y);
                    if (pastSegment.getAvgFatPercents() > 0) {
                        currentSegment.setAvgFatPercents(pastSegment.getAvgFatPercents());
                        break;
                    }
                }
            }
            if (currentSegment.getAvgMusclePercents() <= 0) {

                for (int y = i - 1; y >= 0; y--) {
                    pastSegment = segmentsList.get(y);
                    if (pastSegment.getAvgMusclePercents() > 0) {
                        currentSegment.setAvgMusclePercents(pastSegment.getAvgMusclePercents());
                        break;
                    }
                }
            }
            if (currentSegment.getAvgBMI() <= 0) {

                for (int y = i - 1; y >= 0; y--) {
                    pastSegment = segmentsList.get(y);
                    if (pastSegment.getAvgBMI() > 0) {
                        currentSegment.setAvgBMI(pastSegment.getAvgBMI());
                        break;
                    }
                }
            }
            if (currentSegment.getAvgBonePercents() <= 0) {

                for (int y = i - 1; y >= 0; y--) {
                    pastSegment = segmentsList.get(y);
                    if (pastSegment.getAvgBonePercents() > 0) {
                        currentSegment.setAvgBonePercents(pastSegment.getAvgBonePercents());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns a domain tick value into the date of the point at that index, using the pattern `"d
     * LLLLL"` in the default locale.
     */
    class GraphXLabelFormat extends Format {
        private Number[] seriesX;
        private SimpleDateFormat format;

        public GraphXLabelFormat(Number[] seriesX) {
            this.seriesX = seriesX;
            Log.d("strat", seriesX.length + "");
            format = new SimpleDateFormat("d LLLLL");
        }

        @Override
        public StringBuffer format(Object o, StringBuffer stringBuffer, FieldPosition fieldPosition) {
            // The tick value is rounded to the nearest index, for example 1.6 gives 2. That index
            // must fall inside `seriesX`.
            int parsedInt = Math.round(Float.parseFloat(o.toString()));
            String labelString = format.format(new Date(seriesX[parsedInt].longValue()));
            Log.d("strat", labelString);
            stringBuffer.append(labelString);
            // With more than 10 points the buffer is emptied, so no dates are shown on the axis.
            // `setLength(0)` clears anything the buffer already held as well.
            if (seriesX.length > 10) {
                stringBuffer.setLength(0);
            }
            return stringBuffer;
        }

        @Override
        public Object parseObject(String s, ParsePosition parsePosition) {
            return Arrays.asList(seriesX).indexOf(s);
        }
    }

    /**
     * Supplies one row per segment plus one trailing "All measurements" row. The trailing row
     * appears only when at least one segment exists.
     */
    class HistoryItemAdapter extends BaseAdapter {

        private ArrayList<Segment> list;
        private LayoutInflater inflater;
        private SmartScalePreferences pref;

        public HistoryItemAdapter(ArrayList<Segment> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
            pref = SmartScalePreferences.getInstance(context);
        }

        @Override
        public int getCount() {
            // For example, 3 segments give 4 rows, and 0 segments give 0 rows with no "All" row.
            return (list.size() == 0) ? 0 : list.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // The trailing row has no segment of its own, so an empty `Segment` is returned. The
            // list click handlers work out that row's range themselves.
            return (i == list.size()) ? new Segment() : list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // A segment's id is its start date; the trailing row gets 0.
            return (i == list.size()) ? 0 : list.get(i).getStartDate();
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            // A fresh row is inflated on every call, so no text or visibility set for one row can
            // show up in another.
            if (i == list.size()) {
                view = inflater.inflate(R.layout.history_item_all, parent, false);
                ((TextView) view.findViewById(R.id.all_text)).setTypeface(TypefaceHolder
                        .getInstance(getContext()).getRegular());
                ((TextView) view.findViewById(R.id.all_text)).setText(Localizer.getInstance(getContext()).getLocalizedString("[month_screen] All measurements"));
            } else {
                view = inflater.inflate(R.layout.history_item_month, parent, false);
                TextView dateTV = (TextView) view.findViewById(R.id.date);
                dateTV.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
                TextView bonusTV = (TextView) view.findViewById(R.id.bonus);
                bonusTV.setTypeface(TypefaceHolder.getInstance(getContext()).getMedium());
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

                Segment data = list.get(i);
                long startDateAsLong = data.getStartDate();
                long endDateAsLong = data.getEndDate();
                float weight = data.getAvgFinishWeightKg();
                float fat = data.getAvgFinishFatPercents();
                float muscle = data.getAvgFinishMusclePercents();
                float bmi = data.getAvgFinishBMI();

                // Each difference is the segment's finishing value minus the previous value. Its
                // sign picks the arrow and its absolute value is shown.
                float weightDif = data.getAvgFinishWeightKg() - data.getAvgFinishWeightKgPrev();
                float fatDif = data.getAvgFinishFatPercents() - data.getAvgFinishFatPercentsPrev();
                float muscleDif = data.getAvgFinishMusclePercents() - data.getAvgFinishMusclePercentsPrev();
                float bmiDif = data.getAvgFinishBMI() - data.getAvgFinishBMIPrev();

                // Only the day-of-month numbers of the start and end are shown, for example 1 and
                // 7, because the month appears in the title.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(startDateAsLong);
                final int startDay = calendar.get(Calendar.DATE);
                calendar.setTimeInMillis(endDateAsLong);
                final int endDay = calendar.get(Calendar.DATE);

                dateTV.setText(String.format(
                        Localizer.getInstance(getContext()).getLocalizedString("%@-%@"),
                        String.valueOf(startDay),
                        String.valueOf(endDay)));
                bonusTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[history_row] Days"));

                // Fat and muscle stay blank when they are not positive. BMI is blank only when it
                // is above 10000.
                weightTV.setText(getWeightInCorrectUnits(weight));
                if (fat > 0) {
                    fatTV.setText(String.format("%.1f", fat));
                } else {
                    fatTV.setText("");
                }
                if (muscle > 0) {
                    muscleTV.setText(String.format("%.1f", muscle));
                } else {
                    muscleTV.setText("");
                }
                if (bmi > 10000) {
                    bmiTV.setText("");
                } else {
                    bmiTV.setText(String.format("%.1f", bmi));
                }
                // A difference is shown only when both the previous and current values are
                // positive. Weight uses `setDifIconForText`, so its difference is printed in the
                // user's weight units.
                if (data.getAvgFinishWeightKgPrev() > 0 && data.getAvgFinishWeightKg() > 0) {
                    setDifIconForText(weightDif, true, weightIV, weightTVDif);
                } else {
                    weightTVDif.setText("");
                    weightIV.setVisibility(View.GONE);
                }
                if (data.getAvgFinishFatPercentsPrev() > 0 && data.getAvgFinishFatPercents() > 0) {
                    setDifIcon(fatDif, true, fatIV, fatTVDif);
                } else {
                    fatTVDif.setText("");
                    fatIV.setVisibility(View.GONE);
                }
                // Muscle passes `isCommon = false`, so a rise is drawn with the green up arrow and
                // a fall with the red down arrow, the reverse of weight, fat and BMI.
                if (data.getAvgFinishMusclePercentsPrev() > 0 && data.getAvgFinishMusclePercents() > 0) {
                    setDifIcon(muscleDif, false, muscleIV, muscleTVDif);
                } else {
                    muscleTVDif.setText("");
                    muscleIV.setVisibility(View.GONE);
                }
                // A current or previous BMI above 10000 or not positive hides the difference.
                if ((data.getAvgFinishBMIPrev() > 10000) || (data.getAvgFinishBMIPrev() <= 0)
                        || (data.getAvgFinishBMI() > 10000) || (data.getAvgFinishBMI() <= 0)) {
                    bmiTVDif.setText("");
                    bmiIV.setVisibility(View.GONE);
                } else {
                    setDifIcon(bmiDif, true, bmiIV, bmiTVDif);
                }
            }
            return view;
        }

        /**
         * Changes within ±0.1 hide the arrow and text. Beyond that, the absolute change is printed
         * to one decimal place. When `isCommon` is true a rise is red-up and a fall green-down;
         * when false the colours swap. For example, -0.3 shows "0.3" with a down arrow, and 0.05
         * shows nothing.
         */
        private void setDifIcon(float dif, boolean isCommon, ImageView imageView, TextView textView) {
            if (isCommon) {
                if (dif > 0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_up_red);
                    textView.setText(String.format("%.1f", Math.abs(dif)));
                } else if (dif < -0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_down_green);
                    textView.setText(String.format("%.1f", Math.abs(dif)));
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setText("");
                }
            } else {
                if (dif > 0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_up_green);
                    textView.setText(String.format("%.1f", Math.abs(dif)));
                } else if (dif < -0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_down_red);
                    textView.setText(String.format("%.1f", Math.abs(dif)));
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setText("");
                }
            }
        }

        /**
         * Same thresholds and arrows as `setDifIcon`, but the ±0.1 test is applied to the raw
         * difference before it goes through `getWeightInCorrectUnits`.
         */
        private void setDifIconForText(float dif, boolean isCommon, ImageView imageView, TextView textView) {
            if (isCommon) {
                if (dif > 0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_up_red);
                    textView.setText(getWeightInCorrectUnits(Math.abs(dif)));
                } else if (dif < -0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_down_green);
                    textView.setText(getWeightInCorrectUnits(Math.abs(dif)));
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setText("");
                }
            } else {
                if (dif > 0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_up_green);
                    textView.setText(getWeightInCorrectUnits(Math.abs(dif)));
                } else if (dif < -0.1) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.ic_arrow_down_red);
                    textView.setText(getWeightInCorrectUnits(Math.abs(dif)));
                } else {
                    imageView.setVisibility(View.GONE);
                    textView.setText("");
                }
            }
        }

        /**
         * Unit 0 prints the value with one decimal place. Unit 1 multiplies by `KG_FN` first. Any
         * other setting splits the `KG_FN` product into whole stones (divide by 14) and a
         * remainder. `String.format` uses the default locale, so the decimal separator may be a
         * comma.
         */
        private String getWeightInCorrectUnits(float weight) {
            String res;
            switch (pref.getWeighingUnits()) {
                case 0:
                    res = String.format("%.1f", weight);
                    break;
                case 1:
                    res = String.format("%.1f", weight * KG_FN);
                    break;
                default:
                    // For example, weight 70 gives 154.32, so st = 11 and lb = 0.32, printed "11:
                    // 0.3". A product of 153.96 gives st = 10 and lb = 13.96, which rolls over to
                    // "11: 0.0".
                    int st = (int) Math.floor(weight * KG_FN / 14);
                    float lb = weight * KG_FN - st * 14;
                    // A remainder that would print as "14.0" rolls over into the next stone.
                    if (lb >= 13.95) {
                        lb = 0;
                        st++;
                    }
                    res = st + ": " + String.format("%.1f", lb);
                    break;
            }
            return res;
        }

        private float convertWeight(float weightFloat) {
            int temp = (int) (weightFloat * 10);
            return (temp) / 10f;
        }

        /**
         * Only swaps the reference. The caller must call `notifyDataSetChanged` for the rows to
         * change.
         */
        public void setList(ArrayList<Segment> list) {
            this.list = list;
        }

        public ArrayList<Segment> getList() {
            return list;
        }
    }
}
