/*
 * Builds the settings screen as a RelativeLayout that inflates its own layout, sets every label
 * from a Localizer key and wires each control to SmartScalePreferences, plus ScaleProcessor or the
 * owning MainMenuActivity where a change has to take effect at once. All wiring happens in the
 * constructors, but the activity and the shared ViewFlipper arrive later through setActivity and
 * setFlipper. Most handlers call into the activity, so both setters must run before the user can
 * touch the screen. Moving to another screen means switching the flipper's displayed child. The
 * public methods let the activity push state back in: the reset-pair row, the Google Fit switch
 * and the text-to-speech status panels.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.marketing.AppCompat;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;
import com.torneren.smartscale.ui.dialog.DbBackupPeriodDialog;
import com.torneren.smartscale.ui.dialog.DownloadStoredMeasurementNotificationDialog;
import com.torneren.smartscale.ui.elements.CustomRadioButton;
import com.torneren.smartscale.ui.elements.DubleCustomRadioButton;

public class Settings extends RelativeLayout {
    //UI
    private TextView settingsDone;
    /**
     * Stays null below Android 5, because init only looks it up inside the version check; each
     * later use sits behind that same check or in a listener that is only attached there.
     */
    private RelativeLayout brokePair;
    private Switch saveMeasurementsSwitch;
    private RelativeLayout userProfile;
    private RelativeLayout googleFitTips;
    private CustomRadioButton weighingUnits;
    private RelativeLayout aboutApp;
    private Switch enableGoogleFit;
    /**
     * Like brokePair, this is only assigned on Android 5 and above.
     */
    private Switch createPair;
    private Switch detectBTCrash;
    private RelativeLayout dbBackup;
    private TextView dbBackupText;
    //tts
    private RelativeLayout ttsSettings;
    private DubleCustomRadioButton scopeDeep;
    private TextView downloadTTSMis;
    private TextView downloadLangMis;
    private Switch ttsSoundSwitch;
    //tts stats
    private LinearLayout ttsOK;
    private LinearLayout ttsMis;
    private LinearLayout ttsLangMis;
    private LinearLayout ttsExeption;

    /**
     * Null until setActivity is called; the handlers below dereference it without checking, so it
     * must be set before any control is used.
     */
    private MainMenuActivity activity;
    /**
     * Null until setFlipper is called; the child index passed to setDisplayedChild decides which
     * screen the flipper shows.
     */
    private ViewFlipper mainFlipper;

    public Settings(Context context) {
        super(context);
        init();
    }

    public Settings(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Settings(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so the view is fully wired no matter how it is created;
     * activity and mainFlipper are still null while this runs, and only the listeners use them.
     */
    private void init() {
        /*
        * Trick to initialise scale processor
        */
        ScaleProcessor.getInstance(getContext());
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // view.findViewById searches the inflated children.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.settings_menu, this);

        ((TextView) view.findViewById(R.id.title)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Settings"));
        ((TextView) view.findViewById(R.id.title_user_profile)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] User Profile"));
        ((TextView) view.findViewById(R.id.title_weight_units)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Weight units"));
        ((TextView) view.findViewById(R.id.title_create_pair)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Create pair"));
        ((TextView) view.findViewById(R.id.title_application)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Application"));
        ((TextView) view.findViewById(R.id.title_experimental)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Experimental"));
        ((TextView) view.findViewById(R.id.title_google_fit)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Google Fit"));
        ((TextView) view.findViewById(R.id.text_user_profile)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Configure"));
        ((TextView) view.findViewById(R.id.text_weight_units_1)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Note: This is application only settings."));
        ((TextView) view.findViewById(R.id.text_weight_units_2)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] To configure the scale, please use the button on its bottom"));
        ((TextView) view.findViewById(R.id.text_broke_pair)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Reset pair"));
        ((TextView) view.findViewById(R.id.text_abaut_application)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] About"));
        ((TextView) view.findViewById(R.id.text_google_fit_tips)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Tips"));
        ((TextView) view.findViewById(R.id.title_anounce)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Announcements"));
        ((TextView) view.findViewById(R.id.text_tts_settings)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Configure"));
        ((TextView) view.findViewById(R.id.text_tts_double_button)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Changes scope"));
        ((TextView) view.findViewById(R.id.text_tts_missing)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Text-to-speech engine is not found"));
        ((TextView) view.findViewById(R.id.text_tts_language_missing)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] English voice data is not found"));
        ((TextView) view.findViewById(R.id.text_tts_exeption)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Failed to setup text to speech system's engine."));
        ((TextView) view.findViewById(R.id.title_saved_measurements)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Offline measurements"));
        ((TextView) view.findViewById(R.id.title_dbbackup)).setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Database backup period"));

        //settings "Done"
        settingsDone = (TextView) view.findViewById(R.id.settingsDone);
        // Returns the flipper to child 0; the null check makes the tap do nothing if setFlipper
        // was never called.
        settingsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainFlipper != null) {
                    mainFlipper.setDisplayedChild(0);
                    // invalidateOptionsMenu makes the activity prepare its options menu again for
                    // the child now shown.
                    activity.invalidateOptionsMenu();
                }
            }
        });
        settingsDone.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Done"));

        userProfile = (RelativeLayout) view.findViewById(R.id.user_profile);
        userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainFlipper != null) {
                    // Switches the shared flipper to child 11, guarded against a missing flipper
                    // like the Done handler.
                    mainFlipper.setDisplayedChild(11);
                }
            }
        });

        googleFitTips = (RelativeLayout) view.findViewById(R.id.google_fit_tips);
        googleFitTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainFlipper != null) {
                    // Switches the shared flipper to child 8.
                    mainFlipper.setDisplayedChild(8);
                }
            }
        });


        weighingUnits = (CustomRadioButton) view.findViewById(R.id.weighing_units);
        weighingUnits.setListener(new CustomRadioButton.OnButtonClickListener() {
            @Override
            public void onClick(int position) {

            /*
            * 0-KG
            * 1-LB
            * 2-ST
            */
                SmartScalePreferences.getInstance(getContext()).setWeighingUnits(position);
                // The preference is written before activity.updateUnitData runs, so anything that
                // reads it back from SmartScalePreferences already sees the new position.
                activity.updateUnitData();

            }
        });

        // The initial selection comes from the stored position, so the control opens on the unit
        // last chosen.
        weighingUnits.setCheack(SmartScalePreferences.getInstance(getContext()).getWeighingUnits());
        weighingUnits.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] kg"), Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] lb"), Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] st"));


        // Pairing controls exist only on Android 5 and above; otherwise the whole pair_layout is
        // hidden and brokePair and createPair are never assigned.
        if (AppCompat.isAndroidVersion5OrAbove()) {

            brokePair = (RelativeLayout) view.findViewById(R.id.broke_pair);
            // The reset row is hidden if pairing is off or no device address is remembered; for
            // example, pairing on with a null address hides it, while pairing on with an address
            // stored leaves it as inflated.
            if(!SmartScalePreferences.getInstance(getContext()).isCreatePair()) {
                brokePair.setVisibility(GONE);
            } else if (ScaleProcessor.getLastDeviceAddres() == null) {
                brokePair.setVisibility(GONE);
            }
            brokePair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forgets the remembered device and hides the row; setBrokenPairVisibility can
                    // show it again once ScaleProcessor holds a new address.
                    ScaleProcessor.removeLastDeviceAddres();
                    brokePair.setVisibility(GONE);
                }
            });

            createPair = (Switch) view.findViewById(R.id.pair_switch);
            createPair.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Create pair"));
            createPair.setChecked(SmartScalePreferences.getInstance(getContext()).isCreatePair());
            createPair.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Turning pairing on only stores the flag and passes it to ScaleProcessor;
                    // turning it off also forgets the saved address, hides the reset row and
                    // disconnects through the activity.
                    SmartScalePreferences.getInstance(getContext()).setCreatePair(b);
                    ScaleProcessor.setIsSaveScales(b);
                    if (!b) {
                        ScaleProcessor.removeLastDeviceAddres();
                        brokePair.setVisibility(GONE);
                        activity.disconnect();
                    }
                }
            });
        } else {
            (view.findViewById(R.id.pair_layout)).setVisibility(GONE);
        }

        //experimental BT crash detecting
        detectBTCrash = (Switch) view.findViewById(R.id.experimental_detect_bt_crash_switch);
        detectBTCrash.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Detect system Bluetooth service crash"));
        detectBTCrash.setChecked(SmartScalePreferences.getInstance(getContext()).isDetectBTCrash());
        detectBTCrash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SmartScalePreferences.getInstance(getContext()).setDetectBTCrash(b);
                // Only switching off has side effects: the stored crash flag is cleared and the
                // activity restarts scanning; switching on just stores the preference.
                if (!b) {
                    SmartScalePreferences.getInstance(getContext()).setBTCrash(false);
                    activity.startScanning();
                }
            }
        });

        enableGoogleFit = (Switch) view.findViewById(R.id.google_fit_switch);

        enableGoogleFit.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Upload to Google Fit"));
        enableGoogleFit.setChecked(SmartScalePreferences.getInstance(getContext()).isGoogleFitSendEnabled());
        enableGoogleFit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The preference is stored first and the profile notice refreshed, then the Google
                // Fit client is connected or disconnected to match the new value.
                SmartScalePreferences.getInstance(getContext()).setGoogleFitSendEnabled(b);
                activity.updateProfileSelectionNotice();
                if(b){
                    activity.connectGoogleFittClient();
                } else {
                    activity.disconnectGoogleFittClient();
                }
            }
        });

        aboutApp = (RelativeLayout) view.findViewById(R.id.abaut_application);
        aboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows flipper child 3; this handler has no null check, so setFlipper must have
                // been called before the row is tapped.
                mainFlipper.setDisplayedChild(3);
            }
        });

        ttsSettings = (RelativeLayout)view.findViewById(R.id.tts_settings);
        ttsSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows flipper child 10, with the same reliance on setFlipper as the About row.
                mainFlipper.setDisplayedChild(10);
            }
        });

        scopeDeep = (DubleCustomRadioButton) view.findViewById(R.id.tts_double_button);
        // A stored true selects position 1 and false selects position 0.
        if(SmartScalePreferences.getInstance(getContext()).getTTSScopeDeep()){
            scopeDeep.setCheack(1);
        } else {
            scopeDeep.setCheack(0);
        }
        scopeDeep.setText(Localizer.getInstance(getContext()).getLocalizedString("[main_screen] 30 days"), Localizer.getInstance(getContext()).getLocalizedString("[main_screen] 7 days"));
        scopeDeep.setListener(new DubleCustomRadioButton.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                // Position 0 stores false and any other position stores true, the reverse of the
                // mapping used to set the initial selection.
                if (position == 0) {
                    SmartScalePreferences.getInstance(getContext()).setTTSScopeDeep(false);
                } else {
                    SmartScalePreferences.getInstance(getContext()).setTTSScopeDeep(true);
                }
            }
        });

        ttsSoundSwitch = (Switch) view.findViewById(R.id.tts_sound_switch);
        // The switch state and the stored sound flag are kept equal: the initial state is read
        // from the preference and every change is written straight back.
        ttsSoundSwitch.setChecked(SmartScalePreferences.getInstance(getContext()).getTTSPalySound());
        ttsSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SmartScalePreferences.getInstance(getContext()).setTTSPlaySound(b);
            }
        });
        ttsSoundSwitch.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Play sound"));

        ttsOK = (LinearLayout)view.findViewById(R.id.tts_layout_ok);
        ttsMis = (LinearLayout)view.findViewById(R.id.tts_layout_tts_missing);
        ttsLangMis = (LinearLayout)view.findViewById(R.id.tts_layout_language_missing);
        ttsExeption = (LinearLayout)view.findViewById(R.id.tts_layout_exeption);

        downloadTTSMis = (TextView) view.findViewById(R.id.download_tts_missing);
        downloadTTSMis.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Install voice data"));
        // Starts the system action for installing text-to-speech data and then finishes the
        // hosting activity.
        downloadTTSMis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installTTSIntent);
                activity.finish();
            }
        });
        downloadLangMis = (TextView) view.findViewById(R.id.download_lang_missing);
        downloadLangMis.setText(Localizer.getInstance(getContext()).getLocalizedString("[profiles_screen] Install text-to-speech engine"));
        // Uses the same install action as the link above and likewise finishes the activity.
        downloadLangMis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                activity.startActivity(installTTSIntent);
                activity.finish();
            }
        });

        saveMeasurementsSwitch = (Switch) view.findViewById(R.id.saved_measurements_switch);
        saveMeasurementsSwitch.setText(Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Download stored measurements"));
        saveMeasurementsSwitch.setChecked(SmartScalePreferences.getInstance(getContext()).isDownloadStoredMeasurements());
        // Switching on does not store anything yet; a confirmation dialog decides, and only
        // onAccept persists true.
        saveMeasurementsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    DownloadStoredMeasurementNotificationDialog dialog = new DownloadStoredMeasurementNotificationDialog();
                    dialog.setDelegate(new DownloadStoredMeasurementNotificationDialog.DownloadStoredMeasurementNotificationDialogDelegate() {
                        @Override
                        public void onAccept() {
                            SmartScalePreferences.getInstance(getContext()).setIsDownloadStoredMeasurements(true);
                            // ScaleProcessor receives the value read back from preferences, so it
                            // follows exactly what was saved.
                            ScaleProcessor.setIsSendSavedMeasurement(SmartScalePreferences.getInstance(getContext()).isDownloadStoredMeasurements());
                        }

                        @Override
                        public void onCansel() {
                            // setChecked(false) fires this listener again with false, and its else
                            // branch stores false and updates ScaleProcessor, so the two lines
                            // after it write that same state again.
                            saveMeasurementsSwitch.setChecked(false);
                            SmartScalePreferences.getInstance(getContext()).setIsDownloadStoredMeasurements(false);
                            ScaleProcessor.setIsSendSavedMeasurement(SmartScalePreferences.getInstance(getContext()).isDownloadStoredMeasurements());
                        }
                    });
                    // Uses the activity's fragment manager, so this also depends on setActivity
                    // having been called.
                    dialog.show(activity.getFragmentManager(), "DownloadStoredMeasurementNotificationDialog");

                } else {
                    // Here b is false, so this stores false and passes the stored value on to
                    // ScaleProcessor.
                    SmartScalePreferences.getInstance(getContext()).setIsDownloadStoredMeasurements(b);
                    ScaleProcessor.setIsSendSavedMeasurement(SmartScalePreferences.getInstance(getContext()).isDownloadStoredMeasurements());
                }
            }
        });

        dbBackupText = (TextView) view.findViewById(R.id.text_dbbackup);
        // The label starts from the stored backup status and is refreshed whenever the dialog
        // reports a new choice.
        dbBackupText.setText(getTextToDatabaseBackupStatus());
        dbBackup = (RelativeLayout) view.findViewById(R.id.dbbackup);
        dbBackup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DbBackupPeriodDialog dialog = new DbBackupPeriodDialog();
                dialog.setDelegate(new DbBackupPeriodDialog.BackupPeriodDelegate() {
                    @Override
                    public void onClick(int status) {
                        // The chosen status is saved before the label is rebuilt, and the label is
                        // built from the preference, so the text shows what was actually stored.
                        SmartScalePreferences.getInstance(getContext()).setDatabaseBackupStatus(status);
                        dbBackupText.setText(getTextToDatabaseBackupStatus());
                    }
                });
                dialog.show(activity.getFragmentManager(), "DialogFragment");
            }
        });
    }

    /**
     * Maps the stored status to a localized label: 0 gives Off, 1 one day, 2 one week, 3 one
     * month, and any other value also falls back to Off; for example 2 gives "1 week" and 5 gives
     * "Off".
     */
    private String getTextToDatabaseBackupStatus(){
        String out;
        int status = SmartScalePreferences.getInstance(getContext()).getDatabaseBackupStatus();
        switch (status) {
            case 0:
                out = Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Off");
                break;
            case 1:
                out = Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] 1 day");
                break;
            case 2:
                out = Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] 1 week");
                break;
            case 3:
                out = Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] 1 month");
                break;
            default:
                out = Localizer.getInstance(getContext()).getLocalizedString("[settings_screen] Off");
                break;
        }
        return out;
    }

    /**
     * Stores the flipper shared with the activity; the navigation handlers read it on each tap.
     */
    public void setFlipper(ViewFlipper mainFlipper) {
        this.mainFlipper = mainFlipper;
    }

    /**
     * Stores the owning activity, which most handlers and both dialogs need.
     */
    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Only ever makes the row visible and never hides it; the address test comes first, and when
     * the address is non-null the version test keeps brokePair, which is null below Android 5,
     * from being dereferenced.
     */
    public void setBrokenPairVisibility() {
        if (ScaleProcessor.getLastDeviceAddres() != null && AppCompat.isAndroidVersion5OrAbove()) {
            brokePair.setVisibility(VISIBLE);
        }
    }

    /**
     * The null check covers a call made before init has assigned the switch; because setChecked
     * fires the listener when the state changes, this also stores the preference and connects or
     * disconnects Google Fit.
     */
    public void setEnableGoogleFit(boolean isEnable){
        if(enableGoogleFit != null) {
            enableGoogleFit.setChecked(isEnable);
        }
    }

    /**
     * Checks the helper's state in a fixed order: init success, then init exception, then language
     * support. For example, a failed init without an exception but with the language supported
     * shows the ttsMis panel, and the last branch shows ttsLangMis. It requires setActivity to
     * have been called.
     */
    public void setTTSView(){
        if(activity.getTtsHelper().isInitSuccess()){
            ttsOK.setVisibility(VISIBLE);
            ttsMis.setVisibility(GONE);
            ttsLangMis.setVisibility(GONE);
            ttsExeption.setVisibility(GONE);
        } else if(activity.getTtsHelper().isInitWithExeption()){
            ttsOK.setVisibility(GONE);
            ttsMis.setVisibility(GONE);
            ttsLangMis.setVisibility(GONE);
            ttsExeption.setVisibility(VISIBLE);
        } else if(activity.getTtsHelper().isLangSupported()){
            ttsOK.setVisibility(GONE);
            ttsMis.setVisibility(VISIBLE);
            ttsLangMis.setVisibility(GONE);
            ttsExeption.setVisibility(GONE);
        } else {
            ttsOK.setVisibility(GONE);
            ttsMis.setVisibility(GONE);
            ttsLangMis.setVisibility(VISIBLE);
            ttsExeption.setVisibility(GONE);
        }
    }
}
