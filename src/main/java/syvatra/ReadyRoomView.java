/*
 * Builds the multiplayer ready room and keeps it matched to the shared users model. Activate
 * creates the chat history list, the chat input, the room buttons and eight rows of per-player
 * labels, wires their listeners to the client, and lays everything out. Each draw then calls
 * updateUserScreen, which copies names, status backgrounds, win and loss counts, the moderator
 * flag and the last result from UsersModel into those labels. The nested KeyHandler turns key
 * presses into engine commands for the current tank, and CustomHSlider shows its own value beside
 * the slider track.
 */
package syvatra;

import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.BitmapStore;
import IxvaLin.GFBorderWidget;
import IxvaLin.GFInputField;
import IxvaLin.GFLabel;
import IxvaLin.GFListWidget;
import IxvaLin.GFNullWidget;
import IxvaLin.GFTextButton;
import IxvaLin.GFView;
import IxvaLin.GFWidgetLayoutScreen;
import IxvaLin.Steppable;
import IxvaLin.WideTextDrawer;
import IxvaLin.WidgetLayout;

import gameframe.GameFrame;
import gameframe.graphics.BitmapData;
import gameframe.graphics.Font;
import gameframe.graphics.formats.RentefenPNGFormat;
import gameframe.graphics.widgets.GFActiveWidget;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFHSlider;
import gameframe.graphics.widgets.GFToggleButton;
import gameframe.graphics.widgets.GFWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The multiplayer ready room: chat history, chat input, the player list
 * and the room control buttons.
 */
public class ReadyRoomView extends GFView 
{
	protected static final boolean DEBUG_MODE = false; 
	
	protected static final String[] kStatusLabels = new String[] { "Idle", "Ready to Play", "Playing Game" };
	protected static final String kSlotEmpty = "<empty>";
	protected static final String kStatusEmpty = "";
	
	/**
	 * Engine that KeyHandler hands its built commands to; it is only used while the handler's game
	 * flag is set.
	 */
	protected FAEngine iEngine;
	
	 /* the view screens */
	FATankScreen[] iTankScreens;
	FABaseScreen iBaseScreen;
	FATargetScreen iTargetScreen;
	
	/**
	 * Reference to the tank that KeyHandler commands; the T key rewrites its iUid between 0 and 1
	 * to switch tanks.
	 */
	TFAItemRef iCurrTankRef;

	protected KeyHandler iKeyHandler;
	
	/**
	 * Which of the two tanks is selected: false means tank 0, true means tank 1, flipped by
	 * KeyHandler's T key.
	 */
	boolean iTankSelect;

	/**
	 * Assigned at the end of Activate, so it stays null until the view has been activated once.
	 */
	public static ReadyRoomView SHARED_INSTANCE = null;
	
	/** The chat output box that displays the multiplayer chat history. */
	protected GFListWidget m_OutputList;
	
	protected WideTextDrawer m_text_draw;
	protected FAVisualClient m_Client;
	protected UsersModel m_Users;
	
	/** The list labels displaying the player nick names. */
	protected GFLabel[] m_Usernames;
	
	/** The list labels displaying the total wins 
	 for each player. */
	protected GFLabel[] m_UserWins;

	/** The list labels displaying the total losses 
	 for each player. */
	protected GFLabel[] m_UserLosses;

	/** The list flag labels indicating the moderator
	 player. */
	protected GFLabel[] m_Moderators;

	/** The list flag labels showing each player's result
	 in the previous game. */
	protected GFLabel[] m_LastResults;
	
	/** The chat room screen has user lists, send text field, and a ton of 
	 buttons. */
	protected GFWidgetLayoutScreen iUsersScreen;
	
	/** The GFInputField text field object for chat input. */
	protected GFInputField m_textField;
	
	protected GFTextButton iStatusButton;
	protected GFTextButton iStartButton;
	protected GFTextButton iModeratorButton;
	protected GFTextButton iQuitButton;
	
	protected GFToggleButton iLockCheckbox;
	
	protected CustomHSlider iNetSlider;
	
	protected GFTextButton iMapButton;
	
	protected GFLabel iChatBackground;
	protected GFLabel iChatKey;
	
	/**
	 * Local copy of the ready state last sent to the server; it drives the status button's label
	 * and is reset in Deactivate.
	 */
	protected boolean iReady = false;
	
	protected boolean iFirstTime = true;
	
	// *****************************************************
	// public
	// *****************************************************

