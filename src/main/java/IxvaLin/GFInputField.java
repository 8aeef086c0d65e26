package IxvaLin;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.core.ByteCharacter;
import gameframe.core.ByteString;
import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Input fields are used to collect input from the player. A custom graphic is drawn as background of the inputfield, the 
 * user input is drawn on top of it and there is a cursor graphic that indicates the position of the writing location 
 * within the input string.
 * <p>Input fields can optionally reject white-space characters. As input fields by default listen
 * to all keyboard input, care should be taken when two input fields are on the same screen.
 *  
 * @see GFButton
 * @see GFLabel
 */

public class GFInputField extends GFActiveWidget {

        /**
         * The text of the inputfield.
         */

        private String m_text;

        /**
         * The font with which the text in the inputfield should be drawn when inputfield is in enabled state.
         */

        private Font m_normalFont;

        /**
         * Font for disabled state.
         */

        private Font m_disabledFont;

        /**
         * The graphics file to be shown as the background of the widget.
         */

        private Bitmap m_normalBackground;

        /**
         * Background for disabled state.
         */

        private Bitmap m_disabledBackground;
        
        /**
         * The graphic to use as the cursor.
         */
         
        private Bitmap m_cursor;
        
        /**
         * The bytes used to store the typed characters in.
         */
        
        private byte[] m_abText;
        
        /**
         * Position of the cursor within the typed characters.
         */
        
        private int m_cursorIdx = 0;

        /**
         * Offsets for text within the inputfield.
         */
        
        private int m_textCenteringXOffset = 0, m_textCenteringYOffset = 0;
        
        /**
         * Maximum characters for this inputfield.
         */
         
        private int m_maxCharacters = 0;
        
        /**
         * How many characters user typed.
         */
        
        private int m_numCharacters = 0;
        
        /**
         * Allow the user input to contain blanks (true by default), and restrict the input
         * to digits (false by default).
         */
        
        private boolean m_fAllowWhiteSpace = true, m_fAllowNumbersOnly = false;
        
        /**
         * Used to indicate whether typing is in insert or overwrite mode.
         */
        
        private boolean m_fInsertMode = false;
        
        /**
         * Used to indicate if the escape key should cause an event (false by default);
         */
        
        private boolean m_EscapeActive = false;
        
        /**
         * Internal variable to keep track of what position in the string is currently visible at the
         * left of the inputfield.
         */
        
        private int m_VisibleStart = 0;
        
        /**
         * Optional field used to mask the user input. This is a recommended way for instance for password
         * input. To disable it, set the mask to byte 0x00.
         */
        
        private byte m_Mask = 0;

	/**
	 * Creates a new inputfield that uses the default font of the graphics
	 * engine and has no background.
	 */

	public GFInputField( int maxCharacters, Bitmap cursor )
		throws java.io.FileNotFoundException, java.io.IOException, GameFrameException {
			
			// Uses the engine's default font for both the normal and the disabled state, with no
			// backgrounds.
			this(maxCharacters, GameFrame.getGraphicsEngine().getDefaultFont(),
			GameFrame.getGraphicsEngine().getDefaultFont(), null, null, cursor);
			
	}

	public GFInputField( int maxCharacters, Font normalFont, Font disabledFont, Bitmap cursor ) {
			
			this( maxCharacters, normalFont, disabledFont, null, null, cursor );
			
	}

	/**
	 * Builds a customized inputfield.
	 *
	 * @param maxCharacters The maximum number of characters that can be typed.
	 */

