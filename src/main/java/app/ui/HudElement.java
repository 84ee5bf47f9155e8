/*
 * Draws one on-screen overlay element whose look depends on kind: rising text, a framed panel with
 * wrapped text, a tiled label bar, colored text, or text clipped to a two-line area. draw is meant
 * to run once per frame; it stamps startTime on the first call, and several kinds move the element
 * a few pixels on every call, so position is state that draw itself advances. Some kinds write
 * ByteUtil's static text settings or reset the painter clip, which later drawing then sees.
 */
package app.ui;

import app.ui3.Painter;

public final class HudElement {
    public byte alpha;
    public byte flash;
    public byte barStyle;
    public byte state;
    public byte borderStyle;
    public byte variant;
    public byte textAlign;
    public byte shape;
    public byte layer;
    public boolean active = true;
    public byte status = 0;
    public boolean ready = true;
    public boolean clipped;
    public int padding;
    public int maxValue;
    public int count;
    int lastKey;
    public String subtitle;
    public String tooltip;
    String label;
    byte kind;
    public byte[] pixels;
    public byte[] iconData;
    public byte[][] frames;
    public String[] lines;
    public byte iconType;
    int color;
    int centerX;
    int centerY;
    int width;
    int height;
    boolean visible;
    public short delay;
    long startTime;

    /**
     * Kinds not matched by the switch draw nothing, but the first call still stamps startTime.
     */
    public final void draw(Painter painter) {
        // A startTime of 0 means never drawn; stamping it here lets kinds 36 and 37 wait 2000 ms
        // before moving.
        if (startTime == 0L)
            startTime = Game.currentTime;
        switch (kind) {
            case 42:
                painter.setColor(color);
                ByteUtil.drawTextAligned(painter, label, centerX, centerY, 0, 17);
                // Rises 2 pixels per frame, so after 10 frames the text sits 20 pixels above where
                // it began.
                centerY -= 2;
                break;
            case 11:
            case 1:
            case 2:
            case 5:
            case 6:
                // Here height is the horizontal size and width the vertical one; the panel is
                // centered on centerX, centerY.
                Game.drawPanel(painter, centerX - height / 2, centerY - width / 2, height, width, 3);
                painter.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                DrawUtil.drawBorder(painter, centerX - height / 2, centerY - width / 2, height, width, 20, 4, 0);
                // The second border is inset 5 pixels on each side, hence the 10 taken off both
                // sizes.
                DrawUtil.drawBorder(painter, centerX - height / 2 + 5, centerY - width / 2 + 5, height - 10, width - 10, 20, 4, 0);
                painter.setColor(16773793);
                if (kind == 11) {
                    ByteUtil.drawTextAligned(painter, label, centerX, centerY, height - 20, 3);
                    // Kind 11 also draws animation 11 on the panel's top edge.
                    Game.animator.draw(painter, 11, Game.animFrame, centerX, centerY - width / 2);
                } else
                    ByteUtil.drawTextAligned(painter, label, centerX, centerY, height - 20, 3);
                break;
            case 38:
            case 44:
                if (kind == 44)
                    painter.setColor(65280);
                else
                    painter.setColor(65535);
                ByteUtil.drawTextStyled(painter, label, centerX, centerY, 17, (byte) 2);
                break;
            case 43:
            case 36:
            case 37:
                // Tile 94 is a cap left of the text start; tile 95 repeats rightward from centerX
                // minus the text width. Example: text width 50, tile 95 width 20: tiles at -50,
                // -30, -10 from centerX, the loop stopping when 10 remain, so they cover up to
                // +10.
                int i = ByteUtil.textWidth(label);
                int j = Game.iconSheet.frames[94].getWidth();
                int k = Game.iconSheet.frames[95].getWidth();
                Game.iconSheet.drawTileAnchored(painter, 94, centerX - i - j, centerY, 36, 0);
                Game.iconSheet.drawTileAnchored(painter, 95, centerX - i, centerY, 36, 0);
                int m = centerX - i;
                while (i > k) {
                    Game.iconSheet.drawTileAnchored(painter, 95, m + k, centerY, 36, 0);
                    m += k;
                    i -= k;
                }
                painter.setColor(12648254);
                ByteUtil.drawTextAligned(painter, label, centerX, centerY, 0, 40);
                // Kinds 36 and 37 slide right 2 pixels per frame once 2000 ms have passed since
                // the first draw; kind 43 stays put.
                if ((kind != 43) && (Game.currentTime - startTime > 2000L))
                    centerX += 2;
                break;
            case 20: {
                // These static settings stay in ByteUtil after this call and apply to later
                // drawing that does not set them again.
                ByteUtil.textColor = 16777215;
                ByteUtil.textStyle = 2;
                ByteUtil.runColor = 0;
                ByteUtil.drawTextEffects(painter, label, centerX, centerY, Game.screenWidth - 40, 0, 0, 3);
                break;
            }
            case 4: {
                painter.setColor(16711680);
                ByteUtil.drawTextStyled(painter, label, centerX, centerY, 20, (byte) 2);
                ByteUtil.textWidth(label);
                // Moves left 5 pixels per frame.
                centerX = (short) (centerX - 5);
                break;
            }
            case 40:
                // Clips to the two-line text area so text scrolled outside it is hidden; the
                // full-screen clip is restored afterwards.
                painter.setClip(0, Game.textAreaTop, Game.screenWidth, Game.lineHeight * 2 + 5);
                ByteUtil.textColor = 16777215;
                ByteUtil.textStyle = 0;
                // With centerY at or above the area top, text is drawn from the top, passing how
                // far centerY lies above it; inside the two lines it is drawn at centerY; further
                // down nothing is drawn.
                if (centerY <= Game.textAreaTop) {
                    ByteUtil.drawTextEffects(painter, label, centerX + 5, Game.textAreaTop, height - 10, Game.textAreaTop - centerY, Game.lineHeight * 2, 20);
                } else if (centerY < Game.textAreaTop + Game.lineHeight * 2) {
                    ByteUtil.drawTextEffects(painter, label, centerX + 5, centerY, height - 10, 0, Game.lineHeight, 20);
                }

                painter.setClip(0, 0, Game.screenWidth, Game.screenHeight);
                break;
        }
    }

}
