package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;

/**
 * Provides text that is to be shown within a bitmap.
 * You can call setLabel to change the text. Note that
 * if no background image is set, it is perfectly possible
 * to show just a string as the help field. To do this,
 * set the background to null.
 */ 
 
public class GFLabel extends GFWidget {
	
        /**
         * The text of the label.
         */
         
        protected String m_text;
        
        /**
         * The font in which the text should be drawn.
         */
        
        protected Font m_normalFont;

        /**
         * The graphics file to be shown as the background of the widget.
         */

        protected Bitmap m_normalBackground;
        
        /** 
         * Offsets used to center the text within the background, plus an extra
         * vertical adjustment of the text.
         */
        
        protected int m_textCenteringXOffset = 0, m_textCenteringYOffset = 0, m_textVerticalAdjust = 0;

        /**
         * If this boolean is set to true, the text will be underlined with a white line.
         */
        
        protected boolean m_underline = false;
        
        /**
         * Font and background must be set first because setLabel reads them.
         */
        public GFLabel( String aText, Font aFont, Bitmap aBg ) {
        	
        		m_normalFont = aFont;
        		m_normalBackground = aBg;
        		
        		setLabel( aText );
        		
        }
        
        /**
         * Sets the text of the label and recalculates the text offsets
         * and the size of the label.
         */
        
        public void setLabel( String aText ) {
        
        		m_text = aText;
        		
		        if( m_normalBackground != null ) {
			
			        // Centres the actual text: a 100 pixel background with 60 pixels of text gives
			        // an offset of 20.
			        m_textCenteringXOffset = 
			         (m_normalBackground.getWidth() - m_normalFont.getTextWidth( aText )) / 2;
			        m_textCenteringYOffset = 
			         (m_normalBackground.getHeight() - m_normalFont.getLetterHeight()) / 2;
				
			        m_width = m_normalBackground.getWidth();
			        m_height = m_normalBackground.getHeight();

		        } else {
		        
		        	// Without a background the label is exactly as wide as the text and two pixels
		        	// taller, leaving one pixel above it.
		        	m_textCenteringXOffset = 0;
		        	m_textCenteringYOffset = 1;
		        	
					m_width = m_normalFont.getTextWidth( aText );
					m_height = m_normalFont.getLetterHeight() + 2;
					

		        }        		
		}
		
		/**
		 * Underline or not underline, that is the question.
		 */
		
		public void setUnderlined( boolean value ) {
		
			m_underline = value;
			
		}
		
		/** 
		 * Replaces the background bitmap and recalculates the layout.
		 */
		
		public void setBitmap( Bitmap aBmp ) {
		
				m_normalBackground = aBmp;
				
				// Re-running setLabel makes size and offsets follow the new background.
				setLabel( m_text );
					
				
		}
		
		/**
		 * Sets the number of pixels by which the vertical position of the text is adjusted.
		 */
		
		public void setVerticalAdjust( int aVal ) {
		
				m_textVerticalAdjust = aVal;
				
		}
		
		public void draw() {

			Font fnt = m_normalFont;
			Bitmap bg = m_normalBackground;
		
			if( bg != null )
				bg.drawTo( m_x, m_y );

			int xx = m_x + m_textCenteringXOffset;
		
			// The vertical adjustment moves only the text, not the background.
			fnt.drawTo( m_text, xx, m_y + m_textCenteringYOffset + m_textVerticalAdjust );
			
			if( m_underline ) {
			
					GFGraphics g = GameFrame.getGraphicsEngine().getBackbufferGraphics();
					g.setColor( Color.WHITE );
					// The line runs from one pixel before the text to the mirrored point on the
					// right, just below the letters; with m_x 0, width 100 and offset 20 it spans
					// 19 to 81.
					g.drawLine( m_x  + m_textCenteringXOffset-1, m_y + m_textCenteringYOffset 
						+ m_textVerticalAdjust + fnt.getLetterHeight(), 
						m_x + m_width - m_textCenteringXOffset+1, m_y + m_textCenteringYOffset 
						+ m_textVerticalAdjust + fnt.getLetterHeight());
			}
			
		}
		
                /** 
                 * Finalize the label and drop the reference to its text.
                 */
                 
                 public void finalize() {
                 
                         super.finalize();
                         
                         m_text = null;
                         Font fnt = null;
                         Bitmap bg = null;
                         
                 }
		
		 public String toString() {

		 return super.toString() + " Label widget.";

		 }

}
