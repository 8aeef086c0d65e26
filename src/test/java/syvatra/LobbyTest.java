/*
 * Tests the ready room on its own: a FAVisualHost on port 4000 and two FAVisualClient players,
 * alice and bob, whose chat history lines go into per-player lists. Every test starts from the
 * room built in room() and is torn down in leave(). The App subclass records the games the lobby
 * asks it to run and the errors it reports, so the tests can assert on them. Settings go to a
 * temporary directory, where settings.xml is checked for the saved score.
 */
package syvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvatra.TestPeer.await;

import drateDor.UnsafeThreadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ready room over TCP 4000 on loopback: the host's lobby and the players' clients. */
class LobbyTest {
    /** The program, recording the games it is asked to run and the errors it reports. */
    static class App extends SyvaTraMain {
        /**
         * Each entry is "type param connects", in runGame's argument order. Callbacks write these
         * lists while the test thread polls them.
         */
        final List<String> iGames = new CopyOnWriteArrayList<>();
        final List<String> iErrors = new CopyOnWriteArrayList<>();

        App() {
            super(new String[0]);
        }

        public void runGame(int type, String param, int connects) {
            iGames.add(type + " " + param + " " + connects);
        }

        public void reportStateError(String err, int fromState) {
            iErrors.add(err);
        }
    }

    @TempDir
    Path dir;
    App app;
    FAVisualHost host;
    FAVisualClient alice, bob;
    final List<String> aliceText = new CopyOnWriteArrayList<>(), bobText = new CopyOnWriteArrayList<>();

    @BeforeEach
    void room() throws Exception {
        SyvaTraMain.SETTINGS_BASEPATH = dir + File.separator;
        UnsafeThreadManager.init();
        SyvaTraMain.SHARED_INSTANCE = app = new App();
        // The connecting note belongs to the ready-room view, which this test has none of.
        UnsafeThreadManager.SHARED_INSTANCE.removeResponder(app.iResponder);
        host = new FAVisualHost(4000, 8, false);
        host.start();
        // Alice is awaited at slot 0 before bob joins, so the two always hold slots 0 and 1.
        alice = join("alice", aliceText, 0);
        bob = join("bob", bobText, 1);
        await("the roster", () -> bob.iModel.iPlayers[0] != null && "alice".equals(bob.iModel.iPlayers[0].iName)
                && alice.iModel.iPlayers[1] != null && "bob".equals(alice.iModel.iPlayers[1].iName));
    }

    @AfterEach
    void leave() {
        alice.stop();
        bob.stop();
        // A NullPointerException from this stop is ignored; the lost-connection test has already
        // stopped the host by this point.
        try {
            host.stop();
        } catch (NullPointerException stoppedAlready) {
        }
    }

    /** A client on localhost whose chat history lines are kept in text. */
    private FAVisualClient join(String name, List<String> text, int index) throws Exception {
        UsersModel model = TestPeer.room(text);
        UserSettings settings = new UserSettings();
        settings.setName(name);
        FAVisualClient client = new FAVisualClient("localhost", 4000, model, settings, false);
        client.start();
        await(name + "'s slot", () -> client.iMyIndex == index);
        return client;
    }

    private static String read(Path file) {
        // Returns an empty string while the file can't be read, so an await on its contents keeps
        // polling until the file has been written.
        try {
            return Files.readString(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    void rosterChatReadyAndTheModeratorLock() throws Exception {
        assertTrue(aliceText.contains("-- \"bob\" has arrived. --"));
        await("alice as moderator", () -> alice.iModel.iPlayers[0].iModerator && bob.iModel.iPlayers[0].iModerator);

        // Bob's request is sent before the chat lines. Once they have arrived, the assertion below
        // checks that it was refused while the moderator lock is on.
        bob.reqModerator();
        bob.chat("hello");
        await("the chat", () -> aliceText.contains("<bob> hello"));
        bob.chat("2+2=4");
        await("a chat line with '='", () -> aliceText.contains("<bob> 2+2=4"));
        assertTrue(alice.iModel.iPlayers[0].iModerator && !alice.iModel.iPlayers[1].iModerator);

        host.lockModerator(false);
        bob.reqModerator();
        // With the lock off the request goes through. Alice's model shows bob in slot 1 as
        // moderator, and bob's model no longer shows alice in slot 0 as one.
        await("bob as moderator", () -> alice.iModel.iPlayers[1].iModerator && !bob.iModel.iPlayers[0].iModerator);

        bob.setPlayerReady(1, 0);
        await("bob ready", () -> alice.iModel.iPlayers[1].iStatus == 1);
    }

    @Test
    void theCountdownStartsTheReadyPlayersGameAndTheResultIsScored() throws Exception {
        alice.setPlayerReady(1, 0);
        // A stale win value on bob's side. The check that bob's model gives alice exactly 1 win
        // shows it has no effect on this result.
        bob.iWinValue = 5; // left from an earlier, bigger game that bob played
        alice.toggleGame();
        await("the countdown", () -> bobText.contains("-- Game starting in 5 seconds. --"));
        alice.toggleGame();
        await("the cancel", () -> bobText.contains("-- Game starting cancelled. --"));

        alice.toggleGame();
        // The first countdown line is still in bob's history, so the restarted countdown shows up
        // when the count reaches 2.
        await("the second countdown", () -> bobText.stream().filter(line -> line.contains("in 5 seconds")).count() == 2);
        host.iCountdownSeconds = 1;
        await("the game", () -> bobText.contains("-- Game starting now! --") && app.iGames.size() == 1);
        // As App.runGame formats it: type 3, parameter "localhost", 1 connect.
        assertEquals("3 localhost 1", app.iGames.get(0));

        alice.setPlayerReady(2, 0);
        alice.reportEndState(true, 0);
        Path saved = dir.resolve("settings.xml");
        // Both sides of the score: bob's view of alice's last result, and settings.xml under the
        // temporary directory holding one win and no losses.
        await("the result", () -> bob.iModel.iPlayers[0].iLastResult == UsersModel.kResultWin
                && read(saved).contains("wins=\"1\" losses=\"0\""));
        assertEquals(1, bob.iModel.iPlayers[0].iWins);
        assertEquals(1, alice.iModel.iPlayers[0].iWins);
        assertEquals(0, alice.iModel.iPlayers[0].iStatus);
        assertEquals(0, host.readyPlayers());
    }

    @Test
    void stoppingTheHostLosesTheConnectionWhileQuittingDoesNot() throws Exception {
        alice.stop();
        await("alice's departure", () -> bobText.contains("-- \"alice\" has departed. --"));
        assertTrue(app.iErrors.isEmpty());

        host.stop();
        await("the lost connection", () -> !app.iErrors.isEmpty());
        // Exactly one report: the host going away is the only error.
        assertEquals(List.of("Lost Connection."), app.iErrors);
    }

    @Test
    void aNameWithACommaArrivesWhole() throws Exception {
        // Carol takes the third slot, 2, and her comma must not split the arrival line. She is
        // stopped in finally so leave() still deals only with the usual three.
        FAVisualClient carol = join("carol, jr", new CopyOnWriteArrayList<>(), 2);
        try {
            await("carol's arrival", () -> aliceText.contains("-- \"carol, jr\" has arrived. --"));
        } finally {
            carol.stop();
        }
    }
}
