/*
 * Plays whole games between TestPeer instances over loopback TCP 4647 and UDP 4646, each peer with
 * its own engine and its own subdirectory of the temporary directory. The test first runs a local
 * practice game. It then runs a hosted two-player game whose client starts before its host. It
 * checks that the peers agree on seed, ids and player count and write byte-identical result files.
 */
package syvatra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvatra.TestPeer.await;

import drateDor.UnsafeThreadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Games over TCP 4647 and UDP 4646 on loopback, each peer with its own engine. */
class NetGameTest {
    @TempDir
    Path dir;

    @BeforeEach
    void app() throws Exception {
        SyvaTraMain.SETTINGS_BASEPATH = dir + File.separator;
        UnsafeThreadManager.init();
        SyvaTraMain.SHARED_INSTANCE = new SyvaTraMain(new String[0]);
    }

    private TestPeer peer(String name) throws Exception {
        // A separate directory per peer keeps each one's lastgame.xml and gameend.png apart for
        // the byte comparison.
        return new TestPeer(Files.createDirectory(dir.resolve(name)));
    }

    @Test
    void practiceThenHostedGameOnOneMapUntilABaseFalls() throws Exception {
        TestPeer practice = peer("practice");
        practice.start(new FALocalNet(practice), 1);
        await("the practice game", () -> practice.iRunning);
        practice.end();

        // The joining client starts first, as it does when the host pauses before opening 4647.
        TestPeer client = peer("client");
        client.start(new FAClientNet(client, "localhost", null), 1);
        // The client gets 300 ms to start before the host exists, so joining has to work even when
        // the host is not yet up.
        Thread.sleep(300);
        TestPeer host = peer("host");
        host.start(new FAHostNet(host, null, true), 1);
        await("both running", () -> host.iRunning && client.iRunning);
        assertEquals(host.iNet.Seed(), client.iNet.Seed());
        assertEquals(1, client.iNet.Uid());
        assertEquals(2, client.iNet.PlayerCount());

        client.shootOwnPod();
        await("the end", () -> host.iState == 3 && client.iState == 4);
        for (String file : new String[] { "lastgame.xml", "gameend.png" })
            assertArrayEquals(Files.readAllBytes(host.iDir.resolve(file)), Files.readAllBytes(client.iDir.resolve(file)));
        assertTrue(Files.readString(host.iDir.resolve("lastgame.xml")).matches("(?s).*name=\"player1\"[^>]*alive=\"false\".*"));
        host.end();
        client.end();
        // The test finishes only once no FAClient$UdpInputHandler thread is left, so the client's
        // UDP listener does not outlive its game.
        await("the client's UDP thread to end", () -> Thread.getAllStackTraces().keySet().stream()
            .noneMatch(thread -> thread.getClass().getName().equals("DraraVo.Net.FAClient$UdpInputHandler")));
    }
}
