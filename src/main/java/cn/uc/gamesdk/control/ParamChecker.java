/*
 * Applies game-supplied role data to shared state. fillDefaultRole fills blank role fields of a
 * payment from the stored role. checkRoleParams validates zone, role id and role name, storing
 * each valid one in GlobalState.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.util.StringUtil;

/**
 * 参数检查工具类
 */
public class ParamChecker {

	/**
	 * 角色id、角色name为空时，使用全局保存的角色信息替代
	 */
	public static void fillDefaultRole(PaymentInfo payInfo){
		// Only empty fields are replaced; non-empty values on the payment are kept.
		if(StringUtil.isEmpty(payInfo.getRoleId())){
			payInfo.setRoleId(GlobalState.roleId);
		}
		if(StringUtil.isEmpty(payInfo.getRoleName())){
			payInfo.setRoleName(GlobalState.roleName);
		}
	}

	/**
	 * 检查登陆账号时角色相关参数
	 */
	public static boolean checkRoleParams(String zoneName,String roleId,String roleNickName,StringBuilder sb){
		// Each field is checked on its own: valid ones are stored even when others fail. Every
		// invalid one appends its own message, so sb must be non-null whenever any input is empty
		// or null.
		boolean isAllValid = true;
		
		//校验区服名称
		if(StringUtil.isNotEmpty(zoneName)){
			GlobalState.gameParams.setServerName(zoneName);
		}else {
			isAllValid = false;
			// The message distinguishes an empty string from null.
			if(zoneName != null){
				sb.append("zoneName无效,CP传入的ZoneName为 空串 \n");
			}else{
				sb.append("zoneName无效,CP传入的ZoneName为" + zoneName + "\n");
			}
		}
		
		
		// 校验角色ID(RoleId)
		if (StringUtil.isNotEmpty(roleId)) {
			GlobalState.roleId = roleId;
		} else {
			isAllValid = false;
			if(roleId != null){
				sb.append("roleId无效,CP传入的roleId为 空串 \n");
			}else{
				sb.append("roleId无效,CP传入的roleId为" + roleId + "\n");
			}			
		}
		
		//校验角色name 
		if(StringUtil.isNotEmpty(roleNickName)){
			GlobalState.roleName = roleNickName;
		}else {
			isAllValid = false;
			if(roleNickName != null){
				sb.append("roleName无效,CP传入的roleName为 空串 \n");
			}else{
				sb.append("roleName无效,CP传入的roleName为" + roleNickName);
			}
		}
				
		return isAllValid;
	}
}