	/**
	 * Create the ready room view for the given client and users model.
	 */
	public ReadyRoomView(FAVisualClient aClient, UsersModel aModel)
	{
		super();
		m_Users = aModel;
		m_Client = aClient;

	}

	/**
	 * Build and lay out the ready room widgets.
	 */
	public void Activate()
	{
		// The base activation runs first because the rest of this method adds widgets to the
		// inherited container and animation manager.
		super.Activate();

		try
		{
			// chat history list
			
			m_text_draw = new WideTextDrawer( BitmapStore.SHARED_INSTANCE.fetchFont( "smallFont" ) );
			m_OutputList = new GFListWidget( 10, m_Users.iHistory.GetModelData(), m_text_draw, false, true, true );
			// Connecting the history model to the list means new chat lines reach the output box
			// without this view copying them.
			m_Users.iHistory.Connect( m_OutputList, BitmapStore.SHARED_INSTANCE.fetchFont( "smallFont" ) );
			m_OutputList.scroll( 100000 );
			iContainer.add( m_OutputList );
			
			/* ************************************************************************** */
			// The widget layout screen manages many widgets, all of which are created first,
			// and then it does the layout math to position them all.
			
			iBitmapStore = BitmapStore.SHARED_INSTANCE;
			iLayout = WidgetLayout.SHARED_INSTANCE;

			Font scaledFont = iLayout.getFont( "layoutMainMenu" );

			iUsersScreen = new GFWidgetLayoutScreen();
			
			// text chat section
			
			iChatBackground = new GFLabel( "", iLayout.getFont( "layoutReadyRoom" ), BitmapStore.SHARED_INSTANCE.fetch( "bitmapChatBackground" ) );
			iUsersScreen.add( iChatBackground );

			iChatKey = new GFLabel( "", iLayout.getFont( "layoutReadyRoom" ), BitmapStore.SHARED_INSTANCE.fetch( "bitmapChatKey" ) );
			iUsersScreen.add( iChatKey );
			
			m_textField = new GFInputField(150, scaledFont, scaledFont, null, null, iBitmapStore.fetch( "textCursor" ) );
			// The input is sized from the history drawer's width, e.g. a drawer 400 pixels wide
			// gives a field of 400 + 2 - 84 = 318 pixels.
			m_textField.setWidth( m_text_draw.getWidth() + 2 - 84 );
			m_textField.setEscapeActive( true );
			m_textField.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						if( event.getActionCommand() == "ENT" )
						{
							// send it to the server
							try
							{
								// The text is read before clear() below, so the sent line is the
								// one typed; the field is cleared even when sending throws.
								m_Client.chat(m_textField.getTextString());
							}
							catch( IOException e )
							{
								System.err.println("ERROR SENDING CHAT: " + e.toString());
							}

							// clear the input line
							m_textField.clear();
						}
					}
				} );
			
			// buttons
			
			iStatusButton = GFTextButton.CreateGeneric( "Set Ready" );
			iStartButton = GFTextButton.CreateGeneric( "Start Game" );
			iModeratorButton = GFTextButton.CreateGeneric( "Moderate" );
			iQuitButton = GFTextButton.CreateGeneric( "Quit" );
			iUsersScreen.add( iStatusButton );	
			iUsersScreen.add( iStartButton );
			iUsersScreen.add( iModeratorButton );
			iUsersScreen.add( iQuitButton );
			
			if (m_Client.iIsHost)
			{
			
				iLockCheckbox = new GFToggleButton
				(
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapCheckEmptyNormal" ),
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapCheckEmptyOver" ),
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapCheckFullOver" ),
				    BitmapStore.SHARED_INSTANCE.fetch( "bitmapCheckFullNormal" ),
				    BitmapStore.SHARED_INSTANCE.fetch( "bitmapCheckDisabled" )
				);
				// The box shows the host's current lock: checked while remote moderators are allowed.
				iLockCheckbox.setSelected( ! SyvaTraMain.SHARED_INSTANCE.iHost.iLockModerator );

				iUsersScreen.add( iLockCheckbox );

				iUsersScreen.add( new GFLabel(	"Allow Remote Moderator",
											iLayout.getFont( "layoutReadyRoom" ),
											null ) );

				iLockCheckbox.addActionListener(new ActionListener() 
					{
						public void actionPerformed( ActionEvent event ) 
						{
							// A checked box means remote moderators are allowed, so the lock is
							// passed as the opposite of the box's selected state.
							if (iLockCheckbox.isSelected())
							{
								SyvaTraMain.SHARED_INSTANCE.lockModerator( false );
							}	
							else
							{
								SyvaTraMain.SHARED_INSTANCE.lockModerator( true );
							}	
						}
					} );				
			}
			else
			{
				// placeholders keep the layout slots of the host-only widgets
		        iUsersScreen.add( new GFNullWidget() );
		        iUsersScreen.add( new GFNullWidget() );
			}
			iUsersScreen.add( m_textField );
			iUsersScreen.add( new GFBorderWidget( m_textField, iLayout.BorderColor( "layoutReadyRoom" ) ));

			iMapButton = GFTextButton.CreateGeneric( "Last Map" );

			iUsersScreen.add( iMapButton );
			
			
			File test = new File(SyvaTraMain.SETTINGS_BASEPATH + "gameend.png");
	        
			// The file's presence is checked only here, so a map image written after Activate
			// stays unavailable until the next activation.
			if (!test.exists())
			{
				iMapButton.setEnabled( false );
			}
				
			// per-player labels
			
			m_Usernames = new GFLabel[ 8 ];
			m_UserWins = new GFLabel[ 8 ];
			m_UserLosses = new GFLabel[ 8 ];
			m_Moderators = new GFLabel[ 8 ];
			m_LastResults = new GFLabel[ 8 ];

			// Eight rows of five labels each are created and added in row order, and
			// updateUserScreen indexes all five arrays with the same player slot.
			for (int i = 0; i < 8; i++)
			{
				m_Usernames[ i ] =  new GFLabel(kSlotEmpty, iLayout.getFont( "layoutReadyRoom" ), null );
				iUsersScreen.add( m_Usernames[ i ] );

				m_UserWins[ i ] = new GFLabel( "0", iLayout.getFont( "layoutReadyRoom" ), BitmapStore.SHARED_INSTANCE.fetch( "bitmapWins" ) );
				iUsersScreen.add( m_UserWins[ i ] );
				
		        m_UserLosses[ i ] = new GFLabel( "0", iLayout.getFont( "layoutReadyRoom" ), BitmapStore.SHARED_INSTANCE.fetch( "bitmapLosses" ));
		        iUsersScreen.add( m_UserLosses[ i ] );
		        
				m_Moderators[ i ] = new GFLabel( "", iLayout.getFont( "layoutReadyRoom" ), null );
				iUsersScreen.add( m_Moderators[ i ] );
				
				m_LastResults[ i ] = new GFLabel( "", iLayout.getFont( "layoutReadyRoom" ), null );
				iUsersScreen.add( m_LastResults[ i ] );
			}
			
			iStatusButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						try 
						{
							// The flag is flipped before sending so the branch below sends the new
							// state; if sending throws, the catch flips it back so the flag still
							// matches the last state that was sent.
							iReady = !iReady;
							
							if (iReady)
							{
								// Ready maps to the model's waiting status, which updateUserScreen
								// later draws with the ready background.
								m_Client.setPlayerReady(UsersModel.kWaiting, 0);
								iStatusButton.setLabel("Set Idle");
							}	
							else
							{
								m_Client.setPlayerReady(UsersModel.kIdle, 0);
								iStatusButton.setLabel("Set Ready");
							}	
							
						} catch ( Exception ex ) 
						{
							iReady = !iReady;
							System.err.println("ERROR SENDING STATUS: " + ex.toString());
						}
					}
				} );
				
			iStartButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						try 
						{
							// Any failure from the client is printed and otherwise ignored, so the
							// room stays open.
							m_Client.toggleGame();
						} catch ( Exception ex ) 
						{
							System.err.println("ERROR SENDING START GAME: " + ex.toString());
						}
					}
				} );
			
			iModeratorButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						try 
						{
							m_Client.reqModerator();
						} catch ( Exception ex ) 
						{
							System.err.println("ERROR SENDING MODERATOR REQ: " + ex.toString());
						}
					}
				} );
			
			iQuitButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						// Quit does not tell the server anything here; it only steps the main
						// application back.
						SyvaTraMain.SHARED_INSTANCE.backstep();
					}
				} );	
				
			iMapButton.addActionListener(new ActionListener() 
				{
					public void actionPerformed( ActionEvent event ) 
					{
						try 
						{
							// The image is read again from disk on every click, so each click
							// shows the current contents of the file.
							RentefenPNGFormat pngReader = new RentefenPNGFormat();
			        		
							BufferedInputStream r = new BufferedInputStream( new FileInputStream( SyvaTraMain.SETTINGS_BASEPATH + "gameend.png" ) );

				            BitmapData data;
				            try
				            {
				            	data = pngReader.read( r );
				            }
				            finally
				            {
				            	// Closing in finally releases the file even when the decoder
				            	// throws; that exception still reaches the outer catch, which only
				            	// prints it.
				            	r.close();
				            }
				            
				        // The dialog gets this view as its owner, and doDialogOff puts keyboard
				        // focus back on the chat input when the dialog closes.
				        LastGameMapDialog dialog = new LastGameMapDialog
				        ( 
					        	ReadyRoomView.this, 
					        	GameFrame.getGraphicsEngine().createBitmap( data, true ) 
			        	);
				        
				        runDialog( dialog );
				        
							
						} catch ( Exception ex ) 
						{
							System.err.println("ERROR SENDING MODERATOR REQ: " + ex.toString());
						}
					}
				} );
			
			/* position the components */
			
			iLayout.Position( m_OutputList, "layoutReadyRoom" );
			
			// Layout happens after all widgets are added, because the layout screen positions its
			// children only in this call.
			iUsersScreen.doLayout( iLayout, "layoutReadyRoom", 0, 0 );
 
			// hide the focus indicators
			iContainer.setFocusPainter( new NullFocusPainter() );
			iUsersScreen.setFocusPainter( new NullFocusPainter() );
			
			// The room screen takes focus control first so the following request can give keyboard
			// focus to the chat input.
			iUsersScreen.requestFocusControl();
			m_textField.requestFocus();

			iAnimMgr.add(new DummyRedrawHook());
			
        }
		catch( Exception e )
        {
            // Any failure while building the room prints the error and ends the program with exit
            // code 0.
            System.out.println( "MainView Error:" + e.toString() );
            GameFrame.exit( 0 );
        }
		
		SHARED_INSTANCE = this;
	}

    /**
	 * Leave the ready room and release the room screen.
	 */
    public void Deactivate()
    {      	
    	// Resetting the flag keeps it in step with the status button, which the next Activate
    	// creates again with the "Set Ready" label.
    	if (iReady)
    	{
    		iReady = false;
    	}	
    	
    	iUsersScreen.finalize();
    	
    	super.Deactivate();
    }

	/**
     * Refreshes the player list from the users model.
     */
	public void updateUserScreen()
	{
		// An index of -1 means this client has no player slot yet, so nothing is refreshed; the
		// lookups below need a valid index.
		if (m_Client.iMyIndex == -1)
			return;
		
		// update start game button per moderator position
		
		if (m_Users.iPlayers[ m_Client.iMyIndex ].iModerator)
		{
			// Only the moderator can start a game, so the button's enabled state follows this
			// client's moderator flag on every refresh.
			iStartButton.setEnabled( true );
		}
		else
		{
			iStartButton.setEnabled( false );
		}	
			
		// loop through players
		
		for (int i=0; i<8; i++)
		{
			// A null entry marks a free slot; for example, if slot 3 is null its row shows
			// "<empty>" on the idle background with blank wins and losses.
			if (m_Users.iPlayers[i]!=null)
			{
				// update user
				
				m_Usernames[i].setLabel( m_Users.iPlayers[i].iName );
				
				// Underlining marks this client's own row, and the other rows are reset each time
				// so the mark follows a change of slot.
				if (i == m_Client.iMyIndex)
				{
					m_Usernames[i].setUnderlined( true );
				}	
				else
				{
					m_Usernames[i].setUnderlined( false );
				}	
				
               // The idle background is the default, so any status other than waiting or playing
               // is drawn as idle.
               String nameBg = "bitmapRoomLineIdle";
               
               // set current name background per status (1 = ready, 2 = playing)
               
               if (m_Users.iPlayers[ i ].iStatus == UsersModel.kWaiting )
               {
                   nameBg = "bitmapRoomLineReady";
               }
               else if (m_Users.iPlayers[ i ].iStatus == UsersModel.kPlaying )
               {
                   nameBg = "bitmapRoomLinePlaying";
               }
                   
				m_Usernames[i].setBitmap( BitmapStore.SHARED_INSTANCE.fetch( nameBg ) );

				// update user wins
				m_UserWins[i].setLabel( Integer.toString( m_Users.iPlayers[i].iWins ) );

				// update user losses
				m_UserLosses[i].setLabel( Integer.toString( m_Users.iPlayers[i].iLosses ) );
				
				// update any moderator status
				
				if (m_Users.iPlayers[i].iModerator)
				{
					m_Moderators[i].setBitmap( BitmapStore.SHARED_INSTANCE.fetch( "bitmapModerator" ) );
				}
				else
				{
					m_Moderators[i].setBitmap( null );
				}	
				
				// update last result (1 = won, 2 = lost)
				
				switch (m_Users.iPlayers[ i ].iLastResult )
				{
					
					case UsersModel.kResultWin:
						m_LastResults[i].setBitmap( BitmapStore.SHARED_INSTANCE.fetch( "bitmapPreviousWon" ) );
						break;
						
					case UsersModel.kResultLoss:
						m_LastResults[i].setBitmap( BitmapStore.SHARED_INSTANCE.fetch( "bitmapPreviousLost" ) );
                        break;
                        
					// Any result other than a win or a loss, such as a player who has not finished
					// a game yet, clears the icon.
					default:
						m_LastResults[i].setBitmap( null );
				}	
			}
			else
			{
				// no user here... clear
				
				m_Usernames[ i ].setLabel( kSlotEmpty );
				m_Usernames[ i ].setBitmap( BitmapStore.SHARED_INSTANCE.fetch( "bitmapRoomLineIdle" ) );
				m_UserWins[ i ].setLabel( kStatusEmpty );
				m_UserLosses[ i ].setLabel( kStatusEmpty );
				m_Moderators[ i ].setBitmap( null );
				m_LastResults[ i ].setBitmap( null );
			}	
				
		}
	}


	/**
     * Empty Steppable registered with the animation manager.
     */
    class DummyRedrawHook implements Steppable {
        public void doStep() { }
        public void doReset() { }
    };
    
    /**
     * Turns key presses into tank commands for the owning view, using shift as a held modifier
     * that switches the arrow keys from moving to shooting.
     */
    static class KeyHandler extends GFActiveWidget	
	{ 
		boolean                iFireActive;
		boolean                iGameActive;

        final ReadyRoomView   	iView;
                
		public KeyHandler( ReadyRoomView view )
		{
            iView               = view;
            iFireActive         = false;
		}

   		/**
   		 * Commands are built whatever this flag is, but they are sent, and the T key works, only
   		 * while it is true.
   		 */
   		public void setGameActive( boolean value ) { iGameActive = value; }

		public void draw() {}

		public void keyReleased(KeyEvent event) 
		{
            int keyCode = event.getKeyCode();
            
            switch( keyCode )
            {
                case KeyEvent.VK_SHIFT:
                    // Releasing shift ends shooting mode, so later arrow presses move again.
                    iFireActive = false;
                    break;
            
                default:
                    break;
            }
		}

		/**
		 * MAIN KEY PRESSED HANDLER
		 */
        public void keyPressed( KeyEvent event ) 
        {
            try
            {
				TFACommand toSend = null;

                int keyCode = event.getKeyCode();
                
                switch( keyCode )
                {
                case KeyEvent.VK_ENTER:
					// Enter is handled by the chat input, so here it returns at once and sends
					// nothing.
					return;
                    
                case KeyEvent.VK_SHIFT:
                    iFireActive = true;
                    break;

				// arrow keys: command 2 while shift is held, otherwise 0
				case KeyEvent.VK_UP:
					toSend = new TFACommand( iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, iView.iCurrTankRef, TFACommand.kNorth );
					break;
				case KeyEvent.VK_DOWN:
					toSend = new TFACommand( iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, iView.iCurrTankRef, TFACommand.kSouth );
					break;
				case KeyEvent.VK_LEFT:
					toSend = new TFACommand( iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, iView.iCurrTankRef, TFACommand.kWest );
					break;
				case KeyEvent.VK_RIGHT:
					toSend = new TFACommand( iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, iView.iCurrTankRef, TFACommand.kEast );
					break;

				case KeyEvent.VK_S:
					// Seeker, laser, nuke and shield commands pass 0 as the argument, while the
					// drop commands pass the item kind: pods for P and mines for M.
					toSend = new TFACommand( TFACommand.kCommandSeeker, iView.iCurrTankRef, 0 );
					break;
				case KeyEvent.VK_P:
					toSend = new TFACommand( TFACommand.kCommandDrop, iView.iCurrTankRef, TFAItemRef.kItemPod );
					break;
				case KeyEvent.VK_L:
					toSend = new TFACommand( TFACommand.kCommandLaser, iView.iCurrTankRef, 0 );
					break;
				case KeyEvent.VK_N:
					toSend = new TFACommand( TFACommand.kCommandNuke, iView.iCurrTankRef, 0 );
					break;
				case KeyEvent.VK_M:
					toSend = new TFACommand( TFACommand.kCommandDrop, iView.iCurrTankRef, TFAItemRef.kItemMine );
					break;
				case KeyEvent.VK_D:
					toSend = new TFACommand( TFACommand.kCommandShield, iView.iCurrTankRef, 0 );
					break;
					
				case KeyEvent.VK_T:
				    // The T key swaps the active tank: the selected tank's screen is turned on and
				    // the other one off. For example, with tank 1 selected, T sets iUid to 0,
				    // turns screen 0 on and screen 1 off.
				    if ( iGameActive )
				    {    
				        if ( iView.iTankSelect )
				        {
                              iView.iTankSelect = false;
                              iView.iCurrTankRef.iUid = 0;
							  iView.iTankScreens[ iView.iCurrTankRef.iUid ].setActive( true );
							  iView.iTankScreens[ 1 ].setActive( false );
				        }
					    else
					    {
                              iView.iTankSelect = true;   
                              iView.iCurrTankRef.iUid = 1;
							  iView.iTankScreens[ iView.iCurrTankRef.iUid ].setActive( true );
							  iView.iTankScreens[ 0 ].setActive( false );
					    }	
					}	
					break;
                }
                
				// Keys that built no command, like shift, leave toSend null and nothing is sent.
				if( toSend != null && iGameActive )
				{
					iView.iEngine.ProcessUserCommand( toSend );	
				}
            }
            catch( FAException ex )
            {
            }
		}
	}

	/** Focus painter that paints nothing, used to hide the focus
	 indicator around the widgets. */ 
	private class NullFocusPainter implements GFFocusPainter {
		
	    public void paintFocus(GFWidget widget) {
	    }
	    
	}

	/**
	 * The player rows are refreshed from the model on every frame before drawing; the null check
	 * skips both steps until Activate has built the screen.
	 */
	public void draw()
	{
		if ( iUsersScreen != null )
		{
			updateUserScreen();
			iUsersScreen.drawScreen();
		}
		
		super.draw();

	}
	
	public void doDialogOn()
	{
	}

	/**
	 * Focus goes back to the chat input only while the view is active, so a dialog closed after
	 * Deactivate changes nothing.
	 */
	public void doDialogOff() 
	{
		// give keyboard focus back to the chat input field
		if (iActive)
		{
			iUsersScreen.requestFocusControl();
			m_textField.requestFocus();
		}	
	}

	public void drawBackdrop()
	{
		
	}
	
	/**
	 * A slider from 500 to 5000 that starts at the saved net buffer size and draws its current
	 * value as a label next to itself.
	 */
	static class CustomHSlider extends GFHSlider
	{
		GFLabel                    iValueLabel;
        final ReadyRoomView   	   iView; 
		
		public CustomHSlider( final ReadyRoomView view )
		{
			super( 
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideBGNorm" ),
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideCursorNorm" ), 
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideBGOver" ),
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideCursorOver" ), 
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideBGInactive" ),
					BitmapStore.SHARED_INSTANCE.fetch( "bitmapHSlideCursorInactive" ) 
			);
			
			iView = view;
			iValueLabel = new GFLabel( "", view.iLayout.getFont( "layoutReadyRoom" ), null );

			setMinimum( 500 );
			setMaximum( 5000 );
			// The value comes from the saved settings, so the slider and its label open at the
			// last saved buffer size.
			setValue( SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize() );
			
			iValueLabel.setLabel( Integer.toString( SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize() ) ); 
		}
		
		public void draw()
		{
			super.draw();
			
			// The label follows the slider's current position, e.g. a slider at (40, 200) draws
			// its value at (145, 202).
			iValueLabel.setX( m_x + 105 );
			iValueLabel.setY( m_y + 2 );
			iValueLabel.draw();
		}
		
		public void adjustToMouseX( int x )
		{
			super.adjustToMouseX( x );
			
			// The label is refreshed from getValue() after the base class has moved the cursor, so
			// it shows the value after any limit to the 500 to 5000 range.
			iValueLabel.setLabel( Integer.toString( getValue() ) ); 
		}
	}
}
