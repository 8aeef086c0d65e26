/*
 * Draws a button whose label text is centered over its state bitmaps and plays interface sounds on
 * rollover and on click. The constructor and setLabel compute centering offsets from the normal
 * bitmap's size and the font's metrics, and draw adds those offsets to the button's position after
 * the base class paints the current bitmap. mouseMoved switches to the rollover bitmap when the
 * pointer enters, playing a sound only on that transition. buttonReleased restores a bitmap by
 * pointer position and fires an action only if the button was armed.
 */
package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFButton;

import java.awt.event.MouseEvent;

public class GFTextButton extends GFButton
	{
	protected String iLabel;
	protected Font iFont;

	private int m_textCenteringXOffset = 0;
	private int m_textCenteringYOffset = 0;

	/** 
	* Factory for generic buttons from the Bitmap Store.
	*/
	static public GFTextButton CreateGeneric(String aLabel)
		{
		return
			new GFTextButton(
				BitmapStore.SHARED_INSTANCE.fetch("buttonGenericNormal"),
				BitmapStore.SHARED_INSTANCE.fetch("buttonGenericOver"),
				BitmapStore.SHARED_INSTANCE.fetch("buttonGenericPressed"),
				BitmapStore.SHARED_INSTANCE.fetch("buttonGenericInactive"),
				aLabel,
				BitmapStore.SHARED_INSTANCE.fetchFont("smallFont")
				);
		}

	public GFTextButton(Bitmap normal, Bitmap rollover, 
		Bitmap pressed, Bitmap disabled, String aLabel, Font aFont)
		{
		super(normal, rollover, pressed, disabled);
		
		iLabel=aLabel;
		iFont=aFont;
		// Integer division halves the spare room; for example, a 100-pixel bitmap with 60-pixel
		// text gives an offset of 20, and text wider than the bitmap gives a negative offset.
		m_textCenteringXOffset = (normal.getWidth() - aFont.getTextWidth(aLabel)) / 2;
		m_textCenteringYOffset = (normal.getHeight() - aFont.getLetterHeight()) / 2;
		
		/**
		* Make it ignore focus unless/until we re-activate it.
		*/
		setFocusable(false);
		}

	public void setLabel(String aLabel)
		{
		iLabel = aLabel;
		// Offsets must be recomputed here because draw uses the stored values, not the label.
		m_textCenteringXOffset = (m_normalBitmap.getWidth() - iFont.getTextWidth(iLabel)) / 2;
		m_textCenteringYOffset = (m_normalBitmap.getHeight() - iFont.getLetterHeight()) / 2;
		}

	public void draw()
		{
		super.draw();
		int x = m_x + m_textCenteringXOffset;
		
		iFont.drawTo(iLabel, x, m_y + m_textCenteringYOffset);
		}

	public void mouseMoved(MouseEvent event)
		{
		if (!m_fEnabled)
			return;
		if (isInside(event.getX(), event.getY()))
			{
			if (m_currentBitmap != m_rolloverBitmap)
				{
				PluginManager.getSound().guiEvent(SoundPlugin.kMouseOverButton);
				m_currentBitmap = m_rolloverBitmap;
				}
			}
		else
			{
			m_currentBitmap = m_normalBitmap;
			}
		}

	public void buttonReleased()
		{
		requestFocus();
		if (isInside(m_mouse.getX(), m_mouse.getY()))
			m_currentBitmap = m_rolloverBitmap;
		else
			m_currentBitmap = m_normalBitmap;
		// Clearing the armed flag first means a release without a fresh press fires nothing.
		if (m_fArmed)
			{
			m_fArmed = false;
			doClick();
			}
		}

	protected void doClick()
		{
		PluginManager.getSound().guiEvent(SoundPlugin.kMousePressButton);
		fireActionPerformed();
		}

	public void finalize()
		{
		try
			{
			// A null mouse source raises NullPointerException, which is caught so the base cleanup
			// still runs.
			m_mouse.removeMouseListener(this);
			}
		catch (NullPointerException e)
			{
			// We're fine; was already de-allocated.
			}
		// Kill elements.
		super.finalize();
		} 

	}
