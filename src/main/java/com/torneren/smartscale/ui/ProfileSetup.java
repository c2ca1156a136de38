/*
 * Inflates a profile-setup panel that collects the gender, age and height still missing from the
 * current profile, from Facebook, from Google Fit or by manual entry. An inner ViewFlipper steps
 * through pages: 0 is the choice screen, 1 and 2 are the Facebook prompt and result, 3 and 4 are
 * the Google Fit prompt and result. The host must call setFlipper, setActivity, setProfileView and
 * setGoogleFitHelper before the user taps anything, and must pass Facebook login results to the
 * CallbackManager returned by getFacebookCallbackManager. Asynchronous callbacks fill the
 * genderFacebook, birthdayFacebook and heightGoogleFit fields, and the "Use it" handlers later
 * read those fields. When the gender, age and height flags are all set in the preferences, setup
 * is marked closed and the outer flipper moves to child 2.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.GoogleFitHelper;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSetup extends LinearLayout {
    /**
     * Outer flipper given by setFlipper; it is null until then, so every handler that reads it
     * depends on that call coming first. Child 2 is shown when setup ends, and the Google Fit
     * callbacks act only while child 9 is displayed.
     */
    private ViewFlipper mainFlipper;

    private SmartScalePreferences pref;
    /**
     * Read once in init, so every preference write here targets the profile that was current when
     * the view was built.
     */
    private String currentProfileUUID;
    /**
     * Rows that list the fields still missing; each is hidden at init or after a successful "Use
     * it" once its preference flag is set.
     */
    private TextView gender, age, height;
    private MainMenuActivity activity;
    /**
     * Told to refresh gender, age or height right after the matching preference is written, so it
     * must be set before a "Use it" tap.
     */
    private Profile profileView;
    /**
     * Created in init and registered with the LoginManager; the login result reaches the
     * FacebookCallback below only if the host forwards activity results to it.
     */
    private CallbackManager callbackManager;
    private AccessToken token;

    /**
     * Every constructor ends in init(), so the layout is inflated and the listeners are wired
     * whether the view is built in code or inflated from XML.
     */
    public ProfileSetup(Context context) {
        super(context);
        init();
    }

    public ProfileSetup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileSetup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // ************************************************************
    // Init view
    // ************************************************************

    private void init() {
        // Shared preferences singleton; it holds the profile values and the "was set" flags that
        // decide which rows show and when setup can close.
        pref = SmartScalePreferences.getInstance(getContext());
        currentProfileUUID = pref.getCurrentProfileUUID();

        // Passing this as the root attaches the layout's children to this LinearLayout, so the
        // returned view is this view and findViewById on either finds the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.profile_setup, this);

        // The field is declared further down the class, which Java allows. Its page indices are
        // hard-coded in the handlers, so reordering the layout's children breaks navigation.
        profileSetupFlipper = (ViewFlipper) view.findViewById(R.id.profileSetupFlipper);

        gender = (TextView) view.findViewById(R.id.gender);
        gender.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Gender"));
        // A field already set in an earlier session is never offered again, so a fully set profile
        // shows no rows.
        if(pref.isProfileGenderWasSet())
            gender.setVisibility(GONE);

        height = (TextView) view.findViewById(R.id.height);
        height.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Height"));
        if(pref.isProfileHeightWasSet())
            height.setVisibility(GONE);

        age = (TextView) view.findViewById(R.id.age);
        age.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Age"));
        if(pref.isProfileAgeWasSet())
            age.setVisibility(GONE);

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] More information required"));

        TextView explanation = (TextView) view.findViewById(R.id.explanation);
        explanation.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] In order to calculate extended measurements, this application requires additional data:"));

        title = (TextView) view.findViewById(R.id.title_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Read from my Facebook profile"));

        title = (TextView) view.findViewById(R.id.title_google_fit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Read from my Google Fit"));

        title = (TextView) view.findViewById(R.id.title_manually);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Enter manually"));



        // Manual entry closes setup at once, without checking the flags, and hands control to
        // child 2 of the outer flipper.
        view.findViewById(R.id.manually).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.setProfileSetupWasClose(true);
                mainFlipper.setDisplayedChild(2);
            }
        });

        // Opens only the Facebook prompt page; no network work starts until Proceed is tapped.
        view.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(1);
            }
        });

        view.findViewById(R.id.google_fit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(3);
            }
        });

