/*
 * Checks that UserSettings writes name, server, wins and losses to settings.xml, and that a fresh
 * instance reads them back. If the wins value is edited in the file by hand, both counts reset to
 * 0 and the name is kept. A name holding XML markup characters also survives the round trip.
 */
package syvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** settings.xml keeps name, server and record; a record edited by hand fails its check and resets. */
class UserSettingsTest {
    @TempDir
    Path home;

    @Test
    void settingsRoundTripAndAnEditedRecordResets() throws Exception {
        // The base path is static, so each test points it at its own temporary folder. The
        // trailing separator is kept.
        SyvaTraMain.SETTINGS_BASEPATH = home + File.separator;
        UserSettings settings = new UserSettings();
        settings.setWins(7);
        settings.setLosses(3);
        settings.setName("ann");
        settings.setServer("host.example");

        // No save call comes before this read, so it passes only if the setters write settings.xml
        // themselves.
        UserSettings read = new UserSettings();
        assertEquals("ann", read.getName());
        assertEquals("host.example", read.getServer());
        assertEquals(7, read.getWins());
        assertEquals(3, read.getLosses());

        Path file = home.resolve("settings.xml");
        // Only wins changes, from 7 to 70, yet the checks expect losses to drop to 0 as well.
        Files.writeString(file, Files.readString(file).replace("wins=\"7\"", "wins=\"70\""));
        UserSettings edited = new UserSettings();
        assertEquals(0, edited.getWins());
        assertEquals(0, edited.getLosses());
        assertEquals("ann", edited.getName());
    }

    @Test
    void aNameWithMarkupCharactersKeepsTheSettings() {
        SyvaTraMain.SETTINGS_BASEPATH = home + File.separator;
        UserSettings settings = new UserSettings();
        settings.setWins(2);
        // Holds <, quotes, & and >. The read-back below passes only if these are written out and
        // read back intact, and wins 2 shows the rest of the file still parses.
        settings.setName("<\"ann\" & co>");

        UserSettings read = new UserSettings();
        assertEquals("<\"ann\" & co>", read.getName());
        assertEquals(2, read.getWins());
    }
}
