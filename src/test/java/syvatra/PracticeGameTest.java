/*
 * Drives the real program through its window. start() runs init, takes the showing frame's first
 * component as the display, and hosts a ready room as "tester". The game tests reach their games
 * from that room by clicking its status and start buttons. Input is synthesized as AWT key and
 * mouse events dispatched to the display on the event thread. Results are read back from the
 * engine, the user model, the game stack and files in the class-wide home directory. All tests
 * share one program, so the game tests end back in the ready room, and stop() returns to the home
 * view and finalizes the frame.
 */
package syvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvatra.TestPeer.await;

import DraraVo.Engine.FABaseModel;
import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAGameMap;
import DraraVo.Engine.FATankModel;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.GFBigIconButton;
import IxvaLin.GFDialog;
import IxvaLin.GFDialogCompleter;
import IxvaLin.GFNoteUtil;
import IxvaLin.GFNumberEntryDialog;
import IxvaLin.GFPopupLabel;
import IxvaLin.GFView;
import IxvaLin.GFViewManager;

import drateDor.UnsafeThreadManager;

import gameframe.GameFrame;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game as main starts it, hosting a ready room on localhost whose only ready player gets a practice game (with a second ready player, a hosted game). */
class PracticeGameTest {
    /**
     * Static, so one directory serves the whole class, and saved settings and result files build
     * up across tests.
     */
    @TempDir
    static Path home;
    static SyvaTraMain app;
    static Component display;

    @BeforeAll
    static void start() throws Exception {
        SyvaTraMain.SETTINGS_BASEPATH = home + File.separator;
        UnsafeThreadManager.init();
        app = SyvaTraMain.SHARED_INSTANCE = new SyvaTraMain(new String[0]);
        app.init();
        // If several frames are showing, the last one wins; its first child gets every synthesized
        // event.
        for (Frame frame : Frame.getFrames())
            if (frame.isShowing()) display = frame.getComponent(0);
        app.HostGame("tester");
        await("the ready room", () -> app.iUserModel.iMyIndex == 0 && GFViewManager.instance().bestView() instanceof ReadyRoomView);
    }

    @AfterAll
    static void stop() throws Exception {
        app.iGameStack.popTo(app.iStates[SyvaTraMain.kStateHome]);
        await("the home view", () -> GFViewManager.instance().bestView() instanceof HomeView);
        // Lets the queued event-thread work finish before the frame is finalized.
        EventQueue.invokeAndWait(() -> { });
        GameFrame.getInstance().finalize();
    }

