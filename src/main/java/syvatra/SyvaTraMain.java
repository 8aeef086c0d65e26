/*
 * Runs the program either as a windowed game client or, when the first argument is "server", as a
 * headless dedicated server, and drives both through a stack of GameState objects held in
 * iGameStack. main prepares the settings directory and logging, builds SHARED_INSTANCE, then
 * either calls init and start or calls dedicatedServer. Joining or hosting pushes a ready-room
 * state, and runGame starts a GameThread that builds a network adaptor. The engine then calls back
 * through NetworkStatus and NotifyState: a ready adaptor starts the engine, a running game pushes
 * a cleanup state beneath a playing state, and a win or loss pops the playing state. The states
 * share iClient, iHost, iNetAdaptor and iUserModel, so each state relies on an earlier one having
 * set them.
 */
package syvatra;

import DraraVo.Engine.FABaseModel;
import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.FALib;
import DraraVo.Engine.MFAGameStateWatcher;
import DraraVo.Engine.MFANameService;
import DraraVo.Engine.MFAUICmdHandler;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFARect;

import IxvaLin.BitmapStore;
import IxvaLin.ExtAnimBitmap;
import IxvaLin.GFDialogCompleter;
import IxvaLin.GFNoteDialog;
import IxvaLin.GFNoteUtil;
import IxvaLin.GFViewManager;
import IxvaLin.PluginManager;
import IxvaLin.SoundPlugin;
import IxvaLin.WidgetLayout;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.core.ApplicationAppletBase;
import gameframe.core.ByteString;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.Font;
import gameframe.graphics.GraphicsMode;
import gameframe.graphics.formats.RentefenPNGFormat;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import drateDor.UnsafeThreadManager;
import drateDor.UnsafeThreadResponder;

/**
 * The single application object: the engine built in the constructor gets this instance as all
 * three of its constructor arguments, and the sound plugin and name service calls also land here.
 */
