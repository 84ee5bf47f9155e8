package cn.uc.gamesdk.view.menu;

/**
 * 菜单点击事件回调接口
 */
public interface MenuClickListener {
	
	/**
	 * 菜单项被点击后回调
	 */
	void onMenuAction();
	
}