// **************************************************
// Facebook
// **************************************************

        callbackManager = CallbackManager.Factory.create();

        // onSuccess starts the Graph request. Cancel and error both go to the result page with
        // whatever values are held, and Proceed has just nulled them, so these paths show "None".
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFacebookInfo();
            }

            @Override
            public void onCancel() {
                Log.d("MyFacebook", "onCancel");
                showFacebookRecivedData();

                dataRecivedFacebook.setVisibility(VISIBLE);
                dataReadingFacebook.setVisibility(INVISIBLE);
                profileSetupFlipper.setDisplayedChild(2);
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("MyFacebook", "onError " + exception.toString());
                showFacebookRecivedData();

                dataRecivedFacebook.setVisibility(VISIBLE);
                dataReadingFacebook.setVisibility(INVISIBLE);
                profileSetupFlipper.setDisplayedChild(2);
            }
        });

        title = (TextView) view.findViewById(R.id.title_setup_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Ready to read Facebook profile"));

        explanation = (TextView) view.findViewById(R.id.explanation_setup_facebook);
        explanation.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] You may be prompted for access to your public Facebook profile and birthday date.\\n\\nPlease accept it"));

        title = (TextView) view.findViewById(R.id.continue_setup_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Proceed"));

        title = (TextView) view.findViewById(R.id.cansel_setup_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Cancel"));

        // Proceed clears the last Facebook values so stale data cannot be shown or saved, and then
        // either logs in or reuses the current token.
        view.findViewById(R.id.continue_setup_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderFacebook = null;
                birthdayFacebook = null;

                // With no token, login is started with the birthday permission and the Graph
                // request runs later from onSuccess. With a token, the request starts right away.
                if (AccessToken.getCurrentAccessToken() == null) {
                    ArrayList<String> permissions = new ArrayList<String>();
                    permissions.add("user_birthday");

                    // The host activity is needed as the parent of the login screen, so
                    // setActivity must have been called.
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
                } else {
                    requestFacebookInfo();
                }

                // Switches to the result page in its "reading" state before the asynchronous reply
                // arrives; requestFacebookInfo or the login callback later flips the two layouts
                // back.
                dataRecivedFacebook.setVisibility(INVISIBLE);
                dataReadingFacebook.setVisibility(VISIBLE);
                profileSetupFlipper.setDisplayedChild(2);
            }
        });

        view.findViewById(R.id.cansel_setup_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(0);
            }
        });

        // Searched on this rather than view; both are the same object after the attaching inflate,
        // so either lookup works.
        dataRecivedFacebook = (LinearLayout) findViewById(R.id.data_recived_facebook);
        dataReadingFacebook = (LinearLayout) findViewById(R.id.data_reading_recived_facebook);

        genderRecivedFacebook = (TextView) view.findViewById(R.id.gender_recived_facebook);
        ageRecivedFacebook = (TextView) view.findViewById(R.id.birthday_recived_facebook);
        nothingRecivedFacebook = (TextView) view.findViewById(R.id.nothing_recived_facebook);
        nothingRecivedFacebook.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] None"));

        title = (TextView) view.findViewById(R.id.title_recived_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Facebook profile data"));

        explanation = (TextView) view.findViewById(R.id.explanation_recived_facebook);
        explanation.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] The following data has been read from your Facebook profile:"));

        title = (TextView) view.findViewById(R.id.cansel_recived_facebook);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Cancel"));

        useRecivedFacebook = (TextView) view.findViewById(R.id.use_recived_facebook);
        useRecivedFacebook.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Use it"));
        // Applies whatever Facebook returned, then either closes setup or returns to the choice
        // page.
        useRecivedFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any gender string other than "male", compared ignoring case, is stored as
                // female; a null gender leaves the stored value and its flag untouched.
                if (genderFacebook != null) {
                    if (genderFacebook.equalsIgnoreCase("male")) {
                        pref.setIsMale(true, currentProfileUUID);
                        pref.setProfileGenderWasSet(true);
                        profileView.updateGender();
                        gender.setVisibility(GONE);
                    } else {
                        pref.setIsMale(false, currentProfileUUID);
                        pref.setProfileGenderWasSet(true);
                        profileView.updateGender();
                        gender.setVisibility(GONE);
                    }
                }

                // birthday is read as three '/'-separated parts: day, month, year
                if (birthdayFacebook != null && birthdayFacebook.length() == 10) {
                    String[] birthdayArray = birthdayFacebook.split("/");
                    // The array indices give year, month minus one and day, because Calendar
                    // months count from zero; "15/04/1990" becomes year 1990, month 3, day 15. The
                    // length check of 10 skips any shorter or partial string, so split always
                    // yields three parts here.
                    pref.setBithday(Integer.parseInt(birthdayArray[2]), Integer.parseInt(birthdayArray[1]) - 1, Integer.parseInt(birthdayArray[0]), currentProfileUUID);
                    pref.setProfileAgeWasSet(true);
                    profileView.updateAge();
                    age.setVisibility(GONE);
                }
                // Setup closes only when all three flags are true, including flags set in earlier
                // sessions. Otherwise the choice page returns, and its visible rows show what is
                // still missing.
                if (pref.isProfileAgeWasSet() && pref.isProfileHeightWasSet() &&
                        pref.isProfileGenderWasSet()) {
                    pref.setProfileSetupWasClose(true);
                    mainFlipper.setDisplayedChild(2);
                } else {
                    profileSetupFlipper.setDisplayedChild(0);
                }
            }
        });
        view.findViewById(R.id.cansel_recived_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(0);
            }
        });

