/*
 * Draws a label and, when barCount is positive, a frame bar, then returns the height used. The
 * layout type sets a left x (centerX), a y (startX) and a width from the screen size, and the
 * caller's offset moves that y down. Short text shares the bar's line; longer text goes above it.
 */
package app.ui;

import app.ui3.Painter;

final class ProgressLabel
{
	String label;

	byte frameStyle;

	byte layoutType;

	byte valueIndex;

	int barLength;

	int barHeight;

	int barPadding;

	byte barFilled;

	byte barCount;

	int suffixNumber;

	boolean highlighted;

	//===========================================================================
	ProgressLabel()
	{
		// Negative means no numeric suffix follows the label.
		suffixNumber = -1;
	}

	//======================================================================

	public final int draw(Painter g, int offsetY)
	{
		int startX = 0;
		int barWidth = 0;
		int centerX = 0;

		// Layout 0 on a 480-wide screen gives y 50, width 310 and left x 50; unlisted layouts
		// leave all three at 0.
		switch(layoutType)
		{
			case 0:
			{
				if (Game.screenWidth > 500) {
					startX = 8;
					barWidth = Game.screenWidth -345;

					centerX = 225;
				}
				else {
					startX = 50;
					barWidth = Game.screenWidth -170;

					centerX = 50;
				}
				break;
			}
			case 1:
			{
				startX = 105;
				barWidth = 70;
				centerX = 8;
				break;
			}
			case 2:
			{
				startX = 130;
				barWidth = 70;
				centerX = (Game.screenWidth-75);
				break;
			}
			case 3:
			{
				startX = Game.screenHeight-120;
				barWidth = Game.screenWidth-320;

				centerX = 128;
				break;
			}
			case 4:
			case 5:
			{
				startX = Game.footerY-20;
				barWidth = Game.screenWidth-240;

				centerX = 120;
				break;
			}
		}

		if (label == null) {
			label = "";
		}

		startX+= offsetY;

		g.setColor(0xFFFFFF);

		String showText = label;

		if (suffixNumber >= 0)
		{
			showText = new StringBuffer(showText).append("%N(").append(valueIndex).append(",").append(suffixNumber).append(")").toString();
		}


		int uLen = ByteUtil.textWidth(showText);

		int resizeH = 0;

		// A 100-wide text in a 310 bar qualifies, leaving a 207-wide bar that starts 103 further
		// right.
		if (((barWidth-uLen) > 50) && ((barWidth) > uLen*2))
		{
			// Text to the left, bar to the right on the same line
			ByteUtil.drawText(g, showText, centerX, startX, barWidth);
			barWidth -= (uLen + 3);
			resizeH = startX;
			centerX += uLen+3;
		}
		else
		{
			if (suffixNumber < 0)
			{
				resizeH = ByteUtil.drawTextAligned(g, showText, centerX+(barWidth>>1), startX, barWidth, 1) + startX;
			}
			else
			{
				int textX = centerX;
				//without a label, place the value over the filled part of the bar
				if ((label.length() == 0) && (barCount > 0))
				{
					// Centres the text on the fill point, kept inside the bar: 3 of 4 filled in a
					// 200 bar at x 50 puts 40-wide text at 180.
					textX = (barFilled*barWidth)/barCount + centerX - (uLen>>1);

					if (textX+uLen > centerX+barWidth)
					{
						textX = centerX+barWidth-uLen;
					}
					if (textX < centerX)
					{
						textX = centerX;
					}
				}

				resizeH = ByteUtil.drawText(g, showText, textX, startX, barWidth) + startX;
			}
		}
		if (barCount > 0)
		{
			resizeH += (Game.lineHeight-10);

			ByteUtil.drawFrame(g, centerX, resizeH, barWidth, barLength, barPadding, barHeight,this.frameStyle, this.barFilled, this.barCount);
		}
		// Inline text adds no height, so the result is then the bar's extra height plus one line.
		return resizeH - startX+ Game.lineHeight;
	}

}
