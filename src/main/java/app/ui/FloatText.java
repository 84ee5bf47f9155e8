/*
 * Holds one floating number label tied to an actor. The constructor takes its position, the value
 * to show (kept in startTime), a style code (kind) and a motion pattern, and snapshots a time
 * base. Each update call advances one frame, moves the label by its pattern for the first 19
 * frames and reports whether it should stay alive. draw renders either a centred prefixed value or
 * aligned number text shifted by the scroll offset.
 */
package app.ui;

import app.ui3.Painter;

public final class FloatText {
    final Actor owner;
    private byte kind;
    private int x;
    private int y;
    private int offset;
    private long startTime;
    private byte motion;
    private byte frame;
    private int baseTime;

    public FloatText(Actor owner, long startTime, byte kind, int x, int y, int offset, byte motion) {
        this.owner = owner;
        this.startTime = startTime;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.offset = offset;
        this.motion = motion;
        this.frame = 0;
        // Snapshot of tickTime shifted right by 10 and masked to 28 bits; update compares against
        // the same scale.
        this.baseTime = (int)(Game.tickTime >> 10 & 0xFFFFFFFL);
    }

    public final void draw(Painter painter, int scrollX, int scrollY) {
        int textX;
        // kind 100 shows the experience gained, centred on x
        if (this.kind == 100) {
            String text = (new StringBuffer("经验+").append(this.startTime)).toString();
            textX = this.x - (Game.textFont.measure(text) >> 1);
            ByteUtil.drawTextShadow(painter, (new StringBuffer("经验+").append(this.startTime)).toString(), textX, this.y, 65535, 2, 0);
        } else {
            // kind is passed as the style argument, the absolute value is drawn so negatives
            // appear unsigned, and the position is shifted by the scroll.
            ByteUtil.drawTextAligned(painter, (new StringBuffer()).append(Math.abs(this.startTime)).toString(), this.kind, this.x - scrollX, this.y - scrollY, 3);
        }

    }

    public final boolean update() {
        ++this.frame;
        // Movement happens only on frames 1 to 19; frames 20 to 24 keep the label still until the
        // frame limit ends it.
        if (this.frame < 20) {
            switch(this.motion) {
                case 1:
                    this.y -= 3;
                    break;
                case 2:
                    // Motion 2 jumps left by offset at frame 3, steps back right by 2 at frame 6,
                    // and rises 1 pixel every frame; motion 3 mirrors it horizontally.
                    if (this.frame == 3) {
                        this.x -= this.offset;
                    }

                    if (this.frame == 6) {
                        this.x += 2;
                    }

                    --this.y;
                    break;
                case 3:
                    if (this.frame == 3) {
                        this.x += this.offset;
                    }

                    if (this.frame == 6) {
                        this.x -= 2;
                    }

                    --this.y;
                    break;
                case 4:
                    // Frames whose value mod 4 is 0 or 1 move down 2 and those at 2 or 3 move up
                    // 2, so the label bobs with no net drift over 4 frames.
                    if (this.frame % 4 < 2) {
                        this.y += 2;
                    } else {
                        this.y -= 2;
                    }
            }
        }

        // Example: baseTime 1000 and a current shifted time of 4000 give 3000, so the label
        // expires; a difference that goes negative after the 28-bit mask wraps never counts as
        // expired.
        boolean expired = (int)(Game.tickTime >> 10 & 0xFFFFFFFL) - this.baseTime >= 3000;
        // True while frame is below 25 and fewer than 3000 shifted units have passed since
        // construction.
        return this.frame < 25 && !expired;
    }
}
