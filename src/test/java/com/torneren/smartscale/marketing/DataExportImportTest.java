/*
 * Round-trips measurements through the CSV export and the import, using a UTF-16 file. A second
 * test feeds the import comma-separated lines with percent signs, plus a line that cannot be
 * parsed, and expects the bad line to be dropped.
 */
package com.torneren.smartscale.marketing;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.torneren.smartscale.scalelibrary.MeasureData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DataExportImportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportedFileIsReadBackByImport() throws Exception {
        long date = 1_767_225_600_000L;
        ArrayList<MeasureData> list = new ArrayList<>(Arrays.asList(
                new MeasureData(21.5f, 55f, 41.2f, 1830f, 3.1f, 23.4f, 80.3f, date, date),
                new MeasureData(-1f, -1f, -1f, -1f, -1f, 24f, 82f, date + 86_400_000L, date)));
        File file = folder.newFile("export.csv");
        // The file is written in UTF-16, the encoding the import is given in both tests.
        Files.write(file.toPath(), DataExport.getFileString(list).getBytes(StandardCharsets.UTF_16));

        ArrayList<MeasureData> read = DataImport.getMeasureDataList(Uri.fromFile(file));

        assertEquals(2, read.size());
        MeasureData first = read.get(0);
        // The first reading's date and each body value must come back in place, which confirms the
        // MeasureData argument order used across these tests.
        assertEquals(date, first.getDate());
        assertEquals(80.3f, first.getWeight(), 0.001f);
        assertEquals(21.5f, first.getFat(), 0.001f);
        assertEquals(41.2f, first.getMuscle(), 0.001f);
        assertEquals(23.4f, first.getBmi(), 0.001f);
        assertEquals(3.1f, first.getBone(), 0.001f);
        assertEquals(1830f, first.getCalorie(), 0.001f);
        assertEquals(82f, read.get(1).getWeight(), 0.001f);
    }

    @Test
    public void commaSeparatedLinesAndBadLinesAreHandled() throws Exception {
        File file = folder.newFile("import.bss");
        // The first line uses commas and values with a percent sign; the second line has no valid
        // date or numbers.
        String text = "2026-01-01 08:00:00,80.0,20%,40%,23.0,3.0,0,1800\n"
                + "not a date,x,y,z,1,2,3,4\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_16));

        ArrayList<MeasureData> read = DataImport.getMeasureDataList(Uri.fromFile(file));

        assertEquals(1, read.size());
        // "20%" is read as a fat of 20.
        assertEquals(20f, read.get(0).getFat(), 0.001f);
    }
}
