/*
 * Runs the app's main screen as one activity whose screens are children of a ViewFlipper, all
 * wired to shared preferences, a DBWorker and the ScaleProcessor. Real setup waits for a timer
 * tick after onCreate; after that, Bluetooth state broadcasts and onStart/onStop start, stop and
 * tear down scanning. The processor callback saves each received measurement, refreshes the views,
 * speaks or sounds the result and may export a backup. updatePlot turns segment averages into up
 * to six androidplot series scaled into one weight-based range. A file opened through a VIEW
 * intent is imported on an AsyncTask.
 */
package com.torneren.smartscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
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
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.GoogleFitHelper;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Dif;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.Segment;
import com.torneren.smartscale.inmemory.SegmentFactory;
import com.torneren.smartscale.marketing.AppCompat;
import com.torneren.smartscale.marketing.DataExport;
import com.torneren.smartscale.marketing.DataImport;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.scalelibrary.ScaleProcessorCallback;
import com.torneren.smartscale.ui.AboutApp;
import com.torneren.smartscale.ui.DifView;
import com.torneren.smartscale.ui.GoogleFitTips;
import com.torneren.smartscale.ui.HistoryDays;
import com.torneren.smartscale.ui.HistoryMonth;
import com.torneren.smartscale.ui.HistoryQuoter;
import com.torneren.smartscale.ui.MainMenuMeasureData;
import com.torneren.smartscale.ui.Measurement;
import com.torneren.smartscale.ui.Profile;
import com.torneren.smartscale.ui.ProfileSelection;
import com.torneren.smartscale.ui.ProfileSetup;
import com.torneren.smartscale.ui.Purpose;
import com.torneren.smartscale.ui.Settings;
import com.torneren.smartscale.ui.TTSSettings;
import com.torneren.smartscale.ui.dialog.BluetoothCrashDialog;
import com.torneren.smartscale.ui.dialog.ConfirmImportDbDialog;
import com.torneren.smartscale.ui.dialog.GoogleFitConnectionCanselDialog;
import com.torneren.smartscale.ui.dialog.ImportDbDialog;
import com.torneren.smartscale.ui.dialog.PlotDialog;
import com.torneren.smartscale.ui.dialog.ProfileNameClickDialog;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.localytics.android.Localytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.lang.reflect.Method;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every screen is reached by a mainFlipper child index. onBackPressed, the menu code and the
 * button listeners all hard-code those indices, so they must follow the child order of the
 * inflated layout.
 */
public class MainMenuActivity extends Activity {

    private final static String TAG = "MainMenuActivity";

    /**
     * Null until initUI inflates the layout. onBackPressed and onPrepareOptionsMenu can run before
     * that and check for null.
     */
    private ViewFlipper mainFlipper;
    /**
     * The only view that exists before the delayed setup. initUI inflates the whole main layout
     * into it.
     */
    private FrameLayout mainFrame;

    //menu buttons
    private ImageButton settings;
    private ImageButton history;
    private ImageButton target;

    private ScaleProcessor mScaleProcessor;
    private SmartScalePreferences pref;
    private DBWorker mDBWorker;

    private MainMenuMeasureData mainMenuMeasureData;

    private Settings settingsView;
    private Profile profileView;
    private ProfileSetup profileSetUpView;
    private AboutApp aboutView;
    private HistoryMonth historyMonthView;
    private GoogleFitHelper mGoogleFitHelper;

    private HistoryQuoter historyQuoterView;
    private HistoryDays historyDaysView;

    private GoogleFitTips googleFitTipsView;

    private DifView difView7;
    private DifView difView30;

    private Measurement measurmentView;

    /**
     * Shares one switch in onActivityResult with GoogleFitHelper.REQUEST_OAUTH, so the two values
     * must differ.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    /**
     * True from onStart until onStop. The retry timer thread and the scale callbacks read it to
     * decide whether scanning should start again.
     */
    private boolean isOpen = false;
    /**
     * Set as the last step of initUI. onStart does nothing before then, because the first onStart
     * runs before the delayed setup has built anything.
     */
    private boolean isUiInit = false;
    /**
     * Lets startScanning schedule at most one delayed retry. The retry task clears it before it
     * calls startScanning again.
     */
    private boolean isStartScanningTimerInit = false;
    /**
     * Kept in a field so onDestroy can cancel a setup that has not run yet.
     */
    private Timer setupTimer;

    private TextToSpeechHelper ttsHelper;
    private TTSSettings ttsSettings;

    private ProfileSelection profileSelection;

    private Purpose purposeView;

    /**
     * Holds the file from the VIEW intent. The two nested dialog delegates can then pass it to
     * DataBaseImportTask after the user confirms twice.
     */
    private File exportFile;

    private XYPlot plot;
    private View bestPract;
    private View quickStart;
    private View googleFitEnabled;

    private TextView noPlotData;

