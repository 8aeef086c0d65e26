package syvatra;

import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.DocHandler;
import IxvaLin.QDParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Holds the named macros, the working recording and the key map for keys 0-9, and writes them to
 * macros.xml on every change.
 */
public class MacroEngine {
	/**
	 * A hash that maps names to Macro objects.
	 */
	protected Hashtable
		iMacros
		= new Hashtable
		();

	/**
	 * The UserMacro that is currently accumulating, if any.
	 */
	protected UserMacro
		iWorkingMacro
		= new UserMacro( this )
		;

	public MacroEngine() {
		// Field initializers, including iObservers and iMacroKeymap declared further down, run
		// before this body, so loading can fill the keymap and notify.
		loadData();
	}

	/**
	 * List of observers
	 */
	protected Vector
		iObservers
		= new Vector()
		;

	/**
	 * Add a new observer
	 */
	public void addObserver( MacroNotifier notf ) {
		iObservers.add( notf );
	}

	/**
	 * Remove an observer
	 */
	public void removeObserver( MacroNotifier notf ) {
		iObservers.remove( notf );
	}

	/**
	 * Sends notifications to all observers, using a given
	 * event ID.
	 */
	protected void notifyObservers( int event ) {
		// Notifications run on the caller's thread, which during playback is the MacroPlayer
		// thread.
		for ( Enumeration e = iObservers.elements(); e.hasMoreElements();  )
			( (MacroNotifier)e.nextElement() ).onMacroEvent( event );
	}

	/**
	 * A macro capable of playing.
	 */
	public interface Macro {
		/**
		 * Play the macro on the given engine.
		 */
		public void play( FAEngine aEng, TFAItemRef aItemRef ) throws FAException;

		/**
		 * Stop the macro.
		 */
		public void stop();
	}

	/**
	 * A user macro
	 */
	public static class UserMacro
        implements Macro {

		/**
		 * List of actions describing the macro.
		 */
		protected LinkedList
            iPattern;

		/**
		 * Is the macro recording?
		 */
		protected boolean
            iIsRecording;

		/**
		 * The thread playing this macro, if it is playing.
		 */
		protected MacroPlayer
			iPlayer;

		/**
		 * TRUE while the macro is running.
		 */
		protected volatile boolean
			iRunning
			;

		final MacroEngine
			macroEngine;

		public UserMacro( MacroEngine engine ) {
			macroEngine = engine;
			iIsRecording = false;
			iPlayer = null;
            iRunning = true;
		}

		/**
		 * An Act.
		 */
		public class Act {
			/**
			 * Constant Command ID
			 */
			public int
				iCmd
				;

			/**
			 * Constant-specific Parameter
			 */
			public long
				iParam
				;

			public Act( int cmd, long param ) {
				iCmd = cmd;
				iParam = param;
			}
		}

		/**
		 * Starts running the user's macro.
		 */
		public void play( FAEngine aEngine, TFAItemRef aItemRef ) throws FAException {

			// If we are in a recording state, do nothing.
			if ( iIsRecording )
				return;

			// A macro that never started recording has no pattern and cannot play.
			if ( iPattern == null )
				return;
			// A macro already playing ignores further play calls, so each macro has at most one
			// player.
			if ( iPlayer != null )
				return;

			iPlayer = new MacroPlayer( this, aEngine, aItemRef );
			iRunning = true;
			iPlayer.start();
		}

		/**
		 * Stops the user's macro
		 */
		public void stop() {
			// Only the flag is cleared; the player checks it before each next act, so the act in
			// progress finishes.
			iRunning = false;
		}

		static class MacroPlayer extends Thread {
			FAEngine iEngine;
			TFAItemRef
				iRef
				;
            final UserMacro
				userMacro;

			public MacroPlayer( UserMacro macro, FAEngine aEngine, TFAItemRef aItemRef ) {
                userMacro = macro;
				iEngine = aEngine;
				iRef = aItemRef;
			}

			public void run() {
				try {
					// The flag is set by play() before this thread starts, so a stop() issued
					// before the thread reaches this line is still seen.
					userMacro.macroEngine.notifyObservers( MacroNotifier.kPlayStarted );
					for ( Iterator i = userMacro.iPattern.iterator(); i.hasNext() && userMacro.iRunning; ) {
						Act
							act = (Act) i.next()
							;
						iEngine.ProcessUserCommand( new TFACommand( act.iCmd, iRef, act.iParam ) );
						// Acts are spaced 20 ms apart; 50 acts take about one second.
						Thread.sleep( 20 );
					}
				} catch ( Exception e ) {
					System.err.println( "Error playing macro: " + e.toString() );
				} finally {
					// The player is cleared even after an error, so the macro can be played again,
					// and kPlayStopped is still sent.
					userMacro.iPlayer = null;
					userMacro.macroEngine.notifyObservers( MacroNotifier.kPlayStopped );
				}
			}
		}
        
		/**
		 * TRUE when recording.
		 */
		public boolean isRecording() {
			return iIsRecording;
		}

		/**
		 * Starts recording.
		 */
		public void startRecording() {
			iIsRecording = true;
			// A new list replaces the old one instead of clearing it, so a player still iterating
			// the old list is unaffected.
			iPattern = new LinkedList();
		}

		/**
		 * Add an action to the recording list.
		 * Commands 3 and 4 are not recorded.
		 */
		public void add( TFACommand cmd ) {
			if ( iIsRecording
				 && cmd.Command() != TFACommand.kCommandLaser
				 && cmd.Command() != TFACommand.kCommandNuke
                ) {
				// The recorded parameter is the command's ItemType.
				iPattern.add( new Act( cmd.Command(), cmd.ItemType() ) );
			}
		}

		/**
		 * Add an abstract Act to the recording list.
		 */
		public void add( Act act ) {
			// The recording flag is not checked here, but iPattern must already exist, which
			// startRecording ensures.
			iPattern.add( act );
		}

		/**
		 * Stops recording.
		 */
		public void stopRecording() {
			iIsRecording = false;
		}

		public void printActs( PrintStream p ) {
			if ( iPattern == null )
				return;
			for ( Iterator it = iPattern.iterator(); it.hasNext(); ) {
				Act
					act = (Act) it.next()
					;
				p.println
					( "  <action cmd=\"" + act.iCmd + "\" param=\"" + act.iParam + "\"/>" )
					;
			}
		}
	}

