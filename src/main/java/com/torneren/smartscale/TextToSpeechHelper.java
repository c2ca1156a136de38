/*
 * Speaks a summary of a scale measurement, and optionally its change over 7 or 30 days, through
 * the Android text-to-speech engine, and plays a beep from a SoundPool. The constructor starts the
 * engine, and the engine's init callback later picks a language and sets the isInitSuccess,
 * isLangSupported and isInitWithExeption flags. The public getters expose these flags, and
 * speakOut checks isInitSuccess before it speaks. speakOut builds one string from localized
 * templates filled with MeasureData and Dif values, and it adds a part only when that value is
 * nonzero and the matching SmartScalePreferences toggle is on. Start, finish and error of an
 * utterance go to one optional StateListener, and onDestroy stops the engine and frees the sound
 * pool.
 */
package com.torneren.smartscale;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import com.torneren.smartscale.R;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Dif;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.ui.MainMenuMeasureData;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechHelper {

    private static final String TAG = "TextToSpeechHelper";
    private TextToSpeech tts;
    private MainMenuActivity activity;
    /**
     * Set to true only in the init callback, once the chosen language is accepted; until then
     * speakOut can only beep.
     */
    private boolean isInitSuccess = false;
    /**
     * Starts true and turns false only when setLanguage reports missing data or no support, so it
     * stays true if init fails or has not run yet.
     */
    private boolean isLangSupported = true;
    private SoundPool soundPool;
    /**
     * Sample id returned by soundPool.load; playBeep plays it and onDestroy unloads it.
     */
    private int beepId;
    /**
     * The single receiver of utterance events; while it is null, events are dropped.
     */
    private StateListener listener;
    /**
     * True only when the init callback caught IllegalArgumentException, and reset to false by any
     * init that finishes without one.
     */
    private boolean isInitWithExeption = false;

    /**
     * The engine is not ready when the constructor returns, because onInit runs later, so callers
     * should check isInitSuccess before they rely on speech.
     */
    public TextToSpeechHelper(MainMenuActivity act) {

        Log.d("TextToSpeechHelper", "TextToSpeechHelper constructor");

        activity = act;

        tts=new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // Only IllegalArgumentException is caught, and it marks the init as failed with an
                // exception.
                try {

                    int result;

                    if (status == TextToSpeech.SUCCESS) {
                        Log.d(TAG, "status SUCCESS");
                        // Upper-casing with Locale.US keeps the result independent of the device's
                        // own case rules, such as the Turkish dotted and dotless i.
                        String strat1 = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
                        Log.d("strat1", strat1);
                        // Matching is on the language, as the Localizer picks its strings file.
                        // So "de_AT" takes this branch while "en_DE" falls through to the English
                        // fallback. Each match sets the device default locale.
                        if (strat1.contains("DE")) {
                            result = tts.setLanguage(Locale.getDefault());
                        } else if (strat1.contains("RU")) {
                            result = tts.setLanguage(Locale.getDefault());
                        } else if (strat1.contains("ES")) {
                            result = tts.setLanguage(Locale.getDefault());
                        } else if (strat1.contains("FR")) {
                            result = tts.setLanguage(Locale.getDefault());
                        } else if (strat1.contains("IT")) {
                            result = tts.setLanguage(Locale.getDefault());
                        } else {
                            // Fall back to English when the device language has no dedicated branch
                            if (tts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                result = tts.setLanguage(Locale.US);
                            } else if (tts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE) {
                                result = tts.setLanguage(Locale.ENGLISH);
                            } else {
                                // Neither US English nor English is available, so the default
                                // locale is tried anyway; the result check below decides support.
                                result = tts.setLanguage(Locale.getDefault());
                            }
                        }
                        // Only these two codes count as failure, and any other result from
                        // setLanguage is treated as a successful init.
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            isLangSupported = false;
                        } else {
                            isInitSuccess = true;
                        }
                    } else {
                        // When init fails, no flag changes here, so isInitSuccess stays false and
                        // isLangSupported stays true.
                        Log.d(TAG, "Init FAILD, status: " + status);
                    }
                    isInitWithExeption = false;
                } catch (IllegalArgumentException e) {
                    isInitSuccess = false;
                    isInitWithExeption = true;
                }
            }
        });

        // The utterance id is ignored, and completion and error both map to onStop, so the
        // listener gets an end event either way.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                if (listener!= null) {
                    listener.onStart();
                }
            }

            @Override
            public void onDone(String s) {
                if (listener!= null) {
                    listener.onStop();
                }
            }

            @Override
            public void onError(String s) {
                if (listener!= null) {
                    listener.onStop();
                }
            }
        });


        // This runs right after the engine object is created, before onInit has necessarily fired.
        if (activity.getSettingsView() != null) {
            activity.getSettingsView().setTTSView();
        }

        // Up to 4 sounds can play at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        // Loading is asynchronous, so a beep requested right after construction may play nothing
        // until the sample has loaded.
        beepId = soundPool.load(activity, R.raw.measurement_sound, 1);
    }

    /**
     * Stops any speech and shuts the engine down; the helper should not speak after this. The beep
     * sound is unloaded and the sound pool released.
     */
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (soundPool != null) {
            soundPool.unload(beepId);
            soundPool.release();
        }
    }

    /**
     * Plays the beep only when the sound preference is on, and never speaks.
     */
    public void plauSound() {

        SmartScalePreferences pref = SmartScalePreferences.getInstance(activity);

        if (pref.getTTSPalySound()) {
            playBeep();
        }
    }

    /**
     * Beeps if enabled, then builds and speaks one string in the order weight, fat, muscle, BMI,
     * then the changes section. measureData must not be null, and neither may the Dif chosen by
     * the scope preference; the other Dif is never read.
     */
    public void speakOut(MeasureData measureData,
                         Dif dif7, Dif dif30) {

        SmartScalePreferences pref = SmartScalePreferences.getInstance(activity);

        if (pref.getTTSPalySound()) {
            playBeep();
        }

        // Before onInit succeeds, or after language setup fails, the call ends after the optional
        // beep.
        if (isInitSuccess) {

            // Each part ends with a separator. If no part qualifies, an empty string is still
            // spoken, which flushes whatever was playing.
            StringBuilder text = new StringBuilder();

            // A zero or negative weight is treated as no reading and is skipped.
            if (measureData.getWeight() > 0.0F && pref.isTTSWeight()) {

                // Unit codes are 0 for kilograms, 1 for pounds and 2 for stones and pounds; any
                // other value adds no weight part.
                switch (SmartScalePreferences.getInstance(activity).getWeighingUnits()) {

                    case 0: {
                        // String.format uses the default locale, so the decimal separator follows
                        // the device; for example, German gives 72,5.
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Weight: %.1f kilogrammes."),
                                measureData.getWeight()));
                        text.append(", ");
                    }

                    break;

                    case 1: {

                        // Conversion to pounds is left to getCorrectWeight, while the stones case
                        // below converts with KG_FN itself.
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Weight: %.1f pounds."),
                                MainMenuMeasureData.getCorrectWeight(measureData.getWeight(), activity)));

                        text.append(", ");
                    }

                    break;

                    case 2: {
                        // weight * KG_FN is used as the pound count, with 14 pounds to a stone;
                        // for example, 160.0 lb gives 11 stones and a remainder of 6.0 lb.
                        int sWeightSt = (int) Math.floor(measureData.getWeight() * MainMenuMeasureData.KG_FN / 14.0f);
                        double sWeightLb = measureData.getWeight() * MainMenuMeasureData.KG_FN - sWeightSt * 14;
                        // A remainder this close to 14 would print as about 14.0 with %.1f, so it
                        // rolls over into the next stone; for example, 167.96 lb gives 11 stones
                        // and 13.96 lb, which becomes 12 stones and 0.0 lb.
                        if (sWeightLb >= 13.95) {
                            sWeightLb = 0.0f;
                            sWeightSt++;
                        }

                        // Under one stone, only pounds are spoken, with the plain pounds template.
                        if (sWeightSt > 0) {
                            text.append(String.format(
                                    Localizer.getInstance(activity).
                                            getLocalizedString("[voice_announce] Weight: %@ stones %@ pounds."),
                                    String.valueOf(sWeightSt),
                                    String.format("%.1f", sWeightLb)));
                        } else {
                            text.append(String.format(
                                    Localizer.getInstance(activity).
                                            getLocalizedString("[voice_announce] Weight: %.1f pounds."),
                                    sWeightLb));
                        }

                        text.append(", ");
                    }

                    break;
                }
            }

            // Fat and muscle are percentages: the " %" is added outside the template, and each
            // part is spoken only when it is positive and enabled.
            if (measureData.getFat() > 0.0F && pref.isTTSFat()) {
                text.append(String.format(
                        Localizer.getInstance(activity).
                                getLocalizedString("[voice_announce] Fat: %.1f"),
                        measureData.getFat()));
                text.append(" %, ");
            }

            if (measureData.getMuscle() > 0.0F && pref.isTTSMuscle()) {
                text.append(String.format(
                        Localizer.getInstance(activity).
                                getLocalizedString("[voice_announce] Muscle: %.1f"),
                        measureData.getMuscle()));
                text.append(" %, ");
            }

            // Unlike fat and muscle, BMI gets no percent suffix.
            if (measureData.getBmi() > 0.0F && pref.isTTSBmi()) {

                text.append(String.format(
                        Localizer.getInstance(activity).
                                getLocalizedString("[voice_announce] Body mass index: %.1f"),
                        measureData.getBmi()));
                text.append(", ");
            }

            // The scope preference picks the window: true means 7 days with dif7, and false means
            // 30 days with dif30. deep is the day count passed to the heading template as text.
            String deep = "7";
            Dif dif = dif7;

            if (!SmartScalePreferences.getInstance(activity).getTTSScopeDeep()) {
                deep = "30";
                dif = dif30;
            }

            // The whole changes section, heading included, is skipped when the chosen Dif reports
            // no difference.
            if (dif.hasDif(activity)) {

                text.append(String.format(
                        Localizer.getInstance(activity).
                                getLocalizedString("[voice_announce] Changes for last %lu days:"),
                        deep));

                text.append(" ");

                // A zero delta is left out, the sign picks the Plus or Minus template, and the
                // size is spoken through Math.abs.
                if (dif.getWeight() != 0.0F && pref.isTTSWeightDelta()) {

                    // The unit codes are the same as for the absolute weight above.
                    switch (SmartScalePreferences.getInstance(activity).getWeighingUnits()) {

                        case 0: {

                            if (dif.getWeight() > 0.0F) {
                                text.append(String.format(
                                        Localizer.getInstance(activity).
                                                getLocalizedString("[voice_announce] Weight: Plus %.1f kilogrammes."),
                                        Math.abs(dif.getWeight())));
                                text.append(", ");
                            } else {
                                text.append(String.format(
                                        Localizer.getInstance(activity).
                                                getLocalizedString("[voice_announce] Weight: Minus %.1f kilogrammes."),
                                        Math.abs(dif.getWeight())));
                                text.append(", ");
                            }
                        }

                        break;

                        case 1: {

                            if (dif.getWeight() > 0.0F) {
                                text.append(String.format(
                                        Localizer.getInstance(activity).
                                                getLocalizedString("[voice_announce] Weight: Plus %.1f pounds."),
                                        Math.abs(MainMenuMeasureData.getCorrectWeight(dif.getWeight(), activity))));
                                text.append(", ");
                            } else {
                                text.append(String.format(
                                        Localizer.getInstance(activity).
                                                getLocalizedString("[voice_announce] Weight: Minus %.1f pounds."),
                                        Math.abs(MainMenuMeasureData.getCorrectWeight(dif.getWeight(), activity))));
                                text.append(", ");
                            }
                        }

                        break;

                        case 2: {

                            // Working on the magnitude keeps floor from rounding negative values
                            // down; a -6 lb delta would otherwise give -1 stone instead of 0.
                            float diffWeight = Math.abs(dif.getWeight());

                            int sWeightSt = (int) Math.floor(diffWeight * MainMenuMeasureData.KG_FN / 14.0f);
                            double sWeightLb = diffWeight * MainMenuMeasureData.KG_FN - sWeightSt * 14;
                            // This is the same rollover as above: a remainder of 13.95 lb or more
                            // becomes one more stone.
                            if (sWeightLb >= 13.95) {
                                sWeightLb = 0.0f;
                                sWeightSt++;
                            }

                            if (dif.getWeight() > 0.0F) {
                                if (sWeightSt > 0) {
                                    text.append(String.format(
                                            Localizer.getInstance(activity).
                                                    getLocalizedString("[voice_announce] Weight: Plus %@ stones %@ pounds."),
                                            String.valueOf(sWeightSt),
                                            String.format("%.1f", sWeightLb)));
                                } else {
                                    text.append(String.format(
                                            Localizer.getInstance(activity).
                                                    getLocalizedString("[voice_announce] Weight: Plus %.1f pounds."),
                                            sWeightLb));
                                }
                                text.append(", ");
                            } else {
                                if (sWeightSt > 0) {
                                    text.append(String.format(
                                            Localizer.getInstance(activity).
                                                    getLocalizedString("[voice_announce] Weight: Minus %@ stones %@ pounds."),
                                            String.valueOf(sWeightSt),
                                            String.format("%.1f", sWeightLb)));
                                } else {
                                    text.append(String.format(
                                            Localizer.getInstance(activity).
                                                    getLocalizedString("[voice_announce] Weight: Minus %.1f pounds."),
                                            sWeightLb));
                                }
                                text.append(", ");
                            }
                        }

                        break;
                    }
                }

                // Fat and muscle deltas use the same sign and Math.abs scheme plus the literal
                // percent sign, and the BMI delta below has no suffix.
                if (dif.getFat() != 0.0F && pref.isTTSFatDelta()) {

                    if (dif.getFat() > 0.0F) {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Fat: Plus %.1f"),
                                Math.abs(dif.getFat())));
                        text.append(" %, ");
                    } else {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Fat: Minus %.1f"),
                                Math.abs(dif.getFat())));
                        text.append(" %, ");
                    }
                }

                if (dif.getMuscle() != 0.0F && pref.isTTSMuscleDelta()) {

                    if (dif.getMuscle() > 0.0F) {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Muscle: Plus %.1f"),
                                Math.abs(dif.getMuscle())));
                        text.append(" %, ");
                    } else {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Muscle: Minus %.1f"),
                                Math.abs(dif.getMuscle())));
                        text.append(" %, ");
                    }
                }

                if (dif.getBmi() != 0.0F && pref.isTTSBmiDelta()) {

                    if (dif.getBmi() > 0.0F) {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Body mass index: Plus %.1f"),
                                Math.abs(dif.getBmi())));
                        text.append(", ");
                    } else {
                        text.append(String.format(
                                Localizer.getInstance(activity).
                                        getLocalizedString("[voice_announce] Body mass index: Minus %.1f"),
                                Math.abs(dif.getBmi())));
                        text.append(", ");
                    }

                }
            }

            // Both parameter forms are built on every call, because which one is passed depends
            // only on the API level.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");


            Bundle params21Uper = new Bundle();
            params21Uper.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any announcement still queued or playing, so a new measurement
                // interrupts the previous one. The utterance id passed here is TAG, not the
                // Bundle's value.
                tts.speak(text.toString(), TextToSpeech.QUEUE_FLUSH, params21Uper, TAG);

            } else {
                tts.speak(text.toString(), TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }


    /**
     * Plays at full left and right volume, priority 10, no loop and normal rate. It ignores the
     * sound preference, which only plauSound and speakOut check.
     */
    public void playBeep() {
        if (soundPool != null) {
            soundPool.play(beepId, 1, 1, 10, 0, 1f);
        }
    }

    /**
     * These getters report the init flags, and the engine's init callback is the only place that
     * writes them.
     */
    public boolean isLangSupported() {
        return isLangSupported;
    }

    public boolean isInitSuccess() {
        return isInitSuccess;
    }

    public boolean isInitWithExeption() {
        return isInitWithExeption;
    }

    /**
     * Interrupts the current utterance and discards the queue, but unlike onDestroy it leaves the
     * engine usable.
     */
    public void stopSpeek() {
        tts.stop();
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of events.
     */
    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * onStop covers both normal completion and engine errors.
     */
    public interface StateListener {
        void onStart();

        void onStop();
    }

}
