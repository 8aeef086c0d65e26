package IxvaLin;

import gameframe.graphics.Font;

/**
* Simple class that'll take a long string and split 
* it all up to pieces that are less than n pixels wide.
*/
public class GFTextSplit
{
	/** 
	* Wrap split.
	* You feed in a long string and specify a max width.
	* The function returns a list of strings.

	* TODO: Ensuring that the text will fit in the given
	* width is a hard problem and NOT YET SOLVED. Use sparingly.
	*/
	static public String[] wrapSplit(String aSource, Font aFont, int maxWidth)
	{
		// A string narrower than maxWidth, or any string when maxWidth is 0, comes back as a
		// single element.
		int currWidth = aFont.getTextWidth(aSource);
		
		// Already fits, or no max width given: leave the string alone.		
		if(currWidth<maxWidth || maxWidth==0)
		{
			String[] result = new String[1];
			result[0] = aSource;
			
			return result;
		}
		else
		{
			int startMarker		= 0;		// Start of scan section.
			int endMarker		= 0;		// Current end.
			int breakMarker		= 0;		// Last good marker loc.
			int maxLength		= aSource.length();
			// Slots are estimated at twice the overflow ratio. Width 500 at max 200 gives
			// 1000/200+1 = 6. Unfilled trailing slots stay null.
			int maxLines		= (currWidth*2 / maxWidth) + 1;
			
			char currVal;
			
			String[] result = new String[maxLines];			
			
			int index = 0;		// Array indexer.
			int workingWidth = 0;	// Working widths.
			
			// Check each letter for break characters.
			while(endMarker < maxLength)
			{
				currVal = aSource.charAt(endMarker);
				
				// Only a plain space counts as a break point.
				if(isWhiteSpace(currVal))		// White space
				{
					// Yes, this is a break point.
					breakMarker = endMarker;
				}
				
				workingWidth += aFont.getLetterWidth(currVal);
				
				if(workingWidth > maxWidth)		// Oh oh. Break time.
				{
					// There is no space since the line start, so the line is cut before the
					// overflowing character. endMarker is not advanced, so that character opens
					// the next line.
					if(breakMarker == startMarker)
					{
						//
						// No eligible break point found,
						// so we just split based on letters.
						result[index++] = aSource.substring(startMarker, endMarker);
						
						startMarker = endMarker;
						breakMarker = startMarker;
					}
					else
					{
						// The space at the break point is dropped. Scanning restarts after it,
						// with the width reset.
						result[index++] = aSource.substring(startMarker, breakMarker);
						endMarker = breakMarker + 1; 
						startMarker = endMarker;
						breakMarker = startMarker;
					}
					workingWidth = 0;
					
				} else
					endMarker++;
			}	
			// This may be an empty string when the last break fell at the end.
			result[index] = aSource.substring(startMarker, endMarker);// Grab remaining stuff.
		
			return result;
		}
	}
	
	public static boolean isWhiteSpace(char aVal)
	{
		if(aVal==' ')
			return true;
		else
			return false;
	}
}
