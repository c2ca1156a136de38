/*
 * Exports saved measurements and the database to external storage. `getFileString` turns a list of
 * measurements into semicolon-separated text with one header row. `saveMeasurementOnSD` writes
 * that text as UTF-16 into a file named after the current profile, then opens a share chooser.
 * `exportDB` copies the raw database file into a backup folder under a timestamped name. Failures
 * in either write are caught and only logged or printed, so callers get no signal that the export
 * failed.
 */
package com.torneren.smartscale.marketing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.Localizer;
import com.torneren.smartscale.scalelibrary.MeasureData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DataExport {

    /**
     * Builds the CSV body: an 8-column header, then one row per measurement in list order.
     * Decimals are formatted with Locale.US so the separator is always '.', whatever the device
     * locale. Fat and muscle get a trailing '%', the fatless-mass column is always the constant 0,
     * and calories are cast to int, which truncates. For example, weight 72.46, fat 18.24 and
     * calorie 1834.9 give "…;72.5;18.2%;…;0;1834;". An empty list yields only the header line.
     */
    public static String getFileString(ArrayList<MeasureData> measureDataList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder builder = new StringBuilder();

        builder.append("Date").append(";")
                .append("Weight").append(";")
                .append("Fat").append(";")
                .append("Muscle").append(";")
                .append("BMI").append(";")
                .append("Bones").append(";")
                .append("Fatless mass").append(";")
                .append("Kkal").append("\n");

        for (int i = 0; i < measureDataList.size(); i++) {
            MeasureData measureData = measureDataList.get(i);
            builder.append(sdf.format(measureData.getDate())).append(";")
                    .append(String.format(Locale.US,"%.1f", measureData.getWeight())).append(";")
                    .append(String.format(Locale.US,"%.1f", measureData.getFat())).append("%").append(";")
                    .append(String.format(Locale.US,"%.1f", measureData.getMuscle())).append("%").append(";")
                    .append(String.format(Locale.US,"%.1f", measureData.getBmi())).append(";")
                    .append(String.format(Locale.US,"%.1f", measureData.getBone())).append(";")
                    .append(0).append(";")
                    .append((int)measureData.getCalorie()).append(";");

            // Six more separators after the calorie field's own, so every data row ends in seven
            // empty trailing fields beyond the eight columns the header names.
            builder.append(";").append(";").append(";").append(";").append(";").append(";");

            builder.append("\n");
        }
        String resultString = builder.toString();
        Log.d("strat", "resultString");
        Log.d("strat", resultString);
        return resultString;
    }

    public static void saveMeasurementOnSD(ArrayList<MeasureData> measureDataList, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String measurement = DataExport.getFileString(measureDataList);
        // Java's "UTF-16" encoder writes a byte-order mark followed by big-endian units.
        // DataImport decodes with the same charset name, so files written here read back
        // correctly.
        byte[] measurementByteArray = measurement.getBytes(Charset.forName("UTF-16"));

        SmartScalePreferences pref = SmartScalePreferences.getInstance(context);
        String  profile = pref.getTitle(pref.getCurrentProfileUUID());

        // A missing or empty profile title falls back to the localized general-profile name, so
        // the file name never has empty parentheses.
        if (profile == null || profile.length() == 0)
            profile = Localizer.getInstance(context).getLocalizedString("[main_profile_title] General profile");

        try {
            File root = new File(Environment.getExternalStorageDirectory(), "SmartScaleExport");

            if (!root.exists()) {
                root.mkdirs();
            }
            // The name follows the pattern Measuremetn_(<profile>)_<yyyy-MM-dd_HH-mm-ss>.csv. The
            // profile title is inserted unchanged.
            File csvfile = new File(root, "Measuremetn_" + "(" + profile + ")" + "_" + sdf.format(System.currentTimeMillis()) + ".csv");
            FileOutputStream fos = new FileOutputStream(csvfile.getPath());
            try {
                fos.write(measurementByteArray);
            } finally {
                fos.close();
            }
            Uri fileUri = Uri.fromFile(csvfile);

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.setType("application/csv");
            context.startActivity(Intent.createChooser(intent, "Send Mail"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the app database byte for byte to SmartScaleBackup/<yyyy-MM-dd-HH-mm-ss>.dbss on
     * external storage. Nothing is written if the folder is not writable after the mkdirs attempt.
     */
    public static void exportDB(Context context) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            File root = new File(Environment.getExternalStorageDirectory(), "SmartScaleBackup");

            FileChannel source ;
            FileChannel dst;
            if (!root.exists()) {
                root.mkdirs();
            }

            if (root.canWrite()) {
                String backupDBPath = sdf.format(System.currentTimeMillis()) + ".dbss";

                File currentDB = context.getDatabasePath(DBWorker.DB_NAME);
                File backupDB = new File(root, backupDBPath);


                source = new FileInputStream(currentDB).getChannel();
                try {
                    dst = new FileOutputStream(backupDB).getChannel();
                    try {
                        // transferFrom copies up to source.size() bytes starting at destination
                        // position 0. The nested finally blocks close the destination before the
                        // source, even when the copy throws.
                        dst.transferFrom(source, 0, source.size());
                    } finally {
                        dst.close();
                    }
                } finally {
                    source.close();
                }
            }
        } catch (Exception e) {
            // Every failure, including a missing database file, ends here as a log line and
            // nothing more.
            Log.e("strat", e.toString());
        }
    }


}
