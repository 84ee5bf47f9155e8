/*
 * Holds a size, a short index and a label, without behavior.
 */
package app.ui;

public final class SpriteInfo {
	int size;
	short index;
	String label;
}
