/*
 * Resource ids for string arrays, found by indexOf under names such as "array.YESNO_LIST". These
 * are compile-time constants, so code that names them directly must be recompiled when a value
 * changes.
 */
package sky.aoshi.app.uc;

public final class R$array {
	public static final int CHAT_CHANNEL = 2131099654;
	public static final int ID_TYPE_LIST = 2131099648;
	public static final int ITEM_TYPE_LIST = 2131099652;
	public static final int KEFU_QUESTION_LIST = 2131099655;
	public static final int OWNSHOP_MONEY_TYPE = 2131099651;
	public static final int QUARLITY_LIST = 2131099650;
	public static final int WEAON_TYPE_LIST = 2131099653;
	public static final int YESNO_LIST = 2131099649;
}
