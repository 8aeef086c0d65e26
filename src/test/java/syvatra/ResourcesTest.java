/*
 * Checks that every bitmap, bitmap array and font the game asks for can be read from its resource
 * folder, and that each layout answers the questions its views put to it. start builds the game
 * and the graphics engine in the order the game needs, points the engine at the game's bitmaps,
 * and loads the one font. Both tests then share that one game and bitmap store. stop closes the
 * window after the last test.
 */
package syvatra;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import IxvaLin.BitmapStore;
import IxvaLin.GFNullWidget;
import IxvaLin.WidgetLayout;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;

import java.awt.Color;

import drateDor.UnsafeThreadManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The game's resources, read the way the game reads them, in a window the game's settings open. */
class ResourcesTest {
    /** Keyed on the engine's default colour: SyvaTraMain.init's list, then the menu's, the tank's and the target's. */
    private static final String[] kTransparent = ("noteDialogAccentInfo textCursor buttonGenericNormal buttonGenericOver"
        + " buttonGenericPressed buttonGenericInactive noteDialogBackground noteDialogTitleBackground bitmapRoomLineReady"
        + " bitmapRoomLineIdle bitmapRoomLinePlaying bitmapModerator bitmapWins bitmapLosses bitmapPreviousWon"
        + " bitmapPreviousLost bitmapChatBackground bitmapChatKey bitmapCheckEmptyNormal bitmapCheckEmptyOver"
        + " bitmapCheckFullOver bitmapCheckFullNormal bitmapCheckDisabled animConnecting animMacroPlaying"
        + " buttonScrollUpNormal buttonScrollUpOver buttonScrollUpPressed buttonScrollDownNormal buttonScrollDownOver"
        + " buttonScrollDownPressed buttonScrollInactive bitmapPopupWinner bitmapPopupLoser buttonSuicideNormal"
        + " buttonSuicideOver buttonSuicidePressed buttonSuicideInactive bitmapHSlideBGNorm bitmapHSlideBGOver"
        + " bitmapHSlideBGInactive bitmapHSlideCursorNorm bitmapHSlideCursorOver bitmapHSlideCursorInactive"
        + " bigIconNormal bigIconOver bigIconPressed bigIconInactive menuExit menuPractice menuHost menuJoin"
        + " tankBackgroundActive tankBackgroundInactive targetStart targetEnd").split(" ");
    /** The home background and the tank screen's meters and status. */
    private static final String[] kOpaque = ("homeBackground shortMeterFull shortMeterEmpty tankStatusGood"
        + " tankStatusFair tankStatusPoor tankStatusDead").split(" ");
    /** GCFrameWidget's pieces, keyed on black. */
    private static final String[] kBlackKeyed = ("frameUL frameUR frameBL frameBR frameVertical frameHorizontal"
        + " frameVertical2 frameHorizontal2").split(" ");

    /**
     * Static because start and stop are static; both tests share this game, and
     * everyLayoutAnswersWhatItsViewsAsk builds its layouts from it.
     */
    private static SyvaTraMain game;
    /**
     * Holds smallFont from start, so fetchFont in the tests returns that loaded object rather than
     * reading the font again.
     */
    private static BitmapStore store;

    @BeforeAll
    static void start() throws Exception {
        UnsafeThreadManager.init();
        game = new SyvaTraMain(new String[0]);
        GameFrameSettings settings = new GameFrameSettings();
        game.setSettings(settings);
        // The same settings object given to the game above, so the game and the frame share one
        // instance.
        GameFrame.init(settings);
        GameFrame.createAll();
        // Both directories are set before the store is made and before any bitmap is read. Each id
        // below is looked up under the game's resource path plus /bitmaps.
        GameFrame.getGraphicsEngine().setBaseDirectoryClass(SyvaTraMain.class);
        GameFrame.getGraphicsEngine().setDataDirectory(game.iResourcePath + "/bitmaps");
        store = new BitmapStore(GameFrame.getGraphicsEngine());
        // Loaded here because the layout test compares each layout's font with this exact object.
        store.loadFont("smallFont");
    }