	/**
	 * @return the current macro for recording purposes, reflective of
	 * events as they happen. 
	 */
	public UserMacro currentMacro() {
		return iWorkingMacro;
	}


	/**
	 * The current macro is saved. If the "replace" flag is TRUE, any existing
	 * macro will be overwritten.
	 * @return TRUE if the macro was saved; FALSE if a macro of that name
	 * exists and forceReplace is FALSE
	 */
	public boolean saveCurrentRecording( String name, boolean forceReplace )
        throws IOException {

		Object
            obj = iMacros.get( name );

		// A duplicate name without forceReplace returns false and changes nothing.
		if ( obj != null && !forceReplace )
			return false;

		// The working macro object itself is stored, then replaced with a fresh one, so later
		// recording cannot alter the saved macro.
		iMacros.put( name, iWorkingMacro );
        
		computeNames();

        // Reset the working macro
        iWorkingMacro = new UserMacro( this );
        
		writeData();
        
		return true;
	}

	/**
     * Unconditionally deletes the specified macro, if it exists
	 * @return TRUE if the macro exists and was deleted
     */
	public boolean deleteMacro( String name ) {

		Object
            obj = iMacros.get( name );

		// Only UserMacro entries can be deleted; other Macro types return false.
		if ( obj == null
             || !( obj instanceof UserMacro ) )
			return false;

        // Remove it and its keymaps, and recalculate names
		iMacros.remove( name );
        // Clear all keymapping
		for ( int i = 0; i < 10; ++i ) {
			if ( iMacroKeymap[i] != null && iMacroKeymap[i].equals( name ) ) {
                iMacroKeymap[i] = null;
                notifyObservers( MacroNotifier.kKeyChanged );
			}
		}
		computeNames();

		writeData();
        
		return true;
	}


