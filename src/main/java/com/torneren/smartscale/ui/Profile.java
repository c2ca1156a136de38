/*
 * A custom RelativeLayout that edits one user profile: sex, athletic body composition, birthday,
 * height and name. A new profile is held in memory in a ProfileData until Store saves it through
 * DBWorker. An existing profile writes each edit at once to SmartScalePreferences under its uuid.
 * init inflates the layout, localizes the labels and wires the Done, Store and Cancel buttons and
 * the name watcher once. setDataAndUpdate binds a profile each time it is shown and attaches the
 * per-field listeners. After each edit, setDoneButtonDisableOrEnable recomputes the warning icons
 * and whether Done and Store are enabled. Leaving switches the shared ViewFlipper and asks
 * MainMenuActivity to refresh.
 */
package com.torneren.smartscale.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.ui.dialog.CustomDatePickerDialog;
import com.torneren.smartscale.ui.dialog.HeightDialog;
import com.torneren.smartscale.ui.dialog.ResetDialog;
import com.torneren.smartscale.ui.elements.DubleCustomRadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

public class Profile extends RelativeLayout {

    /**
     * Header bars. setDataAndUpdate shows newItem (Store and Cancel) for a new profile and oldItem
     * (Done) for an existing one, never both.
     */
    private RelativeLayout newItem;
    private RelativeLayout oldItem;

    private Switch constitutionSwitch;
    private DubleCustomRadioButton sexButton;

    private RelativeLayout profileBirthday;
    private TextView profileBirthdayText;

    private RelativeLayout profileHeight;
    private TextView profileHeightText;

    /**
     * The Done button of an existing profile. Its enabled state is also the gate that
     * onBackPressed checks.
     */
    private TextView profileDoneOld;

    private TextView profileSaveNew;
    private TextView profileCanselNew;

    private EditText name;

    private SmartScalePreferences pref;
    private DBWorker mDbWorker;

    private ImageView imageSex;

    private ImageView warningBirthday;
    private ImageView warningHeight;
    private ImageView warningName;

    private ViewFlipper mainFlipper;
    private MainMenuActivity activity;

    private TextView titleName;
    private LinearLayout nameLayout;

    /**
     * Chooses where Done leads. True goes to flipper child 11. False goes to child 0 with a help
     * refresh, and Done then sets it back to true, so the false route is taken once per
     * setIsGoToSettings(false).
     */
    private boolean isGoToSettings = true;

    /**
     * Key into pref for an existing profile. It may be null. When it is null, there are no custom
     * profiles and the profile is not new, the name row is hidden.
     */
    private String uuid = null;

    /**
     * Only meaningful while isNew is true. setDataAndUpdate creates a fresh instance for each
     * new-profile session.
     */
    private ProfileData newProfileData;

    /**
     * isModify becomes true once a new profile gets a non-empty name, a birthday or a height, and
     * it decides whether Cancel and Back ask for confirmation. isMainOnly marks the case where the
     * name row is hidden, and then the name is not required.
     */
    private boolean isNew = false;
    private boolean isMainOnly = false;
    private boolean isModify = false;

    /**
     * Each constructor calls init, so the view works the same whether it is built in code or
     * inflated from XML.
     */
    public Profile(Context context) {
        super(context);
        init();
    }

