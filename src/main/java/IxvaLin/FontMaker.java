package IxvaLin;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class FontMaker {

	/**
	 * Arguments take the form name=X or size=N, and other keys are ignored. An argument without
	 * '=' throws ArrayIndexOutOfBoundsException, and a non-numeric size throws
	 * NumberFormatException.
	 */
	public static void main(String[] args) {

		//Default
		int ptsize = 12;
		String fontname = "Arial";
		String fonttype = "PLAIN";  //BOLD, ITALIC, PLAIN

		//Parse the command line.
		for(int i=0;i<args.length;++i)
		{
			String[] splits = args[i].split("=");
			if(splits[0].equals("name"))
				fontname = splits[1];
			else if(splits[0].equals("size"))
				ptsize = Integer.parseInt(splits[1]);

		}

		//Create the font object from the string
		Font myFont = Font.decode(fontname + "-" + fonttype + "-" + ptsize);
		// This throwaway image exists only to obtain FontMetrics before the real image is sized.
		BufferedImage img = new BufferedImage(25, 25, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setFont(myFont);
		FontMetrics fontMetrics = g.getFontMetrics(myFont);

		int fontheight = fontMetrics.getHeight();

		// The sheet is 16 glyph rows plus one pixel, and twice as wide as it is tall. A font
		// height of 15 gives a 482 x 241 image.
		int height = 16*fontheight+1;
		int width = 2*height;


		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		g = img.getGraphics();
		g.setFont(myFont);


		//data of byte to draw
		byte[] todraw = new byte[1];

		byte charcnt=0;
		//16 rows
		for(int rows=0;rows<16;++rows)
		{
			//draw the 16 columns
			int startx = 0;
			for(int cols=0;cols<16;++cols)
			{
				//Draw an initial divider
				g.setColor(Color.RED);
				// A single red pixel marks where each glyph cell starts.
				g.drawLine(startx, rows*fontheight, startx, rows*fontheight);

				//Simple, and no wrap around back to zero
				todraw[0] = charcnt++;
				g.setColor(Color.WHITE);
				g.drawBytes(todraw, 0, 1, startx, rows*fontheight+fontheight-fontMetrics.getMaxDescent()+1);
				int charwidth =  fontMetrics.charWidth(todraw[0] & 0xFF);

				//Widen a lower case f by one pixel
				if(todraw[0] == 'f')
					++charwidth;

				//increment columns
				if(charwidth > 0)
					startx+=charwidth;
				else
					startx+=1;
			}
			//Draw an end divider
			g.setColor(Color.RED);
			g.drawLine(startx, rows*fontheight, startx, rows*fontheight);
		}
		File file = new File("newfont.bmp");
		try {
			ImageIO.write(img, "bmp", file);
		} catch (Exception e) {
			System.err.println("Error Writing Image: "+e.toString());
			System.exit(1);
		}
		System.out.println("DONE!");
	}

}