    /**
     * Progress overlay that both import tasks show in onPreExecute and hide in onPostExecute.
     */
    private RelativeLayout dataImport;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the newest one. Only initUI reads
        // it, and initUI runs once during setup.
        setIntent(intent);
    }

    public void disconnect() {
        // Drops the current scale connection through the static processor state, whether or not
        // this activity's processor field is set.
        ScaleProcessor.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is drawn behind a transparent status bar. The history screen
        // later tints the bar and the back handler clears it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.main_frame);

        mainFrame = (FrameLayout) findViewById(R.id.main_frame);

        // Setup waits 300 ms on a Timer thread, then posts itself to the main thread, because
        // views, dialogs and receivers must be touched there. Until it runs, pref, mDBWorker,
        // mGoogleFitHelper and every view are null and isUiInit is false. Any lifecycle method
        // that runs in the meantime must check for null. onDestroy cancels it, so an activity
        // that ends first is never set up.
        setupTimer = new Timer();
        setupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels its own timer, so the timer thread stops after this single run.
                setupTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Localytics.setLoggingEnabled(true);
                        Localytics.setPushDisabled(false);
                        Localytics.registerPush("YOUR_PUSH_SENDER_ID");

                        Localizer.getInstance(MainMenuActivity.this);

                        ttsHelper = new TextToSpeechHelper(MainMenuActivity.this);

                        // Portrait is requested only here, once setup starts.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        FacebookSdk.sdkInitialize(getApplicationContext());

                        Fabric.with(MainMenuActivity.this, new Answers(), new Crashlytics());

                        // pref and mDBWorker must exist before initUI, the scale callbacks and
                        // updatePlot, because all of them read through these two without null
                        // checks.
                        pref = SmartScalePreferences.getInstance(MainMenuActivity.this);

                        mDBWorker = new DBWorker(MainMenuActivity.this);

                        // Bluetooth is set up only when AppCompat.check passes. If Bluetooth is
                        // off, the system enable prompt is shown instead, and onActivityResult
                        // with REQUEST_ENABLE_BT creates the processor once the user accepts.
                        if (AppCompat.check(MainMenuActivity.this)) {
                            if (isBluetoothEnabled()) {
                                initScaleProcessor();
                            } else {
                                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                            }
                        }

                        // Registered here rather than in onCreate, so it is only registered once
                        // setup has run. onDestroy tolerates the case where it never was.
                        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                        mGoogleFitHelper = new GoogleFitHelper();
                        mGoogleFitHelper.buildFitnessClient(MainMenuActivity.this);
                        initUI();
                        // The action bar prepared its menu before the flipper existed.
                        invalidateOptionsMenu();
                        // Repeats the onStart work of connecting the Fit client, marking the
                        // activity open, scanning and refreshing, because the first onStart ran
                        // while isUiInit was still false and skipped all of it.
                        if(SmartScalePreferences.getInstance(MainMenuActivity.this).isGoogleFitSendEnabled()){
                            mGoogleFitHelper.connectClient();
                        }
                        ScaleProcessor.setIsActivityOpen(true);
                        if (!SmartScalePreferences.getInstance(MainMenuActivity.this).isBTCrash()) {
                            startScanning();
                        }

                        updateData();
                    }
                });
            }
        }, 300);
    }

    /**
     * Follows the adapter's power state while registered. Turning Bluetooth off destroys the
     * processor; turning it on builds a new one.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    // Teardown order: stop scanning, disconnect, destroy the shared instance, then
                    // clear the field. The cleared field makes startScanning and any pending retry
                    // do nothing until Bluetooth comes back.
                    if (mScaleProcessor != null) {
                        ScaleProcessor.setIsActivityOpen(false);
                        mScaleProcessor.stopScanning();
                        ScaleProcessor.disconnect();
                        ScaleProcessor.destroyScaleProcessor();
                        mScaleProcessor = null;
                    }
                }
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    // The processor is rebuilt even while the activity is hidden. Scanning resumes
                    // right away only when the activity is visible and no Bluetooth crash has been
                    // recorded; otherwise the next onStart starts it.
                    initScaleProcessor();
                    if (isOpen) {
                        ScaleProcessor.setIsActivityOpen(true);
                        if (!SmartScalePreferences.getInstance(MainMenuActivity.this).isBTCrash()) {
                            startScanning();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setupTimer.cancel();
        if (bluetoothStateReceiver != null) {
            // Unregistering throws IllegalArgumentException when setup never registered the
            // receiver, for example when the activity is destroyed within the 300 ms delay. That
            // case is ignored.
            try {
                unregisterReceiver(bluetoothStateReceiver);
            } catch (IllegalArgumentException e){
                //receiver was not registered
            }
        }
        if (ttsHelper != null) {
            ttsHelper.onDestroy();
        }
    }

    /**
     * Sets the static save-pair and download-stored flags before getInstance, then hands the
     * processor the current profile's sex, athletic flag, height in meters and age. A callback is
     * also attached that ties scale events to the views. It runs at setup, when Bluetooth turns on
     * and when the enable prompt succeeds.
     */
    private void initScaleProcessor() {
        ScaleProcessor.setIsSaveScales(SmartScalePreferences.getInstance(this).isCreatePair());
        ScaleProcessor.setIsSendSavedMeasurement(SmartScalePreferences.getInstance(this).isDownloadStoredMeasurements());

        mScaleProcessor = ScaleProcessor.getInstance(this);

        String profileUUID = SmartScalePreferences.getInstance(this).getCurrentProfileUUID();
        mScaleProcessor.setParameters(
                SmartScalePreferences.getInstance(this).isMale(profileUUID),
                SmartScalePreferences.getInstance(this).isAthletic(profileUUID),
                SmartScalePreferences.getInstance(this).getHeightMeters(profileUUID),
                SmartScalePreferences.getInstance(this).getAge(profileUUID)
        );

        // The callbacks use the view and helper fields set by initUI. Only onConnect and
        // onDisconnect check mainMenuMeasureData for null.
        mScaleProcessor.setScaleProcessorCallback(new ScaleProcessorCallback() {
            @Override
            public void onConnect() {
                if (settingsView != null) {
                    settingsView.setBrokenPairVisibility();
                }
                if(mainMenuMeasureData != null){
                    mainMenuMeasureData.setConProgressBarVisibility(true);
                }
            }

            @Override
            public void onDisconnect() {
                // A dropped connection restarts scanning or reconnecting only while the activity
                // is visible.
                if (isOpen) {
                    startScanning();
                }
                if (mainMenuMeasureData != null) {
                    // After a disconnect the connection progress bar stays visible only when the
                    // current profile has no stored measurement yet.
                    if (mDBWorker.getLastMeasure(pref) != null) {
                        mainMenuMeasureData.setConProgressBarVisibility(false);
                    } else {
                        mainMenuMeasureData.setConProgressBarVisibility(true);
                    }
                }
            }

            @Override
            public void onDataRecive(MeasureData measureData) {

                // The measurement is saved first so that the last-measure read, the history
                // adapters, the 7- and 30-day differences and the plot all include it.
                mDBWorker.saveMeasurement(measureData, pref);

                mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));
                mainMenuMeasureData.setSoundClickListener(new MainMenuMeasureData.SoundClickListener() {
                    @Override
                    public void onClick() {
                        ttsHelper.stopSpeek();
                        mainMenuMeasureData.getSoundView().setVisibility(View.GONE);
                    }
                });

                historyMonthView.updateAdapter();
                historyQuoterView.updateAdapter();
                historyDaysView.updateAdapter();

                // setData both refreshes each difference view and returns the Dif it computed.
                // Those values are passed on to the speech below.
                final Dif difView7Data = difView7.setData(DifView.SEVEN_DAYS);
                final Dif difView30Data = difView30.setData(DifView.THIRTY_DAYS);

                updatePlot();

                // Uploads to Google Fit only when sending is enabled and no profile UUID is
                // selected.
                if(pref.isGoogleFitSendEnabled() && pref.getCurrentProfileUUID() == null){
                    mGoogleFitHelper.insertData(new Float(measureData.getWeight()), measureData.getDate(), MainMenuActivity.this);
                }
                // Only a measurement that is now the newest stored one is read aloud, with its 7-
                // and 30-day differences. Any other received measurement just plays a sound.
                if (mDBWorker.getLastMeasure(pref).getDate() == measureData.getDate()) {
                    // The sound icon is shown while speech runs. The listener posts its changes
                    // through runOnUiThread so the icon is only touched on the main thread.
                    ttsHelper.setListener(new TextToSpeechHelper.StateListener() {
                        @Override
                        public void onStart() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainMenuMeasureData.getSoundView().setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onStop() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mainMenuMeasureData.getSoundView().setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    ttsHelper.speakOut(measureData, difView7Data, difView30Data);
                } else {
                    ttsHelper.plauSound();
                }

                // Backup status 1, 2 and 3 back up when the day of year, the week of year or the
                // month has changed since the last backup. Status 0 or 4 and above never back up
                // from here.
                if (pref.getDatabaseBackupStatus() != 0 &
                        pref.getDatabaseBackupStatus() < 4) {
                    long lastTimeBackUp = pref.getLastDatabaseBackupTime();
                    boolean doBackUp = false;
                    // A stored time of 0 means no backup yet, so the first measurement after
                    // enabling always exports.
                    if (lastTimeBackUp == 0) {
                        doBackUp = true;
                    }
                    Calendar lastTimeBackUpCalendar = Calendar.getInstance();
                    lastTimeBackUpCalendar.setTimeInMillis(lastTimeBackUp);
                    Calendar currentTimeBackUpCalendar = Calendar.getInstance();
                    currentTimeBackUpCalendar.setTimeInMillis(System.currentTimeMillis());
                    // Example: status 2, last backup in week 10, measurement in week 11, so the
                    // WEEK_OF_YEAR values differ and an export runs. The same week gives no
                    // export.
                    switch (pref.getDatabaseBackupStatus()) {
                        case 1:
                            if (lastTimeBackUpCalendar.get(Calendar.DAY_OF_YEAR) != currentTimeBackUpCalendar.get(Calendar.DAY_OF_YEAR)) {
                                doBackUp = true;
                            }
                            break;
                        case 2:
                            if (lastTimeBackUpCalendar.get(Calendar.WEEK_OF_YEAR) != currentTimeBackUpCalendar.get(Calendar.WEEK_OF_YEAR)) {
                                doBackUp = true;
                            }
                            break;
                        case 3:
                            if (lastTimeBackUpCalendar.get(Calendar.MONTH) != currentTimeBackUpCalendar.get(Calendar.MONTH)) {
                                doBackUp = true;
                            }
                            break;
                    }
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    if (doBackUp) {
                        // The time is stored before the export runs, so a failing export still
                        // waits for the next day, week or month.
                        pref.setLastDatabaseBackupTime(System.currentTimeMillis());
                        DataExport.exportDB(MainMenuActivity.this);
                    }
                }
            }

            @Override
            public void onBluetoothCrash() {
                // Showing the dialog after the activity state was saved throws
                // IllegalStateException. The dialog is then skipped, and initUI shows it on the
                // next start if the crash flag is set.
                try {
                    BluetoothCrashDialog bluetoothCrashDialog = new BluetoothCrashDialog();
                    bluetoothCrashDialog.show(getFragmentManager(), "BluetoothCrashDialog");
                } catch (IllegalStateException e) {
                    //NOP
                }
            }
        });
    }

    public boolean isBluetoothEnabled() {
        // A device without Bluetooth has no default adapter and counts as disabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        } else {
            return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isOpen = true;
        // Before setup has finished, the only effect is marking the activity open; the delayed
        // setup then does the rest itself.
        if(isUiInit) {
            if(SmartScalePreferences.getInstance(this).isGoogleFitSendEnabled()){
                mGoogleFitHelper.connectClient();
            }

            ScaleProcessor.setIsActivityOpen(true);
            if (!SmartScalePreferences.getInstance(MainMenuActivity.this).isBTCrash()) {
                startScanning();
            }

            updateData();
        }
    }

    public void connectGoogleFittClient() {
        if (SmartScalePreferences.getInstance(MainMenuActivity.this).isGoogleFitSendEnabled()) {
            mGoogleFitHelper.connectClient();
        }
    }

    /**
     * With no saved device it scans; with a saved one it connects to it directly. A scan that
     * fails to start is retried after 1000 ms with a recreated scanner, one retry pending at a
     * time, but only while the activity is still visible and Bluetooth has not torn the processor
     * down. The retry runs on the Timer thread.
     */
    public void startScanning() {
        if (mScaleProcessor != null) {
            if (ScaleProcessor.getSavedDevise() == null) {
                mScaleProcessor.startScanning();
                Log.d("ScaleProcessor", "startScanning() mScaleProcessor.isScanning() = " + mScaleProcessor.isScanning());
                //if scanning did not start, retry a second later with a recreated scanner
                if (!mScaleProcessor.isScanning() && !isStartScanningTimerInit) {
                    isStartScanningTimerInit = true;
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // The flag is cleared before the retry, so the retried startScanning
                            // can schedule one more retry if the scan fails again. The retry keeps
                            // going every second until a scan starts, the activity stops or
                            // Bluetooth turns off.
                            isStartScanningTimerInit = false;
                            if(isOpen && mScaleProcessor != null) {
                                mScaleProcessor.recreateBluetoothLeScanner();
                                startScanning();
                            }
                        }
                    }, 1000);
                }
            } else {
                // With a saved device no scan is made; the connection goes straight to that
                // device.
                ScaleProcessor.connectDevice(ScaleProcessor.getSavedDevise());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing isOpen stops onDisconnect and the retry timer from starting a new scan while
        // the activity is hidden.
        isOpen = false;
        if (mGoogleFitHelper != null) {
            mGoogleFitHelper.disconnectClient();
        }
        if (mScaleProcessor != null) {
            // The processor is only stopped and disconnected, not destroyed, so onStart can scan
            // again with the same instance.
            ScaleProcessor.setIsActivityOpen(false);
            mScaleProcessor.stopScanning();
            ScaleProcessor.disconnect();
        }
        if (ttsHelper != null) {
            ttsHelper.stopSpeek();
        }
        if (mainMenuMeasureData != null) {
            // Speech is cut off when the screen is left, so the sound icon is hidden here because
            // the speech listener may not fire onStop.
            mainMenuMeasureData.getSoundView().setVisibility(View.GONE);
        }
    }

    public void disconnectGoogleFittClient() {
        mGoogleFitHelper.disconnectClient();
    }

    @Override
    public void onBackPressed() {
        // Screens form a fixed back chain by child index. Screen 0 finishes. Screens 1 and 12 go
        // to 0. Screens 3, 8, 10 and 11 go to 1. Screens 7, 6 and 5 step down to 4, and 4 goes to
        // 0. Screens 2 and 9 depend on profile state.
        if (mainFlipper != null) {
            switch (mainFlipper.getDisplayedChild()) {
                case 0:
                    finish();
                    break;
                case 1:
                    mainFlipper.setDisplayedChild(0);
                    invalidateOptionsMenu();
                    break;
                case 2:
                    // In settings mode the profile view handles back itself. Otherwise the profile
                    // is part of first-run setup: with height and birthday both set, back returns
                    // to the main screen and switches the view to settings mode; without them the
                    // activity finishes.
                    if (profileView.isGoToSettings()) {
                        profileView.onBackPressed();
                    } else {
                        String UUID = pref.getCurrentProfileUUID();
                        if (pref.getHeight(UUID) != -1 && pref.getBithday(UUID) != -1) {
                            mainFlipper.setDisplayedChild(0);
                            profileView.setIsGoToSettings(true);
                        } else {
                            finish();
                        }
                    }
                    break;
                case 3:
                    mainFlipper.setDisplayedChild(1);
                    break;
                // Screen 4 is the one the history button opens and tints the status bar for, so
                // leaving it restores the transparent bar and the menu items.
                case 4: // from month to main
                    mainFlipper.setDisplayedChild(0);
                    invalidateOptionsMenu();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(Color.TRANSPARENT);
                    }
                    break;
                case 5:
                    mainFlipper.setDisplayedChild(4);
                    break;
                case 6:
                    mainFlipper.setDisplayedChild(5);
                    break;
                case 7:
                    mainFlipper.setDisplayedChild(6);
                    break;
                case 8:
                    mainFlipper.setDisplayedChild(1);
                    break;
                // Back from the setup screen steps its inner flipper back to child 0. From child
                // 0, or if the setup view or its flipper is missing, it finishes the activity.
                case 9:
                    if (profileSetUpView != null) {
                        if (profileSetUpView.getProfileSetupFlipper() != null) {
                            if (profileSetUpView.getProfileSetupFlipper().getDisplayedChild() == 0) {
                                finish();
                            } else {
                                profileSetUpView.getProfileSetupFlipper().setDisplayedChild(0);
                            }

                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    break;
                case 10:
                    mainFlipper.setDisplayedChild(1);
                    break;
                case 11:
                    mainFlipper.setDisplayedChild(1);
                    break;
                case 12:
                    mainFlipper.setDisplayedChild(0);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            //Bluetooth request code
            case REQUEST_ENABLE_BT:
                // On approval, builds the processor that setup skipped while Bluetooth was off,
                // and scans only if the activity is visible. Refusal just shows a toast, and no
                // processor exists until a STATE_ON broadcast.
                if (resultCode == Activity.RESULT_OK) {
                    initScaleProcessor();
                    if(isOpen) {
                        startScanning();
                        Log.d("ScaleProcessor", "onActivityResult() mScaleProcessor.isScanning() = " + mScaleProcessor.isScanning());
                    }
                } else {
                    Toast.makeText(this, "Problem in Bluetooth turning ON", Toast.LENGTH_SHORT).show();
                }
                break;
            //Google Fit connection resolution request code
            case GoogleFitHelper.REQUEST_OAUTH:
                // The helper's auth-in-progress flag is cleared whatever the user chose.
                mGoogleFitHelper.setAuthInProgress(false);
                if (resultCode == Activity.RESULT_OK) { //user enable connection
                    // Connects only when the client is neither connecting nor connected, so a
                    // result that arrives after a reconnect does not start a second attempt.
                    if (!mGoogleFitHelper.getGoogleApiClient().isConnecting() && !mGoogleFitHelper.getGoogleApiClient().isConnected()) {
                        mGoogleFitHelper.getGoogleApiClient().connect();
                    }
                } else { //user didn`t enable connection
                    // A refused authorization switches Fit sending off in preferences, the
                    // settings toggle, the connection delegate and the profile selection notice,
                    // so they stay consistent.
                    pref.setGoogleFitSendEnabled(false);
                    GoogleFitConnectionCanselDialog googleFitConnectionCanselDialog = new GoogleFitConnectionCanselDialog();
                    googleFitConnectionCanselDialog.show(getFragmentManager(), "GoogleFitConnectionCanselDialog");
                    if (settingsView != null) {
                        settingsView.setEnableGoogleFit(false);
                    }
                    if (mGoogleFitHelper.getConnectionStateChangeDelegate() != null) {
                        mGoogleFitHelper.getConnectionStateChangeDelegate().onError();
                    }
                    updateProfileSelectionNotice();
                }
                break;
            default:
                break;
        }
        // Every result, whatever its request code, is also passed to the profile setup view's
        // Facebook callback manager when it has one.
        if (profileSetUpView != null && profileSetUpView.getFacebookCallbackManager() != null) {
            profileSetUpView.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must run on the main thread after pref, mDBWorker and mGoogleFitHelper exist. It inflates
     * the main layout, links each screen view to the shared flipper and this activity, picks the
     * first screen and starts any import from the launch intent.
     */
    private void initUI() {
        getLayoutInflater().inflate(R.layout.activity_main_menu, mainFrame);

        mainFlipper = (ViewFlipper) findViewById(R.id.mainFlipper);

        //setup main menu
        mainMenuMeasureData = (MainMenuMeasureData) findViewById(R.id.mainMenuMeasureData);
        mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));
        mainMenuMeasureData.setProfileNameClickListener(new MainMenuMeasureData.ProfileNameClickListener() {
            @Override
            public void onClick() {
                ProfileNameClickDialog profileNameClickDialog = new ProfileNameClickDialog();
                profileNameClickDialog.setDelegate(new ProfileNameClickDialog.NameClickDelegate() {
                    @Override
                    public void onClick(final String profileUUID) {
                        // Switching the profile goes through updateScaleData, so the processor
                        // gets the new profile's body parameters before the views and plot are
                        // refreshed.
                        pref.setCurrentProfileUUID(profileUUID);
                        updateScaleData();
                        profileSelection.notifyDragSortListViewDataSetChanged();
                    }
                });
                profileNameClickDialog.show(getFragmentManager(), "ProfileNameClickDialog");
            }
        });

        settings = (ImageButton) findViewById(R.id.settingsButton);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings menu item does the same two steps.
                settingsView.setTTSView();
                mainFlipper.setDisplayedChild(1);
            }
        });

        history = (ImageButton) findViewById(R.id.historyButton);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyMonthView.updateAdapter();

                mainFlipper.setDisplayedChild(4);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Tints the status bar with black at alpha 51 of 255 for the history screen.
                    // Back from that screen resets it.
                    getWindow().setStatusBarColor(Color.argb(51, 0, 0, 0));
                }
            }
        });

        target = (ImageButton) findViewById(R.id.targetButton);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purposeView.updatePurpose();
                mainFlipper.setDisplayedChild(12);
            }
        });

        difView7 = (DifView) findViewById(R.id.dif7);
        difView30 = (DifView) findViewById(R.id.dif30);
        difView7.setTitle(Localizer.getInstance(MainMenuActivity.this).getLocalizedString("[settings_screen] 7 days"));
        difView30.setTitle(Localizer.getInstance(MainMenuActivity.this).getLocalizedString("[settings_screen] 30 days"));

        // The difference views are filled here once and are refreshed after every measurement,
        // import and unit or profile change.
        difView7.setData(DifView.SEVEN_DAYS);
        difView30.setData(DifView.THIRTY_DAYS);


        //setup settings view
        settingsView = (Settings) findViewById(R.id.settingsView);
        settingsView.setFlipper(mainFlipper);
        settingsView.setActivity(this);
        settingsView.setTTSView();

        //setup user profile view
        profileView = (Profile) findViewById(R.id.profileView);
        profileView.setFlipper(mainFlipper);
        profileView.setActivity(this);
        profileView.setDataAndUpdate(null, false);

        //setup profile setup view
        profileSetUpView = (ProfileSetup) findViewById(R.id.profileSetupView);
        profileSetUpView.setFlipper(mainFlipper);
        profileSetUpView.setActivity(this);
        profileSetUpView.setProfileView(profileView);
        profileSetUpView.setGoogleFitHelper(mGoogleFitHelper);

        aboutView = (AboutApp) findViewById(R.id.aboutView);
        aboutView.setFlipper(mainFlipper);
        aboutView.setActivity(this);

        historyMonthView = (HistoryMonth) findViewById(R.id.historyMonthView);
        historyMonthView.setFlipper(mainFlipper);
        historyMonthView.setActivity(this);

        historyQuoterView = (HistoryQuoter) findViewById(R.id.historyQuoterView);
        historyQuoterView.setFlipper(mainFlipper);
        historyQuoterView.setActivity(this);

        historyDaysView = (HistoryDays) findViewById(R.id.historyDaysView);
        historyDaysView.setFlipper(mainFlipper);
        historyDaysView.setActivity(this);

        googleFitTipsView = (GoogleFitTips) findViewById(R.id.googleFitTipsView);
        googleFitTipsView.setFlipper(mainFlipper);

        measurmentView = (Measurement) findViewById(R.id.measurmentView);
        measurmentView.setFlipper(mainFlipper);
        measurmentView.setActivity(this);

        ttsSettings = (TTSSettings) findViewById(R.id.ttsSettingsView);
        ttsSettings.setFlipper(mainFlipper);
        ttsSettings.setActivity(this);

        profileSelection = (ProfileSelection) findViewById(R.id.profile_selection);
        profileSelection.setFlipper(mainFlipper);
        profileSelection.setActivity(this);
        profileSelection.setProfileView(profileView);

        purposeView = (Purpose) findViewById(R.id.purpose);
        purposeView.setFlipper(mainFlipper);
        purposeView.setActivity(this);

        String profileUUID = pref.getCurrentProfileUUID();
        // A profile with both birthday and height set goes straight to the main screen with the
        // tip panels and the Google Fit prompt.
        if (pref.getBithday(profileUUID) != -1 && pref.getHeight(profileUUID) != -1) { //profile already has birthday and height
            initHelp();
            initGoogleHelpEnabledScreen();
        } else {
            // Otherwise the first screen is the profile (child 2) if setup was closed before, and
            // the setup screen (child 9) if not. Switching off settings mode makes back from the
            // profile leave setup rather than act as a settings page.
            if (pref.isProfileSetupWasClose()) {
                mainFlipper.setDisplayedChild(2);
            } else {
                mainFlipper.setDisplayedChild(9);
            }
            profileView.setIsGoToSettings(false);
        }

        noPlotData = (TextView) findViewById(R.id.no_data_plot);
        noPlotData.setTypeface(TypefaceHolder.getInstance(this).getLight());
        noPlotData.setText(Localizer.getInstance(this).getLocalizedString("[main_screen] Not Enought Data"));

        initPlot();

        dataImport = (RelativeLayout) findViewById(R.id.importData);
        ((TextView) dataImport.findViewById(R.id.importDataStateText)).setText(Localizer.getInstance(this).getLocalizedString("[csv_import] Please wait..."));
        // Files opened from elsewhere arrive as VIEW intents. The choice is made only on the
        // path's extension.
        if (getIntent().getAction().equals("android.intent.action.VIEW")) {
            final Uri uri = getIntent().getData();
            exportFile = new File(uri.getPath());
            // .bss and .csv files are parsed and added as measurements with no confirmation.
            if (exportFile.getAbsolutePath().endsWith(".bss") || exportFile.getAbsolutePath().endsWith(".csv")) {
                DataImportTask dataImportTask = new DataImportTask();
                dataImportTask.execute(uri);
            } else if (exportFile.getAbsolutePath().endsWith(".dbss")) {
                ImportDbDialog importDbDialog = new ImportDbDialog();
                importDbDialog.setDelegate(new ImportDbDialog.ImportDbDelegate() {
                    @Override
                    public void onConfirm() {
                        ConfirmImportDbDialog confirmImportDbDialog = new ConfirmImportDbDialog();
                        confirmImportDbDialog.setDelegate(new ConfirmImportDbDialog.ConfirmImportDbDelegate() {
                            @Override
                            public void onConfirm() {
                                DataBaseImportTask dataBaseImportTask = new DataBaseImportTask();
                                dataBaseImportTask.execute(exportFile);
                            }
                        });
                        confirmImportDbDialog.show(getFragmentManager(), "ConfirmImportDbDialog");
                    }
                });
                importDbDialog.show(getFragmentManager(), "ImportDbDialog");
            }
        }

        // A Bluetooth crash recorded earlier shows the crash dialog at startup. Setup and onStart
        // then skip scanning while the flag is set.
        if (SmartScalePreferences.getInstance(this).isBTCrash()) {
            BluetoothCrashDialog bluetoothCrashDialog = new BluetoothCrashDialog();
            bluetoothCrashDialog.show(getFragmentManager(), "BluetoothCrashDialog");
        }

        // From here on, onStart takes over the open, scan and refresh work.
        isUiInit = true;
    }

    /**
     * Imports a whole database file in the background, then clears the selected profile and
     * refreshes the plot, main measure view, month history, differences and profile list on the
     * main thread.
     */
    class DataBaseImportTask extends AsyncTask<File, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dataImport != null) {
                dataImport.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(File... file) {
            try {
                // The overlay stays up for at least 3000 ms before the import starts.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            DataImport.importDB(MainMenuActivity.this, file[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The selected profile UUID is set to null before any view reads data, so every
            // refresh below uses no selected profile.
            pref.setCurrentProfileUUID(null);
            updatePlot();
            mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));
            historyMonthView.updateAdapter();
            difView7.setData(DifView.SEVEN_DAYS);
            difView30.setData(DifView.THIRTY_DAYS);
            profileSelection.notifyDragSortListViewDataSetChanged();

            if (dataImport != null) {
                dataImport.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses and saves the measurements of the opened file off the main thread, through a DBWorker
     * of its own: its save closes that connection, not the one the screens read meanwhile. The
     * views are refreshed in onPostExecute, which runs on the main thread.
     */
    class DataImportTask extends AsyncTask<Uri, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (dataImport != null) {
                dataImport.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Uri... uri) {
            new DBWorker(MainMenuActivity.this).saveMeasurementList(DataImport.getMeasureDataList(uri[0]), pref);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            updatePlot();
            mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));
            historyMonthView.updateAdapter();
            difView7.setData(DifView.SEVEN_DAYS);
            difView30.setData(DifView.THIRTY_DAYS);
            if (dataImport != null) {
                dataImport.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Styles the plot so that only the series lines, their labels and the white date labels are
     * drawn. Range labels, grid, borders, origin lines and legend are hidden or made transparent.
     * A tap opens the plot settings dialog, which redraws on change.
     */
    private void initPlot() {
        plot = (XYPlot) findViewById(R.id.mySimpleXYPlot);

        // Placeholder range; updatePlot replaces it with one based on the data.
        plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);

        plot.setTicksPerRangeLabel(1);

        plot.getGraphWidget().setDomainLabelOrientation(0);

        plot.getGraphWidget().getDomainLabelPaint().setColor(Color.WHITE);

        plot.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
        // Range labels get zero width so the graph uses the full width, since every series except
        // weight is rescaled and its axis values would mean nothing.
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
        // Grid padding of 50 on left and right keeps the first and last points and their labels
        // away from the edges.
        plot.setGridPadding(50, 0, 50, 0);

        plot.setMarkupEnabled(false);

        plot.getGraphWidget().setPadding(0, 0, 0, 0);

        plot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlotDialog plotDialog = new PlotDialog();
                plotDialog.setListener(new PlotDialog.OnPlotSettingsChangeListener() {
                    @Override
                    public void onSettingsChange() {
                        updatePlot();
                    }
                });
                plotDialog.show(getFragmentManager(), "plot_dialog");
            }
        });

        updatePlot();
    }

    /**
     * Rebuilds the plot from the current profile's measurements: segments over the chosen period,
     * filled gaps, six value arrays, scaling into one range, then the series the preferences
     * enable. Each series' labels show its own unscaled values.
     */
    public void updatePlot() {
        plot.clear();

        long firstDate, lastDate;

        // With no measurements both bounds are 0, and the segment factory gets an empty span.
        if (mDBWorker.getFirstMeasure(pref) == null || mDBWorker.getLastMeasure(pref) == null) {
            firstDate = 0;
            lastDate = 0;
        } else {
            firstDate = mDBWorker.getFirstMeasure(pref).getDate();
            lastDate = mDBWorker.getLastMeasure(pref).getDate();
        }
        int segmentPeriod;

        // Plot period 0, 1 and 2 map to segment period DAY, WEEK and MONTH. Any other value falls
        // back to DAY. GraphXLabelFormat switches on the same setting to pick its date pattern.
        switch (pref.getPlotPeriod()) {
            case 0:
                segmentPeriod = SegmentFactory.DAY;
                break;
            case 1:
                segmentPeriod = SegmentFactory.WEEK;
                break;
            case 2:
                segmentPeriod = SegmentFactory.MONTH;
                break;
            default:
                segmentPeriod = SegmentFactory.DAY;
                break;
        }

        ArrayList<Segment> segmentsList = SegmentFactory.getSegmentsList(this, pref.getPlotRecords(), segmentPeriod, false, true, firstDate, lastDate);
        // Must run before the arrays are built, because it fills non-positive averages in place
        // from earlier segments.
        prepareMeasureData(segmentsList);

        // An empty list hides the plot and shows the not-enough-data text. The arrays below then
        // have length 0 and nothing is drawn.
        if (segmentsList.size() > 0) {
            plot.setVisibility(View.VISIBLE);
            noPlotData.setVisibility(View.GONE);
        } else {
            plot.setVisibility(View.GONE);
            noPlotData.setVisibility(View.VISIBLE);
        }

        float purposeValue = pref.getTargetValue(pref.getCurrentProfileUUID());
        if (pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT) {
        }

        Number seriesWeight[];
        Number seriesFat[];
        Number seriesMuscle[];
        Number seriesBones[];
        Number seriesBMI[];
        Number seriesX[];
        Number seriesXBase[];
        Number seriesPurpose[];

        if (segmentsList.size() == 1) {//a single segment is drawn as two equal points
            seriesWeight = new Number[2];
            seriesFat = new Number[2];
            seriesMuscle = new Number[2];
            seriesBones = new Number[2];
            seriesBMI = new Number[2];
            seriesX = new Number[2];
            seriesXBase = new Number[2];

            seriesWeight[0] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgWeightKg()));
            seriesFat[0] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgFatPercents()));
            seriesMuscle[0] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgMusclePercents()));
            seriesBones[0] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgBonePercents()));
            seriesBMI[0] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgBMI()));

            seriesWeight[1] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgWeightKg()));
            seriesFat[1] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgFatPercents()));
            seriesMuscle[1] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgMusclePercents()));
            seriesBones[1] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgBonePercents()));
            seriesBMI[1] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(0).getAvgBMI()));

            // seriesX keeps the real dates and is used only for labels. The plotted x values are
            // the indices in seriesXBase.
            seriesX[0] = segmentsList.get(0).getAvgDate();
            seriesX[1] = segmentsList.get(0).getAvgDate();

            // The duplicated point sits at x 0 and 1, so a single segment is drawn as a flat line
            // with the same date label at both ends.
            seriesXBase[0] = 0;
            seriesXBase[1] = 1;

            seriesPurpose = new Number[2];
            seriesPurpose[0] = purposeValue;
            seriesPurpose[1] =  purposeValue;
        } else {
            seriesWeight = new Number[segmentsList.size()];
            seriesFat = new Number[segmentsList.size()];
            seriesMuscle = new Number[segmentsList.size()];
            seriesBones = new Number[segmentsList.size()];
            seriesBMI = new Number[segmentsList.size()];
            seriesX = new Number[segmentsList.size()];
            seriesXBase = new Number[segmentsList.size()];
            seriesPurpose = new Number[segmentsList.size()];

            for (int i = 0; i < segmentsList.size(); i++) {
                seriesWeight[i] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(i).getAvgWeightKg()));
                seriesFat[i] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(i).getAvgFatPercents()));
                seriesMuscle[i] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(i).getAvgMusclePercents()));
                seriesBones[i] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(i).getAvgBonePercents()));
                seriesBMI[i] = checkForBelowZero(MainMenuMeasureData.convertValue(segmentsList.get(i).getAvgBMI()));
                seriesX[i] = segmentsList.get(i).getAvgDate();
                seriesXBase[i] = i;
                // The target value is repeated for every x so the target series is a horizontal
                // line.
                seriesPurpose[i] =  purposeValue;
            }
        }

        // Weight fixes the shared scale. Example: a highest weight of 80 gives a range top of 96.
        // A weight target of 85 raises weightMax to 85 and the top to 102, so the target line
        // stays visible.
        float weightMax = getMaxValue(seriesWeight);

        if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT
                && purposeValue > weightMax) {
            weightMax = purposeValue;
        }

        plot.setRangeBoundaries(0, weightMax * 1.2, BoundaryMode.FIXED);

        XYSeries series1 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(seriesWeight),         // y-axes
                "Weight");                           // lable

        // Each other metric is rescaled so that its own maximum lands at a fixed share of
        // weightMax: fat 0.8, muscle 0.6, BMI 0.4, bone 0.2. The lines therefore sit in separate
        // bands. Example: weightMax 80 and highest fat 25 give a factor 3.2, so 25 is drawn at 64.
        XYSeries series2 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(getRelativeToWeightArray(seriesFat, weightMax, 0.8f)),            // y-axes
                "Fat");                              // lable

        XYSeries series3 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(getRelativeToWeightArray(seriesMuscle, weightMax, 0.6f)),          // y-axes
                "Muscle");                           // lable

        XYSeries series4 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(getRelativeToWeightArray(seriesBones, weightMax, 0.2f)),           // y-axes
                "Bone");                             // lable

        XYSeries series5 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(getRelativeToWeightArray(seriesBMI, weightMax, 0.4f)),             // y-axes
                "BMI");                              // lable

        // Dashed 5-width stroke, 10 on and 5 off, for the target line. Its colour matches the
        // metric the target belongs to.
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(5);
        p.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));

        LineAndPointFormatter series6Format = null;

        float weightCoeficient = 0;

        // otherMax must be the maximum of the metric the target belongs to, so the target is
        // scaled with the same factor as that metric's line.
        float otherMax = getMaxValue(seriesPurpose);

        switch (pref.getTargetType(pref.getCurrentProfileUUID())){
            // No target gives a transparent line and a factor of 0. That series is never added
            // below, since it is only added for a weight, fat, muscle or BMI target.
            case Purpose.NONE: {
                p.setColor(Color.TRANSPARENT);
                series6Format = new LineAndPointFormatter(Color.TRANSPARENT, null, null, null);
                series6Format.setLinePaint(p);
                break;
            }
            case Purpose.WEIGHT: {
                p.setColor(Color.WHITE);
                series6Format = new LineAndPointFormatter(Color.WHITE, null, null, null);
                series6Format.setLinePaint(p);
                // Factor 1 with otherMax equal to weightMax leaves the weight target unscaled, in
                // the same units as the weight line.
                weightCoeficient = 1;
                otherMax = weightMax;
                break;
            }
            case Purpose.FAT: {
                p.setColor(Color.RED);
                series6Format = new LineAndPointFormatter(Color.RED, null, null, null);
                series6Format.setLinePaint(p);
                weightCoeficient = 0.8f;
                otherMax = getMaxValue(seriesFat);
                break;
            }
            case Purpose.MUSCLE: {
                p.setColor(Color.GREEN);
                series6Format = new LineAndPointFormatter(Color.GREEN, null, null, null);
                series6Format.setLinePaint(p);
                weightCoeficient = 0.6f;
                otherMax = getMaxValue(seriesMuscle);
                break;
            }
            case Purpose.BMI: {
                p.setColor(Color.BLUE);
                series6Format = new LineAndPointFormatter(Color.BLUE, null, null, null);
                series6Format.setLinePaint(p);
                weightCoeficient = 0.4f;
                otherMax = getMaxValue(seriesBMI);
                break;
            }
        }

        // Example for a fat target of 20: weightMax 80, factor 0.8 and highest fat 25 give 80 ×
        // 0.8 / 25 = 2.56, so 20 is drawn at 51.2, on the same scale as the fat points.
        XYSeries series6 = new SimpleXYSeries(
                Arrays.asList(seriesXBase),          // x-axis
                Arrays.asList(getRelativeToWeightArrayForPurpose(seriesPurpose, weightMax, weightCoeficient, otherMax)),            // y-axes
                "WeightPurpose");

        // A target line is added just before its own metric's series and only when that metric is
        // shown. A bone target has no branch and is never drawn.
        if (pref.isShowPlotWeight()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.WEIGHT) {
                if(series6Format != null) {
                    plot.addSeries(series6, series6Format);
                }
            }
            LineAndPointFormatter series1Format = new LineAndPointFormatter();
            PointLabelFormatter plf1 = new PointLabelFormatter();
            // With weighing units 2, weight labels use 85 % of the default text size.
            if(pref.getWeighingUnits() == 2) {
                plf1.getTextPaint().setTextSize(plf1.getTextPaint().getTextSize() * 0.85f);
            }
            series1Format.setPointLabelFormatter(plf1);
            // More than 10 points always uses the _100 configuration. Otherwise the show-values
            // preference picks between the labelled and unlabelled configuration.
            if (series1.size() > 10) {
                series1Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series1Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1);
                } else {
                    series1Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf1_no_lable);
                }
            }

            // Labels read the unscaled arrays, so they show real values while the points sit at
            // scaled heights. Weight goes through weightAsString; the other metrics use one
            // decimal.
            final Number[] numbers = seriesWeight;
            series1Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries xySeries, int i) {
                    return MainMenuMeasureData.weightAsString(numbers[i].doubleValue(), MainMenuActivity.this);
                }
            });
            plot.addSeries(series1, series1Format);
        }

        if (pref.isShowPlotFat()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.FAT) {
                if(series6Format != null) {
                    plot.addSeries(series6, series6Format);
                }
            }
            LineAndPointFormatter series2Format = new LineAndPointFormatter();
            series2Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series2.size() > 10) {
                series2Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf2_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series2Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf2);
                } else {
                    series2Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf2_no_lable);
                }
            }

            final Number[] numbers = seriesFat;
            series2Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries xySeries, int i) {
                    return String.format("%.1f", numbers[i].doubleValue());
                }
            });
            plot.addSeries(series2, series2Format);
        }

        if (pref.isShowPlotMuscle()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.MUSCLE) {
                if(series6Format != null) {
                    plot.addSeries(series6, series6Format);
                }
            }
            LineAndPointFormatter series3Format = new LineAndPointFormatter();
            series3Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series3.size() > 10) {
                series3Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf3_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series3Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf3);
                } else {
                    series3Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf3_no_lable);
                }
            }

            final Number[] numbers = seriesMuscle;
            series3Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries xySeries, int i) {
                    return String.format("%.1f", numbers[i].doubleValue());
                }
            });
            plot.addSeries(series3, series3Format);
        }

        // Bones is the one metric shown without a target line check.
        if (pref.isShowPlotBones()) {
            LineAndPointFormatter series4Format = new LineAndPointFormatter();
            series4Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series4.size() > 10) {
                series4Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf4_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series4Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf4);
                } else {
                    series4Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf4_no_lable);
                }
            }

            final Number[] numbers = seriesBones;
            series4Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries xySeries, int i) {
                    return String.format("%.1f", numbers[i].doubleValue());
                }
            });
            plot.addSeries(series4, series4Format);
        }

        if (pref.isShowPlotBMI()) {
            if(pref.getTargetType(pref.getCurrentProfileUUID()) == Purpose.BMI) {
                if(series6Format != null) {
                    plot.addSeries(series6, series6Format);
                }
            }
            LineAndPointFormatter series5Format = new LineAndPointFormatter();
            series5Format.setPointLabelFormatter(new PointLabelFormatter());
            if (series5.size() > 10) {
                series5Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf5_100);
            } else {
                if (pref.isShowPlotValuse()) {
                    series5Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf5);
                } else {
                    series5Format.configure(getApplicationContext(), R.xml.line_point_formatter_with_plf5_no_lable);
                }
            }

            final Number[] numbers = seriesBMI;
            series5Format.setPointLabeler(new PointLabeler() {
                @Override
                public String getLabel(XYSeries xySeries, int i) {
                    return String.format("%.1f", numbers[i].doubleValue());
                }
            });
            plot.addSeries(series5, series5Format);
        }

        // One tick per index means each tick falls on an x value that GraphXLabelFormat can turn
        // back into a date. A single segment uses 2, its two duplicated points.
        if (segmentsList.size() == 1) {
            plot.setDomainStep(XYStepMode.SUBDIVIDE, 2);
        } else {
            plot.setDomainStep(XYStepMode.SUBDIVIDE, segmentsList.size());
        }
        plot.getGraphWidget().setDomainValueFormat(new GraphXLabelFormat(seriesX));

        plot.redraw();
    }

    /**
     * Changes the segments in place. Each non-positive average of weight, fat, muscle, BMI or bone
     * is replaced by the nearest earlier positive value of the same metric. Example: weights 70,
     * 0, 0, 72 become 70, 70, 70, 72. A leading non-positive value has no earlier source, stays as
     * it is, and becomes a null point later.
     */
    private void prepareMeasureData(ArrayList<Segment> segmentsList) {
        Segment curentSegment;
        Segment pastSegment;
        for (int i = 0; i < segmentsList.size(); i++) {
            curentSegment = segmentsList.get(i);
            if (curentSegment.getAvgWeightKg() <= 0) {
                for (int ii = i - 1; ii >= 0; ii--) {
                    pastSegment = segmentsList.get(ii);
                    if (pastSegment.getAvgWeightKg() > 0) {
                        curentSegment.setAvgWeightKg(pastSegment.getAvgWeightKg());
                        break;
                    }
                }
            }
            if (curentSegment.getAvgFatPercents() <= 0) {
                for (int ii = i - 1; ii >= 0; ii--) {
                    pastSegment = segmentsList.get(ii);
                    if (pastSegment.getAvgFatPercents() > 0) {
                        curentSegment.setAvgFatPercents(pastSegment.getAvgFatPercents());
                        break;
                    }
                }
            }
            if (curentSegment.getAvgMusclePercents() <= 0) {
                for (int ii = i - 1; ii >= 0; ii--) {
                    pastSegment = segmentsList.get(ii);
                    if (pastSegment.getAvgMusclePercents() > 0) {
                        curentSegment.setAvgMusclePercents(pastSegment.getAvgMusclePercents());
                        break;
                    }
                }
            }
            if (curentSegment.getAvgBMI() <= 0) {
                for (int ii = i - 1; ii >= 0; ii--) {
                    pastSegment = segmentsList.get(ii);
                    if (pastSegment.getAvgBMI() > 0) {
                        curentSegment.setAvgBMI(pastSegment.getAvgBMI());
                        break;
                    }
                }
            }
            if (curentSegment.getAvgBonePercents() <= 0) {
                for (int ii = i - 1; ii >= 0; ii--) {
                    pastSegment = segmentsList.get(ii);
                    if (pastSegment.getAvgBonePercents() > 0) {
                        curentSegment.setAvgBonePercents(pastSegment.getAvgBonePercents());
                        break;
                    }
                }
            }
        }
    }

    //non-positive values are not plotted
    private Number checkForBelowZero(float value) {
        if (value <= 0) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * Scales the array so that its largest value becomes max × prec, and keeps null entries null.
     * If every entry is null or non-positive, thisMax is 0; the float division then throws
     * nothing, and every non-null result is a non-finite or zero value.
     */
    private Number[] getRelativeToWeightArray(Number[] array, float max, float prec) {
        float thisMax = getMaxValue(array);
        Number arrayResult[] = new Number[array.length];
        float coeficient = max*prec/thisMax;
        for (int i = 0; i < arrayResult.length; i++) {
            if (array[i] == null) {
                arrayResult[i] = null;
            } else {
                arrayResult[i] = array[i].floatValue() * coeficient;
            }
        }
        return arrayResult;
    }

    /**
     * Like getRelativeToWeightArray, except the divisor is passed in, so the target series can
     * share the factor computed from its metric's values rather than its own.
     */
    private Number[] getRelativeToWeightArrayForPurpose(Number[] array, float weightMax, float koeficient, float otherMax) {
        Number arrayResult[] = new Number[array.length];
        float coeficient = weightMax*koeficient/otherMax;
        for (int i = 0; i < arrayResult.length; i++) {
            if (array[i] == null) {
                arrayResult[i] = null;
            } else {
                arrayResult[i] = array[i].floatValue() * coeficient;
            }
        }
        return arrayResult;
    }

    /**
     * Largest non-null value, starting from 0. An empty array, an all-null array or all
     * non-positive values give 0.
     */
    private float getMaxValue(Number[] array) {
        float max = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
            } else if (max < array[i].floatValue()) {
                max = array[i].floatValue();
            }
        }
        return max;
    }

    /**
     * Maps non-null values linearly onto bottomPadding to bottomPadding + interval. Example: 60,
     * 70, 80 with interval 100 and padding 10 give 10, 60, 110. All-equal values become defVal. An
     * array with only nulls is returned as is.
     */
    private Number[] getRelativeArray(Number[] array, int interval, int bottomPadding, int defVal) {
        Number min = null;
        Number max = null;

        for (int i = 0; i < array.length; i++) {
            // min and max are seeded from the first entry. While it is null they stay null, so the
            // next entry seeds them, and nulls after that are skipped.
            if (min == null & max == null) {
                min = array[i];
                max = array[i];
            } else if (array[i] == null) {
                continue;
            } else {
                if (min.doubleValue() > array[i].doubleValue()) {
                    min = array[i];
                }
                if (max.doubleValue() < array[i].doubleValue()) {
                    max = array[i];
                }
            }
        }
        if (max == null & min == null) {
            return array;
        } else if (min.doubleValue() == max.doubleValue()) {
            Number arrayResult[] = new Number[array.length];
            for (int i = 0; i < arrayResult.length; i++) {
                if (array[i] == null) {
                    arrayResult[i] = null;
                } else {
                    arrayResult[i] = defVal;
                }
            }
            return arrayResult;
        } else {
            Number arrayResult[] = new Number[array.length];
            for (int i = 0; i < arrayResult.length; i++) {
                if (array[i] != null) {
                    arrayResult[i] = (((array[i].doubleValue() - min.doubleValue()) / (max.doubleValue() - min.doubleValue())) * interval) + bottomPadding;
                } else {
                    arrayResult[i] = null;
                }
            }
            return arrayResult;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes items 0 and 1 before adding them again, so repeated preparation does not
        // duplicate them. The items appear only on the main screen, child 0.
        menu.removeItem(0);
        menu.removeItem(1);

        if (mainFlipper == null) {

        } else {
            if (mainFlipper.getDisplayedChild() == 0) {
                menu.add(0, 0, 0, Localizer.getInstance(this).getLocalizedString("[menu] Settings")).setIcon(R.drawable.settings_button_menu);
                menu.add(0, 1, 1, Localizer.getInstance(this).getLocalizedString("[menu] History")).setIcon(R.drawable.history_button_menu);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids match the adds in onPrepareOptionsMenu: 0 opens settings, 1 opens history.
        // These mirror the toolbar buttons, except that the history item leaves the status bar
        // untinted.
        switch (item.getItemId()) {
            case 0:
                settingsView.setTTSView();
                mainFlipper.setDisplayedChild(1);
                break;
            case 1:
                historyMonthView.updateAdapter();
                mainFlipper.setDisplayedChild(4);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Reflection on the framework MenuBuilder shows icons in the overflow menu. A missing
        // method is only logged, but any other reflection failure is rethrown as a
        // RuntimeException.
        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
                Log.e("MainMenuActivity", "onMenuOpened", e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Called after a profile switch. Pushes the profile's body parameters to the processor, if
     * there is one, then refreshes every data view, the target screen and the plot.
     */
    public void updateScaleData() {
        if (mScaleProcessor != null) {
            String profileUUID = pref.getCurrentProfileUUID();
            mScaleProcessor.setParameters(
                    pref.isMale(profileUUID),
                    pref.isAthletic(profileUUID),
                    pref.getHeightMeters(profileUUID),
                    pref.getAge(profileUUID)
            );
        }
        mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));
        historyMonthView.updateAdapter();
        historyQuoterView.updateAdapter();
        historyDaysView.updateAdapter();
        difView7.setData(DifView.SEVEN_DAYS);
        difView30.setData(DifView.THIRTY_DAYS);
        purposeView.updatePurpose();
        updatePlot();
    }

    /**
     * For a change of units. The main measure view reformats through updateUnitData, and the
     * histories, differences and plot are rebuilt.
     */
    public void updateUnitData() {
        mainMenuMeasureData.updateUnitData(mDBWorker.getLastMeasure(pref));

        historyMonthView.updateAdapter();
        historyQuoterView.updateAdapter();
        historyDaysView.updateAdapter();
        difView7.setData(DifView.SEVEN_DAYS);
        difView30.setData(DifView.THIRTY_DAYS);
        updatePlot();
    }

    /**
     * Refreshes the views but not the plot. onStart and setup use it; callers that change plotted
     * data must also call updatePlot.
     */
    public void updateData() {
        mainMenuMeasureData.setMeasureData(mDBWorker.getLastMeasure(pref));

        historyMonthView.updateAdapter();
        historyQuoterView.updateAdapter();
        historyDaysView.updateAdapter();
        difView7.setData(DifView.SEVEN_DAYS);
        difView30.setData(DifView.THIRTY_DAYS);
    }

    public void setMeasureData(MeasureData measureData) {
        // Shows one measurement on the measurement detail screen.
        measurmentView.setData(measureData);
    }

    public void setQuoterData(long startTime, long endTime) {
        // Narrows the second history list to the given time span; setDayData does the same for the
        // day list.
        historyQuoterView.updateAdapter(startTime, endTime);
    }

    public void setDayData(long startTime, long endTime) {
        historyDaysView.updateAdapter(startTime, endTime);
    }

    public void showQuitDialog() {
        // Yes finishes the activity; No only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(Localizer.getInstance(this).getLocalizedString("[quit_dialog] Confirmation"))
                .setMessage(Localizer.getInstance(this).getLocalizedString("[quit_dialog] Quit this Application?"))
                .setPositiveButton(Localizer.getInstance(this).getLocalizedString("[quit_dialog] Yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int arg1) {
                        finish();
                    }
                })
                .setNegativeButton(Localizer.getInstance(this).getLocalizedString("[quit_dialog] No"), null)
                .show();
    }

    /**
     * Fills both tip panels with localized text and wires their buttons. At most one panel is
     * shown at start: quick start first, and best practice only if quick start is turned off.
     */
    public void initHelp() {
        //Quick start
        quickStart = findViewById(R.id.quick_start);
        ((TextView) quickStart.findViewById(R.id.title)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] Quick Start Guide"));

        ((TextView) quickStart.findViewById(R.id.text_1)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] 1. Insert batteries (included)"));
        ((TextView) quickStart.findViewById(R.id.text_2)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] 2. Install the scale on hard flat surface"));
        ((TextView) quickStart.findViewById(R.id.text_3)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] 3. Direct contact to the skin is required for additional measurements (no socks)"));
        ((TextView) quickStart.findViewById(R.id.text_4)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] 4. Step on the scale"));
        ((TextView) quickStart.findViewById(R.id.text_5)).setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] 5. Wait for 2 sound beeps"));

        //Best practice
        bestPract = findViewById(R.id.best_prectice);
        ((TextView) bestPract.findViewById(R.id.title)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] Measurement Best Practice"));

        ((TextView) bestPract.findViewById(R.id.text_1)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 1. At morning"));
        ((TextView) bestPract.findViewById(R.id.text_2)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 2. Toilet"));
        ((TextView) bestPract.findViewById(R.id.text_3)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 3. No clothes"));
        ((TextView) bestPract.findViewById(R.id.text_4)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 4. Measure"));
        ((TextView) bestPract.findViewById(R.id.text_5)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 5. Shower"));
        ((TextView) bestPract.findViewById(R.id.text_6)).setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] 6. Breakfest"));

        Button quickStartDontShowButton = (Button) quickStart.findViewById(R.id.dont_show_button);
        quickStartDontShowButton.setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] Don't show"));
        quickStartDontShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Don't show switches the guide off for good. Both buttons restart the 20-hour
                // wait, and closing quick start brings up best practice if that is still on.
                pref.setIsShowQuicGuide(false);
                pref.setHelpLastShowTime(System.currentTimeMillis());
                if (pref.isShowBestPract()) {
                    bestPract.setVisibility(View.VISIBLE);
                }
                quickStart.setVisibility(View.GONE);
            }
        });

        Button quickStartCloseButton = (Button) quickStart.findViewById(R.id.close_button);
        quickStartCloseButton.setText(Localizer.getInstance(this).getLocalizedString("[start_tips_screen] Close"));
        quickStartCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.setHelpLastShowTime(System.currentTimeMillis());
                if (pref.isShowBestPract()) {
                    bestPract.setVisibility(View.VISIBLE);
                }
                quickStart.setVisibility(View.GONE);
            }
        });

        Button bestPractDontShowButton = (Button) bestPract.findViewById(R.id.dont_show_button);
        bestPractDontShowButton.setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] Don't show"));
        bestPractDontShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button switches best practice off. Close just restarts the wait.
                pref.setIsShowBestPract(false);
                pref.setHelpLastShowTime(System.currentTimeMillis());
                bestPract.setVisibility(View.GONE);
            }
        });

        Button bestPractCloseButton = (Button) bestPract.findViewById(R.id.close_button);
        bestPractCloseButton.setText(Localizer.getInstance(this).getLocalizedString("[measurement_tips_screen] Close"));
        bestPractCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.setHelpLastShowTime(System.currentTimeMillis());
                bestPract.setVisibility(View.GONE);
            }
        });
        //show tips again 20 hours after they were last closed
        if (pref.getHelpLastShowTime() + 72000000L < System.currentTimeMillis()) {
            // Example: closed at time T, the panels return at the first start after T + 72,000,000
            // ms. A stored time of 0 shows them at once.
            if (pref.isShowQuicGuide()) {
                quickStart.setVisibility(View.VISIBLE);
            } else if (pref.isShowBestPract()) {
                bestPract.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shown only until the user answers once. Either answer records that the prompt was shown,
     * stores the choice, syncs the settings toggle and the profile selection notice, and hides the
     * panel.
     */
    public void initGoogleHelpEnabledScreen() {
        googleFitEnabled = findViewById(R.id.fit_enabled);
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitWhatFor)).setText(Localizer.getInstance(this).getLocalizedString("[google_fit_screen] Would you like to upload new measurements to Google Fit?"));
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitWhatFor)).setTypeface(TypefaceHolder.getInstance(this).getLight());
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitWhatIs)).setText(Localizer.getInstance(this).getLocalizedString("[google_fit_screen] More about Google Fit"));
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitWhatIs)).setTypeface(TypefaceHolder.getInstance(this).getRegular());
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitLater)).setText(Localizer.getInstance(this).getLocalizedString("[google_fit_screen] You can enable it later"));
        ((TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitLater)).setTypeface(TypefaceHolder.getInstance(this).getLight());
        TextView yesButton = (TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitYes);
        yesButton.setText(Localizer.getInstance(this).getLocalizedString("[google_fit_screen] Yes"));
        yesButton.setTypeface(TypefaceHolder.getInstance(this).getRegular());
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.setGoogleFitSendEnabled(true);
                pref.setGoogleFitEnabledScreenWasShow(true);
                // Yes also connects the client at once, without waiting for the next onStart.
                mGoogleFitHelper.connectClient();
                googleFitEnabled.setVisibility(View.GONE);
                settingsView.setEnableGoogleFit(true);
                updateProfileSelectionNotice();
            }
        });

        TextView noButton = (TextView) googleFitEnabled.findViewById(R.id.enabledGoogleFitNo);
        noButton.setText(Localizer.getInstance(this).getLocalizedString("[google_fit_screen] No"));
        noButton.setTypeface(TypefaceHolder.getInstance(this).getRegular());
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pref.setGoogleFitSendEnabled(false);
                pref.setGoogleFitEnabledScreenWasShow(true);
                googleFitEnabled.setVisibility(View.GONE);
                settingsView.setEnableGoogleFit(false);
                updateProfileSelectionNotice();
            }
        });

        LinearLayout button = (LinearLayout) googleFitEnabled.findViewById(R.id.enabledGoogleFitWhatIsButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the link from the google_fit string resource in whatever app handles VIEW.
                String url = getResources().getString(R.string.google_fit);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        if (!pref.isGoogleFitEnabledScreenWasShow()) {
            googleFitEnabled.setVisibility(View.VISIBLE);
        }
    }

    public TextToSpeechHelper getTtsHelper() {
        return ttsHelper;
    }

    /**
     * Turns the plot's x values, which are point indices, back into dates from seriesX. The
     * pattern follows the same plot period setting that updatePlot used to pick the segment size.
     */
    class GraphXLabelFormat extends Format {
        private Number seriesX[];
        private SimpleDateFormat format;

        public GraphXLabelFormat(Number seriesX[]) {
            this.seriesX = seriesX;
            // Period 0 shows the day of month, 1 the day plus the stand-alone month, 2 the
            // abbreviated stand-alone month.
            switch (pref.getPlotPeriod()) {
                case 0:
                    format = new SimpleDateFormat("d");
                    break;
                case 1:
                    format = new SimpleDateFormat("d LLLLL");
                    break;
                case 2:

                    format = new SimpleDateFormat("LLL");
                    break;
                default:
                    break;

            }
        }

        @Override
        public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
            // The domain value arrives as a number and is rounded to the nearest index. Example:
            // 2.0 selects seriesX[2].
            int pos = Math.round(Float.parseFloat(object.toString()));
            buffer.append(format.format(new Date(seriesX[pos].longValue())));
            // With more than 10 points the text is cleared, so the x axis shows no dates; this
            // matches the point labels, whose configuration changes above 10 points.
            if (seriesX.length > 10) {
                buffer.setLength(0);
            }
            return buffer;
        }

        @Override
        public Object parseObject(String string, ParsePosition position) {
            return Arrays.asList(seriesX).indexOf(string);
        }

    }

    public Settings getSettingsView() {
        return settingsView;
    }

    public void updateProfileList() {
        // Refreshes the profile list and whether the main screen shows the profile name after
        // profiles change.
        profileSelection.notifyDragSortListViewDataSetChanged();
        mainMenuMeasureData.updateProfileNameVisibility();
    }

    public boolean getIsOpen(){
        return isOpen;
    }

    public void setFocusToMainLayout() {
        // Gives focus to the main layout, moving it away from whichever field had it.
        findViewById(R.id.mainLayout).requestFocus();
    }

    public void updateProfileSelectionNotice() {
        // Null-checked because Google Fit results can arrive before initUI has set
        // profileSelection.
        if (profileSelection != null) {
            profileSelection.updateNotice();
        }
    }
}
