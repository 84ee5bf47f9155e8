/*
 * Layout resource ids. onCreate inflates splash directly, and indexOf resolves names such as
 * "layout.login" by reflection, so the field names must keep their exact spelling.
 */
package sky.aoshi.app.uc;

public final class R$layout {
	public static final int accsafe_bind_id = 2130903040;
	public static final int auction_setprice = 2130903041;
	public static final int auctionseach = 2130903042;
	public static final int auto_medicine = 2130903043;
	public static final int change_password = 2130903044;
	public static final int charge = 2130903045;
	public static final int chat = 2130903046;
	public static final int freeze = 2130903047;
	public static final int gm_question = 2130903048;
	public static final int inputstring = 2130903049;
	public static final int login = 2130903050;
	public static final int main = 2130903051;
	/**
	 * Has the same name as R$id.midpform but a different value; the "layout." prefix selects this
	 * one.
	 */
	public static final int midpform = 2130903052;
	public static final int midpgauge = 2130903053;
	public static final int midplist = 2130903054;
	public static final int midplistitem = 2130903055;
	public static final int midpstringitem = 2130903056;
	public static final int net_select = 2130903057;
	public static final int ownshop_setprice = 2130903058;
	public static final int private_chat = 2130903059;
	public static final int register = 2130903060;
	public static final int safe_lock = 2130903061;
	public static final int safe_lock_input = 2130903062;
	public static final int safe_lock_set = 2130903063;
	public static final int set_afterfight = 2130903064;
	/**
	 * onCreate inflates this as the splash view that LayoutWaitThread waits on until it has a
	 * width. Because it is referenced directly, its value is compiled into that call.
	 */
	public static final int splash = 2130903065;
	public static final int union_battle = 2130903066;
	public static final int web_view = 2130903067;
}
