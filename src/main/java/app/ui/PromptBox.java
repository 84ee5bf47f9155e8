package app.ui;

/**
 * A server prompt (packet 1528). Flag bits: 2 asks for input or choices, 4 names a target, 8
 * carries attachments.
 */
public final class PromptBox {
    public byte type;
    public byte style;
    public int flags;
    public String text;
    public int duration;
    public long startTime;
    public byte icon;
    public short commandId;
    public byte[] payload;
    public byte inputType;
    public int choiceCount;
    public String[] choiceLabels;
    public byte[] choiceValues;
    public boolean hasCancel;
    public byte[][] attachments;
    public byte targetKind;
    public byte targetMode;
    public String targetName;
    public int targetX;
    public int targetY;
    public byte targetRow;
    public byte targetCol;
    public boolean answered;
}
