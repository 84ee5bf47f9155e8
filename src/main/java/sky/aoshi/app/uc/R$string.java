/*
 * String resource ids, resolved by J2ABMIDletActivity.indexOf from names such as "string.TEXT_OK"
 * through a getField lookup that matches case exactly. They are compile-time constants, so code
 * that names them directly keeps the old value until it is recompiled.
 */
package sky.aoshi.app.uc;

public final class R$string {
	/**
	 * Lookups must use the spelling as written, "string.TEXT_AUOTMED_HQ"; any other spelling fails
	 * with a no field error.
	 */
	public static final int TEXT_AUOTMED_HQ = 2131034136;
	public static final int TEXT_AUTOMED_HP = 2131034137;
	public static final int TEXT_AUTOMED_HP_PERCENT = 2131034138;
	public static final int TEXT_AUTOMED_MP = 2131034139;
	public static final int TEXT_AUTOMED_MP_PERCENT = 2131034140;
	public static final int TEXT_AUTO_HP = 2131034141;
	public static final int TEXT_AUTO_MP = 2131034142;
	/**
	 * Fields are ordered by name, not by value: TEXT_CHANG_CARD has a smaller value than
	 * TEXT_AUOTMED_HQ above.
	 */
	public static final int TEXT_CHANG_CARD = 2131034133;
	public static final int TEXT_CHANNEL = 2131034158;
	public static final int TEXT_CHARGE_PASS = 2131034134;
	public static final int TEXT_CMNET = 2131034144;
	public static final int TEXT_CMWAP = 2131034145;
	public static final int TEXT_COMFIRMID = 2131034123;
	public static final int TEXT_COMFIRMPASSWORD_LONG = 2131034127;
	public static final int TEXT_CONTENT = 2131034132;
	public static final int TEXT_COUNT = 2131034154;
	public static final int TEXT_EMPTY = 2131034135;
	public static final int TEXT_HIGH_PRICE = 2131034156;
	public static final int TEXT_IDINPUT = 2131034122;
	public static final int TEXT_ID_TYPE = 2131034121;
	public static final int TEXT_INPUT_CONFIRM_LOCK = 2131034162;
	public static final int TEXT_INPUT_SAFE_LOCK = 2131034163;
	public static final int TEXT_INPUT_SENIOR_PASS = 2131034160;
	public static final int TEXT_INPUT_SET_SAFE_LOCK = 2131034161;
	public static final int TEXT_ITEMMAXLEVEL = 2131034152;
	public static final int TEXT_ITEMNAME = 2131034148;
	public static final int TEXT_ITEMQUALITY = 2131034151;
	public static final int TEXT_ITEMTYPE = 2131034149;
	public static final int TEXT_LOGINNAME = 2131034115;
	public static final int TEXT_LOGINNAME_LONG = 2131034125;
	public static final int TEXT_MINLEVEL = 2131034153;
	public static final int TEXT_NETTYPE = 2131034143;
	public static final int TEXT_OK = 2131034117;
	public static final int TEXT_PASSWORD = 2131034116;
	public static final int TEXT_PASSWORD_LONG = 2131034126;
	public static final int TEXT_PRICE = 2131034155;
	public static final int TEXT_QUESTIONTYPE = 2131034131;
	public static final int TEXT_RECEIVER = 2131034159;
	/**
	 * TEXT_REFER_ID and TEXT_REFRE_NAME are spelled differently, and each must be written as
	 * declared.
	 */
	public static final int TEXT_REFER_ID = 2131034129;
	public static final int TEXT_REFRE_NAME = 2131034130;
	public static final int TEXT_REGISTER_HINT = 2131034124;
	public static final int TEXT_REGISTER_HINT2 = 2131034128;
	public static final int TEXT_RETURN = 2131034118;
	public static final int TEXT_SENIOR_PASSWORD = 2131034119;
	public static final int TEXT_TIME = 2131034157;
	public static final int TEXT_TRUENAME = 2131034120;
	public static final int TEXT_UNINET = 2131034146;
	public static final int TEXT_UNION_BATTLE = 2131034147;
	/**
	 * TEXT_WEAPON_POS is spelled differently from R$array.WEAON_TYPE_LIST; lookups must keep each
	 * class's own spelling.
	 */
	public static final int TEXT_WEAPON_POS = 2131034150;
	/**
	 * The lowercase names app_des, app_name and app_name_tencent hold the smallest values in this
	 * class.
	 */
	public static final int app_des = 2131034114;
	public static final int app_name = 2131034112;
	public static final int app_name_tencent = 2131034113;
}
