/*
 * View ids for the layouts, read by J2ABMIDletActivity.indexOf from names such as "id.OK_Button".
 * The fields must stay public and static with these exact spellings, because lookup uses getField,
 * which matches case exactly. As compile-time constants, their values are inlined into any code
 * that names them directly, so that code needs recompiling if a value changes.
 */
package sky.aoshi.app.uc;

public final class R$id {
	/**
	 * Fields are listed by name, not by value: AccID is 2131165193, while InputName_Lable further
	 * down is 2131165184.
	 */
	public static final int AccID = 2131165193;
	/**
	 * ConfirmPassword and inputConfirmPassword are distinct ids, and so are NewPassword and
	 * inputNewPassword.
	 */
	public static final int ConfirmPassword = 2131165222;
	public static final int ConfirmPassword_Lable = 2131165221;
	public static final int Confirm_AccID = 2131165195;
	public static final int InputName_Lable = 2131165184;
	/**
	 * InputPassword and inputPassword below are separate fields with different values, so
	 * "id.InputPassword" and "id.inputPassword" resolve to different ids.
	 */
	public static final int InputPassword = 2131165187;
	public static final int NewPassword = 2131165220;
	public static final int NewPassword_Lable = 2131165219;
	public static final int OK_Button = 2131165196;
	public static final int Password_Lable = 2131165186;
	public static final int QA_TypeSpin = 2131165231;
	public static final int RealName = 2131165189;
	public static final int RealName_Lable = 2131165188;
	public static final int Return_Button = 2131165197;
	/**
	 * TextView01 here and textView1 below are different names; each lookup must use the exact
	 * spelling.
	 */
	public static final int TextView01 = 2131165190;
	public static final int TextView02 = 2131165192;
	public static final int TextView03 = 2131165194;
	public static final int TextView04 = 2131165208;
	public static final int TextView05 = 2131165210;
	/**
	 * acc_type is lowercase, unlike AccID above; getField treats the two as unrelated names.
	 */
	public static final int acc_type = 2131165191;
	public static final int automed_hp = 2131165213;
	public static final int automed_hp_per = 2131165215;
	public static final int automed_mp = 2131165216;
	public static final int automed_mp_per = 2131165218;
	public static final int automed_quality = 2131165212;
	public static final int chat_channel = 2131165230;
	public static final int cure_hp_spinner = 2131165254;
	public static final int cure_mp_spinner = 2131165255;
	public static final int face_Button = 2131165227;
	public static final int help_caption = 2131165232;
	public static final int hppercent_lable = 2131165214;
	public static final int imageView1 = 2131165256;
	public static final int info = 2131165233;
	public static final int info1 = 2131165198;
	public static final int info2 = 2131165200;
	public static final int info3 = 2131165203;
	public static final int inputConfirmPassword = 2131165253;
	public static final int inputName = 2131165185;
	public static final int inputNewPassword = 2131165252;
	public static final int inputPassword = 2131165251;
	public static final int input_card = 2131165223;
	public static final int input_cardpass = 2131165224;
	public static final int input_content = 2131165225;
	public static final int input_count = 2131165199;
	public static final int input_high_price = 2131165202;
	public static final int input_money_type = 2131165250;
	public static final int input_price = 2131165201;
	public static final int input_time = 2131165204;
	public static final int item_Button = 2131165229;
	public static final int item_high_level = 2131165209;
	public static final int item_low_level = 2131165211;
	public static final int item_quality = 2131165207;
	public static final int item_type = 2131165206;
	public static final int linearLayout1 = 2131165226;
	/**
	 * midpform and the other midp names also exist in R$layout with different values, so the
	 * prefix, "id." or "layout.", decides which value indexOf returns.
	 */
	public static final int midpform = 2131165235;
	public static final int midpgauge = 2131165236;
	public static final int midpgauge_label = 2131165237;
	public static final int midpgauge_progressbar = 2131165238;
	public static final int midplist = 2131165239;
	public static final int midplistitem = 2131165240;
	public static final int midplistitem_image = 2131165241;
	public static final int midplistitem_text = 2131165242;
	public static final int midpstringitem = 2131165243;
	public static final int midpstringitem_label = 2131165244;
	public static final int midpstringitem_value = 2131165245;
	public static final int mppercent_lable = 2131165217;
	public static final int net0 = 2131165247;
	public static final int net1 = 2131165248;
	public static final int net2 = 2131165249;
	public static final int nettype_group = 2131165246;
	public static final int task_Button = 2131165228;
	public static final int textView1 = 2131165234;
	public static final int textView2 = 2131165205;
}