	public GFInputField( int maxCharacters, Font normalFont, Font disabledFont, Bitmap normalBackground, 
		Bitmap disabledBackground, Bitmap cursor ) {

			super();
			
			m_maxCharacters = maxCharacters;
			// The buffer holds exactly maxCharacters bytes; every edit keeps m_numCharacters at or
			// below that size.
			m_abText = new byte[maxCharacters];

			m_normalFont = normalFont;
			m_disabledFont = disabledFont;
			m_cursor = cursor;

			m_normalBackground = normalBackground;
			m_disabledBackground = disabledBackground;
			if( normalBackground != null ) {
			
				// Centres a full field of the widest letters. With a 200 pixel background, 8 pixel
				// letters and 20 characters the offset is (200 - 160) / 2 = 20; a narrower
				// background makes it negative.
				m_textCenteringXOffset = 
				 (normalBackground.getWidth() - normalFont.getMaxLetterWidth() * maxCharacters) / 2;
				m_textCenteringYOffset = 
				 (normalBackground.getHeight() - normalFont.getLetterHeight()) / 2;
				
				m_width = normalBackground.getWidth();
				m_height = normalBackground.getHeight();
			
			} else {
				
				// Without a background the field is as wide as maxCharacters widest letters plus
				// one cursor, e.g. 10 * 8 + 2 = 82.
				m_width = maxCharacters * normalFont.getMaxLetterWidth() + m_cursor.getWidth();
				m_height = normalFont.getLetterHeight();
			}
			
	}
	
	/**
	 * Sets up whether or not number-only input is allowed.
	 */
	
	public void setAllowNumberOnly( boolean allow ) {
		
		m_fAllowNumbersOnly = allow;
		
	}

	/**
	 * Sets whether or not white space input is allowed. By default, 
	 * white space input is allowed.
	 */

	public void setAllowWhiteSpace( boolean allow ) {
	
		m_fAllowWhiteSpace = allow;
		
	}
	
	public void setEscapeActive( boolean aValue ) {
		
		m_EscapeActive = aValue;
		
	}
	
	public void setWidth( int aWidth ) {
	
			m_width = aWidth;
			
	}

	/**
	 * Returns whether or not white space input is allowed.
	 */

	public boolean isWhiteSpaceAllowed() {

			return m_fAllowWhiteSpace;
			
	}

	/**
	 * Sets up the mask for the application.
	 */
	
	public void maskOutput( byte aMask ) {
		
		m_Mask = aMask;
		
	}
	
	public void setInsertMode( boolean insertMode ) {
		
			m_fInsertMode = insertMode;
			
	}
	
	/**
	 * Indicates whether the inputfield is in insert or overwrite mode.
	 */
	
	public boolean isInsertMode() {
		
			return m_fInsertMode;
			
	}
	
        /**
         * Empties the inputfield to prepare it for another input.
         */

        public void clear() {
                
                // Only the count is reset; old bytes stay in the buffer but lie beyond
                // m_numCharacters, so they are never drawn or returned.
                m_numCharacters = 0;
                setCursor( 0 );
                
        }
        
        
    /**
     * Programmatically sets the content of this inputfield.
     */

    public void set( String aData ) {
       
        // getBytes uses the platform default charset, so one character may give several bytes.
        byte[] bytes = aData.getBytes();
        
        m_numCharacters = bytes.length;
        
        // Anything past the buffer is cut off: 12 bytes into a 10 character field keeps the first
        // 10 and puts the cursor at 10.
        if( m_numCharacters > m_maxCharacters ) m_numCharacters = m_maxCharacters;
        
        setCursor( m_numCharacters );
    
        System.arraycopy( bytes, 0, m_abText, 0, m_numCharacters );
    

    }

	/**
	 * Draws the background, the visible part of the text and, if the field
	 * has the focus and is enabled, the cursor.
	 */