public class SyvaTraMain extends ApplicationAppletBase implements MFAGameStateWatcher, MFAUICmdHandler, MFANetworkManager, 
		SoundPlugin, MFANameService {
	public static final String kSoftwareVersion = "0.1.9";
	
	/**
	 * Cleared only when the first argument is "server"; false skips every view and engine sound
	 * event, and makes a return to the home state end the process.
	 */
	public boolean iGuiMode = true; //whether or not to show gameskin.

	public static final int kGameUDPPort = 4646;
	public static final int kGameTCPPort = 4647;
	/**
	 * The ready-room host listens on this port and clients connect to it, for hosting, joining and
	 * the dedicated server alike.
	 */
	public static final int kReadyTCPPort = 4000;
	
	public static final int kSummaryTileSize = 5;
	
	//values for settings screens
	public static final int kPractice = 0;
	/**
	 * GameThread.run maps the mode: host and host-not-playing build host networking, join builds
	 * client networking, and practice or any other value gets local networking.
	 */
	public static final int kHost = 1;
	public static final int kHostNotPlaying = 2;
	public static final int kJoin = 3;
	/**
	 * Openings handed to FAVisualHost for both a hosted game and the dedicated server.
	 */
	public static final int kMaxHostOpenings = 8;
	
	//values for different reasons why game could exit
	private static final int kQuit = 0;
	/**
	 * runGame sets the exit reason to kError, and a quit, win or loss overwrites it, so a game
	 * that ends any other way is reported as an error.
	 */
	private static final int kWon = 1;
	private static final int kLost = 2;
	private static final int kError = 3;
	
	//indices into the state table
	public static final int kStateHome = 0;
	/**
	 * Slots in iStates; mapPreviousState treats index minus one as the state below, e.g. playing
	 * (3) maps back to cleanup (2).
	 */
	public static final int kStateReadyRoom = 1;
	public static final int kStateCleanup = 2;
	public static final int kStatePlaying = 3;
	
	/**
	 * createLayouts loads each name from iResourcePath plus "/layouts/" and merges all of them
	 * into one WidgetLayout; a missing file is logged and skipped.
	 */
	protected static final String[] kLayoutFiles = new String[]{ 
		"layoutBase.xml", "layoutBaseTarget.xml", "layoutChatEntryDialog.xml",
		"layoutHome.xml", "layoutImageView.xml", "layoutMacroDialog.xml",
		"layoutMainMenu.xml", "layoutNoteDialog.xml", 
		"layoutNumberEntryDialog.xml", "layoutReadyRoom.xml", 
		"layoutTank.xml", "layoutMacroNameDialog.xml",
		"layoutWaitMacroDialog.xml"
	};
	
	// settings live in the user's home directory
	public static String SETTINGS_ROOT = System.getProperty("user.home") + System.getProperty("file.separator") + "draravo";
	/**
	 * Ends with the separator, so file names such as "fa.log" are appended directly; main creates
	 * the root directory before anything is written here.
	 */
	public static String SETTINGS_BASEPATH = SyvaTraMain.SETTINGS_ROOT + System.getProperty("file.separator");
	
	
	/**
	 * A relative resource path; bitmaps, sounds and layouts all sit in subfolders of it.
	 */
	protected String iResourcePath = "resources/default";
	
	private FAEngine iGameEngine;
	/**
	 * Created by GameThread for each game and torn down and nulled by GameCleanupState.onPop, so
	 * it is null between games.
	 */
	private FAAbstractNet iNetAdaptor;
	
	//views
	private GameView iMainView;
	private HomeView iHomeView;
	private ReadyRoomView iReadyRoomView;
	
	//threads
	private GameThread iGameThread;
	
	/**
	 * Filled once in init; the connecting dialog and the cleanup wait dialog fetch their animation
	 * from it.
	 */
	private BitmapStore iBitmapStore;
	
	//instance pointer
	public static SyvaTraMain SHARED_INSTANCE;
	
	/**
	 * Set by runGame and cleared when the cleanup state pops; quitBackstep records a quit only
	 * while it is true.
	 */
	public boolean iGameRunning;
	
	/**
	 * Public so StopGame can look at its underlying stack directly.
	 */
	public GameStack iGameStack;
	
	public ThreadFailResponder iResponder;
	
	/**
	 * Four slots indexed by the kState constants; a slot is replaced on every join and on every
	 * game start.
	 */
	protected GameState[] iStates;
	
	/**
	 * Set only by HostGame or dedicatedServer; ReadyRoomState.onPop stops and nulls both the host
	 * and the client.
	 */
	FAVisualHost iHost;
	FAVisualClient iClient;

	//utility code
	WidgetLayout iLayout;	
	/**
	 * A fresh model is made on every ready-room push; the cleanup thread polls it to see whether
	 * players are still in the game.
	 */
	UsersModel iUserModel;
	
	public UserSettings iSettings;
	
	//view which can run modal dialogs temporarily
	GFNoteDialog iConnectingWaitNote;
	
	//misc variables
	private int iGameExitReason;
	/**
	 * Set by GameThread from the mode, false only for host-not-playing; the playing and cleanup
	 * states receive it as their host flag.
	 */
	public boolean iHostPlaying;
	/**
	 * Loaded by saveLastMapImage and released on entering the playing state.
	 */
	protected Bitmap iLastMap=null;
    

	public SyvaTraMain(String[] args) {
		super(args);
		
		// Only an exact "server" as the first argument selects headless mode; no arguments or any
		// other first argument keeps the GUI.
		if (args.length > 0 && args[0].equals("server"))
			iGuiMode = false;
		
		iGameEngine = new FAEngine(this, this, this);
		iGameStack = new GameStack();
		iStates = new GameState[4];
		iGameRunning = false;
		
		iSettings = new UserSettings();
		
		FALib.initLib();
		
		// Registers with UnsafeThreadManager.SHARED_INSTANCE, so main must call
		// UnsafeThreadManager.init before constructing this.
		iResponder = new ThreadFailResponder();
		UnsafeThreadManager.SHARED_INSTANCE.addResponder(iResponder);
	}


	public static void main(String[] args) {
		// The log FileHandler below opens inside this directory, so it must exist first; mkdir
		// creates only the last path element, and a failure or a plain file of that name exits
		// with status 1.
		final File prep = new File(SyvaTraMain.SETTINGS_ROOT);
		if (prep.exists()) {
			if (!prep.isDirectory()) {
				System.err.println("Can't create a director over this file: " + SyvaTraMain.SETTINGS_ROOT);
				System.exit(1);
			}
		} else {
			if (!prep.mkdir()) {
				System.err.println("Could not create data path at: " + SyvaTraMain.SETTINGS_ROOT);
				System.exit(1);
			}
		}
		
		try {
			// A logging failure is printed and startup continues without the file log.
			Handler fh = new FileHandler(SyvaTraMain.SETTINGS_BASEPATH+"fa.log");
			fh.setFormatter(new SimpleFormatter());
			Logger.getLogger("").addHandler(fh);
			// Handlers go on the root logger, and these named loggers are set to INFO; OFF below
			// silences one logger completely.
			Logger.getLogger("DraraVo.Net.UdpStream").setLevel(Level.INFO);
			Logger.getLogger("DraraVo.Net.FAClient").setLevel(Level.INFO);
			Logger.getLogger("DraraVo.Net.FAServer").setLevel(Level.INFO);
			Logger.getLogger("syvatra.FAClientNet").setLevel(Level.INFO);
			Logger.getLogger("syvatra.FAHostNet").setLevel(Level.INFO);
			Logger.getLogger("syvatra.FAVisualClient").setLevel(Level.INFO);
			Logger.getLogger("syvatra.FAVisualHost").setLevel(Level.INFO);
			Logger.getLogger("com.jmex.terrain.util.FaultFractalHeightMap").setLevel(Level.OFF);
		} catch (IOException ioe) {
			System.err.println("Failed to start logger: "+ioe.toString());
		}
		
		UnsafeThreadManager.init(); //does not get called by gameframe if not in GUI mode

		SHARED_INSTANCE = new SyvaTraMain(args);
    	
		// GUI mode goes through the applet base's init and start, while server mode skips all
		// graphics and runs dedicatedServer directly.
		if (SyvaTraMain.SHARED_INSTANCE.iGuiMode) {
			SyvaTraMain.SHARED_INSTANCE.init();
			SyvaTraMain.SHARED_INSTANCE.start();
		} else {
			SyvaTraMain.SHARED_INSTANCE.dedicatedServer();
		}
	}


	public void init() {
		super.init();
		// Points the graphics and sound engines at this class and at folders under iResourcePath,
		// so bitmap and sound names resolve there.
		GameFrame.getGraphicsEngine().setBaseDirectoryClass(getClass());
		GameFrame.getGraphicsEngine().setDataDirectory(iResourcePath+"/bitmaps");
		
		GameFrame.getSoundEngine().setBaseDirectoryClass(getClass());
		GameFrame.getSoundEngine().setDataDirectory(iResourcePath+"/sounds");
		
		// show an small message on the screen
		showInitializingMessage();
		
		// Each bitmap is loaded by name; an exception stops every later load in this list, but
		// init still carries on with layouts and states.
		try {
			iBitmapStore = new BitmapStore(GameFrame.getGraphicsEngine());
			iBitmapStore.loadFont("smallFont");
			iBitmapStore.loadBitmap("noteDialogAccentInfo", true);
			iBitmapStore.loadBitmap("textCursor", true);  
			iBitmapStore.loadBitmap("buttonGenericNormal", true);
			iBitmapStore.loadBitmap("buttonGenericOver", true);
			iBitmapStore.loadBitmap("buttonGenericPressed", true);
			iBitmapStore.loadBitmap("buttonGenericInactive", true);
			iBitmapStore.loadBitmap("noteDialogBackground", true);
			iBitmapStore.loadBitmap("noteDialogTitleBackground", true);
			iBitmapStore.loadBitmap("bitmapRoomLineReady", true);
			iBitmapStore.loadBitmap("bitmapRoomLineIdle", true);
			iBitmapStore.loadBitmap("bitmapRoomLinePlaying", true);
			iBitmapStore.loadBitmap("bitmapModerator", true);
			iBitmapStore.loadBitmap("bitmapWins", true);
			iBitmapStore.loadBitmap("bitmapLosses", true);
			iBitmapStore.loadBitmap("bitmapPreviousWon", true);
			iBitmapStore.loadBitmap("bitmapPreviousLost", true);
			iBitmapStore.loadBitmap("bitmapChatBackground", true);	
			iBitmapStore.loadBitmap("bitmapChatKey", true);
			iBitmapStore.loadBitmap("bitmapCheckEmptyNormal", true);
			iBitmapStore.loadBitmap("bitmapCheckEmptyOver", true);
			iBitmapStore.loadBitmap("bitmapCheckFullOver", true);
			iBitmapStore.loadBitmap("bitmapCheckFullNormal", true);
			iBitmapStore.loadBitmap("bitmapCheckDisabled", true);
			iBitmapStore.loadBitmap("animConnecting", true);
			iBitmapStore.loadBitmap("animMacroPlaying", true);
			iBitmapStore.loadBitmap("buttonScrollUpNormal", true);
			iBitmapStore.loadBitmap("buttonScrollUpOver", true);
			iBitmapStore.loadBitmap("buttonScrollUpPressed", true);
			iBitmapStore.loadBitmap("buttonScrollDownNormal", true);
			iBitmapStore.loadBitmap("buttonScrollDownOver", true);
			iBitmapStore.loadBitmap("buttonScrollDownPressed", true);
			iBitmapStore.loadBitmap("buttonScrollInactive", true); //used for both up and down arrows
			iBitmapStore.loadBitmap("bitmapPopupWinner", true);
			iBitmapStore.loadBitmap("bitmapPopupLoser", true);
			iBitmapStore.loadBitmap("buttonSuicideNormal", true);
			iBitmapStore.loadBitmap("buttonSuicideOver", true);
			iBitmapStore.loadBitmap("buttonSuicidePressed", true);
			iBitmapStore.loadBitmap("buttonSuicideInactive", true);
			iBitmapStore.loadBitmap("bitmapHSlideBGNorm", true);
			iBitmapStore.loadBitmap("bitmapHSlideBGOver", true);
			iBitmapStore.loadBitmap("bitmapHSlideBGInactive", true);
			iBitmapStore.loadBitmap("bitmapHSlideCursorNorm", true);
			iBitmapStore.loadBitmap("bitmapHSlideCursorOver", true);
			iBitmapStore.loadBitmap("bitmapHSlideCursorInactive", true);
		} catch (Exception e) {
			System.out.println("Error loading BitmapStore: "+e.toString());
		} 
			
		iLayout = createLayouts();
		
		//Create Views
		GFViewManager.createInstance(GameFrame.getGraphicsEngine());
		
		// The view manager instance is created just above because pushing the home state activates
		// a view through it.
		iStates[kStateHome] = new HomeState();
		iGameStack.push(iStates[kStateHome]);
		
		// The sound system is created before this object registers as the sound plugin; the sound
		// handlers below call SoundSystem.Instance().
		SoundSystem.create(getClass());
		PluginManager.registerSound(this);
	}
	
    
    protected WidgetLayout createLayouts() {
    	WidgetLayout layout = new WidgetLayout(false);
    	for (int i=0; i<kLayoutFiles.length; i++) {
    		try {
    			// Class.getResourceAsStream resolves a name without a leading slash relative to
    			// this class's package, and returns null when the resource is missing.
    			final InputStream layoutStream = getClass().getResourceAsStream(iResourcePath+"/layouts/"+kLayoutFiles[i]);
    			
				if (layoutStream != null) {	
    				layout.addLayoutFromStream(layoutStream);
    				layoutStream.close();
				} else {
    				System.err.println("Null ptr during loading "+kLayoutFiles[i]);
				}
			} catch (IOException e) {
				System.err.println("Error Loading "+kLayoutFiles[i]+": "+e.toString());	
			}
		}
    	return layout;
    }
	
	/**
	 * State Machine parts
	 */

	class HomeState implements GameState {
		/**
		 * Headless mode pushes this state only as the bottom of the stack and creates no view.
		 */
		public void onPush() {
			System.out.println("Entering HomeState.");
			if (iGuiMode) {
				iHomeView = new HomeView();
				GFViewManager.instance().activateView(iHomeView);
			}
		}
		/**
		 * Returning here means everything above has popped: the headless server exits with status
		 * 0, and the GUI rebuilds a fresh home view through onPush.
		 */
		public void onRestore() {
			if (! iGuiMode) { //server exit, non-dismissable state
				System.out.println("SERVER EXIT by Popping to HomeState.");
				System.exit(0);
			}
			
			onPush();
		}
		/**
		 * Popping the bottom state ends the program.
		 */
		public void onPop() {
			System.out.println("EXIT by Popping HomeState.");
			GameFrame.exit(0);
		}
	}
	
	
	class ReadyRoomState implements GameState {
		String iHostname;
		boolean iIsHost;
		
		/**
		 * The host name and host flag are kept so onPush can build the ready-room client; HostGame
		 * passes "localhost" with true.
		 */
		public ReadyRoomState(String hostname, boolean isHost) {
			iHostname = hostname;
			iIsHost = isHost;
		}
		
		public void onPush() {
			System.out.println("Entering ReadyRoomState.");
			// Made before the GUI check, so the headless server also gets a user model for getName
			// and the cleanup wait.
			iUserModel = new UsersModel();
			if (iGuiMode) {
				// The view is built before the client starts, and the client connects to the
				// stored host name on kReadyTCPPort.
				iClient = new FAVisualClient(iHostname, kReadyTCPPort, iUserModel, iSettings, iIsHost);
				iReadyRoomView = new ReadyRoomView(iClient, iUserModel);
				iClient.start();
				
				GFViewManager.instance().activateView(iReadyRoomView);
			}
		}
		/**
		 * Runs when the game states above have popped, after a game ends or is quit.
		 */
		public void onRestore() {
			System.out.println("Returned to ReadyRoomState.");
			
			//let the host know the game is over
			if (iHost != null)
				iHost.gameEnded();
			
			if (iGuiMode) {
				SoundSystem.Instance().CancelAll();
				
				GFViewManager.instance().activateView(iReadyRoomView);
				// The result note appears unless this machine hosted without playing; the exit
				// reason picks the text, and kError, or any value not listed, shows "ERROR".
				if (iHostPlaying) {
					try {
						if (iGameExitReason == kWon) {
							GFNoteUtil.ShowTimedInfoNote("Game Ended", "You won!", iReadyRoomView);
						} else if (iGameExitReason == kLost) {
							GFNoteUtil.ShowTimedInfoNote("Game Ended", "You lost!", iReadyRoomView);
						} else if (iGameExitReason == kQuit) {
							GFNoteUtil.ShowTimedInfoNote("Game Ended", "You quit!", iReadyRoomView);
						} else {
							GFNoteUtil.ShowTimedInfoNote("Game Ended", "ERROR", iReadyRoomView);
						}
					} catch (Exception e) {
						// A failure while showing the note is reported through reportStateError,
						// which also steps back off this state on the event queue.
						reportStateError("Chat Network Error");
					}
				}
			}
		}
		/**
		 * The client is stopped before the host, and both are nulled so later null checks see that
		 * neither exists.
		 */
		public void onPop() {
			System.out.println("Popping ReadyRoomState");
			if (iClient != null) {
				iClient.stop();
				iClient = null;
			}
			if (iHost != null) {
				iHost.stop();
				iHost = null;
			}
		}
	}
	
	
	
	/**
	 * m_IsHost receives iHostPlaying from CompleteGameStart, so false means this machine hosts
	 * without playing and gets no game view.
	 */
	class PlayingState implements GameState {
		boolean m_IsHost;
		public PlayingState(boolean aIsHost) {
			m_IsHost = aIsHost;
		}
		public void onPush() {
			if (iLastMap != null)
				iLastMap.finalize();
			System.out.println("Entering PlayingState.");
			if (m_IsHost == false)
				return;
			
			try {
				// Tells the ready-room client that this player, identified by the adaptor's uid,
				// is now playing; a failure is only logged.
				iClient.setPlayerReady(UsersModel.kPlaying, iNetAdaptor.Uid());
			} catch (IOException e) {
				System.err.println("Error setting client state: "+e.toString());
			}
			iMainView = new GameView(iGameEngine, iClient, iUserModel);
			// The view is centered on this player's base location; if reading the property fails,
			// the view keeps no base coordinate.
			final FABaseModel myBase = iGameEngine.Base(iGameEngine.PlayerID());
			try {
				final TFACoord baseCoord = myBase.GetCoordProp(FABaseModel.kPropLocation);
				iMainView.setBaseCoord(baseCoord);
			} catch (FAException e) {
			}
			
			GFViewManager.instance().activateView(iMainView);
		}
		public void onRestore() {
			if (m_IsHost == false)
				return;
			GFViewManager.instance().activateView(iMainView);
		}
		/**
		 * CancelAll stops any sounds still running from the game, such as ones started by the On
		 * sound codes.
		 */
		public void onPop() {
			System.out.println("Popping PlayingState");
			
			if (m_IsHost == false)
				return;
			
			SoundSystem.Instance().CancelAll();
		}
	}
	

	/**
	 * Sits beneath PlayingState: when the playing state pops, onRestore reports the result and
	 * starts this object as a thread, which waits until no players remain in the game and then
	 * steps back off itself; a Java Thread can be started only once, so CompleteGameStart makes a
	 * new one for each game.
	 */
	static class GameCleanupState extends Thread implements GameState, GFDialogCompleter {
		boolean iRunning;	
		boolean m_isHost;
		GFNoteDialog iWaitDialog;
		
		final SyvaTraMain app;
		
		public GameCleanupState(SyvaTraMain main, boolean ishost) {
			app = main;
			iRunning = false;
			m_isHost = ishost;
		}

    	/**
    	 * Closing the wait dialog, either way, steps back out of the cleanup state while it still
    	 * waits; closed later, with the game view, it does nothing.
    	 */
    	public void dialogCompleted(Object aData) {
    		if (iRunning)
    			SHARED_INSTANCE.backstep();
    	}
    	
    	public void dialogCancelled() {
    		if (iRunning)
    			SHARED_INSTANCE.backstep();	
    	}
    	
		public void onPush() {
			System.out.println("Entering GameCleanupState.");
		}
		public void onRestore() {
			System.out.println("Resuming GameCleanupState.");
			// m_isHost is iHostPlaying, so only a playing machine reports a result, and only kWon
			// reports true; loss, quit and error all report false.
			if (m_isHost) {
				try {
					if (app.iGameExitReason == kWon)
						app.iClient.reportEndState(true, app.iNetAdaptor.Uid());
					else
						app.iClient.reportEndState(false, app.iNetAdaptor.Uid()); 
				} catch (IOException e) {
					// On a reporting failure this state is stepped off and the error note is
					// queued.
					SHARED_INSTANCE.backstep();
					SHARED_INSTANCE.reportStateError(e.toString());
				}
			}
			this.start();
		}
		public void onPop() {
			System.out.println("Popping GameCleanupState");
			// Adaptor teardown happens here, whichever way the state is left: the command handler
			// is cleared first, then the adaptor is stopped and destroyed, and the field is nulled
			// so the next game builds a new one.
			app.iGameRunning = false;
			
			//ensure things are cleaned up properly!!!
			if (app.iNetAdaptor != null) {
				app.iNetAdaptor.ClearCmdHandler();
				app.iNetAdaptor.Stop();
				app.iNetAdaptor.destroy();
				app.iNetAdaptor = null;
			}
			
			if (iRunning)
				this.stop(); //should never really happen. released in thread at end of run();
			iRunning = false;
		}
		
		public void run() {
			try {
				// While this is true, closing the wait dialog steps back; it is cleared before the
				// final backstep so the dialog closing with the game view does not pop a second
				// time.
				iRunning = true;
				// If no players are in the game, the wait and dialog are skipped and the state
				// pops at once.
				if (app.iUserModel.playersInGame()) {
					ExtAnimBitmap anim = null;
					
					// A host that sat out has no game view of its own: it waits without the note.
					if (app.iGuiMode && m_isHost) {
						try {
							// If the animation cannot be built, the dialog is still shown, just
							// without it.
							anim = new ExtAnimBitmap(app.iBitmapStore.fetch("animConnecting"), 25, 25, true, 4);
						} catch (GameFrameException e) {}
						
						iWaitDialog = new GFNoteDialog("Game Ended", "Waiting for all players to complete.", anim, false, null, null, null, app.iMainView, this);
						app.iLayout.Position(iWaitDialog, "layoutNoteDialog");
						app.iMainView.runDialog(iWaitDialog);
					} else {
						System.out.print("SERVER WAITING FOR PLAYERS TO COMPLETE GAME..");
					}
					
					// Polls every 200 ms until the user model reports no players in the game; the
					// headless server prints a dot for each poll.
					while (true) {
						if (! app.iGuiMode)
							System.out.print(".");
						this.sleep(200);
						if (! app.iUserModel.playersInGame())
							break;
					}
					System.out.println("ALL PLAYERS COMPLETED.");
				}
			} catch (Exception e) {
				System.err.println("Waiting for players interrupted: "+e.toString());
			}
			
			iRunning = false;
			SHARED_INSTANCE.backstep();
		}
	}
	
    /**
     * Home is pushed first so that popping the ready room returns there, and home's restore then
     * exits the headless process.
     */
    protected void dedicatedServer() {
    	System.out.println("*** Starting Flash Attack in Dedicated Server mode ***");
    	iStates[kStateHome] = new HomeState();
    	iGameStack.push(iStates[kStateHome]);
    	
    	try {
        	// true marks this as the dedicated host, unlike HostGame, which passes false.
        	iHost = new FAVisualHost(kReadyTCPPort, kMaxHostOpenings, true);
        	iHost.start();
        	iHost.lockModerator(false); //ensure server lock not set at startup
    	} catch (IOException e) {
    		System.err.println("Error starting dedicated server: "+e.toString());
    		System.exit(1);
    	}
    	
    	// The empty host name is never used for a connection, because the ready room creates a
    	// client only in GUI mode.
    	iStates[kStateReadyRoom] = new ReadyRoomState("", true);
    	iGameStack.push(iStates[kStateReadyRoom]);
    }

    
	/**
	 * Runs on the AWT event queue: code -1 steps back one state, and any other value pops down to
	 * the state below the given index; the note then shows on the best available view.
	 */
	protected class ErrorActor implements Runnable {
		String iErrCode;
		int iInState;
		
		public ErrorActor(String code) {
			this(code, -1);
		}
		
		public ErrorActor(String code, int fromState) {
			iErrCode = code;
			iInState = fromState;
		}
		
		public void run () {
			if (iInState == -1)
				backstep();
			else
				iGameStack.popTo(mapPreviousState(iInState));
			GFNoteUtil.ShowTimedInfoNote("Program Error", iErrCode, GFViewManager.instance().bestView());
		}
	}
	
	/**
	 * Both overloads defer the stack change with EventQueue.invokeLater, so network and worker
	 * threads can report errors without touching the stack themselves.
	 */
	public void reportStateError(String err) {
		EventQueue.invokeLater(new ErrorActor(err));
	}
	
	public void reportStateError(String err, int fromState) {
		System.err.println("Error in state "+fromState);
		EventQueue.invokeLater(new ErrorActor(err, fromState));
	}
    
    /**
     * state must be at least 1; for example the ready room (1) maps back to home (0).
     */
    public GameState mapPreviousState(int state) {
    	return iStates[state-1];
    }
    
	//called for client/server threads, for UI response
    
    class ThreadFailResponder implements UnsafeThreadResponder {
		/**
		 * Only thread id 0 drives the connecting dialog: a start opens it, and an exit or failure
		 * closes it, with a failure also reported as a state error.
		 */
		public void threadStart(long threadId) {
			// toggle dialog
				if (threadId == 0)
					toggleConnectingDialog(true);
		}
		public void threadExit(long threadId) {
			if (threadId == 0) {
				toggleConnectingDialog(false);
			}
		}
		public void threadFailed(long threadId, Exception e) {
			if (threadId == 0) {
				toggleConnectingDialog(false);
				reportStateError(e.toString());
			}
		}
	}

    /**
     * Each call builds a new GameThread, so the network adaptor is set up off the caller's thread;
     * the exit reason starts as kError until something overwrites it.
     */
    public void runGame(int type, String param, int connects) {
    	iGameRunning = true;
    	iGameExitReason = kError;
    	
    	iGameThread = new GameThread(this, type, param, connects);
    	iGameThread.start();
    }
    
	/**
	 * Requests a 1024 by 768 graphics mode and turns off the splash screen.
	 */
	protected void setSettings(GameFrameSettings gameFrameSettings) {
		System.out.println("Setting GameFrameSettings...");
		gameFrameSettings.setTitle("Flash Attack");
		gameFrameSettings.setRequestedGraphicsMode(new GraphicsMode(1024, 768));
		gameFrameSettings.setScreenMode(1);
		gameFrameSettings.setSplashScreenAllowed(false);
	}
    
    public void HostGame(String name) {
    	iSettings.setName(name);
    	
    	try {
        	// false marks a host started from the GUI rather than the dedicated server.
        	iHost = new FAVisualHost(kReadyTCPPort, kMaxHostOpenings, false);
        	iHost.start();
        	
        	// short pause before connecting to the local host
        	Thread.sleep(100);
        	
        	// The hosting player joins its own host over localhost with the host flag set; if the
        	// host fails to start, the exception skips this join and no ready room is pushed.
        	JoinGame("localhost", name, true);
        	
        	
    	} catch (Exception e) {
    		System.err.println("ERROR HOSTING: "+e.toString());
    	} 
    }
    
	protected void toggleConnectingDialog(boolean state) {	
		System.out.println("TOGGLING DIALOG");
		try {
			if (state) {
				ExtAnimBitmap anim = new ExtAnimBitmap(iBitmapStore.fetch("animConnecting"), 25, 25, true, 4);
				iConnectingWaitNote = new GFNoteDialog("Connection Status", "Trying to connect...", anim, false, null, null, null, iHomeView, null);
				iLayout.Position(iConnectingWaitNote, "layoutNoteDialog");
				// The wait note runs on the ready-room view, so it needs iReadyRoomView to be set
				// already.
				iReadyRoomView.runDialog(iConnectingWaitNote);
			} else {
				// The null check makes a second close, or a close with no note open, a no-op.
				if (iConnectingWaitNote != null) {
					iReadyRoomView.cancelDialog(iConnectingWaitNote);
					iConnectingWaitNote = null;
				}
			}
		} catch (GameFrameException e) {} // should never really happen
		
	}
	
	public void JoinGame(String hostname, String playerName) {
		this.JoinGame(hostname, playerName, false);
	}
	
	public void JoinGame(String hostname, String playerName, boolean isHost) {
		iSettings.setName(playerName);
    	// Each join replaces the ready-room slot with a new state for this host before pushing it.
    	iStates[kStateReadyRoom] = new ReadyRoomState(hostname, isHost);
    	iGameStack.push(iStates[kStateReadyRoom]);
	}
	
	/**
	 * Pops the top state from whatever thread calls it, unlike reportStateError, which defers to
	 * the event queue.
	 */
	public void backstep() {
		iGameStack.pop();
	}
    
    public void lockModerator(boolean locked) {
    	// Needs iHost to be set, so it applies only on a machine that hosts.
    	iHost.lockModerator(locked);
    }
    
    public Bitmap getLastMap() {
    	return iLastMap;
    }
    
    public String getName(int uid) {
    	// Returns "Unknown" until a ready room has created the user model.
    	if (iUserModel != null) {
    		return iUserModel.getName(uid);
    	} else {
    		return "Unknown";
    	}
    }
    
    public String getStoragePath() {
    	return SETTINGS_BASEPATH;
    }
    
    public void lastPlayerUid(String name, int uid) {
    	// Needs iUserModel to be set, so it is only valid after the ready room has been entered.
    	iUserModel.lastPlayerUid(name, uid);
    }
    
    /**
     * Reads "gameend.png" from the settings directory, decodes it with the PNG reader and turns it
     * into a bitmap; any failure is logged and leaves iLastMap as it was.
     */
    protected void saveLastMapImage() {
		try {
			RentefenPNGFormat pngReader = new RentefenPNGFormat();
			BufferedInputStream stream = new BufferedInputStream(new FileInputStream(SETTINGS_BASEPATH+"gameend.png"));
			BitmapData data = pngReader.read(stream);
			stream.close();
			
			iLastMap = GameFrame.getGraphicsEngine().createBitmap(data, true);
		} catch (Exception e) {
			System.err.println("Error making map bitmap: "+e.toString());
		}
    }
    
    //service methods
    
    /**
     * Called by the engine when the game state changes.
     */
	public void NotifyState(int aState) {
		// The three checks are independent; any other state value is ignored.
		if (aState == MFAGameStateWatcher.kStateRunning) {
			System.out.println("FAAPPMAIN gamestate now RUNNING.");
			this.CompleteGameStart();
		}
		
		if (aState == MFAGameStateWatcher.kStateGameOverWin) {
			System.out.println("FAAPPMAIN gamestate now OVER(win).");
			this.StopGame(kWon);
		}
		
		if (aState == MFAGameStateWatcher.kStateGameOverLose) {
			System.out.println("FAAPPMAIN gamestate now OVER(loss).");
			this.StopGame(kLost);
		}
	}
    
    
	/**
	 * In headless mode every sound code is ignored; each Off code cancels the event that its On
	 * code started, and unknown codes do nothing.
	 */
	public void HandleSoundEvent(int aSound, TFARect aArea, int aParam) {
		if (iGuiMode == false) {
			return;
		}
    	
		switch (aSound) {
			case MFAUICmdHandler.kSoundTankMove:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventTankMove);
				break;
			case MFAUICmdHandler.kSoundTankShoot:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventTankShoot);
				break;
			case MFAUICmdHandler.kSoundMineHit:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventMineHit);
				break;
			case MFAUICmdHandler.kSoundRadiationHit:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventRadiationHit);
				break;
			case MFAUICmdHandler.kSoundLaserShoot:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventLaserShoot);
				break;
			case MFAUICmdHandler.kSoundSplash:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventSplash);
				break;
			case MFAUICmdHandler.kSoundSeekerOn:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventSeeker);
				break;
			case MFAUICmdHandler.kSoundSeekerOff:
				SoundSystem.Instance().CancelSoundEvent(SoundSystem.KEventSeeker);
				break;
			case MFAUICmdHandler.kSoundExplosionOn:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventExplosion);
				break;
			case MFAUICmdHandler.kSoundExplosionOff:
				SoundSystem.Instance().CancelSoundEvent(SoundSystem.KEventExplosion);
				break;
			case MFAUICmdHandler.kSoundNukeFlyOn:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventNukeFly);
				break;
			case MFAUICmdHandler.kSoundNukeFlyOff:
				SoundSystem.Instance().CancelSoundEvent(SoundSystem.KEventNukeFly);
				break;
			case MFAUICmdHandler.kSoundResupply:
				SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventResupply);
				break;
			default:
				break;
		}
	}
	
	// add support of other UI events as necessary...
	public void guiEvent(int event) {
		// Only button hover and press map to sounds; other events fall through without effect.
		switch (event) {
		case SoundPlugin.kMouseOverButton:
			SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventMouseOverButton);
			break;
		case SoundPlugin.kMousePressButton:
			SoundSystem.Instance().ProcessSoundEvent(SoundSystem.KEventMouseClickButton);
			break;
		default:
		}
	}
    
	public void NetworkStatus(int aStatus) {
    	// Once the adaptor reports ready, the engine is started on it; engine errors are only
    	// printed, and every other status is ignored.
    	if (aStatus == MFANetworkManager.EReady) { //connect is opened
	    	try {
				iGameEngine.InitGame(iNetAdaptor);
			} catch (FAException e) {
				System.out.println(e.toString());
			}
    	}	
    }
	
	static class GameThread extends Thread {
		int iMode;
		String iParam;
		int iConnects;

		final SyvaTraMain app;
		
		public GameThread(SyvaTraMain main, int aMode, String param, int connects) {
			app = main;
			iMode = aMode;
			iParam = param;
			iConnects = connects;
		}

		/**
		 * Modes kHost and kHostNotPlaying read app.iHost, so a host must already exist; every
		 * branch attaches the engine as the command handler before Start.
		 */
		public void run() {
			boolean isServer = false;
	
			
			switch (iMode) { 
				case kHost: 
					app.iHostPlaying = true;
					app.iNetAdaptor = new FAHostNet(app, app.iHost, app.iHostPlaying);
					app.iNetAdaptor.AssignCmdHandler(app.iGameEngine);
					break;
				case kHostNotPlaying:
					app.iHostPlaying = false;
					app.iNetAdaptor = new FAHostNet(app, app.iHost, app.iHostPlaying);
					app.iNetAdaptor.AssignCmdHandler(app.iGameEngine);
					break;
				case kJoin: 
					app.iHostPlaying = true;
					app.iNetAdaptor = new FAClientNet(app, iParam, app.iClient); 	
					app.iNetAdaptor.AssignCmdHandler(app.iGameEngine);
					break;
				default: 
					app.iHostPlaying = true;
					app.iNetAdaptor = new FALocalNet(app);
					app.iNetAdaptor.AssignCmdHandler(app.iGameEngine);
					break;
			}
			
			// Start gets the connection count passed to runGame.
			app.iNetAdaptor.Start(iConnects);
		}
	}
	
	public void CompleteGameStart() {
		System.out.println("CompleteGameStart");
		// New state objects are made for every game, since the cleanup state is a thread and
		// cannot be started twice.
		iStates[kStateCleanup] = new GameCleanupState(this, iHostPlaying);
		iStates[kStatePlaying] = new PlayingState(iHostPlaying);
		
		// Cleanup is pushed first so it lies beneath playing and is restored when the playing
		// state pops.
		iGameStack.push(iStates[kStateCleanup]);
		iGameStack.push(iStates[kStatePlaying]);
	}
	
	public void quitBackstep() { //quit game
		// A quit is recorded only while a game runs; otherwise this is a plain step back, for
		// example out of the ready room.
		if (iGameRunning) {
			iGameExitReason = kQuit;
		} 
		
		backstep();
	}
	
	public void StopGame(int aReason) {
		System.out.println("FAAPPMAIN recv StopGame("+Integer.toString(aReason)+")");
		// Only a game still on top ends here: after a quit, the cleanup state waits on instead.
		if (iGameStack.iStack.peek() != iStates[kStatePlaying])
			return;
		// Recording the reason before the pop lets the cleanup and ready-room restores report the
		// right result.
		iGameExitReason = aReason;
		backstep();
	}
    
    /**
     * When the window is closed, exit
     */
    protected void windowClosed() {
    	// Closing the window ends the process directly, without unwinding the state stack.
    	System.exit(0);
    }

    /**
     * The game main method: this is the "mainline" of the game
     */
    protected void gameMain() {
    	System.out.println("Running gameMain()");
    }

    
    /**
     * Shows an initializing message on the screen
     */
    protected void showInitializingMessage() {
		// The text is drawn and flipped twice so it shows in both buffers; any load or graphics
		// failure is ignored and startup continues.
		final Font font;
		try {
			font = GameFrame.getGraphicsEngine().getDefaultFont();
	    	final ByteString bstrInitializingText = new ByteString("Initializing, please wait...");
	
	    	GameFrame.getGraphicsEngine().clearBackbuffer();
	    	font.drawTo(bstrInitializingText, 0, 0);
	    	GameFrame.getGraphicsEngine().flip();    	
	    	GameFrame.getGraphicsEngine().clearBackbuffer();
	    	font.drawTo(bstrInitializingText, 0, 0);
	    	GameFrame.getGraphicsEngine().flip();
		} catch (FileNotFoundException e) {	
		} catch (IOException e) {
		} catch(GameFrameException e) {}
		
    }
    
    public boolean gameRunning() {
    	return iGameRunning;
    }
    
    public void destroy() {
    }
    
    
    /**
     * As an applet, GameFrame is finalized and marked uninitialized if it had started; as an
     * application, GameFrame.exit ends the program.
     */
    public void doDestroy() {
    	System.out.println("Running doDestroy()");

    	if (m_fApplet) {
	    	if (GameFrame.isInitialized()) {
	    		GameFrame.getInstance().finalize();
	    		m_fInitialized = false;
	    		repaint();
	    	}
    	} else {
    		GameFrame.exit(0);
    	}
    }
	
}
