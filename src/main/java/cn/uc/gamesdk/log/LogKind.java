package cn.uc.gamesdk.log;

/**
 * 保存日志的种类
 * 
 */
public enum LogKind {
	
	/**
	 * 错误
	 */
	ERROR, 
	
	/**
	 * 警告
	 */
	WARN, 
	
	/**
	 * 调试日志<br/>
	 * SDK内部输出的调试信息<br/>
	 */
	DEBUG, 
	
	/**
	 * 更新日志<br/>
	 * SDK内部的更新日志<br/>
	 */
	UPDATE, 
	
	/**
	 * 统计日志<br/>
	 * SDK内部统计数据
	 */
	STAT 
}