    @AfterAll
    static void stop() {
        // Called directly to close the frame once, after both tests have run.
        GameFrame.getInstance().finalize();
    }

    @Test
    void everyBitmapTheGameLoadsIsFound() throws Exception {
        for (String id : kTransparent) {
            assertNotNull(store.loadBitmap(id, true), id);
        }
        for (String id : kOpaque) {
            assertNotNull(store.loadBitmap(id, false), id);
        }
        for (String id : kBlackKeyed) {
            // The third argument loads these pieces keyed on black, as kBlackKeyed's comment says,
            // unlike the default key used for kTransparent.
            assertNotNull(store.loadBitmap(id, true, true), id);
        }
        // A terrain strip cut into 40 by 40 cells must give at least 16 of them; 15 cells fails.
        assertTrue(store.loadBitmapArray("bitmapArrayTerrain", 40, 40, true).length >= 16, "a cell per tile code");
        assertNotNull(store.fetchFont("smallFont"));
    }

    /**
     * Per layout id: whether the code places a widget at its main location, how many widgets doLayout places
     * there (each needs its own sub, else it lands on the default location), the frame sizes read (-1 the
     * default size, k the k-th sub size, as GCFrameWidget reads them) and whether a view takes its font.
     */
    @Test
    void everyLayoutAnswersWhatItsViewsAsk() {
        // Each row holds the id, the main-location flag, the sub count, the size indices and the
        // font flag. For layoutBase the test checks the main size (-1) and sub 1's size, but not
        // the main location.
        Object[][] needs = {
            { "layoutHome", false, 12, new int[0], true },
            { "layoutReadyRoom", true, 51, new int[0], true },
            { "layoutMainMenu", true, 6, new int[] { -1 }, true },
            { "layoutNoteDialog", true, 7, new int[0], true },
            { "layoutWaitMacroDialog", true, 0, new int[0], false },
            { "layoutNumberEntryDialog", true, 7, new int[0], false },
            { "layoutChatEntryDialog", true, 0, new int[0], false },
            { "layoutMacroNameDialog", true, 0, new int[0], false },
            { "layoutMacroDialog", true, 9, new int[0], false },
            { "layoutTank", false, 9, new int[] { 0, 2 }, true },
            { "layoutBase", false, 8, new int[] { -1, 1 }, true },
            { "layoutBaseTarget", false, 2, new int[] { -1, 0 }, false },
            { "layoutImageView", false, 4, new int[0], false },
        };
        WidgetLayout layout = game.createLayouts();

        for (Object[] need : needs) {
            String id = (String) need[0];
            // When the row's flag is false, the || short-circuits and Position is never called for
            // that id.
            assertTrue(!(Boolean) need[1] || layout.Position(new GFNullWidget(), id), id + " main location");
            // Sub 100 stands for a sub the layout lacks, so this is the default inset it falls
            // back to.
            WidgetLayout.LayoutInset fallback = layout.SubInset(id, 100);
            for (int k = 0; k < (Integer) need[2]; k++) {
                // assertNotSame compares identity, so a sub index that returns that very fallback
                // object fails. With layoutTank, subs 0 to 8 must each give an inset of their own.
                assertNotSame(fallback, layout.SubInset(id, k), id + " sub " + k);
            }
            for (int k : (int[]) need[3]) {
                // A negative index reads the frame's main size; any other k reads the k-th sub
                // size.
                int width = k < 0 ? layout.getWidth(id) : layout.getSubWidth(id, k);
                int height = k < 0 ? layout.getHeight(id) : layout.getSubHeight(id, k);
                // A width or height of 0 fails, as does a negative one.
                assertTrue(width > 0 && height > 0, id + " size " + k);
            }
            if ((Boolean) need[4]) {
                // assertSame needs the very font object the store holds; an equal copy would fail.
                assertSame(store.fetchFont("smallFont"), layout.getFont(id), id + " font");
            }
        }
        // The ready room must define its border colour, because reading an absent colour yields
        // white.
        assertNotEquals(Color.white, layout.BorderColor("layoutReadyRoom"), "an absent colour reads as white");
    }
}
