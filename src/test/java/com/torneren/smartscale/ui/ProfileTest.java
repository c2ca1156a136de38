/*
 * Tests editing the general profile, adding and editing a custom profile, and the rounding of
 * heights into feet and inches. It also holds the static helpers that ProfileSetupTest and
 * ProfileSelectionTest import. The helpers open screens by clicks, find DialogFragments by tag and
 * drive the date and height dialogs. Most of them call idle() afterwards so dialog results reach
 * the screen before the caller asserts. Profile edits are checked both on screen and in
 * SmartScalePreferences or DBWorker.
 */
package com.torneren.smartscale.ui;

import static com.torneren.smartscale.Host.idle;
import static com.torneren.smartscale.Host.shownChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torneren.smartscale.AppState;
import com.torneren.smartscale.Host;
import com.torneren.smartscale.MainMenuActivity;
import com.torneren.smartscale.R;
import com.torneren.smartscale.db.DBWorker;
import com.torneren.smartscale.db.SmartScalePreferences;
import com.torneren.smartscale.inmemory.ProfileData;
import com.torneren.smartscale.ui.dialog.HeightDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private SmartScalePreferences pref;

    @Before
    public void setUp() {
        AppState.reset();
        pref = SmartScalePreferences.getInstance(RuntimeEnvironment.getApplication());
        pref.setBithday(1980, 0, 1, null);
        pref.setHeight(170, null);
        pref.setIsCentimeters(true);
    }

    // helpers for the profile screens, shared with ProfileSetupTest and ProfileSelectionTest
    static View profile(MainMenuActivity activity, int id) {
        return activity.findViewById(R.id.profileView).findViewById(id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Main screen, Settings, user profile row: the profile list (child 11). */
    static ListView openProfileList(MainMenuActivity activity) {
        activity.findViewById(R.id.settingsButton).performClick();
        activity.findViewById(R.id.settingsView).findViewById(R.id.user_profile).performClick();
        idle();
        return (ListView) activity.findViewById(R.id.dragSortListView);
    }

    static void clickRow(ListView list, int position) {
        // The position is passed as both position and id, so the list's click listener sees the
        // same number for each.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    static DialogFragment dialog(MainMenuActivity activity, String tag) {
        // Gives null when no fragment has the tag, which assertNull in ProfileSelectionTest relies
        // on.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static void pressDialogButton(MainMenuActivity activity, String tag, int which) {
        ((AlertDialog) dialog(activity, tag).getDialog()).getButton(which).performClick();
        idle();
    }

    static void pickBirthday(MainMenuActivity activity, int year, int month, int day) {
        profile(activity, R.id.profile_birthday).performClick();
        // The date picker is not found by tag, so the latest shown dialog is taken, which must be
        // the one the birthday click opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** One value is centimetres, two are feet and inches. */
    static void pickHeight(MainMenuActivity activity, int... value) {
        profile(activity, R.id.profile_height).performClick();
        idle();
        // The height dialog is a DialogFragment tagged "height_dialog", found after idle()
        // attaches it.
        AlertDialog heightDialog = (AlertDialog) dialog(activity, "height_dialog").getDialog();
        View units = heightDialog.findViewById(R.id.units_double_button);
        // The unit button is clicked before the value is set, so the picker for that unit is the
        // one filled in.
        if (value.length == 1) {
            units.findViewById(R.id.tv0).performClick();
            ((NumberPicker) heightDialog.findViewById(R.id.numberPickerSM)).setValue(value[0]);
        } else {
            units.findViewById(R.id.tv1).performClick();
            ((NumberPicker) heightDialog.findViewById(R.id.numberPickerFoot)).setValue(value[0]);
            ((NumberPicker) heightDialog.findViewById(R.id.numberPickerInch)).setValue(value[1]);
        }
        heightDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editsOfTheOnlyProfileAreStored() {
        MainMenuActivity activity = Host.launch(null);
        clickRow(openProfileList(activity), 0);
        assertEquals(2, shownChild(activity));
        // The general profile, row 0, has no name field.
        assertEquals(View.GONE, profile(activity, R.id.nameLayout).getVisibility());

        profile(activity, R.id.sex_double_button).findViewById(R.id.tv1).performClick();
        profile(activity, R.id.constitution_switch).performClick();
        pickBirthday(activity, 1990, Calendar.MAY, 15);
        pickHeight(activity, 5, 11);

        // The sex and constitution clicks are stored at once, before Done is pressed.
        assertFalse(pref.isMale(null));
        assertTrue(pref.isAthletic(null));
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(pref.getBithday(null));
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertEquals(15, birthday.get(Calendar.DAY_OF_MONTH));
        assertEquals("15 May 1990", text(profile(activity, R.id.profile_birthday_text)));
        // 5 ft 11 in = 71 in × 2.54 = 180.34 cm, stored as 180.
        assertEquals(180, pref.getHeight(null));
        assertEquals("5' 11''", text(profile(activity, R.id.profile_height_text)));
        profile(activity, R.id.profileDoneOld).performClick();
        assertEquals(11, shownChild(activity));
    }

    @Test
    public void storeAndDoneNeedBirthdayHeightAndNameAndDiscardingAsksFirst() {
        DBWorker db = new DBWorker(RuntimeEnvironment.getApplication());
        db.saveProfile(new ProfileData("p1", 0L, 190, false, true, 1, 0, 0f, "Bob", 0f));
        MainMenuActivity activity = Host.launch(null);
        ListView list = openProfileList(activity);

        activity.findViewById(R.id.profile_selection).findViewById(R.id.add).performClick();
        ((EditText) profile(activity, R.id.name)).setText("Anna");
        pickBirthday(activity, 1992, Calendar.MARCH, 3);
        // With name and birthday set but no height, Save stays disabled.
        assertFalse(profile(activity, R.id.profileSaveNew).isEnabled());
        pickHeight(activity, 165);
        assertTrue(profile(activity, R.id.profileSaveNew).isEnabled());

        // discarding asks first: its Cancel keeps the edits, Yes drops them
        profile(activity, R.id.profileCanselNew).performClick();
        idle();
        // Cancel in the confirmation keeps the profile screen and its edits; the back key asks the
        // same question, and Yes drops the new profile.
        pressDialogButton(activity, "ResetDialog", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, shownChild(activity));
        activity.onBackPressed();
        idle();
        pressDialogButton(activity, "ResetDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals(11, shownChild(activity));
        // Only Bob is stored, so the discarded Anna never reached the database.
        assertEquals(1, db.getCustomProfilesCount());

        // a stored profile without a name: Done is off and the back key stays
        clickRow(list, 1);
        dialog(activity, "ManageProfileDialog").getDialog().findViewById(R.id.modify).performClick();
        EditText name = (EditText) profile(activity, R.id.name);
        name.setText("");
        // An emptied name disables Done, and the back key does not leave the screen.
        assertFalse(profile(activity, R.id.profileDoneOld).isEnabled());
        activity.onBackPressed();
        assertEquals(2, shownChild(activity));
        name.setText("Rob");
        // The typed name is stored at once, before leaving the screen.
        assertEquals("Rob", pref.getTitle("p1"));
        activity.onBackPressed();
        assertEquals(11, shownChild(activity));
        idle();
        // After idle() the list row shows the new name.
        assertEquals("Rob", text(list.getChildAt(1).findViewById(R.id.title)));
    }

    @Test
    public void roundedInchesCarryIntoFeet() {
        // 182 cm is 5 ft 11.65 in
        assertEquals("6' 0''", Profile.convertCentimeterToHeight(182));
        NumberPicker foot = new NumberPicker(RuntimeEnvironment.getApplication());
        foot.setMaxValue(9);
        NumberPicker inch = new NumberPicker(RuntimeEnvironment.getApplication());
        inch.setMaxValue(11);
        // The pickers must show the same carry as the text: foot 6 and inch 0, not inch 12, which
        // is above the inch maximum of 11.
        HeightDialog.setConvertHeight(foot, inch, 182);
        assertEquals(6, foot.getValue());
        assertEquals(0, inch.getValue());
    }
}