    @Test
    void keysDriveTheTanksAndBaseAndTheMenuQuits() throws Exception {
        GameView view = startPractice();
        FAEngine engine = view.iEngine;
        FATankModel tank = engine.Tank(new TFAItemRef(0, 1, 0));
        FABaseModel base = engine.Base(0);
        // The starting square, used for the relative moves asserted below.
        TFACoord spawn = new TFACoord(tank.GetCoordProp(FATankModel.kPropLocation));

        key(KeyEvent.VK_UP, 0);
        key(KeyEvent.VK_UP, 0);
        key(KeyEvent.VK_P, 0);
        key(KeyEvent.VK_M, 0);
        key(KeyEvent.VK_LEFT, 0);
        // Two UPs, then P and M, then one LEFT: the tank ends at spawn x minus 1 and spawn y minus
        // 2. The mine lies where the tank stood before the LEFT.
        await("the tank's moves", () -> spawn.iX - 1 == location(tank).iX && spawn.iY - 2 == location(tank).iY);
        assertEquals(FAGameMap.kTileMine, engine.Map().DisplayAt(new TFACoord(spawn.iX, spawn.iY - 2), true), "the mine, dropped last, lies on the square left");
        assertEquals(17, tank.GetIntProp(FATankModel.kPropPods));
        assertEquals(19, tank.GetIntProp(FATankModel.kPropMines));
        // Shift is pressed as its own event around the shifted UP, so both the key state and the
        // event's modifier mask carry shift.
        keyEvent(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
        key(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK);
        keyEvent(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
        await("the shot", () -> prop(tank, FATankModel.kPropAmmo) == 29);
        assertTrue(view.iTankScreens[0].iGauges[2] < 1, "the ammo gauge drops");

        key(KeyEvent.VK_T, 0);
        // After T, the suicide button has to kill this second tank, index 1, while the first one
        // stays alive.
        FATankModel second = engine.Tank(new TFAItemRef(0, 1, 1));
        click(view.iSuicideTankButton.getX() + 5, view.iSuicideTankButton.getY() + 5);
        await("the second tank's death", second::Dead);
        assertFalse(tank.Dead());

        GFWidget target = view.iTargetScreen.iTarget;
        // Clicks 20 pixels in from the side away from the spawn's half of the 0..180 range that
        // the aim maps x into. For example, with a 360-pixel-wide target and spawn x 40, x is 340
        // and the aim's x is 180*340/360 = 170.
        int x = spawn.iX < 90 ? target.getWidth() - 20 : 20;
        click(target.getX() + x, target.getY() + 20);
        // The click's y is always 20 pixels down, scaled into 0..120 the same way.
        TFACoord aim = new TFACoord(180 * x / target.getWidth(), 120 * 20 / target.getHeight());
        await("the base's target", () -> aim.SameAs(coord(base, FABaseModel.kPropTarget)));
        key(KeyEvent.VK_L, 0);
        key(KeyEvent.VK_N, 0);
        key(KeyEvent.VK_D, 0);
        key(KeyEvent.VK_S, 0);
        // The effects of the four keys are checked once the seeker count, changed by the last of
        // them, reads 11.
        await("the seeker", () -> prop(base, FABaseModel.kPropSeekers) == 11);
        assertEquals(17, base.GetIntProp(FABaseModel.kPropLasers));
        assertEquals(11, base.GetIntProp(FABaseModel.kPropNukes));
        assertEquals(9, base.GetIntProp(FABaseModel.kPropShields));
        assertTrue(view.iBaseScreen.iGauges[0] < 1, "the lasers gauge drops");

        // Enter, typed letters, Enter: the line has to show up in the user model's history.
        key(KeyEvent.VK_ENTER, 0);
        type("hi all");
        key(KeyEvent.VK_ENTER, 0);
        await("the chat line", () -> app.iUserModel.iHistory.GetModelData().stream().anyMatch(line -> line.toString().contains("hi all")));

        // Quitting a game counts as a loss, both in the room's model and in the settings that a
        // new UserSettings reads back.
        int losses = app.iUserModel.iPlayers[0].iLosses;
        key(KeyEvent.VK_ESCAPE, 0);
        await("the menu", () -> view.iMainMenuDialog.isEnabled());
        clickQuit();
        await("the quit's loss", () -> app.iUserModel.iPlayers[0].iLosses == losses + 1 && GFViewManager.instance().bestView() instanceof ReadyRoomView);
        assertEquals(losses + 1, new UserSettings().getLosses());
    }

    @Test
    void macroRecordedFromKeysPlaysByKeyAndButtonAndIsSavedInMacrosXml() throws Exception {
        GameView view = startPractice();
        FATankModel tank = view.iEngine.Tank(new TFAItemRef(0, 1, 0));
        TFACoord spawn = new TFACoord(tank.GetCoordProp(FATankModel.kPropLocation));

        // The UP comes before recording starts, so the macro holds only the LEFT. Each replay
        // moves x one further left (spawn-2 by key, spawn-3 by button), while y stays at spawn
        // minus 1.
        key(KeyEvent.VK_UP, 0);
        view.iMacros.currentMacro().startRecording();
        key(KeyEvent.VK_LEFT, 0);
        view.iMacros.currentMacro().stopRecording();
        view.iMacros.saveCurrentRecording("hop", true);
        view.iMacros.assign(0, 4);
        key(KeyEvent.VK_4, 0);
        await("the macro by key", () -> location(tank).iX == spawn.iX - 2);
        click(view.iMacroButtons[3].getX() + 5, view.iMacroButtons[3].getY() + 5);
        await("the macro by button", () -> location(tank).iX == spawn.iX - 3);
        assertEquals(spawn.iY - 1, location(tank).iY);

        // A fresh MacroEngine finds "hop" at key 4 only because the macro was saved. Deleting it
        // has to clear it for the next fresh engine as well.
        MacroEngine saved = new MacroEngine();
        assertEquals("hop", saved.macroAtKey(4));
        saved.deleteMacro("hop");
        assertEquals(null, new MacroEngine().macroAtKey(4));
        quit();
    }

    @Test
    void quitFromANetworkGameWaitsPastTheGamesEndAndReturnsToTheLobbyAsAQuit() throws Exception {
        // A second player in the room, whose program plays the game with an engine of its own; its
        // connecting note is its own program's business.
        UnsafeThreadManager.SHARED_INSTANCE.removeResponder(app.iResponder);
        TestPeer other = new TestPeer(Files.createDirectories(home.resolve("other")));
        FAVisualClient client = new FAVisualClient("localhost", 4000, TestPeer.room(new ArrayList<>()), new UserSettings(), false) {
            // Runs when the room launches the game, with this client as the peer's lobby
            // connection.
            protected void joinGame(int players) {
                other.start(new FAClientNet(other, iHostName, this), 1);
            }
        };
        client.start();
        await("the second player", () -> client.iMyIndex > 0);
        client.setPlayerReady(1, 0);
        // Losses before the quit. With two ready players, the start button launches a hosted game
        // instead of a practice one.
        int losses = app.iUserModel.iPlayers[0].iLosses;
        GameView view = startPractice();
        await("the other's game", () -> other.iRunning);
        client.setPlayerReady(2, other.iNet.Uid()); // as the other's playing state does
        await("the other playing", () -> app.iUserModel.iPlayers[client.iMyIndex].iStatus == UsersModel.kPlaying);

        key(KeyEvent.VK_ESCAPE, 0);
        await("the menu", () -> view.iMainMenuDialog.isEnabled());
        clickQuit();
        // After Quit the program stays in the cleanup state while the other player is still in the
        // game.
        await("the wait for the other", () -> app.iGameStack.iStack.peek() == app.iStates[SyvaTraMain.kStateCleanup]);
        other.end(); // the other drops out: the host resigns its player, and the quitter's engine ends the game
        await("the game's end", () -> view.iEngine.State() == 3);
        // Half a second after the engine's end the quitter is still in cleanup; it leaves only
        // once the other client stops below.
        Thread.sleep(500);
        assertEquals(app.iStates[SyvaTraMain.kStateCleanup], app.iGameStack.iStack.peek(), "the quitter still waits");
        client.stop();
        await("the ready room", () -> app.iGameStack.iStack.peek() == app.iStates[SyvaTraMain.kStateReadyRoom]
                && GFViewManager.instance().bestView() instanceof ReadyRoomView);
        // iGameExitReason is private, so it is read by reflection; 0 is the value this assertion
        // labels kQuit.
        java.lang.reflect.Field reason = SyvaTraMain.class.getDeclaredField("iGameExitReason");
        reason.setAccessible(true);
        assertEquals(0, reason.getInt(app), "kQuit");
        assertEquals(losses + 1, app.iUserModel.iPlayers[0].iLosses);
        UnsafeThreadManager.SHARED_INSTANCE.addResponder(app.iResponder);
    }

    @Test
    void gameEndWritesTheResultFilesAndTheLastMapNamesThePlayersAtTheirBases() throws Exception {
        int wins = new UserSettings().getWins();
        ReadyRoomView room = (ReadyRoomView) GFViewManager.instance().bestView();
        // Unticking the box turns the host's moderator lock off. After the game the box has to
        // still show that, and a second click turns the lock back on.
        click(room.iLockCheckbox.getX() + 5, room.iLockCheckbox.getY() + 5);
        assertFalse(app.iHost.iLockModerator);
        GameView view = startPractice();
        // Ends the game by a direct engine command; the await below requires it to count as
        // tester's win.
        view.iEngine.ProcessUserCommand(new TFACommand(8, new TFAItemRef(1, 0, 0)));
        await("the win", () -> app.iUserModel.iPlayers[0].iWins == wins + 1 && GFViewManager.instance().bestView() instanceof ReadyRoomView);
        assertEquals(UsersModel.kResultWin, app.iUserModel.iPlayers[0].iLastResult);
        assertEquals(wins + 1, new UserSettings().getWins());
        assertEquals(900, ImageIO.read(home.resolve("gameend.png").toFile()).getWidth());
        TFACoord base = view.iEngine.Base(0).GetCoordProp(FABaseModel.kPropLocation);
        TFACoord other = view.iEngine.Base(1).GetCoordProp(FABaseModel.kPropLocation);
        String written = Files.readString(home.resolve("lastgame.xml"));
        // lastgame.xml records each player at its base's coordinates: tester alive, the other
        // base's player not.
        assertTrue(written.contains("<player name=\"tester\" baseX=\"" + base.iX + "\" baseY=\"" + base.iY + "\" alive=\"true\" />"), written);
        assertTrue(written.contains("baseX=\"" + other.iX + "\" baseY=\"" + other.iY + "\" alive=\"false\" />"), written);

        // Drains the event queue so that the ready room shown after the game is the one fetched
        // next.
        EventQueue.invokeAndWait(() -> { });
        room = (ReadyRoomView) GFViewManager.instance().bestView();
        assertTrue(room.iLockCheckbox.isSelected(), "the box shows remote moderators still allowed");
        click(room.iLockCheckbox.getX() + 5, room.iLockCheckbox.getY() + 5);
        assertTrue(app.iHost.iLockModerator);
        await("the Last Map button", room.iMapButton::isEnabled);
        click(room.iMapButton.getX() + 5, room.iMapButton.getY() + 5);
        await("the map's two names", () -> popups().size() == 2);
        GFPopupLabel mine = popups().get(0), theirs = popups().get(1);
        // The labels sit 5 pixels apart per map unit, within 1 pixel: bases 10 apart in x put the
        // labels 50 pixels apart.
        assertEquals((base.iX - other.iX) * 5, mine.getX() - theirs.getX(), 1);
        assertEquals((base.iY - other.iY) * 5, mine.getY() - theirs.getY(), 1);
        room.cancelActiveDialog();
    }

    /** The note at a game's end closes itself on the event thread, where the views draw and take keys; a number prompt reports a number outside its range as a cancel. */
    @Test
    void aTimedNoteClosesOnTheEventThreadAndANumberPromptKeepsToItsRange() throws Exception {
        List<Object> seen = new java.util.Vector<>();
        GFView view = new GFView() {
            public void doDialogOn() { }
            public void doDialogOff() { }
            // Records whether each dialog close runs on the event thread.
            public void cancelDialog(GFDialog aDialog) {
                seen.add(EventQueue.isDispatchThread());
                super.cancelDialog(aDialog);
            }
        };
        GFNoteUtil.ShowTimedInfoNote("Game Ended", "You won!", view);
        await("the note's close", () -> !seen.isEmpty());
        GFDialogCompleter completer = new GFDialogCompleter() {
            public void dialogCompleted(Object result) { seen.add(result); }
            public void dialogCancelled() { seen.add("cancelled"); }
        };
        // With a range of 10 to 20, "5" is reported as a cancel and "15" as completed with "15".
        for (String typed : new String[] { "5", "15" }) {
            view.runDialog(new GFNumberEntryDialog(0L, 10, 20, "Players", "Number", view, completer));
            EventQueue.invokeAndWait(() -> { });
            type(typed);
            key(KeyEvent.VK_ENTER, 0);
        }
        // In order: the timed note's close (true); for "5", the completer's "cancelled" and then
        // the view's close (true); for "15", the completed "15" and then the close (true).
        assertEquals(List.of(true, "cancelled", true, "15", true), seen);
    }

    @Test
    void soundEventsOfEngineAndButtonsPlayThroughTheSoundEngine() throws Exception {
        List<LineEvent.Type> events = new ArrayList<>();
        // getSourceLines returns only the lines already open, so the events come from the lines
        // the sound engine has open at this point.
        for (Mixer.Info info : AudioSystem.getMixerInfo())
            for (Line line : AudioSystem.getMixer(info).getSourceLines())
                line.addLineListener(event -> { synchronized (events) { events.add(event.getType()); } });
        // Each of these sound events has to start a line; 10, sent last, has to stop one instead.
        int[] played = { 1, 2, 3, 4, 5, 6, 7, 9, 11, 13 };
        for (int sound : played) {
            int before = count(events, LineEvent.Type.START);
            app.HandleSoundEvent(sound, null, 0);
            await("a sound", () -> count(events, LineEvent.Type.START) > before);
        }
        for (int click = 0; click < 2; click++) {
            int before = count(events, LineEvent.Type.START);
            app.guiEvent(click);
            await("a click sound", () -> count(events, LineEvent.Type.START) > before);
        }
        int stops = count(events, LineEvent.Type.STOP);
        app.HandleSoundEvent(10, null, 0);
        await("the stopped sound", () -> count(events, LineEvent.Type.STOP) > stops);
    }

    private static GameView startPractice() throws Exception {
        // Cleared so that the await below waits for this test's new GameView and not the previous
        // test's.
        GameView.SHARED_INSTANCE = null;
        ReadyRoomView room = (ReadyRoomView) GFViewManager.instance().bestView();
        click(room.iStatusButton.getX() + 5, room.iStatusButton.getY() + 5);
        // The status button makes tester waiting, and that enables Start.
        await("ready", () -> app.iUserModel.iPlayers[0].iStatus == UsersModel.kWaiting && room.iStartButton.isEnabled());
        click(room.iStartButton.getX() + 5, room.iStartButton.getY() + 5);
        await("the practice game", () -> GameView.SHARED_INSTANCE != null && GameView.SHARED_INSTANCE.iKeyHandler.iGameActive);
        return GameView.SHARED_INSTANCE;
    }

    private static void quit() throws Exception {
        GameView view = GameView.SHARED_INSTANCE;
        key(KeyEvent.VK_ESCAPE, 0);
        await("the menu", () -> view.iMainMenuDialog.isEnabled());
        clickQuit();
        await("the ready room", () -> GFViewManager.instance().bestView() instanceof ReadyRoomView);
    }

    /** The menu's Quit, the last of its four big icons, the newest on the display. */
    private static void clickQuit() throws Exception {
        GFWidget quit = null;
        // The display's mouse-motion listeners include its widgets, so they are scanned, and the
        // last GFBigIconButton found is taken as the newest.
        for (Object listener : display.getMouseMotionListeners())
            if (listener instanceof GFBigIconButton) quit = (GFWidget) listener;
        click(quit.getX() + 5, quit.getY() + 5);
    }

    private static List<GFPopupLabel> popups() {
        List<GFPopupLabel> found = new ArrayList<>();
        // The same scan as in clickQuit, in registration order, so index 0 is the first label
        // added.
        for (Object listener : display.getMouseMotionListeners())
            if (listener instanceof GFPopupLabel) found.add((GFPopupLabel) listener);
        return found;
    }

    private static TFACoord location(FATankModel tank) {
        return coord(tank, FATankModel.kPropLocation);
    }

    private static TFACoord coord(DraraVo.Engine.FAPropertyModel model, int id) {
        // Wraps the checked exception so the call can be used inside an await lambda.
        try { return model.GetCoordProp(id); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static int prop(DraraVo.Engine.FAPropertyModel model, int id) {
        try { return model.GetIntProp(id); } catch (Exception e) { throw new RuntimeException(e); }
    }

    private static int count(List<LineEvent.Type> events, LineEvent.Type type) {
        synchronized (events) { return (int) events.stream().filter(type::equals).count(); }
    }

    /** A key pressed and released on the game's display, on the event thread as AWT delivers it. */
    private static void key(int code, int modifiers) throws Exception {
        // Press and release share one timestamp in one event-thread task. The 100 ms pause
        // afterwards gives the game time to act on the key before the next input.
        EventQueue.invokeAndWait(() -> {
            long when = System.currentTimeMillis();
            display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, when, modifiers, code, KeyEvent.CHAR_UNDEFINED));
            display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_RELEASED, when, modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
        Thread.sleep(100);
    }

    private static void keyEvent(int id, int code) throws Exception {
        EventQueue.invokeAndWait(() -> display.dispatchEvent(new KeyEvent(display, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    private static void type(String text) throws Exception {
        for (char letter : text.toCharArray())
            EventQueue.invokeAndWait(() -> display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, letter)));
    }

    private static void click(int x, int y) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // A move to the point with no button held, then press, release and click with button
            // 1, so the widget under the pointer sees a complete click.
            for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                display.dispatchEvent(new MouseEvent(display, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
        });
        Thread.sleep(100);
    }
}
