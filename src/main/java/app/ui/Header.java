/*
 * Bare holder for a label, text lines, raw bytes, flags and an offset.
 */
package app.ui;

public final class Header {
    String label;
    String[] lines;
    byte[] data;

    byte flagA;
    byte flagB;
    byte kind;
    byte flagC;
    int offset;

    public Header() {}

}
