/*
 * Keeps the client-side roster of eight player slots, each either null or a PlayerEntry with a
 * name, status, moderator flag and record, plus a bounded chat history. Entries are written to and
 * rebuilt from a comma-separated echo string. The per-player setters assume their slot already
 * holds an entry, so addPlayer or updateFromEcho must run first. A separate uid-to-name table,
 * filled by lastPlayerUid and discarded by clearLastResults, answers getName.
 */
package syvatra;

import DraraVo.Engine.MFANameService;

import IxvaLin.GFListWidget;
import IxvaLin.GFTextSplit;

import gameframe.graphics.Font;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

public class UsersModel implements MFANameService
{
  /**
   * Player status values stored in PlayerEntry.iStatus; playersInGame looks only for kPlaying.
   */
  public static final int kIdle = 0;
  public static final int kWaiting = 1;
  public static final int kPlaying = 2;
  
  /**
   * Outcome of a player's latest game, set by adjustPlayerStats and reset to kResultNone by
   * clearLastResults.
   */
  public static final int kResultNone = 0;
  public static final int kResultWin = 1;
  public static final int kResultLoss = 2;
 
  public PlayerEntry[] iPlayers;
  public ScrollingTextOutput iHistory;
  
  public Hashtable iPlayerMapping = null;
  /**
   * Slot of the local player, or -1 until setPlayerName with isme, or setMyPlayerInfo, assigns it.
   */
  public int iMyIndex = -1;
    
  public class PlayerEntry 
  {
    public String iName = "UNKNOWN";
    public int iStatus = kIdle;
    public boolean iModerator = false;
    public int iWins = 0;
    public int iLosses = 0;
    public int iLastResult = kResultNone;
  }
  
  /**
   * Holds chat lines in a list capped at a fixed count, dropping the oldest line when full, and
   * scrolls a connected list widget after each message.
   */
  public class ScrollingTextOutput 
  {
    private LinkedList iList;
    private int iMaxLines;
    private int iCurrLines;
    private GFListWidget iMyWidget;
    private Font iMyFont;

    public ScrollingTextOutput(int aMaxLines) 
    {
      iMaxLines = aMaxLines;
      iCurrLines = 0;
      iList = new LinkedList();
    }

    public List GetModelData() { return iList; }
    
    public void Connect(GFListWidget aWidget, Font aFont)
    { iMyWidget = aWidget;
      iMyFont = aFont; }

    /**
     * Needs Connect first, because wrapping uses the font and the widget width. The widget is
     * scrolled by the number of non-null wrapped lines appended.
     */
    public void Output(String aString) 
    {
      String[] result = GFTextSplit.wrapSplit(aString, iMyFont, 
                                              iMyWidget.getWidth());

      // Append each wrapped line
      int toScroll = 0;
      for(int i = 0; i < result.length; i++)
      { if (result[i] != null) 
        { Append(result[i]); 
          toScroll++; } }
          
      iMyWidget.scroll(toScroll);
    }

    private void Append(String aString) 
    {
      // Once the cap is reached the count stops growing and each new line replaces the oldest, so
      // a cap of 100 keeps the latest 100 lines.
      if (iCurrLines < iMaxLines) 
      {
        iList.add(aString);
        iCurrLines += 1;
      } 
      else 
      {
        iList.remove(0);
        iList.add(aString);
      }
    }  
  }

  public UsersModel() 
  { 
    iPlayers = new PlayerEntry[8];
    iHistory = new ScrollingTextOutput(100);
  }
    
  public String echoString(int index) 
  {
    // Fields are name, status, moderator as 1 or 0, wins, losses and last result, which is the
    // order updateFromEcho reads back.
    String result = iPlayers[index].iName + "," + 
                    Integer.toString(iPlayers[index].iStatus) + "," +
                    Integer.toString(iPlayers[index].iModerator ? 1 : 0) + "," +
                    Integer.toString(iPlayers[index].iWins) + "," +
                    Integer.toString(iPlayers[index].iLosses) + "," +
                    Integer.toString(iPlayers[index].iLastResult);
    return result;
  }
  
