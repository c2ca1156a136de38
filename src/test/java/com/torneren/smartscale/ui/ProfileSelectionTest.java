/*
 * Covers custom profiles beside the general one: adding, making one active, reordering, deleting
 * and choosing one from the name on the main screen. It checks that choosing a profile switches
 * the main screen, history and plot, and that new readings are stored under that profile. The
 * setup stores a profile keyed "bob" and an 80.4 kg reading under the general profile. Screen
 * helpers come from ProfileTest, and customTitles reads titles and order values back from the
 * database.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static com.torneren.smartscale.Host.shownChild;
import static com.torneren.smartscale.ui.ProfileTest.clickRow;
import static com.torneren.smartscale.ui.ProfileTest.dialog;
import static com.torneren.smartscale.ui.ProfileTest.openProfileList;
import static com.torneren.smartscale.ui.ProfileTest.pickBirthday;
import static com.torneren.smartscale.ui.ProfileTest.pickHeight;
import static com.torneren.smartscale.ui.ProfileTest.pressDialogButton;
import static com.torneren.smartscale.ui.ProfileTest.profile;
import static com.torneren.smartscale.ui.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.scalelibrary.MeasureData;
import com.torneren.smartscale.scalelibrary.StandInScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ProfileSelectionTest {

    private SmartScalePreferences pref;
    private DBWorker db;

    @Before
    public void setUp() {
        AppState.reset();
        Context context = RuntimeEnvironment.getApplication();
        pref = SmartScalePreferences.getInstance(context);
        db = new DBWorker(context);
        pref.setBithday(1980, 0, 1, null);
        pref.setHeight(180, null);
        pref.setWeighingUnits(0);
        // The profile keyed "bob" has height 190; the BMI check below divides by 1.9².
        db.saveProfile(new ProfileData("bob", 0L, 190, false, true, 1, 0, 0f, "Bob", 0f));
        long now = System.currentTimeMillis();
        // Saved before bob is made current, so this 80.4 kg reading belongs to the general
        // profile.
        db.saveMeasurement(new MeasureData(20f, 55f, 40f, 1800f, 3f, 24.8f, 80.4f, now, now), pref);
    }

    private List<String> customTitles() {
        // Each entry is the title followed by its stored order value, so both names and positions
        // are checked.
        return db.getAllCustomProfiles().stream().map(p -> p.getTitle() + " " + p.getOrder()).collect(Collectors.toList());
    }

    private static View main(MainMenuActivity activity, int id) {
        return activity.findViewById(R.id.mainMenuMeasureData).findViewById(id);
    }

    private static void chooseOnMainScreen(MainMenuActivity activity, String title) {
        main(activity, R.id.profile_name_all).performClick();
        idle();
        // Rows are read from the container of the dialog tagged "ProfileNameClickDialog"; rows
        // that are not TextViews are skipped.
        ViewGroup rows = (ViewGroup) dialog(activity, "ProfileNameClickDialog").getDialog().findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && text(rows.getChildAt(i)).equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        idle();
    }

    @Test
    public void addChooseReorderAndDeleteProfiles() {
        pref.setCurrentProfileUUID("bob");
        long now = System.currentTimeMillis();
        // This reading is made while bob is current, so it is stored under bob; clearing the
        // current id afterwards returns to the general profile.
        db.saveMeasurement(new MeasureData(25f, 50f, 38f, 1700f, 3f, 20f, 72f, now, now), pref);
        pref.setCurrentProfileUUID(null);
        MainMenuActivity activity = Host.launch(null);
        ListView list = openProfileList(activity);
        View selection = activity.findViewById(R.id.profile_selection);

        selection.findViewById(R.id.add).performClick();
        assertEquals(2, shownChild(activity));
        ((EditText) profile(activity, R.id.name)).setText("Anna");
        pickBirthday(activity, 1992, Calendar.MARCH, 3);
        pickHeight(activity, 165);
        profile(activity, R.id.profileSaveNew).performClick();
        // Saving a new profile returns to the list, child 11, which now has three rows: general,
        // Bob and Anna.
        assertEquals(11, shownChild(activity));
        assertEquals(3, list.getCount());
        // A newly added profile gets order 999 while Bob keeps 1.
        assertEquals(Arrays.asList("Bob 1", "Anna 999"), customTitles());

        clickRow(list, 2);
        dialog(activity, "ManageProfileDialog").getDialog().findViewById(R.id.active).performClick();
        idle();
        assertEquals("Anna", pref.getTitle(pref.getCurrentProfileUUID()));
        // Making Anna active switches the current profile and the main screen's name.
        assertEquals("Anna", text(main(activity, R.id.profile_name_no_data)));

        // the drag ends in the library's drop call on the listener the screen set, a click on a
        // row's remove handle in the library's removeItem
        selection.findViewById(R.id.change).performClick();
        ((DragSortListView) list).moveItem(2, 1);
        // The move renumbers both custom profiles from 1.
        assertEquals(Arrays.asList("Anna 1", "Bob 2"), customTitles());
        ((DragSortListView) list).removeItem(1);
        // Idles the main looper for a second so work posted by the removal runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Row 1 now holds Anna, the active profile; removing it opens no confirmation, and the row
        // stays listed and visible.
        assertNull(dialog(activity, "ConfirmDeletingProfileDialog"));
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
        ((DragSortListView) list).removeItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removing Bob asks first, and the deletion is confirmed here.
        pressDialogButton(activity, "ConfirmDeletingProfileDialog", DialogInterface.BUTTON_POSITIVE);
        selection.findViewById(R.id.done).performClick();
        assertEquals(Arrays.asList("Anna 1"), customTitles());
        selection.findViewById(R.id.back).performClick();
        // After Done and back, the list holds only the general profile and Anna.
        assertEquals(2, openProfileList(activity).getCount());
        selection.findViewById(R.id.back).performClick();
        activity.onBackPressed();
        assertEquals(0, shownChild(activity));
        main(activity, R.id.profile_name_all).performClick();
        idle();
        ViewGroup rows = (ViewGroup) dialog(activity, "ProfileNameClickDialog").getDialog().findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertNotEquals("Bob", rows.getChildAt(i) instanceof TextView ? text(rows.getChildAt(i)) : "");
        }
        pref.setCurrentProfileUUID("bob");
        // Bob's 72 kg reading went with the profile, so nothing is found under its id.
        assertNull(db.getLastMeasure(pref));
    }

    @Test
    public void nameOnMainScreenSwitchesEveryViewAndNewReadingsToTheProfile() {
        StandInScale scale = new StandInScale();
        MainMenuActivity activity = Host.launch(null);
        TextView weight = (TextView) main(activity, R.id.weight);
        ListView history = (ListView) activity.findViewById(R.id.historyMonthView).findViewById(R.id.listHistory);
        View noPlot = activity.findViewById(R.id.no_data_plot);
        // 80.4 kg is shown rounded to "80", and the single general reading fills the history and
        // the plot.
        assertEquals("80", text(weight));
        assertEquals(1, history.getCount());
        assertEquals(View.GONE, noPlot.getVisibility());

        chooseOnMainScreen(activity, "Bob");
        assertEquals("bob", pref.getCurrentProfileUUID());
        assertEquals("Bob", text(main(activity, R.id.profile_name_no_data)));
        // Bob has no readings, so the history empties and the no-data view replaces the plot.
        assertEquals(0, history.getCount());
        assertEquals(View.VISIBLE, noPlot.getVisibility());

        Host.measure(scale, 72f, 0, System.currentTimeMillis());
        assertEquals("72", text(weight));
        // The new reading is stored under bob with his 190 cm: 72 / 1.9² ≈ 19.94.
        assertEquals(72f / 1.9f / 1.9f, db.getLastMeasure(pref).getBmi(), 0.01f);

        chooseOnMainScreen(activity, "General profile");
        // Switching back shows the general profile's 80.4 kg reading again.
        assertEquals("80", text(weight));
    }
}
