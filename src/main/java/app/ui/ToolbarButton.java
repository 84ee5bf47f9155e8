package app.ui;

import app.ui3.Painter;

/**
 * Button widget that draws an optional frame, an icon or built-in tile, and a centered label. A
 * release inside its bounds stores its id in resultCode.
 */
public class ToolbarButton extends Widget
{
	boolean toggleEnabled;
	boolean toggled;
	boolean selectable;

	/** Icon tile id; negative values select a built-in tile when the frame is hidden */
	short iconId;

	// Border styles used when highlighted or when not selectable
	int highlightWidth;
	int dimWidth;

	public ToolbarButton(int r)
	{
		this.caption = "按钮";
		this.iconId= -1;
		this.selectable = true;
		this.toggled = this.toggleEnabled = false;
		flags = 8;
		id = r;
		borderStyle = 23;
		focusable = false;
		height = advance = 22;
		highlightWidth = 27;
		dimWidth = 29;
	}

	/**
	 * Same setup as the one-argument constructor, except that the normal and highlighted frame
	 * styles are both 25.
	 */
	public ToolbarButton(int i, boolean isToggle)
	{
		this.caption = "按钮";
		this.iconId= -1;
		this.selectable = true;
		this.toggled = this.toggleEnabled = false;
		flags = 8;
		id = i;
		borderStyle = 25;
		focusable = false;
		height = advance = 22;
		highlightWidth = 25;
		dimWidth = 29;
	}

	@Override
	public final void setBounds(int newX, int newY, int newW, int newH)
	{
		this.x= newX;
		this.y = newY;
		this.width = newW;
		this.height = newH;
		// Keeps the padding rectangle equal to the new size.
		setPadding(0,0,width,height);
	}

	@Override
	protected final void drawChildren(Painter g, int contentY, boolean scroll)
	{
		// Nothing is drawn or handled unless style bit 8 is set. Both constructors set it.
		if (enabled && (flags & 8) > 0)
		{
			int borderColorIndex_01 = borderStyle;
			String labelText = caption;

			if (selectable)
			{
				// Highlighted while toggled, or while a non-swipe drag is inside the bounds. The
				// bottom edge is y+height-1, so the row just below the button is excluded.
				if (toggled || (scroll && selectable && !IxviLix.SwordCanvas.swiped && IxviLix.SwordCanvas.isDragIn(x, y, x+width, y+height-1)))
				{
					borderColorIndex_01 = highlightWidth;
					if (toggled && text != null)
					{
						labelText = text;
					}
				}
				if (scroll && IxviLix.SwordCanvas.isReleasedIn(x, y, x+width, y+height-1))
				{
					if (selectable)
					{
						resultCode = id;
						if (toggleEnabled)
						{
							toggled = !toggled;
						}
					}
					else
					{
						resultCode = 0;
					}
				}
			}
			else
			{
				borderColorIndex_01 = dimWidth;
			}

			// Style bit 0x10 hides the frame.
			if ((flags & 0x10) == 0)
			{
				ArtifactScreen.drawFrame(g, x, y, width, borderColorIndex_01, 0);
			}

			int fw = ByteUtil.textWidth(labelText);
			// A label wider than the button grows the button to fw+6 and shifts x left by half the
			// overflow. These changes to x and width persist. For example, width 60 and fw 80 give
			// x -= 10 and width 86.
			if (fw > width)
			{
				x -= (fw-width)>>1;
				width = fw + 6;
				setPadding(0,0,width,height);
			}
			// Starts the text so it is centered. With width 86 and fw 80, tStart is x+3.
			int tStart = x + ((width-fw)>>1);

			//If there's an icon, draw it, then calc text starting point, so that the text is always centered!
			if (iconId >= 0)
			{
				//If we're highlighted without a frame, draw the text over by 2px.
				if (borderColorIndex_01 == highlightWidth && (flags & 0x10) > 0)
				{
					tStart += 2;
				}

				int imgW = Game.iconWidth();
				if (fw + imgW > width)
				{
					int diff = (fw + imgW + 6 - width) >> 1;
					x -= diff;
					width += diff << 1;
					setPadding(0,0,width,height);
				}

				// Shifting left by half the icon and starting the text after the icon keeps the
				// icon and text, together fw+imgW wide, centered.
				int iStart = tStart - (imgW >> 1);

				//draw the img!
				Game.drawIcon(g, iconId, iStart, y+(height>>1), 6, false);
				tStart = iStart + imgW;
			}
			else if ((flags & 0x10) != 0)
			{
				//Built-in tiles for negative icon ids when the frame is hidden
				if (iconId == -1)
				{
					Game.buttonTiles.drawTileAnchored(g, 5, tStart, y+(height>>1), 3, 0);
					tStart+=40;
				}
				if (iconId == -2)
				{
					if (selectable)
					{
						Game.stateTiles.drawTileAnchored(g, 72, tStart, y+(height>>1), 3, 0);
					}
					else
					{
						Game.stateTiles.drawTileAnchored(g, 74, tStart, y+(height>>1), 3, 0);
					}
					tStart+=30;
				}
				if (iconId == -3)
				{
					if (selectable)
					{
						Game.stateTiles.drawTileAnchored(g, 73, tStart, y+(height>>1), 3, 0);
					}
					else
					{
						Game.stateTiles.drawTileAnchored(g, 75, tStart, y+(height>>1), 3, 0);
					}
					tStart+=30;
				}
			}


			//Draw the text!
			ByteUtil.drawTextAligned(g, labelText, tStart, y+(height>>1), width, 6);

			//Draw the highlight with the clip reset to the whole screen
			if (forceDraw  || (Game.cursorVisible && Widget.touchState == -1 && Widget.touchId == id))
			{
				// The clip stays at full screen for whatever is drawn next.
				g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
				Game.drawCursor(g, x, y, width, height);
			}
		}
	}

}