// **************************************************
// Google fit
// **************************************************

        title = (TextView) view.findViewById(R.id.title_setup_googlefit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Ready to read Google Fit profile"));

        explanation = (TextView) view.findViewById(R.id.explanation_setup_googlefit);
        explanation.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] You can be prompted to choose Google account and allow access to the body data\\n\\nPlease accept it"));

        title = (TextView) view.findViewById(R.id.continue_setup_googlefit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Proceed"));

        title = (TextView) view.findViewById(R.id.cansel_setup_googlefit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Cancel"));

        // Proceed resets the height to the -1 "nothing read" value, shows the reading state, and
        // starts a Google Fit connection whose callbacks fill page 4.
        view.findViewById(R.id.continue_setup_googlefit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heightGoogleFit = -1;

                dataRecivedGoogleFit.setVisibility(INVISIBLE);
                dataReadingGoogleFit.setVisibility(VISIBLE);

                // A new delegate is set on each tap and replaces the previous one, so only the
                // latest attempt's callbacks run.
                googleFitHelper.setConnectionStateChangeDelegate(new GoogleFitHelper.OnConnectionStateChangeReciver() {
                    @Override
                    public void onConnect() {
                        googleFitHelper.readData(new GoogleFitHelper.OnUserDataRecive() {
                            @Override
                            public void onRecive(int heightCM) {
                                // The height is applied only while the outer flipper still shows
                                // child 9; if the user has moved elsewhere, the result is dropped.
                                if(mainFlipper.getDisplayedChild()==9) {
                                    heightGoogleFit = heightCM;

                                    showGoogleFitRecivedData();

                                    dataRecivedGoogleFit.setVisibility(VISIBLE);
                                    dataReadingGoogleFit.setVisibility(INVISIBLE);
                                    profileSetupFlipper.setDisplayedChild(4);

                                    // The client is disconnected after one read, so the next
                                    // Proceed starts a fresh connection.
                                    googleFitHelper.disconnectClient();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        // On a connection error the height stays at -1, so
                        // showGoogleFitRecivedData falls into its "None" branch.
                        if(mainFlipper.getDisplayedChild()==9) {
                            heightGoogleFit = -1;

                            showGoogleFitRecivedData();

                            dataRecivedGoogleFit.setVisibility(VISIBLE);
                            dataReadingGoogleFit.setVisibility(INVISIBLE);
                            profileSetupFlipper.setDisplayedChild(4);

                            googleFitHelper.disconnectClient();
                        }
                    }
                });

                // Connecting leads to either onConnect, which reads the data, or onError; both end
                // on page 4.
                googleFitHelper.connectClient();

                dataRecivedFacebook.setVisibility(INVISIBLE);
                dataReadingFacebook.setVisibility(VISIBLE);
                // Page 4 is shown right away with the "reading" layout while the connection is
                // pending.
                profileSetupFlipper.setDisplayedChild(4);
            }
        });

        view.findViewById(R.id.cansel_setup_googlefit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(0);
            }
        });

        dataRecivedGoogleFit = (LinearLayout) findViewById(R.id.data_recived_googlefit);
        dataReadingGoogleFit = (LinearLayout) findViewById(R.id.data_reading_recived_googlefit);

        heightRecivedGoogleFit = (TextView) view.findViewById(R.id.height_recived_googlefit);
        nothingRecivedGoogleFit = (TextView) view.findViewById(R.id.nothing_recived_googlefit);
        nothingRecivedGoogleFit.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] None"));

        title = (TextView) view.findViewById(R.id.title_recived_googlefit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Google Fit profile data"));

        explanation = (TextView) view.findViewById(R.id.explanation_recived_googlefit);
        explanation.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] The following data has been read from your Google Fit profile:"));

        title = (TextView) view.findViewById(R.id.cansel_recived_googlefit);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Cancel"));

        useRecivedGoogleFit = (TextView) view.findViewById(R.id.use_recived_googlefit);
        useRecivedGoogleFit.setText(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Use it"));
        useRecivedGoogleFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive height is stored; the -1 reset value and a zero reading leave
                // the preference and its flag as they were.
                if (heightGoogleFit>0) {
                    pref.setHeight(heightGoogleFit, currentProfileUUID);
                    pref.setProfileHeightWasSet(true);
                    profileView.updateHeight();
                    height.setVisibility(GONE);
                }
                // Same closing rule as the Facebook path: all three flags must be true, wherever
                // each value came from.
                if(pref.isProfileAgeWasSet() && pref.isProfileHeightWasSet() &&
                        pref.isProfileGenderWasSet()) {
                    pref.setProfileSetupWasClose(true);
                    mainFlipper.setDisplayedChild(2);
                }else {
                    profileSetupFlipper.setDisplayedChild(0);
                }
            }
        });
        view.findViewById(R.id.cansel_recived_googlefit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileSetupFlipper.setDisplayedChild(0);
            }
        });
    }

    // ************************************************************
    // Facebook
    // ************************************************************

    private String genderFacebook, birthdayFacebook;
    /**
     * Inner flipper that holds the five setup pages.
     */
    private ViewFlipper profileSetupFlipper;
    private LinearLayout dataRecivedFacebook, dataReadingFacebook;
    private TextView genderRecivedFacebook, ageRecivedFacebook, nothingRecivedFacebook, useRecivedFacebook;

    /**
     * Must be called before any handler runs, since every completion path reads the outer flipper.
     */
    public void setFlipper(ViewFlipper flipper) {
        mainFlipper = flipper;
    }

    /**
     * Stored only to act as the activity for the Facebook login screen.
     */
    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }

    /**
     * Lets the host deliver Facebook activity results so the callback registered in init fires.
     */
    public CallbackManager getFacebookCallbackManager() {
        return callbackManager;
    }

    /**
     * Builds the result page from the held values. "Use it" appears if there is a gender or a
     * 10-character birthday; otherwise only "None" shows. Each value's row is shown or hidden on
     * its own.
     */
    public void showFacebookRecivedData() {
        if (genderFacebook != null || (birthdayFacebook != null && birthdayFacebook.length() == 10)) {
            useRecivedFacebook.setVisibility(VISIBLE);
            nothingRecivedFacebook.setVisibility(GONE);

            if (genderFacebook != null) {
                genderRecivedFacebook.setVisibility(VISIBLE);
                // Matches the "Use it" handler: "male", ignoring case, shows Male, and any other
                // non-null value shows Female, so what is displayed is what gets saved.
                if (genderFacebook.equalsIgnoreCase("male")) {
                    genderRecivedFacebook.setText(String.format(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Gender: %@"), Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Male")));
                } else {
                    genderRecivedFacebook.setText(String.format(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Gender: %@"), Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Female")));
                }
            } else {
                genderRecivedFacebook.setVisibility(GONE);
            }
            if (birthdayFacebook != null) {
                if (birthdayFacebook.length() == 10) {
                    ageRecivedFacebook.setVisibility(VISIBLE);
                    ageRecivedFacebook.setText(String.format(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Birthday: %@"), parseFacebookBirthdayAsString(birthdayFacebook)));
                } else {
                    ageRecivedFacebook.setVisibility(GONE);
                }
            } else {
                ageRecivedFacebook.setVisibility(GONE);
            }
        } else {
            useRecivedFacebook.setVisibility(GONE);
            genderRecivedFacebook.setVisibility(GONE);
            ageRecivedFacebook.setVisibility(GONE);
            nothingRecivedFacebook.setVisibility(VISIBLE);
        }
    }

    /**
     * Sends an asynchronous Graph "me" request with the current token. The callback copies gender
     * and birthday only when the keys are present, so a missing key leaves that value null, and
     * then it fills and reveals the result page.
     */
    private void requestFacebookInfo() {
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            if (object.has("gender"))
                                genderFacebook = object.getString("gender");
                            if (object.has("birthday"))
                                birthdayFacebook = object.getString("birthday");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        showFacebookRecivedData();

                        dataRecivedFacebook.setVisibility(VISIBLE);
                        dataReadingFacebook.setVisibility(INVISIBLE);
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the response to the two fields that the callback reads.
        parameters.putString("fields", "gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Uses the same index order as the "Use it" handler, so the date shown matches the date that
     * would be saved; it assumes three numeric '/'-separated parts.
     */
    private String parseFacebookBirthdayAsString(String birthday) {
        String[] birthdayArray = birthday.split("/");
        return getBithdayAsString(Integer.parseInt(birthdayArray[2]), Integer.parseInt(birthdayArray[1]) - 1, Integer.parseInt(birthdayArray[0]));
    }

    /**
     * The Calendar keeps the current time of day, and only the date fields change. The pattern
     * uses the default locale, so 1990, 3, 15 formats as "15 April 1990" in English.
     */
    private String getBithdayAsString(int year, int monthOfYear, int dayOfMonth) {
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(year, monthOfYear, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");

        return sdf.format(myCalendar.getTimeInMillis());
    }

    // ************************************************************
    // Google fit
    // ************************************************************

    private TextView heightRecivedGoogleFit, nothingRecivedGoogleFit, useRecivedGoogleFit;
    private LinearLayout dataRecivedGoogleFit, dataReadingGoogleFit;
    /**
     * Holds -1 after Proceed and 0 before any attempt; a real reading replaces it only through the
     * onRecive path.
     */
    private int heightGoogleFit;
    private GoogleFitHelper googleFitHelper;

    public void setProfileView(Profile profile) {
        this.profileView = profile;
    }

    /**
     * Must be set before Google Fit's Proceed is tapped, because that handler calls the helper
     * directly.
     */
    public void setGoogleFitHelper(GoogleFitHelper helper) {
        googleFitHelper = helper;
    }

    /**
     * A height above 1 counts as data and shows "Use it"; anything else, including -1 and 0, shows
     * "None".
     */
    public void showGoogleFitRecivedData() {
        if (heightGoogleFit > 1) {
            useRecivedGoogleFit.setVisibility(VISIBLE);
            nothingRecivedGoogleFit.setVisibility(GONE);

            // The unit follows the user's preference. For example, 180 with feet selected gives
            // 180 × 0.032808399 ≈ 5.906, shown as 5.9 ft.
            if (pref.isCentimeters()) {
                // Localizer turns %.0f into %d, so the int is passed as it is. 180 shows as
                // "180 cm".
                heightRecivedGoogleFit.setText(String.format(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Height: %.0f cm"), heightGoogleFit));
            } else {
                // centimeters to feet
                heightRecivedGoogleFit.setText(String.format(Localizer.getInstance(getContext()).getLocalizedString("[profile_setup_screen] Height: %.1f ft"), heightGoogleFit * 0.032808399));
            }
            heightRecivedGoogleFit.setVisibility(VISIBLE);
        } else {
            useRecivedGoogleFit.setVisibility(GONE);
            nothingRecivedGoogleFit.setVisibility(VISIBLE);
            heightRecivedGoogleFit.setVisibility(GONE);
        }
    }


    /**
     * Exposes the inner flipper so the host can read or set the current setup page.
     */
    public ViewFlipper getProfileSetupFlipper() {
        return profileSetupFlipper;
    }
}
