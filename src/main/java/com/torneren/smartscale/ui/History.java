/*
 * Shows the saved measurements as a scrollable list inside a flipper page and lets the user open
 * or delete one. The constructors all go through init, which loads every record once via
 * DBWorker.getAllData into HistoryItemAdapter and attaches the click handlers. Each list row's id
 * is the measurement's date, so a tap reloads that record by date and hands it to the activity. A
 * long press opens a confirmation dialog that deletes by the same date. The handlers use both
 * mainFlipper and activity, so setFlipper and setActivity must be called before the user can tap
 * anything. updateAdapter reloads the list from the database.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.ui.dialog.ConfirmDeletingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class History extends LinearLayout{

    private HistoryItemAdapter adapter;

    private SmartScalePreferences pref;
    private DBWorker mDBWorker;

    private ViewFlipper mainFlipper;

    private TextView historyDone;
    private ListView historyList;

    private MainMenuActivity activity;

    /**
     * Pounds per kilogram, and kilograms per stone; both are used only by the adapter's unit
     * conversion.
     */
    private static float KG_FN = 2.2046223f;
    private static float KG_ST = 6.350293f;

    public History(Context context) {
        super(context);
        init();
    }

    public History(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public History(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The preferences and database worker are created first because the adapter's initial list
     * comes from getAllData(pref). The list is read only this once; later changes appear only
     * through updateAdapter.
     */
    private void init() {
        pref = SmartScalePreferences.getInstance(getContext());
        mDBWorker = new DBWorker(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.history_menu, this);

        historyDone = (TextView) view.findViewById(R.id.historyDone);
        // The Done label goes back to flipper page 0 and asks the activity to rebuild its options
        // menu.
        historyDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFlipper.setDisplayedChild(0);
                activity.invalidateOptionsMenu();
            }
        });

        //make adapter for the history list
        adapter = new HistoryItemAdapter(mDBWorker.getAllData(pref), getContext());

        //connect the history list and adapter
        historyList = (ListView) view.findViewById(R.id.listHistory);
        historyList.setAdapter(adapter);
        historyList.setLongClickable(true);
        // The id here is the value from getItemId, which is the record's getDate value. It serves
        // as the key to fetch the full measurement, which is then shown on flipper page 5.
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activity.setMeasureData(mDBWorker.getMeasureByDate(id, pref));
                mainFlipper.setDisplayedChild(5);
            }
        });
        // Returning true marks the long press as consumed, so the ordinary item click does not
        // also open the record.
        historyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final ConfirmDeletingDialog dialog = new ConfirmDeletingDialog();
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

    }

    public void setFlipper(ViewFlipper mainFlipper) {
        this.mainFlipper = mainFlipper;
    }

    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Both steps are needed. setList only swaps the reference, and notifyDataSetChanged makes the
     * ListView query getCount and getView again.
     */
    public void updateAdapter(){
        adapter.setList(mDBWorker.getAllData(pref));
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds MeasureData records to history_item rows and uses each record's date as its stable row
     * id.
     */
    class HistoryItemAdapter extends BaseAdapter {

        private ArrayList<MeasureData> list;
        private LayoutInflater inflater;
        private SmartScalePreferences pref;

        public HistoryItemAdapter(ArrayList<MeasureData> list, Context context) {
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
            // The date doubles as the row id that the click and delete handlers pass back to
            // DBWorker. Two records with the same date would therefore share an id.
            return list.get(position).getDate();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // convertView is not reused, so every call inflates and fills a fresh row.
            View view = inflater.inflate(R.layout.history_item, parent, false);

            TextView timeOfDayTV = (TextView) view.findViewById(R.id.timeOfDay);
            TextView dateTV = (TextView) view.findViewById(R.id.date);
            TextView dayOfWeekTV = (TextView) view.findViewById(R.id.dayOfWeek);
            TextView weightTV = (TextView) view.findViewById(R.id.weight);
            TextView fatTV = (TextView) view.findViewById(R.id.fat);
            TextView muscleTV = (TextView) view.findViewById(R.id.muscle);
            TextView bmiTV = (TextView) view.findViewById(R.id.bmi);

            float weight = list.get(position).getWeight();
            long dateAsLong = list.get(position).getTimeStamp();
            float fat = list.get(position).getFat();
            float muscle = list.get(position).getMuscle();
            long timeStamp = list.get(position).getDate();

            // The date and weekday labels come from getTimeStamp, while the time-of-day bucket
            // below comes from getDate.
            Date dateCurrent = new Date(dateAsLong);
            Date dateCurrentStamp = new Date(timeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yy");
            dateTV.setText(sdf.format(dateCurrent));

            sdf = new SimpleDateFormat("EEEE");
            dayOfWeekTV.setText(sdf.format(dateCurrent));

            // Hours 0–5 give Night, 6–11 Morning, 12–17 Day and 18–23 Evening. For example, 14
            // gives "Day".
            sdf = new SimpleDateFormat("HH");
            int hour = Integer.valueOf(sdf.format(dateCurrentStamp));

            if(hour < 6) timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Night"));
            else if (hour < 12) timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Morning"));
            else if (hour < 18) timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Day"));
            else timeOfDayTV.setText(Localizer.getInstance(getContext()).getLocalizedString("[measurements_screen] Evening"));

            weightTV.setText(String.format("%.1f", getWeightInCorrectUnits(weight)));
            // A fat or muscle value of zero or below leaves its cell blank instead of showing a
            // number.
            if(fat > 0) {
                fatTV.setText(String.format("%.1f", fat));
            }else{
                fatTV.setText("");
            }
            if(muscle > 0) {
                muscleTV.setText(String.format("%.1f", muscle));
            }else{
                muscleTV.setText("");
            }

            // BMI is the stored kilogram weight divided by the square of the height in metres. For
            // example, 70 kg at 175 cm gives 70 / 3.0625 = 22.857, shown as "22.9". A height of 0
            // makes the quotient infinite, which exceeds 10000 and blanks the cell.
            String currentProfileUUID = pref.getCurrentProfileUUID();
            if((weight / Math.pow(pref.getHeight(currentProfileUUID) / 100.0f, 2)) > 10000) {
                bmiTV.setText("");
            }else{
                bmiTV.setText(String.format("%.1f", (weight / Math.pow(pref.getHeight(currentProfileUUID) / 100.0f, 2))));
            }


            return view;
        }

        /**
         * Unit setting 0 keeps kilograms. Setting 1 gives pounds, and any other value divides by
         * KG_ST. Both converted results are cut to one decimal: for example, 70 kg under setting 1
         * is 154.3236, shown as 154.3.
         */
        private float getWeightInCorrectUnits(float weight) {
            float correctWeight;
            if (pref.getWeighingUnits() == 0) {
                correctWeight = weight;
            }else if (pref.getWeighingUnits() == 1) {
                correctWeight  = convertWeight(weight * KG_FN);
            } else {
                correctWeight = convertWeight(weight / KG_ST);
            }

            return correctWeight;
        }

        /**
         * This truncates toward zero rather than rounding. For example, 70.58 becomes 705 tenths,
         * which is 70.5.
         */
        private float convertWeight(float weight) {
            int temp = (int) (weight*10);
            return temp/(float)10;
        }

        /**
         * This does not notify the list view; updateAdapter follows it with notifyDataSetChanged.
         */
        public void setList(ArrayList<MeasureData> list) {
            this.list = list;
        }
    }
}
