/*
 * Color resource ids, which indexOf looks up as "color.<field name>".
 */
package sky.aoshi.app.uc;

public final class R$color {
	public static final int BLACK = 2130968578;
	public static final int BLUE = 2130968576;
	public static final int WHIHT = 2130968577;
}
