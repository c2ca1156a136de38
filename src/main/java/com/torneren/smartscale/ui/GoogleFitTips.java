/*
 * Shows a localized five-step guide to connecting the app with Google Fit, plus a Done control
 * that switches an externally supplied ViewFlipper to its second child. All three constructors
 * inflate the layout and fill every label right away. The flipper is only known after setFlipper
 * is called, so tapping Done before then does nothing.
 */
package com.torneren.smartscale.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torneren.smartscale.R;
import com.torneren.smartscale.inmemory.Localizer;

public class GoogleFitTips extends RelativeLayout {
    private TextView tipsDone;
    /**
     * Flipper owned by the hosting screen; it stays null until setFlipper provides one.
     */
    private ViewFlipper mainFlipper;

    public GoogleFitTips(Context context) {
        super(context);
        init();
    }

    public GoogleFitTips(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GoogleFitTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.google_fit_tips, this);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Tips"));
        tipsDone = (TextView) view.findViewById(R.id.tipsDone);
        // The listener reads mainFlipper at click time rather than at setup, so setFlipper may be
        // called after construction. Index 1 selects the flipper's second child.
        tipsDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainFlipper != null) {
                    mainFlipper.setDisplayedChild(1);
                }
            }
        });
        tipsDone.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Done"));
        TextView step1 = (TextView) view.findViewById(R.id.step1);
        // Each step label is the localized "Step" string followed directly by its number. No
        // separator is added, so any spacing has to come from the localized string.
        step1.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Step") + "1");
        TextView step2 = (TextView) view.findViewById(R.id.step2);
        step2.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Step") + "2");
        TextView step3 = (TextView) view.findViewById(R.id.step3);
        step3.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Step") + "3");
        TextView step4 = (TextView) view.findViewById(R.id.step4);
        step4.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Step") + "4");
        TextView step5 = (TextView) view.findViewById(R.id.step5);
        step5.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Step") + "5");
        // Each of the five instruction texts is fetched by passing its English sentence, with the
        // [google_fit_tips] prefix, as the Localizer key.
        TextView step1_text = (TextView) view.findViewById(R.id.step1_text);
        step1_text.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Make sure you have Google Fit app installed on your devices."));
        TextView step2_text = (TextView) view.findViewById(R.id.step2_text);
        step2_text.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Launch your Smart Scale app, and carry out registration to Google Fit."));
        TextView step3_text = (TextView) view.findViewById(R.id.step3_text);
        step3_text.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Launch Google Fit app, login to your Google account and complete required information."));
        TextView step4_text = (TextView) view.findViewById(R.id.step4_text);
        step4_text.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Launch Google Fit app, Settings > Apps connected > make sure Smart Scale is shown there."));
        TextView step5_text = (TextView) view.findViewById(R.id.step5_text);
        step5_text.setText(Localizer.getInstance(getContext()).getLocalizedString("[google_fit_tips] Go to Google Fit main screen pull down the page to refresh you should see it will send data to cloud storage."));

    }

    /**
     * The host must call this for Done to have any effect; passing null disables Done again.
     */
    public void setFlipper(ViewFlipper mFlipper) {
        this.mainFlipper = mFlipper;
    }

}
