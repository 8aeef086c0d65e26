/*
 * Runs the in-game screen. Activate builds the chat list, key handler, suicide and macro buttons
 * and main menu, then calls addGameViews to create two tank screens, a base screen and a target
 * screen around the coordinate stored by setBaseCoord. KeyHandler either opens dialogs or turns
 * keys into engine commands for the selected tank, and records each sent command into the current
 * macro. iCurrTankRef and iTankSelect are shared state: the T key flips both, and key commands,
 * the suicide button and macro playback all read the ref. Macro engine events come back through
 * onMacroEvent, which relabels the buttons and shows or tears down the playback dialog.
 */
package syvatra;

import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.BitmapStore;
import IxvaLin.ExtAnimBitmap;
import IxvaLin.GFBorderWidget;
import IxvaLin.GFDialogCompleter;
import IxvaLin.GFEnhancedButton;
import IxvaLin.GFListWidget;
import IxvaLin.GFNoteDialog;
import IxvaLin.GFStringEntryDialog;
import IxvaLin.GFTextButton;
import IxvaLin.GFView;
import IxvaLin.Steppable;
import IxvaLin.WideTextDrawer;
import IxvaLin.WidgetLayout;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFActiveWidget;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

class GameView extends GFView implements MacroNotifier
{
  protected FAEngine iEngine;
  /**
   * Two slots whose index matches the tank number passed to each FATankScreen, the uid set in
   * iCurrTankRef, and tankIndex in notifyTankStatus.
   */
  FATankScreen [] iTankScreens;
  FABaseScreen iBaseScreen;
  FATargetScreen iTargetScreen;
  MainMenuDialog iMainMenuDialog;
  /**
   * The T key changes its iUid between 0 and 1 in place; addGameViews replaces it with a fresh
   * uid-0 ref.
   */
  TFAItemRef iCurrTankRef;
  protected KeyHandler iKeyHandler;
  /**
   * False means tank 0 is selected and true means tank 1; it is kept in step with
   * iCurrTankRef.iUid and the active tank screen.
   */
  boolean iTankSelect;
  /**
   * Assigned at the end of Activate, so it stays null until the first activation.
   */
  public static GameView SHARED_INSTANCE;
  /**
   * Must be set before Activate, which passes it straight to addGameViews.
   */
  TFACoord iBaseCoord;

  // Chat related
  protected GFListWidget m_OutputList;
  protected WideTextDrawer m_text_draw;
  
  protected UsersModel m_Users;
  protected FAVisualClient iClient;
  
  // Macro related
  protected MacroEngine     iMacros;
  protected MacroDialog     iMacroDialog;
  /**
   * Ten buttons: indices 0 to 8 play macro keys 1 to 9, and index 9 plays key 0, following the
   * order of the digit keys.
   */
  protected GFTextButton [] iMacroButtons;
  protected GFEnhancedButton iSuicideTankButton;
  /**
   * Set only by the digit-key path, replaced on each new digit press, and cleared by stopMacros.
   */
  protected MacroPlayingDialog iMacroPlayDialog;

  /**
   * Wires the macro engine to this view as its observer before building the macro dialog;
   * on-screen widgets are left to Activate. The tank ref starts at uid 0.
   */
  public GameView(FAEngine aEngine, FAVisualClient aClient, UsersModel model)
  {
    iEngine= aEngine;
    iTankScreens= new FATankScreen[2];
    iCurrTankRef= new TFAItemRef(aEngine.PlayerID(), TFAItemRef.kItemTank, 0);
    iTankSelect= false;
    m_Users = model;
    iClient = aClient;
    iBitmapStore = BitmapStore.SHARED_INSTANCE;

    // MACRO RELATED
    iMacros = new MacroEngine();
    iMacros.addObserver(this);
    iMacroDialog = new MacroDialog(iMacros, this);
    WidgetLayout.SHARED_INSTANCE.Position(iMacroDialog, "layoutMacroDialog");
  }

  public void setBaseCoord(TFACoord coord)
  {
    iBaseCoord= coord;
  }

