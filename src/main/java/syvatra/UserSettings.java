package syvatra;

import IxvaLin.DocHandler;
import IxvaLin.QDParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Hashtable;

/**
 * UserSettings is is charged with persisting and accessing user data.
 */
public class UserSettings 
{
  protected String iName = System.getProperty("user.name");
  protected String iServer = "game-server.example";
  protected int iNetworkBufferSize = 1000;
  protected int iWins = 0;
  protected int iLosses = 0;
  
  public UserSettings() 
  {
    // Parse our settings file, ignore errors, since we can 
    // fall back on defaults...
    SettingsContentHandler xmlDoc = new SettingsContentHandler();
    FileReader reader = null;
    try {
      reader = new FileReader(new File(
              SyvaTraMain.SETTINGS_BASEPATH + "settings.xml"));
      QDParser.parse(xmlDoc, reader);
    } catch (Exception e) {
    } finally {
      if (reader != null) try { reader.close(); } catch (Exception e) {}
    }
  }
  
  private static String escapeXml(String s)
  {
    return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;");
  }
  
  public String getName() { return iName; }
  /**
   * Name and server changes are written to disk at once; wins, losses and the buffer size are
   * saved only when writeData next runs.
   */
  public void setName(String name) { iName = name; writeData(); }
  public String getServer() { return iServer; }
  public void setServer(String name) { iServer = name; writeData(); }
  public void setNetBufferSize(int size) { iNetworkBufferSize = size; }
  public int getNetBufferSize() { return iNetworkBufferSize; }
  
  public void setWins(int size) { iWins = size; }
  public void setLosses(int size) { iLosses = size; }
  public int getWins() { return iWins; }
  public int getLosses() { return iLosses; }
  
  public void writeData() 
  {
    File macrosFile = new File(SyvaTraMain.SETTINGS_BASEPATH + "settings.xml");
    try 
    {
      // Replaces the whole file; a file that cannot be opened leaves settings unsaved without
      // notice.
      PrintStream p = new PrintStream(new FileOutputStream(macrosFile));
      p.println("<settings>");
      p.println("  <login value=\"" + escapeXml(iName) + "\"/>");
      p.println("  <server value=\"" + escapeXml(iServer) + "\"/>");
      // The validity attribute ties the saved wins and losses to their hash so edited counts are
      // rejected on load.
      p.println("  <record wins=\"" + iWins + "\" losses=\"" + iLosses + "\"" +
                " validity=\"" + makeScoresHash() + "\"/>");
      p.println("</settings>");
      p.close();
    } catch (FileNotFoundException e) { };  // No other way to indicate errors here yet...
  } 
  
  /** Class that handles the reading of the user settings from the
   * resident XML data file.
   */
  protected class SettingsContentHandler implements DocHandler
  {
    MacroEngine.UserMacro iMacro;
    String iMacroName;
    public String iLabel;
    
    public SettingsContentHandler() { };
    public void startElement(String tag, Hashtable h) throws Exception 
    {
       if (tag.equals("login")) 
         iName = (String) h.get("value");
       else if (tag.equals("server")) 
         iServer = (String) h.get("value");
       else if (tag.equals("record")) 
       {
         // Check the quality of the hash before we accept the reading...
         iWins = Integer.parseInt((String) h.get("wins"));
         iLosses = Integer.parseInt((String) h.get("losses"));
         String hash = (String) h.get("validity");
         // The hash is recomputed from the values just parsed; on any mismatch both counts return
         // to 0.
         if( !hash.equals(makeScoresHash()))
         { iWins = 0;
           iLosses = 0; 
           System.err.println("Player Scores failed validity checking.");
         }
       }
    }
    public void endElement(String tag) throws Exception {}
    public void startDocument() throws Exception {}
    public void endDocument() throws Exception {}
    public void text(String str) throws Exception {};
  }
  
  /**
   * MD5 over a fixed prefix plus both counts, giving 32 uppercase hex characters, or "0000" if the
   * digest cannot be computed.
   */
  protected String makeScoresHash()
  {
    try {
      String hashinput = "FA-IN2: " + iWins + " / " + iLosses;
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.update(hashinput.getBytes());
      return byteArrayToHexString(md.digest());
    } catch (Exception e) {}             
    return "0000";
  } 
  
  /**
   * Each byte becomes two uppercase hex characters, e.g. 0xA7 gives "A7"; null or empty input
   * gives null.
   */
  static String byteArrayToHexString(byte in[]) 
  {
    byte ch = 0x00;
    int i = 0;
    if (in == null || in.length <= 0)
        return null;
    
    String pseudo[] = {"0", "1", "2",
    "3", "4", "5", "6", "7", "8",
    "9", "A", "B", "C", "D", "E",
    "F"};
    
    StringBuffer out = new StringBuffer(in.length * 2);
     while (i < in.length) {
      ch = (byte) (in[i] & 0xF0); // Strip off high nibble
      
      ch = (byte) (ch >>> 4); // shift the bits down
      
      // The shift works on a sign-extended int: 0xF0 becomes -16, and after the shift and byte
      // cast it is -1, so the mask restores 15.
      ch = (byte) (ch & 0x0F); // must do this if high order bit is on!
      
      out.append(pseudo[ (int) ch]); // convert the nibble to a String Character
      
      ch = (byte) (in[i] & 0x0F); // Strip off low nibble
      
      out.append(pseudo[ (int) ch]); // convert the nibble to a String Character
      
      i++;
    }
    
    String rslt = new String(out);
    
    return rslt;
  }
}
