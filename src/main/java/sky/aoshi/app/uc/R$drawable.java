/*
 * Drawable resource ids; indexOf resolves "drawable.icon" to the value of the icon field.
 */
package sky.aoshi.app.uc;

public final class R$drawable {
	public static final int face = 2130837504;
	public static final int icon = 2130837505;
	public static final int item = 2130837506;
	public static final int logo = 2130837507;
	public static final int quest = 2130837508;
}
