/*
 * Runs the program with the "server" argument and drives two lobby clients, ann and ben, against
 * it through two full rounds, with settings kept in a temporary directory. In each round both
 * players go ready and ben starts the countdown. Each Player's joinGame then starts a TestPeer
 * game for that player. Ann ends her game, ben's peer has to reach state 3, and the host has to be
 * back at kNoGame before the next round begins.
 */
package syvatra;

import static syvatra.TestPeer.await;

import drateDor.UnsafeThreadManager;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dedicated server ("server" argument): a lobby on TCP 4000 that runs its players' games. */
class DedicatedServerTest {
    @TempDir
    Path dir;

    /** A player's lobby client whose program joins the server's game on joingame. */
    class Player extends FAVisualClient {
        final List<String> iText;
        /**
         * Set by joinGame and polled by await on the test thread, so it is volatile; it is reset
         * to null after each round.
         */
        volatile TestPeer iGame;

        Player(String name, List<String> text) {
            super("localhost", 4000, TestPeer.room(text), new UserSettings(), false);
            iText = text;
            iSettings.setName(name);
        }

        protected void joinGame(int players) {
            iGame = new TestPeer(dir);
            iGame.start(new FAClientNet(iGame, iHostName, this), 1);
        }
    }

    @Test
    void theServerRunsItsPlayersGamesAndReturnsToItsLobbyAfterEach() throws Exception {
        SyvaTraMain.SETTINGS_BASEPATH = dir + File.separator;
        UnsafeThreadManager.init();
        SyvaTraMain server = new SyvaTraMain(new String[] { "server" });
        SyvaTraMain.SHARED_INSTANCE = server;
        // The players' connecting notes are their own programs' business.
        UnsafeThreadManager.SHARED_INSTANCE.removeResponder(server.iResponder);
        server.dedicatedServer();
        Player ann = new Player("ann", new CopyOnWriteArrayList<>());
        Player ben = new Player("ben", new CopyOnWriteArrayList<>());
        ann.start();
        ben.start();
        await("both in the lobby", () -> ann.iMyIndex >= 0 && ben.iMyIndex >= 0);

        for (int game = 1; game <= 2; game++) {
            ann.setPlayerReady(1, 0);
            ben.setPlayerReady(1, 0);
            await("both ready", () -> server.iHost.readyPlayers() == 2);
            // A per-round copy that the lambdas can use. Ann's history keeps the earlier rounds'
            // lines, so round two waits for a second countdown line and not just any one.
            int countdowns = game;
            ben.toggleGame();
            await("the countdown", () -> ann.iText.stream().filter(line -> line.contains("in 5 seconds")).count() == countdowns);
            // Lowered only after the five-second announcement has been seen.
            server.iHost.iCountdownSeconds = 1;
            await("game " + game, () -> ann.iGame != null && ann.iGame.iRunning && ben.iGame != null && ben.iGame.iRunning);

            // Ann leaves the game: the server resigns her player, and ben is left the winner.
            ann.iGame.end();
            await("ben's win", () -> ben.iGame.iState == 3);
            await("the lobby again", () -> ann.iText.stream().filter(line -> line.contains("Game has completed")).count() == countdowns
                    && server.iHost.iGameStatus == FAVisualHost.kNoGame);
            ben.iGame.end();
            // Cleared so that the next round's await waits for the new peers joinGame creates, not
            // this round's ended ones.
            ann.iGame = ben.iGame = null;
        }
        ann.stop();
        ben.stop();
        server.iHost.stop();
    }
}
