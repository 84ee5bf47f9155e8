/*
 * Keeps at most one dialog-style PageController open at a time in a static field. showView closes
 * any current view through onRelease before creating and showing a new one, and dismiss releases
 * it and clears the field. Only TYPE_DEFAULT is handled; other types do nothing and the data
 * argument is not read.
 */
package cn.uc.gamesdk.view;

import android.content.Context;

import cn.uc.gamesdk.view.login.PageController;
import cn.uc.gamesdk.view.login.ProgressView;

import org.json.JSONObject;

/**
 * 类功能描述: 对话框管理器
 *
 */
public class DialogManager {

	public static final int TYPE_DEFAULT = 1;
	
	private static PageController currentView = null;
	
	public static void show(int type, Context context){
		showView(type, context, null);
	}

	public static void dismiss(){
		if(currentView != null){
			currentView.onRelease();
			currentView = null;
		}
	}

	public static void showView(int type, Context context, JSONObject data){
		switch(type){
		case TYPE_DEFAULT:
			dismiss();
			currentView = new ProgressView(context);
			currentView.show();
			break;
		}
	}
}
