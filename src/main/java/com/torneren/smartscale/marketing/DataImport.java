/*
 * Reads measurements back from a CSV file and restores the database from a backup file.
 * `getMeasureDataList` loads the whole file, decodes it as UTF-16, splits each line on ',' or ';'
 * and builds a MeasureData from fixed column positions. Lines that fail to parse are skipped, and
 * I/O errors return whatever was collected so far. `importDB` overwrites the app database file
 * with a chosen file and then calls DBHelper.closeAll().
 */
package com.torneren.smartscale.marketing;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.torneren.smartscale.db.DBHelper;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.ScaleProcessor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Scanner;

public class DataImport {

    /**
     * Only the URI path is used, so this works for URIs whose path names a readable local file.
     */
    public static ArrayList<MeasureData> getMeasureDataList(Uri uri) {
        File file = new File(uri.getPath());
        return parseUsingOpenCSV(file);
    }

    private static ArrayList<MeasureData> parseUsingOpenCSV(File file) {
        String cvsSplitBy = ",";
        ArrayList<MeasureData> list = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Sizes the buffer from the file length and fills it with a single read call.
            int size = (int) file.length();
            byte[] bytes = new byte[size];

            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();

            // Decoding relies on the UTF-16 byte-order mark written by DataExport to pick the byte
            // order.
            String encodedString = new String(bytes, "UTF-16");
            Scanner scanner = new Scanner(encodedString);

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                // The delimiter starts as ',' and switches to ';' on the first line that contains
                // one. It then stays ';' for all later lines, even ones without it.
                if (line.contains(";")) {
                    cvsSplitBy = ";";
                }
                String[] parseData = line.split(cvsSplitBy);
                // Needs at least 7 fields, but index 7 is read below. A row with exactly 7 fields
                // would throw ArrayIndexOutOfBoundsException, which neither catch clause handles.
                if (parseData.length > 6) {
                    try {
                        // Columns follow DataExport's order: 0 date, 1 weight, 2 fat, 3 muscle, 4
                        // BMI, 5 bones, 7 calories. Column 6 (fatless mass) is ignored and a
                        // literal 0 is passed instead. The header row fails here with a
                        // NumberFormatException on "Fat" and is skipped.
                        MeasureData data = new MeasureData(    Float.parseFloat(prepareString(parseData[2])),
                                0,
                                Float.parseFloat(prepareString(parseData[3])),
                                Float.parseFloat(prepareString(parseData[7])),
                                Float.parseFloat(prepareString(parseData[5])),
                                Float.parseFloat(prepareString(parseData[4])),
                                Float.parseFloat(prepareString(parseData[1])),
                                sdf.parse(parseData[0]).getTime(),
                                ScaleProcessor.dateToTimeStamp((sdf.parse(parseData[0]).getTime())));

                        list.add(data);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("strat", "ParseException");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.d("strat", "NumberFormatException");
                    }

                }
            }
            scanner.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("strat", "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("strat", "IOException");
        }
        return list;
    }

    /**
     * Normalises one numeric field. For example, " 18,5% " becomes "18.5": the '%' is removed, the
     * comma turned into a dot, and the whitespace stripped.
     */
    private static String prepareString(String s) {
        return s.replaceAll("%", "")
                .replaceAll(",", ".")
                .replaceAll("\\s+","");
    }

    /**
     * Copies currentDB over the app's database file, overwriting it completely, before
     * DBHelper.closeAll() runs. Any exception, including a missing source file, is only logged.
     */
    public static void importDB(Context context, File currentDB) {
        try {
            FileChannel source;
            FileChannel dst;

            File backupDB = context.getDatabasePath(DBWorker.DB_NAME);
            Log.e("strat", currentDB.getAbsolutePath());

            source = new FileInputStream(currentDB).getChannel();
            try {
                dst = new FileOutputStream(backupDB).getChannel();
                try {
                    dst.transferFrom(source, 0, source.size());
                } finally {
                    dst.close();
                }
            } finally {
                source.close();
            }
            DBHelper.closeAll();
        } catch (Exception e) {
            Log.e("strat", e.toString());
        }
    }
}