  public void Activate()
  {
    super.Activate();
    try
    {
      m_text_draw = new WideTextDrawer(BitmapStore.SHARED_INSTANCE.fetchFont("smallFont"));
      m_OutputList = new GFListWidget(5, m_Users.iHistory.GetModelData(), m_text_draw, false, true, true);
      m_Users.iHistory.Connect(m_OutputList, BitmapStore.SHARED_INSTANCE.fetchFont("smallFont"));
      // Scrolls by a value far larger than the history is likely to hold, so the list starts at
      // its end.
      m_OutputList.scroll(100000);
      m_OutputList.setLocation(12, 710-66);

      iKeyHandler= new KeyHandler(this);
      iContainer.add(iKeyHandler);
      iContainer.add(m_OutputList);
      iContainer.add(new GFBorderWidget(m_OutputList, Color.LIGHT_GRAY));

      // Add the suicide button
      iSuicideTankButton = new GFEnhancedButton(
                 BitmapStore.SHARED_INSTANCE.fetch("buttonSuicideNormal"),
                 BitmapStore.SHARED_INSTANCE.fetch("buttonSuicideOver"),
                 BitmapStore.SHARED_INSTANCE.fetch("buttonSuicidePressed"),
                 BitmapStore.SHARED_INSTANCE.fetch("buttonSuicideInactive"));
      iSuicideTankButton.setLocation(566,613);
      iContainer.add(iSuicideTankButton);
      iSuicideTankButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          try
          {
            iEngine.ProcessUserCommand( new TFACommand(TFACommand.kCommandTankSuicide, iCurrTankRef, 0) );
          }
          catch(Exception ex)
          {
            System.err.println("ERROR HANDLING SUICIDE BUTTON: " + ex.toString());
          }
        }
      });

      // Add the Macro buttons
      iMacroButtons= new GFTextButton[10];

      // The first nine buttons map to macro keys 1 to 9, so i=0 plays key 1.
      for(int i= 0; i < 9; i++)
      {
        iMacroButtons[i]= GFTextButton.CreateGeneric("");
        iMacroButtons[i].addActionListener(new MacroButtonListener(i+1));
      }
      iMacroButtons[9]= GFTextButton.CreateGeneric("");
      iMacroButtons[9].addActionListener(new MacroButtonListener(0));

      // Top row at y=722 with x = 10, 120, 230, 340, 450; the bottom row at y=743 is shifted 55 to
      // the right, starting at x=65.
      for(int i= 0; i < 5; i++)
      {
        iContainer.add(iMacroButtons[i]);
        iMacroButtons[i].setLocation(10+(i*110), 645+77);
      }
      for(int i= 5; i < 10; i++)
      {
        iContainer.add(iMacroButtons[i]);
        iMacroButtons[i].setLocation(65+((i-5)*110), 666+77);
      }
      // Fills the labels now; before this point iMacroButtons is null and updateMacroButtons
      // returns early.
      updateMacroButtons();

      Font scaledFont= iLayout.getFont("layoutMainMenu");
      iContainer.setFocusPainter(new NullFocusPainter());
      iContainer.requestFocusControl();

      iMainMenuDialog = new MainMenuDialog(this, scaledFont);
      iLayout.Position(iMainMenuDialog, "layoutMainMenu");
      iAnimMgr.add( new DummyRedrawHook() );
      // The key handler takes focus only after the menu dialog exists, so Escape can open it.
      iKeyHandler.requestFocus();
      addGameViews(iBaseCoord);
    }
    catch (Exception e)
    {
      // Any failure during setup ends the program.
      System.out.println("MainView Error:"+e.toString());
      GameFrame.exit(0);
    }
    SHARED_INSTANCE= this;
  }

  public void Deactivate()
  {
    // Dialogs left open, such as the menu, would otherwise go on taking keys in the next game.
    cancelAllDialogs();
    super.Deactivate();
    // Turns game keys off and finalizes every screen; the next Activate rebuilds them through
    // addGameViews.
    removeGameViews();
  }

  /**
   * Plays the macro bound to one key for the current tank. Unlike the digit keys, it does not
   * create a MacroPlayingDialog.
   */
  protected class MacroButtonListener implements ActionListener
  {
    int macroKey;
    public MacroButtonListener(int key)
    {
      macroKey= key;
    }
    public void actionPerformed(ActionEvent e)
    {
      try
      {
        System.out.println("Playing macro for key: "+macroKey);
        String macro = iMacros.macroAtKey(macroKey);
        if(macro!=null)
        {
          System.out.println("Executing macro: "+macro);
          iMacros.playMacro(macro, iEngine, iCurrTankRef);
        }
      }
      catch(FAException fae)
      {
        System.err.println("ERROR playing macro from button: "+fae.toString());
      }
    }
  }

  /**
   * Resets the selection to tank 0, then builds two 7x7 tank screens stacked at x=610 (y=0 and
   * y=290), a 15x15 base screen at the origin, and the target screen at (610, 580). Errors are
   * only printed, and game input is switched on either way.
   */
  public void addGameViews(TFACoord baseCoord)
  {
    iCurrTankRef= new TFAItemRef(iEngine.PlayerID(), TFAItemRef.kItemTank, 0);
    iTankSelect= false;
    try
    {
      iTankScreens[0]= new FATankScreen(this, iEngine, 7, 7, baseCoord, 0);
      iTankScreens[0].doLayout(iLayout, "layoutTank", 610, 0);
      iTankScreens[1]= new FATankScreen(this, iEngine, 7, 7, baseCoord, 1);
      iTankScreens[1].doLayout(iLayout, "layoutTank", 610, 290);
      // Only tank 0 is highlighted, matching iTankSelect being false.
      iTankScreens[0].setActive(true);

      iBaseScreen= new FABaseScreen(this, iEngine, 15, 15, baseCoord, 0);
      iBaseScreen.doLayout(iLayout, "layoutBase", 0, 0);
      iTargetScreen= new FATargetScreen(this, iEngine);
      iTargetScreen.doLayout(iLayout, "layoutBaseTarget", 610, 580);
    }
    catch(Exception e)
    {
      System.out.println("ERROR ADDING GAME VIEWS: "+e.toString());
    }
    iContainer.requestFocusControl();
    iKeyHandler.setGameActive(true);
  }

  /**
   * Tank slots are checked for null, but the base and target screens must already exist when this
   * is called.
   */
  public void removeGameViews()
  {
    iKeyHandler.setGameActive(false);
    for(int i= 0; i < iTankScreens.length; i++)
    {
      if(iTankScreens[i] != null)
      {
        iTankScreens[i].finalize();
        iTankScreens[i]= null;
      }
    }
    iBaseScreen.finalize();
    iBaseScreen= null;

    iTargetScreen.finalize();
    iTargetScreen= null;
  }

  class DummyRedrawHook implements Steppable
  {
    public void doStep() {}
    public void doReset() {}
  }

  /**
   * An invisible widget (draw does nothing) that holds focus and maps keys to actions. iFireActive
   * tracks whether Shift is held, which makes direction keys shoot instead of move. iGameActive
   * gates sending commands and switching tanks; the dialog keys work regardless.
   */
  static class KeyHandler extends GFActiveWidget
  {
    boolean iFireActive;
    boolean iGameActive;
    final GameView gameView;

    public KeyHandler(GameView view)
    {
      gameView= view;
      iFireActive= false;
    }

    public void setGameActive(boolean value)
    {
      iGameActive= value;
    }

    public void draw() { }

    public void finalize()
    {
      setEnabled(false);
      super.finalize();
    }

    public void keyReleased(KeyEvent event)
    {
      int keyCode = event.getKeyCode();
      switch (keyCode)
      {
        case KeyEvent.VK_SHIFT:
        {
          // Releasing Shift turns direction keys back into moves.
          iFireActive= false;
          break;
        }
      }
    }

    public void keyPressed(KeyEvent event)
    {
      // Keys are ignored unless this widget has focus, so typing into a dialog does not drive the
      // tank.
      if(!hasFocus())return;

      try
      {
        TFACommand toSend= null;
        int keyCode = event.getKeyCode();
        switch (keyCode)
        {
          // Enter opens chat entry and returns without sending a command.
          case KeyEvent.VK_ENTER:
          {
            GFStringEntryDialog idialog = new GFStringEntryDialog("", 100, "Chat Message", "Send", gameView, gameView.new ChatCompleter());
            WidgetLayout.SHARED_INSTANCE.Position(idialog, "layoutChatEntryDialog");
            gameView.runDialog(idialog);
          	return;
          }
          case KeyEvent.VK_ESCAPE:
          {
            // Escape toggles the menu: if it is enabled, the active dialog is cancelled, otherwise
            // the menu is run.
            if(gameView.iMainMenuDialog.isEnabled())
            {
              gameView.cancelActiveDialog();
			}
			else
            {
              gameView.runDialog(gameView.iMainMenuDialog);
            }
            
            return;
          }
          case KeyEvent.VK_Z:
          {
            gameView.runDialog(gameView.iMacroDialog);
            return;
          }
          case KeyEvent.VK_S:
          {
            toSend= new TFACommand(TFACommand.kCommandSeeker, gameView.iCurrTankRef, 0);
            break;
          }
          case KeyEvent.VK_SHIFT:
          {
            // Shift only sets the flag; toSend stays null, so nothing is sent.
            if(!iFireActive)
            {
              iFireActive= true;
            }
            break;
          }
          case KeyEvent.VK_UP:
          {
            // The arrows give N, E, S and W, and Home, PgUp, PgDn and End give the diagonals. For
            // example, Shift+PgUp sends shoot toward kNorthEast, and PgUp alone sends move.
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kNorth);
            break;
          }
          case KeyEvent.VK_PAGE_UP:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kNorthEast);
            break;
          }
          case KeyEvent.VK_RIGHT:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kEast);
            break;
          }
          case KeyEvent.VK_PAGE_DOWN:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kSouthEast);
            break;
          }
          case KeyEvent.VK_DOWN:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kSouth);
            break;
          }
          case KeyEvent.VK_END:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kSouthWest);
            break;
          }
          case KeyEvent.VK_LEFT:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kWest);
            break;
          }
          case KeyEvent.VK_HOME:
          {
            toSend = new TFACommand(iFireActive ? TFACommand.kCommandShoot : TFACommand.kCommandMove, gameView.iCurrTankRef, TFACommand.kNorthWest);
            break;
          }
          case KeyEvent.VK_L:
          {
            toSend = new TFACommand(TFACommand.kCommandLaser, gameView.iCurrTankRef, 0);
            break;
          }
          case KeyEvent.VK_N:
          {
            toSend = new TFACommand(TFACommand.kCommandNuke, gameView.iCurrTankRef, 0);
            break;
          }
          case KeyEvent.VK_D:
          {
            toSend = new TFACommand(TFACommand.kCommandShield, gameView.iCurrTankRef, 0);
            break;
          }
          case KeyEvent.VK_M:
          {
            toSend = new TFACommand(TFACommand.kCommandDrop, gameView.iCurrTankRef, TFAItemRef.kItemMine);
            break;
          }
          case KeyEvent.VK_P:
          {
            toSend = new TFACommand(TFACommand.kCommandDrop, gameView.iCurrTankRef, TFAItemRef.kItemPod);
            break;
          }
          case KeyEvent.VK_T:
          {
            // Switches between tanks 0 and 1 by changing the uid in place and swapping which
            // screen is active. This sends no command.
            if(iGameActive)
            {
              if(gameView.iTankSelect)
              {
                gameView.iTankSelect= false;
                gameView.iCurrTankRef.iUid=0;
                gameView.iTankScreens[0].setActive(true);
                gameView.iTankScreens[1].setActive(false);
              }
              else
              {
                gameView.iTankSelect= true;
                gameView.iCurrTankRef.iUid=1;
                gameView.iTankScreens[1].setActive(true);
                gameView.iTankScreens[0].setActive(false);
              }
            }
            break;
          }
          case KeyEvent.VK_0:
          case KeyEvent.VK_1:
          case KeyEvent.VK_2:
          case KeyEvent.VK_3:
          case KeyEvent.VK_4:
          case KeyEvent.VK_5:
          case KeyEvent.VK_6:
          case KeyEvent.VK_7:
          case KeyEvent.VK_8:
          case KeyEvent.VK_9:
          {
            // keyCode minus VK_0 gives the digit, so VK_7 selects macro key 7.
            String macro= gameView.iMacros.macroAtKey(keyCode-KeyEvent.VK_0);
            if(macro!=null)
            {
              try
              {
                if(gameView.iMacroPlayDialog!=null)
                {
                  // Any earlier playback dialog is finalized before being replaced. If building
                  // the new one fails, the field is set to null and the macro still plays, just
                  // without a dialog.
                  gameView.iMacroPlayDialog.finalize();
                }
                gameView.iMacroPlayDialog= new MacroPlayingDialog(gameView, macro);
              }
              catch(GameFrameException e)
              {
                gameView.iMacroPlayDialog= null;
              }
              // The dialog is built before playback starts, so it already exists if a kPlayStarted
              // event arrives.
              gameView.iMacros.playMacro(macro, gameView.iEngine, gameView.iCurrTankRef);
            }
            return;
          }
          
        }
        // Nothing is sent while the game is inactive. Each command is appended to the current
        // macro before the engine processes it.
        if(toSend!=null && iGameActive)
        {
          gameView.iMacros.currentMacro().add(toSend);
          gameView.iEngine.ProcessUserCommand(toSend);
        }
        
      }
      catch(FAException e) { }
    }
  }
  
  /**
   * Sends a completed chat entry to the client. Empty messages are skipped, and I/O errors are
   * dropped.
   */
  class ChatCompleter implements GFDialogCompleter
  {
    public void dialogCompleted(Object result)
    {
      String msg= (String)result;
      try
      {
        if(msg.length() > 0)
        {
          iClient.chat(msg);
        }
      }
      catch(IOException e) {}
    }
    
    public void dialogCancelled() { }
  }
  
  private class NullFocusPainter implements GFFocusPainter
  {
    public void paintFocus(GFWidget widget) { }
  }
  
  /**
   * Paints the game screens that exist, then the base view, so anything the base view draws lands
   * on top of them.
   */
  public void draw()
  {
    for(int i= 0; i < iTankScreens.length; i++)
    {
      if(iTankScreens[i] != null)
      {
        iTankScreens[i].drawScreen();
      }
    }
    if(iBaseScreen!=null)
    {
      iBaseScreen.drawScreen();
    }
    if(iTargetScreen!=null)
    {
      iTargetScreen.drawScreen();
    }

    super.draw();
  }

  public void doDialogOn()
  {
    // The target screen is disabled while any dialog is up.
    iTargetScreen.setEnabled(false);
  }

  public void doDialogOff()
  {
    iTargetScreen.setEnabled(true);
    // Focus returns to the container only if this view is still active.
    if(iActive)
    {
      iContainer.requestFocusControl();
    }
  }
  public void drawBackdrop() {}

  /**
   * Stops macro playback only when the tank that died is the selected one: index 0 with
   * iTankSelect false, or index 1 with it true.
   */
  public void notifyTankStatus(int tankIndex, boolean isAlive)
  {
    if(isAlive==false)
    {
      if(iActive)
      {
        if(tankIndex==0 && iTankSelect==false)
        {
          stopMacros();
        }
        else if(tankIndex==1 && iTankSelect==true)
        {
          stopMacros();
        }
      }
    }
  }

  /**
   * kKeyChanged relabels the buttons, kPlayStarted shows the prepared playback dialog if there is
   * one, and kPlayStopped tears it down.
   */
  public void onMacroEvent(int event)
  {
    if(event==MacroNotifier.kKeyChanged)
    {
      updateMacroButtons();
    }
    else if(event==MacroNotifier.kPlayStarted)
    {
      if(iMacroPlayDialog!=null)
      {
        runDialog(iMacroPlayDialog);
      }
    }
    else if(event==MacroNotifier.kPlayStopped)
    {
      stopMacros();
    }
  }

  /**
   * Cancels, finalizes and drops the playback dialog. A second call does nothing because the field
   * is already null.
   */
  protected void stopMacros()
  {
    if(iMacroPlayDialog!=null)
    {
      cancelDialog(iMacroPlayDialog);
      iMacroPlayDialog.finalize();
      iMacroPlayDialog= null;
    }
  }

  /**
   * A note dialog with an animation that shows which macro is playing. Cancelling it also asks the
   * macro engine to stop that macro by name.
   */
  protected static class MacroPlayingDialog extends GFNoteDialog
  {
    String iMacroName;
    final GameView gameView;

    public MacroPlayingDialog(GameView view, String macroname) throws GameFrameException
    {
      super("Macro Playback", "Playing '"+macroname+"'", new ExtAnimBitmap(view.iBitmapStore.fetch("animMacroPlaying"), 25, 25, true, 4), false, null, null, null, view, null);
      gameView= view;
      iMacroName= macroname;

      view.iLayout.Position(this, "layoutWaitMacroDialog");
    }

    public void onCancel()
    {
      super.onCancel();
      gameView.iMacros.stopMacro(iMacroName);
    }
  }

  /**
   * Labels read key:name, or just key: when the key is empty. For example, a macro named rush on
   * key 3 puts "3:rush" on button index 2, and key 0 uses index 9.
   */
  protected void updateMacroButtons()
  {
    if(iMacroButtons==null)
    {
      return;
    }
    for(int i= 1; i <= 9; i++)
    {
      String macroHere= iMacros.macroAtKey(i);
      if(macroHere!=null)
      {
        iMacroButtons[i-1].setLabel(i+":"+macroHere);
      }
      else
      {
        iMacroButtons[i-1].setLabel(i+":");
      }
    }
    String macroHere= iMacros.macroAtKey(0);
    if(macroHere!=null)
    {
      iMacroButtons[9].setLabel("0:"+macroHere);
    }
    else
    {
      iMacroButtons[9].setLabel("0:");
    }
  }
}
