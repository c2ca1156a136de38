/*
 * Checks that Localizer picks its strings by the language of the default locale. Keys have the
 * form "[section] English text", and a key with no translation comes back unchanged. Each test
 * saves the default locale and resets AppState, and tearDown puts both back so other tests keep
 * their locale.
 */
package com.torneren.smartscale.inmemory;

import static org.junit.Assert.assertEquals;

import com.torneren.smartscale.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {

    private Locale saved;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        AppState.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
        AppState.reset();
    }

    @Test
    public void englishTextWithFormatAndEscapes() {
        Locale.setDefault(Locale.US);
        Localizer localizer = Localizer.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("Settings", localizer.getLocalizedString("[menu] Settings"));
        assertEquals("Fat: 21.5", String.format(Locale.US,
                localizer.getLocalizedString("[voice_announce] Fat: %.1f"), 21.5f));
        // %u is not a Java format specifier, so the localized text must already be a valid Java
        // format for String.format to print "3 days ago".
        assertEquals("3 days ago", String.format(localizer.getLocalizedString("[main_screen] %u days ago"), 3));
        // An unknown section is returned with its bracketed prefix still in place.
        assertEquals("[unknown] Key", localizer.getLocalizedString("[unknown] Key"));
    }

    @Test
    public void theLanguageNotTheCountryChoosesTheFile() {
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals("Einstellungen", Localizer.getInstance(RuntimeEnvironment.getApplication()).getLocalizedString("[menu] Settings"));
        // The reset between the two lookups makes the second getInstance build its strings under
        // the new locale.
        AppState.reset();
        // English with a German country still gives English, which shows the language part
        // decides.
        Locale.setDefault(new Locale("en", "DE"));
        assertEquals("Settings", Localizer.getInstance(RuntimeEnvironment.getApplication()).getLocalizedString("[menu] Settings"));
    }
}
