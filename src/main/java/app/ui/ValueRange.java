/*
 * Tracks two ranges of short values, min..max and minY..maxY, plus their midpoints; extendMax
 * updates min and max, extendMin updates minY and maxY.
 */
package app.ui;

public final class ValueRange {
    short min;
    short max;
    short minY;
    short maxY;
    short centerX;
    short centerY;
    short[] history;
    int count;
    String label;
    boolean valid;
    short extent;
    short span;
    short lastValue;
    byte scale;
    short[] samples;

    /**
     * Minimums start at 10000 so the first smaller value replaces them; maximums start at 0.
     */
    public ValueRange() {
        min = 10000;
        minY = 10000;
    }

    public final void recalc() {
        // Addition binds before the shift, so this is a floored midpoint: 10 and 31 give 20.
        centerX = (short) (min + max >> 1);
        centerY = (short) (minY + maxY >> 1);
    }

    public final void extendMax(short value) {
        if (value > max)
            max = value;
        if (value < min)
            min = value;
    }

    public final void extendMin(short value) {
        if (value > maxY)
            maxY = value;
        if (value < minY)
            minY = value;
    }
}