	public void draw() {

		super.drawFocus();

		Font fnt = m_normalFont;
		Bitmap bg = m_normalBackground;

		if( ! m_fEnabled ) {
			
			fnt = m_disabledFont;
			bg = m_disabledBackground;
				
		}
	
		if( bg != null )
			bg.drawTo( m_x, m_y );

		int xx = m_x + m_textCenteringXOffset;
		
		if( hasFocus() && m_fEnabled ) {

			for( int i = m_VisibleStart; i < m_numCharacters; i++ ) {
					
				// The cursor is drawn in front of the character it stands on and pushes the rest
				// of the text right by its own width.
				if( i == m_cursorIdx ) {
						
					m_cursor.drawTo( xx, m_y );
					xx += m_cursor.getWidth();
					
				}
					

				byte toDraw = m_abText[i];
					
				// Masking happens for any non-zero byte, also for values from 0x80 upward;
				// 0 shows the real text.
				if( m_Mask != 0 )
					toDraw = m_Mask;
						
				int width = fnt.getLetterWidth(toDraw);

				/**
				 * Don't draw the last part if it goes over the edge.
				 */
				
				if( (width + xx) > (m_x + m_width) )
					break;
					
				fnt.drawTo( toDraw, xx, m_y + m_textCenteringYOffset );

				xx += width;

			}
			
			/**
			 * A cursor behind the last character is drawn after the text.
			 */

			if( m_cursorIdx >= m_numCharacters )
				m_cursor.drawTo( xx, m_y );
			
		
		} else {
			
			// Without focus, or when disabled, the text is drawn without a cursor.
			for( int i = m_VisibleStart; i < m_numCharacters; i++ ) {
			
				byte toDraw = m_abText[i];
				
				if( m_Mask != 0 )
					toDraw = m_Mask;

				int width = fnt.getLetterWidth(toDraw);

				if( (width + xx) > (m_x + m_width) )
					break;
					
				fnt.drawTo( toDraw, xx, m_y + m_textCenteringYOffset );
			
				xx += width;
				
			}
			
		}

	}
	
	/**
	 * Returns the text contained in the inputfield in a lightweight byte
	 * string object.
	 */
	
	public ByteString getText() {

			// Copies only the typed part; an empty field gives a zero-length string.
			byte[] abText = new byte[m_numCharacters];
			
			if( m_numCharacters > 0 ) System.arraycopy( m_abText, 0, abText, 0, m_numCharacters );
			
			return new ByteString( abText );

	}
	
	/**
	 * Returns the text contained in the inputfield in a standard java String
	 * object.
	 */
	
	public String getTextString() {

			byte[] abText = new byte[m_numCharacters];
			
			if( m_numCharacters > 0 ) System.arraycopy( m_abText, 0, abText, 0, m_numCharacters );
			
			// Decodes with the platform default charset.
			return new String( abText );

	}	

        /**
         * Stops listening to the keyboard before the widget is disposed of.
	 */

	public void finalize() {

			// A null keyboard reference must not stop super.finalize from running.
			try {
			
				m_keyboard.removeKeyListener(this);
				
			} catch( NullPointerException e ) {
			}
				
                super.finalize();

	}

	public String toString() {

	return super.toString() + " GUI widget that receives user input.";

	}

	/**
	 * If the player presses the mouse button within the
	 * confines of the inputfield, the inputfield is given the focus.
	 * The inputfield does not generate Action Events for mouse clicks.
	 */

	public void mousePressed( MouseEvent e ) {

		// A press outside the field does not take the focus away here.
		if( isInside( e.getX(), e.getY() ) ) {

				requestFocus();
				
		}

	}

	public void mouseClicked( MouseEvent e ) {
	};
        
        /**
         * Performs a simple range check on a character: is it a digit?
         */
         
         protected boolean isNumber( byte bChar ) {
         
                // Only the ASCII digits 0 to 9 count as numbers.
                if( bChar >= '0' && bChar <= '9' ) return( true );
                return( false );
         
         }
         

	/**
	 * Handles the printable characters.
	 * Arrows, keypad, function keys generate keyPressed.
	 */