    public Profile(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Profile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * A caller sets this to false so that the next Done returns to the main screen instead of
     * child 11.
     */
    public void setIsGoToSettings(boolean isGoToSettings) {
        this.isGoToSettings = isGoToSettings;
    }

    public boolean isGoToSettings() {
        return isGoToSettings;
    }

    /**
     * Runs once per view. It sets up the listeners that do not depend on which profile is shown.
     * The per-profile state and listeners are set in setDataAndUpdate.
     */
    private void init() {
        pref = SmartScalePreferences.getInstance(getContext());

        mDbWorker = new DBWorker(getContext());

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches profile_menu to this layout, and inflate then returns
        // this layout itself, so view.findViewById searches the inflated children.
        View view = inflater.inflate(R.layout.profile_menu, this);

        ((TextView) view.findViewById(R.id.titleNew)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] User Profile"));
        ((TextView) view.findViewById(R.id.titleOld)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] User Profile"));
        ((TextView) view.findViewById(R.id.title_gender)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Sex"));
        ((TextView) view.findViewById(R.id.title_body_composition)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Body composition"));
        ((TextView) view.findViewById(R.id.title_birthday)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Birthday"));
        ((TextView) view.findViewById(R.id.title_height)).setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Height"));
        // Kept as a field because setDataAndUpdate hides or shows it together with nameLayout.
        titleName = ((TextView) view.findViewById(R.id.title_name));
        titleName.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Name"));

        newItem = (RelativeLayout) view.findViewById(R.id.newItem);
        oldItem = (RelativeLayout) view.findViewById(R.id.oldItem);

        warningBirthday = (ImageView) view.findViewById(R.id.warning_birthday);
        warningHeight = (ImageView) view.findViewById(R.id.warning_height);
        warningName = (ImageView) view.findViewById(R.id.warning_name);

        nameLayout = (LinearLayout) view.findViewById(R.id.nameLayout);

        profileDoneOld = (TextView) view.findViewById(R.id.profileDoneOld);
        // Done acts on the flipper only when one has been set. setFocusToMainLayout runs in every
        // case, so setActivity must have been called before any tap.
        profileDoneOld.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainFlipper != null) {
                    if (isGoToSettings) {
                        mainFlipper.setDisplayedChild(11);
                    } else {
                        mainFlipper.setDisplayedChild(0);
                        activity.initHelp();
                        activity.initGoogleHelpEnabledScreen();
                        activity.invalidateOptionsMenu();
                        // Restores the default, so later Done taps go back to child 11 until a
                        // caller clears the flag again.
                        isGoToSettings = true;
                    }

                    // Refreshes the list on both routes, because an existing profile's edits were
                    // already written straight to pref.
                    activity.updateProfileList();
                }

                activity.setFocusToMainLayout();
            }
        });
        profileDoneOld.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Done"));

        profileSaveNew = (TextView) view.findViewById(R.id.profileSaveNew);
        profileSaveNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice update runs before the flipper check, so it happens even when no
                // flipper is set.
                activity.updateProfileSelectionNotice();
                if (mainFlipper != null) {
                    // Persists the in-memory profile. The button is enabled only when birthday,
                    // height and name are all set, as decided by setDoneButtonDisableOrEnable.
                    mDbWorker.saveProfile(newProfileData);
                    activity.updateProfileList();
                    mainFlipper.setDisplayedChild(11);
                }
                activity.setFocusToMainLayout();
            }
        });
        profileSaveNew.setText(Localizer.getInstance(getContext()).getLocalizedString("[new_measurement_screen] Store"));

        profileCanselNew = (TextView) view.findViewById(R.id.profileCanselNew);
        profileCanselNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainFlipper != null) {
                    // Asks for confirmation only if the new profile was modified. The flipper
                    // changes only when the dialog's onReset fires, and an unmodified profile
                    // leaves at once.
                    if (isModify) {
                        ResetDialog dialog = new ResetDialog();
                        dialog.setDelegate(new ResetDialog.ResetDialogDelegate() {
                            @Override
                            public void onReset() {
                                //cancel
                                mainFlipper.setDisplayedChild(11);
                            }
                        });
                        dialog.show(activity.getFragmentManager(), "ResetDialog");
                    } else {
                        mainFlipper.setDisplayedChild(11);
                    }
                }
                activity.setFocusToMainLayout();
            }
        });
        profileCanselNew.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Cancel"));

        imageSex = (ImageView) view.findViewById(R.id.image_sex);

        sexButton = (DubleCustomRadioButton) view.findViewById(R.id.sex_double_button);
        sexButton.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Male"),
                Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Female"));

        constitutionSwitch = (Switch) view.findViewById(R.id.constitution_switch);
        constitutionSwitch.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Athletic body composition"));

        profileBirthdayText = (TextView) view.findViewById(R.id.profile_birthday_text);
        profileBirthday = (RelativeLayout) view.findViewById(R.id.profile_birthday);

        profileHeightText = (TextView) view.findViewById(R.id.profile_height_text);
        profileHeight = (RelativeLayout) view.findViewById(R.id.profile_height);

        name = (EditText) view.findViewById(R.id.name);
        // setDataAndUpdate resets isModify and then calls name.setText, so this watcher also runs
        // when a profile is loaded. An empty loaded title therefore leaves isModify false.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isNew) {
                    if (editable.length() != 0) {
                        isModify = true;
                    }
                    newProfileData.setTitle(editable.toString());
                } else {
                    // For an existing profile, every keystroke is written to pref under the
                    // current uuid.
                    pref.setTitle(editable.toString(), uuid);
                }

                setDoneButtonDisableOrEnable();
            }
        });
    }

    /**
     * Binds the view to one profile. profileUUID may be null. Fields are read from newProfileData
     * when isProfileNew is true, otherwise from pref. The click and change listeners are attached
     * again on each call and read isNew and uuid when they fire, so they act on the profile bound
     * last.
     */
    public void setDataAndUpdate(String profileUUID, boolean isProfileNew) {
        this.uuid = profileUUID;
        this.isNew = isProfileNew;
        this.isModify = false;

        if (isNew) {
            newProfileData = new ProfileData();
            // A new profile gets a random UUID and order 999 up front, so it is ready for
            // saveProfile when Store is tapped.
            newProfileData.setUuid(UUID.randomUUID().toString());
            newProfileData.setOrder(999);
            newItem.setVisibility(View.VISIBLE);
            oldItem.setVisibility(View.GONE);
        } else {
            newItem.setVisibility(View.GONE);
            oldItem.setVisibility(View.VISIBLE);
        }

        //update check button
        if (isNew) {
            if (newProfileData.isMale()) {
                // Position 0 means male and position 1 means female, matching the positions the
                // click listener below handles.
                sexButton.setCheack(0);
            } else {
                sexButton.setCheack(1);
            }
        } else {
            if (pref.isMale(this.uuid)) {
                sexButton.setCheack(0);
            } else {
                sexButton.setCheack(1);
            }
        }

        // For an existing profile, a tap updates the sex icon, writes to pref and records that
        // gender was set. A new profile changes only newProfileData. updateScaleData is called
        // with no null check, so activity must be set.
        sexButton.setListener(new DubleCustomRadioButton.OnButtonClickListener() {
            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        if (isNew) {
                            newProfileData.setIsMale(true);
                        } else {
                            imageSex.setImageResource(R.drawable.ic_man);
                            pref.setIsMale(true, uuid);
                            pref.setProfileGenderWasSet(true);
                        }
                        break;
                    case 1:
                        if (isNew) {
                            newProfileData.setIsMale(false);
                        } else {
                            imageSex.setImageResource(R.drawable.ic_woman);
                            pref.setIsMale(false, uuid);
                            pref.setProfileGenderWasSet(true);
                        }
                        break;
                }
                activity.updateScaleData();
            }
        });

        //update switch
        constitutionSwitch.setOnCheckedChangeListener(null);
        if (isNew) {
            if (newProfileData.isAthletic()) {
                constitutionSwitch.setChecked(true);
            } else {
                constitutionSwitch.setChecked(false);
            }
        } else {
            if (pref.isAthletic(this.uuid)) {
                constitutionSwitch.setChecked(true);
            } else {
                constitutionSwitch.setChecked(false);
            }
        }
        constitutionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isNew) {
                    newProfileData.setIsAthletic(isChecked);
                } else {
                    pref.setIsAthletic(isChecked, uuid);
                }
                if (activity != null) {
                    activity.updateScaleData();
                }
            }
        });

        if (isNew) {
            // A birthday of -1 means unset and is shown as "Not set". Otherwise it is the stored
            // value in epoch milliseconds.
            if (newProfileData.getBirthday() != -1) {
                profileBirthdayText.setText(getBithdayAsString(newProfileData.getBirthday()));
            } else {
                profileBirthdayText.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Not set"));
            }
        } else {
            if (pref.getBithday(this.uuid) != -1) {
                profileBirthdayText.setText(getBithdayAsString(pref.getBithday(this.uuid)));
            } else {
                profileBirthdayText.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Not set"));
            }
        }

        // The picker opens on today's month and day 25 years back. If a birthday is stored, it
        // opens on that date instead.
        profileBirthday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //default to 25 years ago, or the stored birthday if set
                Calendar tempCalendar = Calendar.getInstance();
                tempCalendar.set(Calendar.YEAR, tempCalendar.get(Calendar.YEAR) - 25);
                int year = tempCalendar.get(Calendar.YEAR);
                int monthOfYear = tempCalendar.get(Calendar.MONTH);
                int dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);

                if (isNew) {
                    if (newProfileData.getBirthday() != -1) {
                        Calendar mycal = Calendar.getInstance();
                        mycal.setTimeInMillis(newProfileData.getBirthday());
                        year = mycal.get(Calendar.YEAR);
                        monthOfYear = mycal.get(Calendar.MONTH);
                        dayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);
                    }
                } else {
                    if (pref.getBithday(uuid) != -1) {
                        Calendar mycal = Calendar.getInstance();
                        mycal.setTimeInMillis(pref.getBithday(uuid));
                        year = mycal.get(Calendar.YEAR);
                        monthOfYear = mycal.get(Calendar.MONTH);
                        dayOfMonth = mycal.get(Calendar.DAY_OF_MONTH);
                    }
                }

                CustomDatePickerDialog dpd = new CustomDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (isNew) {
                            isModify = true;
                            Log.d("strat", "Modify date");
                            Calendar mycal = Calendar.getInstance();
                            // A new profile stores the picked day at hour, minute and second zero
                            // in the default time zone.
                            mycal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                            newProfileData.setBirthday(mycal.getTimeInMillis());
                        } else {
                            // An existing profile hands the picked year, month and day to pref,
                            // which stores them under uuid.
                            pref.setBithday(year, monthOfYear, dayOfMonth, uuid);
                        }
                        // Set on both branches, including a new profile that has not yet been
                        // stored.
                        pref.setProfileAgeWasSet(true);
                        // The label is built from the picked fields directly rather than re-read
                        // from storage.
                        profileBirthdayText.setText(getBithdayAsString(year, monthOfYear, dayOfMonth));
                        setDoneButtonDisableOrEnable();
                        activity.updateScaleData();
                    }
                }, year, monthOfYear, dayOfMonth);
                dpd.setPermanentTitle(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Birthday"));
                // The dialog cannot be dismissed by back or an outside touch, only through its own
                // controls.
                dpd.setCancelable(false);
                dpd.show();

            }
        });

        // Height is a whole number of centimetres, with -1 meaning unset. It is shown as "N cm" or
        // in feet and inches, depending on pref.isCentimeters.
        if (isNew) {
            if (newProfileData.getHeightM() != -1) {
                if (pref.isCentimeters()) {
                    profileHeightText.setText(newProfileData.getHeightM() + " " + Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] cm"));
                } else {
                    profileHeightText.setText(convertCentimeterToHeight(newProfileData.getHeightM()));
                }
            } else {
                profileHeightText.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Not set"));
            }
        } else {
            if (pref.getHeight(uuid) != -1) {
                if (pref.isCentimeters()) {
                    profileHeightText.setText(pref.getHeight(uuid) + " " + Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] cm"));
                } else {
                    profileHeightText.setText(convertCentimeterToHeight(pref.getHeight(uuid)));
                }
            } else {
                profileHeightText.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Not set"));
            }
        }


        profileHeight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current height, which may be -1 when none is set.
                HeightDialog dialog = new HeightDialog();
                if (isNew) {
                    dialog.setHeight(newProfileData.getHeightM());
                } else {
                    dialog.setHeight(pref.getHeight(uuid));
                }
                dialog.setListener(new HeightDialog.OnHeightSetListener() {
                    @Override
                    public void onHeightSet(int height) {
                        if (pref.isCentimeters()) {
                            profileHeightText.setText(height + " " + Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] cm"));
                        } else {
                            profileHeightText.setText(convertCentimeterToHeight(height));
                        }

                        if (isNew) {
                            isModify = true;
                            Log.d("strat", "Modify height");
                            newProfileData.setHeightM(height);
                        } else {
                            pref.setHeight(height, uuid);
                        }
                        setDoneButtonDisableOrEnable();
                        activity.updateScaleData();
                        // Runs on both branches, after updateScaleData.
                        pref.setProfileHeightWasSet(true);
                    }
                });
                dialog.setCancelable(false);
                dialog.show(activity.getFragmentManager(), "height_dialog");
            }
        });

        if (isNew) {
            name.setText(newProfileData.getTitle());
        } else {
            name.setText(pref.getTitle(uuid));
        }

        // The name row is hidden only for the lone default profile: no uuid, no custom profiles in
        // the database, and not new. That sets isMainOnly, which drops the name requirement.
        if (uuid == null && mDbWorker.getCustomProfilesCount() == 0 && !isNew) {
            titleName.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            isMainOnly = true;
        } else {
            titleName.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            isMainOnly = false;
        }


        // A final recompute, so the warnings and buttons match the freshly loaded profile.
        setDoneButtonDisableOrEnable();
    }

    /**
     * Recomputes the warning icons and button state from the stored values. Birthday and height
     * count as missing when they equal -1, and the name counts as missing when the field is empty.
     * A new profile needs all three. isMainOnly needs only birthday and height. Any other existing
     * profile needs all three, except that with a null uuid the buttons stay enabled. For example,
     * a null uuid with custom profiles present, birthday and height set and an empty name gives
     * enabled buttons and no name warning.
     */
    private void setDoneButtonDisableOrEnable() {
        if (isNew) {
            if (newProfileData.getBirthday() == -1) {
                warningBirthday.setVisibility(View.VISIBLE);
            } else {
                warningBirthday.setVisibility(View.GONE);
            }

            if (newProfileData.getHeightM() == -1) {
                warningHeight.setVisibility(View.VISIBLE);
            } else {
                warningHeight.setVisibility(View.GONE);
            }

        } else {

            if (pref.getBithday(uuid) == -1) {
                warningBirthday.setVisibility(View.VISIBLE);
            } else {
                warningBirthday.setVisibility(View.GONE);
            }

            if (pref.getHeight(uuid) == -1) {
                warningHeight.setVisibility(View.VISIBLE);
            } else {
                warningHeight.setVisibility(View.GONE);
            }
        }

        if (name.getText().length() > 0) {
            warningName.setVisibility(View.GONE);
        } else {
            // The name warning is suppressed only for an existing profile with a null uuid.
            if (isNew || this.uuid != null) {
                warningName.setVisibility(View.VISIBLE);
            } else {
                warningName.setVisibility(View.GONE);
            }
        }


        if (isNew) {
            if (newProfileData.getBirthday() != -1 && newProfileData.getHeightM() != -1
                    && name.getText().length() != 0) {
                setSaveAndDoneEnable();
            } else {
                setSaveAndDoneDisable();
            }
        } else {

            if (isMainOnly) {
                if (pref.getBithday(uuid) != -1 && pref.getHeight(uuid) != -1) {
                    setSaveAndDoneEnable();
                } else {
                    setSaveAndDoneDisable();
                }
            } else {
                if (pref.getBithday(uuid) != -1 && pref.getHeight(uuid) != -1
                        && name.getText().length() != 0) {
                    setSaveAndDoneEnable();
                } else {
                    // Within this branch isNew is false, so the result depends on uuid alone.
                    if (isNew || this.uuid != null) {
                        setSaveAndDoneDisable();
                    } else {
                        setSaveAndDoneEnable();
                    }
                }
            }
        }
    }

    /**
     * Done and Store are always toggled together, even though only one of them is visible.
     */
    private void setSaveAndDoneEnable() {
        //done
        profileDoneOld.setEnabled(true);
        profileDoneOld.setTextColor(Color.argb(255, 255, 255, 255));
        //save
        profileSaveNew.setEnabled(true);
        profileSaveNew.setTextColor(Color.argb(255, 255, 255, 255));
    }

    /**
     * A disabled button is shown as white at alpha 150 out of 255, next to opaque white when
     * enabled.
     */
    private void setSaveAndDoneDisable() {
        //done
        profileDoneOld.setEnabled(false);
        profileDoneOld.setTextColor(Color.argb(150, 255, 255, 255));
        //save
        profileSaveNew.setEnabled(false);
        profileSaveNew.setTextColor(Color.argb(150, 255, 255, 255));
    }

    /**
     * Calendar.set keeps the current time of day, and only the date part is printed. monthOfYear
     * is zero-based, so day 5 with month 2 prints as "5 March" followed by the year, in the
     * default locale.
     */
    private String getBithdayAsString(int year, int monthOfYear, int dayOfMonth) {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        String bithdayStr = formatter.format(tempCalendar.getTimeInMillis());
        return bithdayStr;
    }

    /**
     * Formats epoch milliseconds as stored for the birthday, using the same pattern as the other
     * overload.
     */
    private String getBithdayAsString(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("d MMMM yyyy");
        String bithdayStr = formatter.format(date);
        return bithdayStr;
    }


    /**
     * Converts centimetres to feet and inches. For 180: 180/2.54 = 70.87 inches, which is 5.91
     * feet, floored to 5; the remaining inches are round(70.87 - 60) = 11, giving "5' 11''". When
     * rounding reaches 12, as with 182.5 (71.85 inches, round(11.85) = 12), the result carries to
     * "6' 0''".
     */
    public static String convertCentimeterToHeight(double height) {
        int save_ft = 0;
        int save_in = 0;

        // String.valueOf of a double is never null or empty, so this branch runs for every input.
        if (!(String.valueOf(height) == null || String.valueOf(height).trim().length() == 0)) {
            double d = height / 2.54d / 12d;
            save_ft = (int) Math.floor(d);
            save_in = (int) Math.round(height / 2.54d - save_ft * 12);
            if (save_in >= 12) {
                save_in -= 12;
                save_ft++;
            }
        }
        // Feet are followed by a single quote and inches by two single quotes.
        return String.format("%d' %d''", save_ft, save_in);
    }

    /**
     * Must be set before onBackPressed, which uses mainFlipper with no null check.
     */
    public void setFlipper(ViewFlipper flipper) {
        this.mainFlipper = flipper;
    }

    /**
     * Needed by every button, dialog and field listener, several of which call it with no null
     * check.
     */
    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads pref under uuid, so it reflects the stored state of an existing profile, then
     * refreshes warnings and buttons.
     */
    public void updateGender() {
        if (pref.isMale(this.uuid)) {
            sexButton.setCheack(0);
        } else {
            sexButton.setCheack(1);
        }
        setDoneButtonDisableOrEnable();
    }

    /**
     * Reads the birthday from pref under uuid and shows it, then refreshes warnings and buttons.
     */
    public void updateAge() {
        profileBirthdayText.setText(getBithdayAsString(pref.getBithday(this.uuid)));
        setDoneButtonDisableOrEnable();
    }

    /**
     * Uses the same display rule as setDataAndUpdate, reading from pref, so it applies to an
     * existing profile.
     */
    public void updateHeight() {
        if (pref.getHeight(uuid) != -1) {
            if (pref.isCentimeters()) {
                profileHeightText.setText(pref.getHeight(uuid) + " " + Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] cm"));
            } else {
                profileHeightText.setText(convertCentimeterToHeight(pref.getHeight(uuid)));
            }
        } else {
            profileHeightText.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_screen] Not set"));
        }

        setDoneButtonDisableOrEnable();
    }

    /**
     * Back mirrors the buttons. A new profile asks before discarding if it was modified. An
     * existing profile leaves only when Done is enabled, so required fields must be filled first,
     * and like Done it refreshes the profile list with the edits written straight to pref.
     */
    public void onBackPressed() {
        if (isNew) {
            if (isModify) {
                ResetDialog dialog = new ResetDialog();
                dialog.setDelegate(new ResetDialog.ResetDialogDelegate() {
                    @Override
                    public void onReset() {
                        //cancel
                        mainFlipper.setDisplayedChild(11);
                    }
                });
                dialog.show(activity.getFragmentManager(), "ResetDialog");
            } else {
                mainFlipper.setDisplayedChild(11);
            }
        } else {
            // When Done is disabled, Back does nothing except move focus. Unlike Done, it ignores
            // isGoToSettings and always goes to child 11.
            if (profileDoneOld.isEnabled()) {
                mainFlipper.setDisplayedChild(11);
                activity.updateProfileList();
            }
            // don't back
        }
        activity.setFocusToMainLayout();
    }

}