  public void updateFromEcho(int index, String echo) 
  {
    if (iPlayers[index] == null) iPlayers[index] = new PlayerEntry();
    // The five numeric fields are taken from the end, so a comma inside the name stays in the name.
    int cut = echo.length();
    // Example: for "Al,Bo,2,1,3,4,1" the cut moves to the commas at 13, 11, 9, 7 and then 5, so f
    // is an empty string followed by 2,1,3,4,1 and the name is Al,Bo. The leading comma is why the
    // fields start at f[1].
    for (int k = 0; k < 5; k++) cut = echo.lastIndexOf(',', cut - 1);
    String[] f = echo.substring(cut).split(",");
    iPlayers[index].iName = echo.substring(0, cut);
    iPlayers[index].iStatus = Integer.parseInt(f[1]);
    iPlayers[index].iModerator = Integer.parseInt(f[2]) > 0;
    iPlayers[index].iWins = Integer.parseInt(f[3]);
    iPlayers[index].iLosses = Integer.parseInt(f[4]);
    iPlayers[index].iLastResult = Integer.parseInt(f[5]);
  }

  public void addPlayer(int index) 
  {
    System.err.println("ADDING player " + Integer.toString(index));
    // Keeps an existing entry, so adding an occupied slot does not reset its data.
    if (iPlayers[index] == null) { iPlayers[index] = new PlayerEntry(); }
  }
  public void removePlayer(int index) { iPlayers[index] = null; }
  
  public void setPlayerName(int index, String name) 
  { this.setPlayerName(index, name, false); }
  
  public void setPlayerName(int index, String name, boolean isme) 
  { System.out.println("Setting player " + Integer.toString(index) + " name to " + name);
    iPlayers[index].iName = name;
    if (isme) iMyIndex = index; }

  public void setMyPlayerInfo(int index, String name, int wins, int losses) 
  { iPlayers[index].iName = name;
    iPlayers[index].iWins = wins;
    iPlayers[index].iLosses = losses;
    iMyIndex = index; }
  
  public void setPlayerState(int index, int state) { iPlayers[index].iStatus = state; }
  public void adjustPlayerStats(int index, int wins, int losses) 
  { 
    // A call with zero wins records a loss, including (0, 0). The counts are added, not replaced.
    if (wins > 0) 
      iPlayers[index].iLastResult = kResultWin;
    else
      iPlayers[index].iLastResult = kResultLoss;
    iPlayers[index].iWins += wins; iPlayers[index].iLosses += losses; 
  }
    
  public boolean playersInGame()
  {
    for (int i = 0; i < iPlayers.length; i++)
      if (iPlayers[i] != null && iPlayers[i].iStatus == kPlaying) return true;
    return false;
  }
  
  public void setModerator(int index) 
  {
    // Leaves only the indexed entry flagged. If that slot is empty, no present player stays a
    // moderator.
    for(int i = 0; i < iPlayers.length; i++) 
    {
      if (iPlayers[i] != null) 
      { if (i == index) iPlayers[i].iModerator = true; 
        else iPlayers[i].iModerator = false; } 
    }
  }
  
  public void clearLastResults()
  {
    // Also drops the uid table, so getName answers "Not ready" until lastPlayerUid adds names
    // again.
    System.out.println("UsersModel clearLastResults");
    // --- Clear Results
    for(int i = 0; i < iPlayers.length; i++)
      if( iPlayers[i] != null ) iPlayers[i].iLastResult = kResultNone;
    
    // --- Clear player map
    if (iPlayerMapping != null ) iPlayerMapping = null;
  }
  
  /** Return the string used to identify the specified player within the 
    * view components of the UI, "Not ready" if the mapping is not
    * initialized, or "Unknown" if the player is not mapped. */
  public String getName(int uid) 
  {
    if (iPlayerMapping == null)
      return "Not ready";
    String result = (String)iPlayerMapping.get(new Integer(uid));
    if (result == null) return "Unknown";
    else return result;
  }
  
  public void lastPlayerUid(String name, int uid) 
  {
    System.out.println("UsersModel lastPlayerUid(" + name + ", " + uid + ")");
    // Creates the table lazily, and a repeated uid overwrites the earlier name.
    if (iPlayerMapping == null) iPlayerMapping = new Hashtable();
    iPlayerMapping.put(new Integer(uid), name);
  }
    
  public void debugPrint() 
  {
    System.out.println("<USERSMODEL>");
    for (int i = 0; i < iPlayers.length; i++) 
    {
      if (iPlayers[i] != null) 
      {
        System.out.println("  <Player id=" + Integer.toString(i) + 
                           " name=" + iPlayers[i].iName + ">");
      }
    }
    System.out.println("</USERSMODEL>");
  }
  
  public void appendChat(int index, String msg) 
  { 
    // Expects the sender's slot to hold an entry. The line shown is the sender's name in angle
    // brackets, followed by the message.
    String displayMsg = "<" + iPlayers[index].iName + "> " + msg;
    iHistory.Output(displayMsg);
  }
  
  public void appendRawMsg(String msg) { iHistory.Output(msg); }
  
  public String getStoragePath() { return ""; }
}