	public void keyTyped( java.awt.event.KeyEvent e ) {
	
			// Typing needs both focus and the enabled state, as do the keys handled in keyPressed.
			if( ! hasFocus() || !m_fEnabled ) return;
				
			// Filters run in order: control characters, then white space, then the digits-only
			// rule.
			byte bChar = ByteCharacter.toByteChar(e.getKeyChar());

			/*
			 * Control characters are handled in keyPressed.
			 */

			if( ByteCharacter.isControlCharacter( bChar ) ) return;
			
			/**
			 * The white space checking is only valid for valid characters
			 * that aren't control characters.
			 */
	
			if( m_fAllowWhiteSpace == false ) {
			
					if( ByteCharacter.isWhiteSpace( bChar ) ) return;
					
			}
			
			if( m_fAllowNumbersOnly ) {
				
					if( !isNumber(bChar) )
						return;
			}

			/**
			 * Prevent a buffer overflow.
			 */

			if( m_numCharacters < m_maxCharacters || ( !m_fInsertMode && m_cursorIdx < m_numCharacters ) ) {
			
				/**
				 * The easy case, cursor is at the end.
				 */
				
				if( m_cursorIdx == m_numCharacters ) {
			
					// Reached only while the count is below the maximum, so index m_cursorIdx
					// equals the count and lies inside the buffer.
					m_abText[m_cursorIdx] = bChar;
			
					// The count grows before moveCursor, so its width check includes the new
					// last character.
					m_numCharacters++;
					
					moveCursor(1);

				/**
				 * The hard case, cursor is in the middle somewhere.
				 */
				
				} else {
				
					// When the field is full only overwrite mode gets here; in insert mode typed
					// characters are dropped.
					if( m_fInsertMode ) {
					
							/**
							 * Copy the trailing part of the data into
							 * x+1
							 */
					
						System.arraycopy( m_abText, m_cursorIdx, m_abText,
							  m_cursorIdx+1, m_numCharacters-m_cursorIdx );
							  
						// The tail was shifted right by one; "abcd" with the cursor at 1 copies 3
						// bytes from 1 to 2 and becomes "aXbcd".
						m_abText[m_cursorIdx] = bChar;
						
						moveCursor( 1 );
						
						m_numCharacters++;
										
					} else {
				
						// Overwrite replaces the character under the cursor and leaves the count
						// unchanged.
						m_abText[m_cursorIdx] = bChar;
						
						moveCursor( 1 );
					}

				}

			}
		

	}


	/**
	 * Catch the control characters.
	 */
	 
	public void keyPressed( java.awt.event.KeyEvent e ) {

		if(!hasFocus() || !m_fEnabled) return;
		
				switch( e.getKeyCode() ) {
				
					case KeyEvent.VK_BACK_SPACE:
						if( m_numCharacters > 0 && m_cursorIdx > 0 ) {

							// At the end only the last character is dropped, no shifting needed.
							if( m_cursorIdx == m_numCharacters ) {
								
									moveCursor( -1 );
									
									m_numCharacters--;
									// The freed slot is blanked; it is beyond the count and never
									// shown.
									m_abText[m_numCharacters] = ' ';
									
								
							} else {

									// Shifts the tail left over the character before the cursor:
									// "abcd" with the cursor at 2 copies 2 bytes from 2 to 1,
									// giving "acd" with the cursor at 1.
									System.arraycopy( m_abText, m_cursorIdx, 
									m_abText, m_cursorIdx-1, m_numCharacters-m_cursorIdx );
									  
									moveCursor( -1 );
						
									m_numCharacters--;
									m_abText[m_numCharacters] = ' ';
								
							}
							
							
						}
					
					break;

					case KeyEvent.VK_ENTER:
					
							setActionCommand( "ENT" );
							fireActionPerformed();
						
					break;

					case KeyEvent.VK_INSERT:
						
						m_fInsertMode = !m_fInsertMode;
						
					break;
					
					case KeyEvent.VK_ESCAPE:
						// Escape fires an action only when enabled with setEscapeActive.
						if( m_EscapeActive ) {
						setActionCommand( "ESC" );
						fireActionPerformed();
						}
					break;


					case KeyEvent.VK_HOME:
							
						setCursor(0);
						m_VisibleStart = 0;
							
					break;

					case KeyEvent.VK_END:
						
						setCursor(m_numCharacters);
							
					break;
					
					case KeyEvent.VK_LEFT:

							if( m_cursorIdx > 0 )
								moveCursor(-1);
					
					break;
				
					case KeyEvent.VK_RIGHT:

							if( m_cursorIdx < m_numCharacters )
								moveCursor(1);
												
					break;
						
					case KeyEvent.VK_DELETE:
						
							// Example: "abcd" with the cursor at 1 copies 2 bytes from 2 to 1,
							// giving "acd"; the cursor stays at 1.
							if( m_cursorIdx < m_numCharacters && m_numCharacters > 0 ) {
							
								/**
								 * The source is the array after the character at the cursor,
								 * the destination starts at the cursor, overwriting that character.
								 * The number of characters copied is the current number of characters
								 * minus the removed character minus the cursor position.
								 */
								
								System.arraycopy( 
									m_abText, m_cursorIdx+1, 
									m_abText, m_cursorIdx, 
									m_numCharacters-m_cursorIdx-1 );
																	
								m_numCharacters--;
								m_abText[m_numCharacters] = ' ';
								
							}
					
					break;
			
        	}
        

	}
	
