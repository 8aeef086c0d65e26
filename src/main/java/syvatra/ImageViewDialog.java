package syvatra;

import IxvaLin.BitmapStore;
import IxvaLin.GCFrameWidget;
import IxvaLin.GFDialog;
import IxvaLin.GFLabel;
import IxvaLin.GFTextButton;
import IxvaLin.GFView;
import IxvaLin.GFWidgetLayoutScreen;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A dialog that displays a modal image, with a caption and a close button.
 */
public class ImageViewDialog extends GFDialog {

    /**
    * The widget layout screen
    */
    protected GFWidgetLayoutScreen iScreen;

    /**
    * The "Close" button
    */
    GFTextButton iCloseButton;

    /**
    * The caption under the image, if present
    */
    GFLabel iCaption;

    /**
    * The picture on screen
    */
    GFLabel iPicture;

    /**
    * A frame widget sized and positioned to surround a wrapped widget.
    */
    public class ScaledFrameWidget extends GCFrameWidget {

        /**
         * The widget this is wrapping
         */
        GFWidget iWraps;

        /**
         * Construct a new FrameWidget
         */
        public ScaledFrameWidget( GFWidget wraps ) {
            // iOwningView here is the enclosing dialog's field, so a frame is only built after the
            // dialog's own super( aView ) has returned.
            super( iOwningView, "layoutImageView", 0 );
            iWraps = wraps;
        }

        /**
         * Return the width, scaled to encompass the wrapped widget
         */
        public int getWidth() {
            // VERT's width is added once per side; a 100-pixel-wide picture with a 4-pixel VERT
            // gives 108.
            return iWraps.getWidth() + VERT.getWidth() * 2;
        }

        /**
         * Return the height, scaled to encompass the wrapped widget
         */
        public int getHeight() {
            // HORZ's width is added once above and once below the wrapped widget.
            return iWraps.getHeight() + HORZ.getWidth() * 2;
        }

        /**
         * Return the X coordinate, offset by the vertical border width
         */
        public int getX() {
            // Every getter reads the wrapped widget on each call, so the frame follows the picture
            // after any re-layout without being moved itself.
            return iWraps.getX() - VERT.getWidth();
        }

        /**
         * Return the Y coordinate, offset by the horizontal border width
         */
        public int getY() {
            // Shifting back by one border keeps the enlarged frame centred on the wrapped widget.
            return iWraps.getY() - HORZ.getWidth();
        }
    }

    /**
     * Construct a new populated ImageViewDialog
     */
    public ImageViewDialog( GFView aView, String aTitle, Bitmap aImg ) {
        super( aView );
        
        Font aFont = BitmapStore.SHARED_INSTANCE.fetchFont("smallFont");
        iScreen = new GFWidgetLayoutScreen();

        // Create the buttons, labels
        iCloseButton = GFTextButton.CreateGeneric( "Close" );
        iCaption = new GFLabel( aTitle, aFont, null );
        // The picture is a label with empty text that carries the bitmap.
        iPicture = new GFLabel( "", aFont, aImg );

        // Add listeners
        iCloseButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                cleanup();
            }
        } );

        // Add these widgets to the screen
        iScreen.add( iPicture );
        iScreen.add( iCaption );
        iScreen.add( iCloseButton );
        // The frame is sized and placed entirely from iPicture, so it needs no layout entry of its
        // own.
        iScreen.add( new ScaledFrameWidget( iPicture ) );
    }

    /**
     * Override to provide custom widgets on the screen.
     */
    public void addCustomWidgets() { }

    /**
     * Lays out first and only then calls addCustomWidgets, so subclasses can read the laid-out
     * picture position and size.
     */
    public void finalPreparation( int aX, int aY ) {
        setLocation( aX, aY );
        
        addCustomWidgets();
        
        // Set up iScreen to have a null focus painter
        iScreen.setFocusPainter( new NullFocusPainter() );
        // The dialog stays disabled until onStart, which enables it and takes focus.
        iScreen.setEnabled( false );

        // Disable the parent class
        setEnabled( false );
    }

    public void setLocation( int aX, int aY ) {
        // Based on the suggested X/Y position, generate a layout
        // based on the standard "layoutImageView" layout, relocated to the
        // specified spot
        iScreen.doLayout( iOwningView.iLayout, "layoutImageView", aX, aY );
    }

    public void draw() {
        iScreen.drawScreen();
    }

    public void onStart( GFView aOwner ) {
        setEnabled( true );
        iScreen.setEnabled( true );
        iScreen.requestFocusControl();

        super.onStart( aOwner );
    }

    public void onCancel() {
        // Reverses onStart: focus is given up before disabling, then the superclass is told.
        iScreen.giveUpFocusControl();
        iScreen.setEnabled( false );
        setEnabled( false );

        super.onCancel();
    }

    /**
     * A null FocusPainter
     */
    private class NullFocusPainter implements GFFocusPainter {
        public void paintFocus( GFWidget widget ) {
            // Does not paint anything
        }
    }

    protected void cleanup() {
        iOwningView.cancelDialog( this );
    }

    /**
     * A second call finds iScreen null, and the resulting NullPointerException is swallowed.
     */
    public void finalize() {
        try {
            super.finalize();
            iScreen.finalize();
            iScreen = null;
        } catch ( NullPointerException ex ) {
        }
    }
}
