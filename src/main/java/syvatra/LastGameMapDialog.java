package syvatra;

import IxvaLin.BitmapStore;
import IxvaLin.DocHandler;
import IxvaLin.GFPopupLabel;
import IxvaLin.GFView;
import IxvaLin.QDParser;

import gameframe.graphics.Bitmap;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A dialog that displays a modal map showing participant positions
 * on it.
 */
public class LastGameMapDialog extends ImageViewDialog {

    /**
     * Construct a new populated LastGameMapDialog
     */
    public LastGameMapDialog( GFView aView, Bitmap aBmp ) {
        // No caption text; the map popups carry the names.
        super( aView, "", aBmp );
        // Do final init; this ends up calling addCustomWidgets
        finalPreparation( 0, 0 );
    }

    /**
     * Override to provide custom widgets on the screen.
     */
    public void addCustomWidgets() {
        // Parse xml file
        popupsFromData();
    }

    /**
     * Parse lastgame.xml, add popups to iScreen
     */
    public void popupsFromData() {
        // Popups are added one by one while parsing, so any added before an error stay on the
        // screen.
        GameDetailsHandler xmlDoc = new GameDetailsHandler();
        FileReader reader = null;
        try {
            reader = new FileReader( new File( SyvaTraMain.SETTINGS_BASEPATH + "lastgame.xml" ) );
            QDParser.parse( xmlDoc, reader );
        } catch (Exception e) {
            System.err.println( "Error parsing xml: " + e.toString() );
        } finally {
            if ( reader != null ) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A GameDetailsHandler class for use with QDParser
     */
    protected class GameDetailsHandler implements DocHandler {

        /**
         * A GameDetailsHandler
         */
        public GameDetailsHandler() { }

        public void startElement( String tag, Hashtable h ) throws Exception {
            // "gameend" and "keyassign" elements are accepted and ignored.
            if ( tag.equals( "gameend" ) ) {

            } else if ( tag.equals( "player" ) ) {
                // Calculate attributes
                String name = (String)h.get( "name" );
                // A missing or non-numeric coordinate throws NumberFormatException out of this
                // handler.
                int baseX = Integer.parseInt( (String)h.get( "baseX" ) );
                int baseY = Integer.parseInt( (String)h.get( "baseY" ) );
                // Anything but "true" (any case), including a missing attribute, counts as not
                // alive and gets the loser bitmap.
                boolean alive = Boolean.parseBoolean( (String)h.get( "alive" ) );

                // Create the popup, setting the player name and the image
                // according to whether they survived.
                GFPopupLabel pop = new GFPopupLabel( name, 
                                                     BitmapStore.SHARED_INSTANCE.fetchFont( "smallFont" ), 
                                                     alive? 
                                                     BitmapStore.SHARED_INSTANCE.fetch( "bitmapPopupWinner" ) : 
                                                     BitmapStore.SHARED_INSTANCE.fetch( "bitmapPopupLoser" ) );
                
                // Scale the game coordinates to the picture, centring the popup
                int x_off = baseX * (iPicture.getWidth()) / 180 - pop.getWidth() / 2;
                // Game X spans 180 units and Y 120 across the picture; multiplying before dividing
                // keeps integer precision. A baseX of 90 on a 360-pixel picture with an 80-pixel
                // popup gives 90*360/180 - 40 = 140.
                int y_off = baseY * (iPicture.getHeight()) / 120 - pop.getHeight() / 2;
                // Set the position of the popup
                pop.setLocation( iPicture.getX() + x_off, iPicture.getY() + y_off );

                // Add the popup to the screen
                iScreen.add( pop );
            } else if ( tag.equals( "keyassign" ) ) {

            }
        }

        public void endElement( String tag ) throws Exception {

        }

        public void startDocument() throws Exception {

        }

        public void endDocument() throws Exception {

        }

        public void text( String str ) throws Exception {
        }
    }
}