	/**
	 * Write the current macros out to the appropriate file.
	 */
	public void writeData() {
		File
            macrosFile =
			new File( SyvaTraMain.SETTINGS_BASEPATH + "macros.xml" );

		// If the file cannot be opened, nothing is written and no error is reported.
		try {
			PrintStream
                p = new PrintStream( new FileOutputStream( macrosFile ) );

			p.println( "<macros>" );

			// Write all user macros
			for ( Enumeration it = iMacros.keys();
                  it.hasMoreElements(); ) {
				String
                    name = (String)it.nextElement()
                    ;
				Object
					m = iMacros.get( name )
					;
				if ( m instanceof UserMacro ) {
					p.println( "  <macro name=\"" + name + "\">" );
					( (UserMacro) m ).printActs( p );
					p.println( "  </macro>" );
				}
			}

			// Key bindings follow the macros; the loader accepts keyassign elements in any
			// position.
			for ( int i = 0; i < 10; ++i ) {
				if ( iMacroKeymap[i] != null )
					p.println( "  <keyassign key=\"" + i + "\" macro=\"" + iMacroKeymap[i] + "\" />" );
			}

			p.println( "</macros>" );
			p.close();
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Reads the macro data, from the local file if it exists,
	 * otherwise from the bundled default resource.
	 */
	public void loadData() {
		MacroContentHandler
            xmlDoc = new MacroContentHandler();
        
        try {
			File
                localFile =
				new File( SyvaTraMain.SETTINGS_BASEPATH + "macros.xml" )
                ;
			// A local file always takes precedence over the bundled resource.
			if ( localFile.exists() ) {
				QDParser
                    .parse( xmlDoc, new FileReader( localFile ) );
			} else {
				QDParser
                    .parse( xmlDoc, new InputStreamReader( getClass().getResourceAsStream( "resources/macros.xml" ) ) );
			}

			computeNames();
        } catch (Exception e) {
			System.err.println( "Error parsing xml: " + e.toString() );
			// Names are computed even after a failure, so macroNames() is not left null and any
			// macros already read remain.
			computeNames();
		}
	}

	/**
	 * Load an existing macro and plays it according to aEngine
	 */
	public boolean playMacro( String name, FAEngine aEngine, TFAItemRef aItemRef ) throws FAException {
		Macro
			m = (Macro) iMacros.get( name )
			;

		if ( m == null )
			return false;

		m.play( aEngine, aItemRef );
        
		return true;
	}

	/**
	 * If the macro is playing, stop it.
	 */
	public void stopMacro( String name ) {
		Macro
			m = (Macro) iMacros.get( name )
			;
		if ( m != null ) {
			m.stop();
		}
	}

	/**
	 * Assigns a mapping for the given macro, from name to the specified number
	 */
	public void assign( int macroIndex, int keyIndex ) {
		// Keys outside 0-9 are ignored; a macroIndex outside the name list throws
		// IndexOutOfBoundsException.
		if ( keyIndex >= 0 && keyIndex <= 9 ) {
			iMacroKeymap[keyIndex] = (String) iMacroNames.get( macroIndex );
			notifyObservers( MacroNotifier.kKeyChanged );
			writeData();
		}
	}

	/**
	 * Gets the name of the macro at the given key index
	 */
	public String macroAtKey( int keyNumber ) {
		// Returns null for an unassigned key or a number outside 0-9.
		if ( keyNumber >= 0 && keyNumber <= 9 )
			return iMacroKeymap[keyNumber];
		return null;
	}

	protected class MacroContentHandler implements DocHandler {

		UserMacro
			iMacro
			;

		String
			iMacroName
			;

		public String iLabel;

		public MacroContentHandler() {
			iMacro = new UserMacro( MacroEngine.this );
		}

		public void startElement( String tag, Hashtable h ) throws Exception {
			if ( tag.equals( "macro" ) ) {

				iMacro = new UserMacro( MacroEngine.this );
				// Recording creates the empty pattern that the following action elements are added
				// to.
				iMacro.startRecording();
				iMacroName = (String)h.get( "name" );

			} else if ( tag.equals( "action" ) ) {

				int cmd = Integer.parseInt( (String)h.get( "cmd" ) );
				long param = Long.parseLong( (String)h.get( "param" ) );
				iMacro.add( iMacro.new Act( cmd, param ) );

			} else if ( tag.equals( "keyassign" ) ) {

				// A key outside 0-9 throws ArrayIndexOutOfBoundsException; the macro name is not
				// checked against loaded macros.
				int keyIndex = Integer.parseInt( (String)h.get( "key" ) );
				String macroName = (String)h.get( "macro" );
				iMacroKeymap[keyIndex] = macroName;

			}
		}

		public void endElement( String tag ) throws Exception {
			if ( tag.equals( "macro" ) ) {
				// Recording is turned off so the loaded macro can play.
				iMacro.stopRecording();
				// A later macro with the same name replaces an earlier one.
				iMacros.put( iMacroName, iMacro );
			}
		}

		public void startDocument() throws Exception {
		}

		public void endDocument() throws Exception {
		}

		public void text( String str ) throws Exception {
		}
	}

	/**
	 * Represents a list of macro names, sorted.
	 */
	protected List
		iMacroNames
		;

	/**
	 * Names of the macros assigned to number keys 0-9.
	 */
	protected String[] iMacroKeymap = new String[ 10 ];

	/**
	 * @return a list of macro names
	 */
	public List macroNames() {
		return iMacroNames;
	}

	/**
	 * Computes and sorts a list of macro names. The result may be
	 * extracted with macroNames().
	 * Always follow with a writeData() call if the computation is due to
	 * actual data changes!!!
	 */
	protected void computeNames() {
		// A new list is built, so lists previously returned by macroNames() are not changed.
		iMacroNames = new LinkedList();
		for ( Enumeration e = iMacros.keys(); e.hasMoreElements();  )
			iMacroNames.add
				( e.nextElement() );
		// Names sort in String order; dialog row indexes depend on this order.
		Collections.sort( iMacroNames );

		notifyObservers( MacroNotifier.kListChanged );
	}
}
