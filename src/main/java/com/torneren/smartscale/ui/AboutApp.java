/*
 * Inflates the about layout into itself and fills its texts once, at construction. Each string
 * comes from the Localizer through a bracketed key, and each view gets a typeface from
 * TypefaceHolder. The version line joins the localized label to the package's versionName. The
 * owner must call setFlipper for the Done button to do anything.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.ui.typeface.TypefaceHolder;

/**
 * About screen (flipper child 3): what the app is and its version, with "Done" back to settings.
 */
public class AboutApp extends RelativeLayout {
    private static final String TAG = "AboutApp";

    private MainMenuActivity activity;
    private ViewFlipper mainFlipper;

    public AboutApp(Context context) {
        super(context);
        // All three constructors end in init, so inflating from XML and building in code give the
        // same view.
        init();
    }

    public AboutApp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AboutApp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this view as root and attached, inflate returns this view, so lookups through view
        // search the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.about_app, this);
        Localizer localizer = Localizer.getInstance(getContext());
        TypefaceHolder typefaces = TypefaceHolder.getInstance(getContext());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(localizer.getLocalizedString("[settings_screen] About"));
        title.setTypeface(typefaces.getMedium());

        TextView aboutDone = (TextView) view.findViewById(R.id.aboutDone);
        aboutDone.setText(localizer.getLocalizedString("[settings_screen] Done"));
        aboutDone.setTypeface(typefaces.getRegular());
        // Done goes back to settings (child 1), as the back key does on this screen.
        aboutDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flipper stays null until setFlipper runs; a click before that does nothing.
                if (mainFlipper != null) {
                    mainFlipper.setDisplayedChild(1);
                }
            }
        });

        TextView appName = (TextView) view.findViewById(R.id.about_app_name);
        appName.setText(localizer.getLocalizedString("[about_screen] Smart Scale"));
        appName.setTypeface(typefaces.getMedium());

        TextView appVersion = (TextView) view.findViewById(R.id.about_app_version);
        // If the package is not found, getVersionName returns an empty string, so the line is just
        // the label followed by a space.
        appVersion.setText(localizer.getLocalizedString("[about_screen] Version") + " " + getVersionName());
        appVersion.setTypeface(typefaces.getLight());

        TextView appDescription = (TextView) view.findViewById(R.id.about_app_description);
        appDescription.setText(localizer.getLocalizedString("[about_screen] Smart Scale reads weight and body composition from your Bluetooth scale, keeps the history of several profiles, speaks the results and can upload your weight to Google Fit."));
        appDescription.setTypeface(typefaces.getRegular());
    }

    private String getVersionName() {
        try {
            // Flags 0 ask for no extra package details; only versionName is read.
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    public void setFlipper(ViewFlipper flipper) {
        this.mainFlipper = flipper;
    }

    public void setActivity(MainMenuActivity activity) {
        this.activity = activity;
    }
}
