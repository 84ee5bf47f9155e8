/*
 * Pairs a business string with the menu item that owns it; MenuItemParams creates one in
 * setActionBusiness.
 */
package cn.uc.gamesdk.ui.params;

class Action {

	final MenuItemParams menuItem;
	private String business;

	public Action(MenuItemParams menuItem, String business) {
		this.menuItem = menuItem;
		this.business = business;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	/**
	 * Only the business is printed, leaving out menuItem, so MenuItemParams.toString, which prints
	 * its action, does not loop back into itself.
	 */
	@Override
	public String toString() {
		return "Action [_business=" + business + "]";
	}

}