	/**
	 * Key releases are not used.
	 */
	
	 public void keyReleased( java.awt.event.KeyEvent e ) {
	 	
	 }
	 
	/**
	 * Moves the cursor in a certain direction, and recorrects
	 * the character start to show the text.
	 */
	
	 private void moveCursor( int aDir ) {
	 
	 		// No bounds check; callers keep the index between 0 and m_numCharacters.
	 		m_cursorIdx+=aDir;
	 		
	 		/**
	 		 * So, the cursor moves out of the border.
	 		 */
	 		
	 		if( m_cursorIdx <= m_VisibleStart && m_VisibleStart != 0 )
	 			m_VisibleStart--;
	 			
	 		correctVisibleFromEnd();
	 }
	 
	/**
	 * Moves cursor to some place.
	 */
	
	 private void setCursor( int aPos ) {
	 
	 		m_cursorIdx = aPos;
	 		
	 		// At the start the whole text is scrolled back into view.
	 		if( m_cursorIdx == 0 ) {
	 			
	 				m_VisibleStart = 0;
	 				return;
	 				
 			}
 			
	 		/**
	 		 * So, the cursor moves out of the border.
	 		 */
	 		
			correctVisibleFromEnd();	 			
	 }
	 
	 /**
	  * Advances the first visible character until the text up to the cursor,
	  * plus the cursor itself, fits into the width of the field.
	  */
	 
	 private void correctVisibleFromEnd() {
	 
	 	 // Starts with the cursor width, since the cursor takes space in the line.
	 	 int width = m_cursor.getWidth();
	 	 
	 	 int lastIdx = m_cursorIdx;
	 	 
	 	 // With the cursor behind the text, only the typed characters are measured; with no text
	 	 // lastIdx is -1 and nothing is added.
	 	 if( lastIdx >= m_numCharacters ) lastIdx = m_numCharacters-1;
	 	 
	 	 for( int i = m_VisibleStart; i <= lastIdx; i++ ) {
	 	 	 
	 	 	 	// Always measured with the normal font, also when disabled.
	 	 	 	width += m_normalFont.getLetterWidth( m_abText[i] );

	 	 	}
	 	 
	 	 	// Now we have to recorrect our drawing state until everything fits.
	 	 
	 	 	while( width > m_width ) {
	 	 	
	 	 			// Example: a 50 pixel field, a 2 pixel cursor and seven 8 pixel letters give
	 	 			// 58; dropping one leaves 50, so the first visible character becomes 1.
	 	 			width -= m_normalFont.getLetterWidth( m_abText[m_VisibleStart] );
	 	 			
	 	 			m_VisibleStart++;
	 	 	
	 	 	}
	 }

}
