/*
 * Checks how Tr chooses its language: a language code in native_settings.ini wins over the default
 * locale, and without that file the locale decides. Each test sets the default locale, may write
 * the file with settings, then calls Tr.init before Tr.t.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** The language comes from native_settings.ini, else from the system. */
@RunWith(RobolectricTestRunner.class)
public class TrTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this is captured before the test changes the
     * locale, and restore can put it back.
     */
    private final Locale system = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(system);
        // Running init again after restoring the locale keeps one test's language from carrying
        // into the next.
        Tr.init(context);
    }

    @Test
    public void savedLanguagePicksTheColumn() throws Exception {
        Locale.setDefault(Locale.FRENCH);
        // The file goes under the external files dir in game/config. The French locale shows that
        // the saved code, not the system, makes the texts German.
        settings(context.getExternalFilesDir(null), "game/config", "width=1920\nlanguage=1003\n");
        Tr.init(context);
        assertEquals("Schließen", Tr.t("Close"));
        assertEquals("Spieldaten importieren", Tr.t("Import game data"));
    }

    @Test
    public void withoutSettingsTheSystemLanguageDecides() {
        Locale.setDefault(Locale.ITALIAN);
        Tr.init(context);
        assertEquals("Chiudi", Tr.t("Close"));
        // A text with no translation row comes back unchanged.
        assertEquals("no row", Tr.t("no row"));
    }

    @Test
    public void aCodeWithoutAColumnKeepsEnglish() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        // Here the file sits under the internal files dir in game. Code 7 has no column, so
        // English is used even under a German locale.
        settings(context.getFilesDir(), "game", "language=7\n");
        Tr.init(context);
        assertEquals("Close", Tr.t("Fechar"));
    }

    private static void settings(File root, String folder, String text) throws Exception {
        File dir = new File(root, folder);
        Files.createDirectories(dir.toPath());
        Files.write(new File(dir, "native_settings.ini").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
