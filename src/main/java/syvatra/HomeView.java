/*
 * Shows the start menu. Activate builds a fresh layout screen holding a background label, the
 * Host, Join and Exit buttons, a player name field and fixed text lines, lays them all out, then
 * attaches the button listeners. Host starts hosting under the typed name. Join opens an address
 * dialog prefilled from the settings, and its completer saves the entered address and joins that
 * server under the typed name.
 */
package syvatra;

import IxvaLin.BitmapStore;
import IxvaLin.GFDialogCompleter;
import IxvaLin.GFInputField;
import IxvaLin.GFLabel;
import IxvaLin.GFStringEntryDialog;
import IxvaLin.GFTextButton;
import IxvaLin.GFView;
import IxvaLin.GFWidgetLayoutScreen;
import IxvaLin.Steppable;
import IxvaLin.WidgetLayout;

import gameframe.GameFrame;
import gameframe.graphics.Bitmap;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HomeView extends GFView
{
  protected GFTextButton iHostButton, iJoinButton, iExitButton;
  protected Bitmap iBackdrop;
  protected GFInputField iNameInput;
  
  /**
   * Fixed text lines, added as labels in this order after the name field.
   */
  static final String[] kLabels= new String[]
      { "Jane Doe's Flash Attack v0.1.9 (jdoe@mail.example)",
        "--This is a beta release. Please do not distribute.--",
        "",
        "New in this release:",
        "  -Sped up seekers, stopped macros when your tank dies",
        "  -New scoring (wins are per dead player)",
        "  -Dedicated server mode fixed"
        };

  /**
   * Loads the background once per view object; a failure is only logged.
   */
  public HomeView()
  {
    try
    {
      BitmapStore.SHARED_INSTANCE.loadBitmap("homeBackground", false);
    }
    catch( Exception ex )
    {
      System.out.println("Error loading Main Menu Resources.");
    }
  }

  public void Activate()
  {
    // A new container is created on each activation rather than reusing the previous one.
    iContainer= new GFWidgetLayoutScreen();
    iActive= true;

    iHostButton= GFTextButton.CreateGeneric("Host game");
    iJoinButton= GFTextButton.CreateGeneric("Join game");
    iExitButton= GFTextButton.CreateGeneric("Exit");
    // The background label is added before every other widget.
    iContainer.add(new GFLabel("", iLayout.getFont("layoutHome"), BitmapStore.SHARED_INSTANCE.fetch("homeBackground")));
    iContainer.add(iHostButton);
    iContainer.add(iJoinButton);
    iContainer.add(iExitButton);
    iContainer.setFocusPainter(new NullFocusPainter());
    iContainer.requestFocusControl();

    iNameInput= new GFInputField(30, BitmapStore.SHARED_INSTANCE.fetchFont("smallFont"), BitmapStore.SHARED_INSTANCE.fetchFont("smallFont"), null, null, iBitmapStore.fetch("textCursor"));
    iContainer.add(iNameInput);
    iNameInput.setEscapeActive(false);
    // The field starts with the name stored in the settings and takes focus.
    iNameInput.set(SyvaTraMain.SHARED_INSTANCE.iSettings.getName());
    iNameInput.requestFocus();

    for(int i= 0; i < kLabels.length; i++)
    {
      iContainer.add(new GFLabel(kLabels[i], iLayout.getFont("layoutHome"), null));
    }

    // Layout runs only after every widget has been added, so all of them get placed.
    iContainer.doLayout(WidgetLayout.SHARED_INSTANCE, "layoutHome", 0, 0);

    iHostButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) { SyvaTraMain.SHARED_INSTANCE.HostGame(iNameInput.getTextString()); } } );
    iJoinButton.addActionListener( new ActionListener()
    { public void actionPerformed(ActionEvent e)
    {
      // The address entry allows up to 255 characters and starts with the last server used.
      GFStringEntryDialog idialog = new GFStringEntryDialog(SyvaTraMain.SHARED_INSTANCE.iSettings.getServer(), 255, "Enter host address", "Connect", HomeView.this, new JoinCompleter()); 
      WidgetLayout.SHARED_INSTANCE.Position(idialog, "layoutNumberEntryDialog");
      runDialog(idialog);
    }
    } );
    iExitButton.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println("Exiting by menu request...");
        GameFrame.exit(0);
      }
    } );
    iAnimMgr.add( new DummyRedrawHook() );
  }

  class DummyRedrawHook implements Steppable
  {
    public void doStep() {}
    public void doReset() {}
  }

  public void Deactivate()
  {
    // The container is disabled before the base view deactivates.
    iContainer.setEnabled(false);
    super.Deactivate();
  }

  public void doDialogOn() {}
  public void doDialogOff() {}
  public void drawBackdrop() {}
  private class NullFocusPainter implements GFFocusPainter
  {
    public void paintFocus(GFWidget widget)
    {
    }
  }
  class JoinCompleter implements GFDialogCompleter
  {
    /**
     * Stores the entered address in the settings first, then joins using the stored value and the
     * current name field text.
     */
    public void dialogCompleted(Object result)
    {
      SyvaTraMain.SHARED_INSTANCE.iSettings.setServer((String)result);
      SyvaTraMain.SHARED_INSTANCE.JoinGame(SyvaTraMain.SHARED_INSTANCE.iSettings.getServer(), iNameInput.getTextString());
    }
    public void dialogCancelled() { }
  }
}
