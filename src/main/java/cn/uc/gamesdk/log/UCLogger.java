package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.net.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * 类UCLogger提供了SDK内部日志输出的接口。
 * 该类中提供了日志的基本输出方法，包括调试，错误
 * ，警告，统计，更新等信息。
 */
public final class UCLogger {
	
	//日志输出时用到的基本Tag
	private static final String TAG = "UCGameSdk";
	
	// 默认的日志输出等级为调试等级
	private static UCLogLevel currentLevel = UCLogLevel.DEBUG;

	/**
	 * 根据给定的日志类型输出日志信息
	 * @param kind 日志类型
	 * @param extra 日志信息
	 */
	private static void logToLogcat(LogKind kind, String extra) {
		//不同类型的日志调用不同的Log方法输出
		if (kind == LogKind.DEBUG) {
			Log.d(TAG, extra);
		}
		if (kind == LogKind.WARN) {
			Log.w(TAG, extra);
		}
		if (kind == LogKind.ERROR) {
			Log.e(TAG, extra);
		}
		if (kind == LogKind.UPDATE) {
			Log.i(TAG, extra);
		}
		if (kind == LogKind.STAT) {
			Log.i(TAG, extra);
		}
	}

	/**
	 * 按照给定的格式记录日志。
	 * @param kind 日志的类型。
	 * @param className 日志来源的类名。
	 * @param methodName 日志来源的方法名。
	 * @param extra 日志的附加信息。
	 * @param ex 从异常中获取的堆栈信息
	 */
	private static void writeRecord(LogKind kind, String className, String methodName, String extra, Exception ex) {
		// 获取最终的日志内容
		if (ex != null){
			// The stack trace goes on a new line after any message. With no message, the trace is
			// the whole extra.
			if (!StringUtil.isEmpty(extra)){
				extra = extra + "\r\n" + stackTraceToString(ex);
			}
			else{
				extra = stackTraceToString(ex);
			}
		}
		
		// The record is class`method`extra with null names as empty strings. A null extra without
		// an exception prints as "null".
		extra = String.format("%s`%s`%s", className == null ? "" : className,
				methodName == null ? "" : methodName, extra);
		// 将日志写入文件
		LogWriter.writeLogLine(extra,kind);
		// 同时输出到Logcat控制台
		logToLogcat(kind, extra);
	}
	
	/**
	 * 将异常堆栈中的信息解析成字符串
	 * @param ex 指定的异常
	 * @return 异常堆栈的字符串值
	 */
	private static String stackTraceToString(Exception ex)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ex.printStackTrace(new PrintStream(out));
		return out.toString();
	}

	/**
	 * 设置日志输出的等级
	 * @param level 日志的等级
	 */
	public static void setLevel(UCLogLevel level) {
		currentLevel = level;
	}
	
	/**
	 * 强制写入未完成的日志数据
	 */
	public static void flush(){
		//输出所有未闭环的统计事件
		dumpStatLogs("", "K", 0);
	}

	/**
	 * Synchronized with recordStartTime and clearStatStart. Only entries with a positive start are
	 * dumped. An empty filter matches every key, a non-empty one matches by prefix, and a null
	 * filter matches nothing.
	 */
	private static synchronized void dumpStatLogs(String filter, String action, long extra){
		try{
			for(Iterator i = GlobalState.statStartTimes.entrySet().iterator();i.hasNext();){
				Map.Entry entry = (Map.Entry)i.next();
				String key = (String)entry.getKey();
				
                if(((Long)entry.getValue()).longValue() > 0 && filter != null 
						&& (((filter.length() > 0) && key.startsWith(filter))||(filter.length()== 0))){
					// The long argument becomes the end time and the extra text is empty. Each
					// dumped event is then cleared, so it is written once.
					logStat(key, action, "", extra);
					LogWriter.clearStatStart(key);
				}

			}
		}catch(Exception ex){
			// Any failure while dumping is logged as a warning with the tag as module.
			logWarnWithException(TAG, "dumpStatLogs", "", ex);
		}
	}
	
	/**
	 * 记录未知错误,错误级别记录为1.
	 * @see #logErrorWithCode(String, String, String, String, Exception, int)
	 * 
	 * @param module 产生此日志的模块名称
	 * @param shortMsg 简短的错误消息
	 * @param ucEx 发生的异常
	 */
	public static void logUnknownError(String module, String shortMsg, Exception ucEx){
		logErrorWithCode(module, shortMsg, "unknown error", null, ucEx, 1);
	}
	
	/**
	 * 记录调试日志.这个方法记录的日志不带有异常堆栈信息.
	 * @param module 执行产生调试日志的模块名称或类名称.
	 * @param extra 产生调试信息的额外说明信息.
	 * @param message 产生调试信息的实际内容.
	 */
	public static void logDebug(String module, String extra, String message) {
		// logDebugWithException puts its extra argument in the method column of the record.
		logDebugWithException(module, extra, message, (Exception)null);
	}

	/**
	 * 记录调试信息的日志.这个方法需要记录异常的基本堆栈信息.
	 * @param module 执行产生调试日志的模块名称或类名称.
	 * @param extra 产生调试信息的额外说明信息.
	 * @param message 产生调试信息的实际内容.
	 * @param ex 需要输出的异常.
	 */
	public static void logDebugWithException(String module, String extra, String message, Exception ex) {
		// Writes only when the current level's ordinal is at least DEBUG's, so the order of the
		// UCLogLevel constants decides filtering.
		if (currentLevel.ordinal() >= UCLogLevel.DEBUG.ordinal()) {
			writeRecord(LogKind.DEBUG, module, extra, message, ex);
		}
	}

	/**
	 * 记录业务中出现的错误.错误级别记录为2
	 * @param module 产生此错误的SDK内部模块或类.
	 * @param message 错误实际描述的详细消息.
	 * @param extra 产生错误的行为或附加信息
	 * @param ucException 产生此错误的过程中抛出的异常信息.
	 */
	public static void logError(String module, String message, String extra, String ucException) {
		logErrorWithException(module, message, extra, ucException, null);
	}
	
	/**
	 * 记录业务中出现的带有异常的错误.错误级别记录为2
	 * @param module 产生此错误的SDK内部模块或类.
	 * @param message 错误实际描述的详细消息.
	 * @param extra 产生错误的行为或附加信息
	 * @param ucException 产生此错误的过程中抛出的异常信息.
	 * @param ex 运行过程中产生的异常,其堆栈信息会被记录.可以为null.
	 */
	public static void logErrorWithException(String module, String message, String extra, String ucException, Exception ex)
	{
		logErrorWithCode(module, message, extra, ucException, ex, 2);
	}
	
	/**
	 * 记录错误信息.这个方法最终记录的错误日志参数如下:<br/>
	 * <ul>
	 * 	<li>产生错误的模块或类</li>
	 * 	<li>错误实际描述的详细消息</li>
	 * 	<li>游戏id</li>
	 * 	<li>错误的级别</li>
	 * 	<li>产生错误的行为 或 附加信息</li>
	 *  <li>用户当前的网络信息</li>
	 *  <li>产生错误的过程中抛出的异常信息</li>
	 * </ul> 
	 *
	 * 
	 * @param module 产生此错误的SDK内部模块或类.
	 * @param message 错误实际描述的详细消息.
	 * @param extra 产生错误的行为或附加信息
	 * @param ucException 产生此错误的过程中抛出的异常信息.
	 * @param ex 运行过程中产生的异常,其堆栈信息会被记录.可以为null.
	 * @param level 错误的级别.
	 */
	public static void logErrorWithCode(String module, String message, String extra, String ucException, Exception ex, int level)
	{
		if (currentLevel.ordinal() >= UCLogLevel.ERROR.ordinal()) 
		{
			writeErrorRecord(module, message, extra, ucException,ex, level);
		}
	}
	
	/**
	 * 关闭页面时的日志记录请求.页面关闭时将会输出尚未闭环的页面统计事件.
	 */
	public static void logPageClose(){
		// Only events whose names start with "page." are closed, with the current time as end.
		dumpStatLogs("page.", "close", System.currentTimeMillis());
	}
	
	/** 
	 * 记录告警信息.
	 * @see #logWarnWithException(String, String, String, Exception)
	 * @param module 产生警告的模块或类.
	 * @param message 警告的实际详细消息.
	 * @param extra 产生警告的相关信息或行为.
	 */
	public static void logWarn(String module, String message, String extra) {
		logWarnWithException(module, message, extra, (Exception)null);
	}
	/**
	 * 记录告警信息.这个告警信息将会带有相关的运行产生的异常堆栈跟踪信息.
	 * @param module 产生警告的模块或类.
	 * @param message 警告的实际详细消息.
	 * @param extra 产生警告的相关信息或行为.
	 * @param ex 运行过程中产生的异常.可以为NULL.
	 */
	public static void logWarnWithException(String module, String message, String extra, Exception ex){
		if (currentLevel.ordinal() >= UCLogLevel.WARN.ordinal()) {
			writeRecord(LogKind.WARN, module, message, extra, ex);
		}
	}
	
	/**
	 * 记录耗时日志.
	 * 事件名称为：<code>cost-{costModule}.{costMsg}</code>
	 * @param costModule 要统计的模块.
	 * @param costMsg 要统计的方法信息.
	 * @param extra 统计的事件动作.
	 * @param clientParams 附带的一些扩展信息.
	 */
	public static void logCost(String costModule, String costMsg, String extra, String clientParams){
		// The "cost-" prefix is what logCostSummary filters on.
		logTimed("cost-" + costModule + "." + costMsg, extra, clientParams);
	}
	
	
	/**
	 * 写错误记录.
	 */
	private static void writeErrorRecord(String module, String message, String extra, String ucException, Exception ex, int errorLevel)
	{
		// 获取最终的日志内容
		if(ex != null){
			if(!StringUtil.isEmpty(ucException)){
				ucException = ucException + "\r\n" + stackTraceToString(ex);
			}else{
				ucException = stackTraceToString(ex);
			}
		}

		// Uses GlobalState.ucid, whereas LogWriter builds its directories from gameParams.
		int gameId = GlobalState.ucid;
		String networkInfo = NetworkUtil.getNetworkInfo(GlobalState.appContext);

        // 写日志文件
		if(module == null) module = "";
		if(message == null) message = "";
		if(extra == null) extra = "";
		if(networkInfo == null) networkInfo = "";
		if(ucException == null) ucException = "";
		// Fields are separated by backticks. Newlines in the exception text become <br> and
		// carriage returns are removed, so each error stays on one line.
		String sLogLine = String.format("%s`%s`%d`%d`%s`%s`%s", module,
        		message, gameId, errorLevel,
				extra, networkInfo, ucException.replace("\n", "<br>").replace("\r", ""));
		
		// Logcat receives only the exception text, not the full record.
		LogWriter.writeLogLine(sLogLine, LogKind.ERROR);
		// 同时输出到Logcat控制台
		logToLogcat(LogKind.ERROR, ucException);		
	}

	/**
	 * 记录耗时汇总的日志内容.这个方法将会输出所有尚未闭环的耗时事件.
	 */
	public static void logCostSummary() 
	{
		//调用转储方法直接输出
		dumpStatLogs("cost-", "cost", System.currentTimeMillis());
	}

	/**
	 * 记录更新信息.
	 * @param action 执行的更新操作方法.
	 * @param type 需要更新的内容.
	 * @param description 操作的详细描述.
	 */
	public static void logUpdate(String action, String type, String description) {
		//直接调用写记录方法进行实际的内容输出
		writeRecord(LogKind.UPDATE, action, type, description, null);
	}

	/**
	 * 以当前时间记录统计事件.
	 * 这个方法最终的输出结果为：<code>eventName`eventAction`{startTime}`{currentTime}`{gameId}`{extra}</code>
	 * @param eventName 要统计的事件名称.
	 * @param eventAction 要统计的事件动作.
	 * @param extra 附带的一些扩展信息.
	 */
	public static void logTimed(String eventName, String eventAction, String extra) {
		logStat(eventName, eventAction, extra, System.currentTimeMillis());
	}

	/**
	 * 按照给定的格式输出统计日志.
	 * @param eventName 要统计的名称.
	 * @param eventAction 要统计的事件.
	 * @param extra 附带的一些扩展信息.
	 * @param eventDate 需要输出的事件发生时间.
	 */
	public static void logStat(String eventName, String eventAction, String extra, long eventDate)
	{
		// "enter" stores the current time as the start and ignores eventDate. Any other action
		// writes only if a positive start exists, then clears it, so a second end for one start is
		// dropped.
		if (eventAction.equals("enter"))
		{
			//记录入口事件
			LogWriter.recordStartTime(eventName, System.currentTimeMillis());
		}
		else
		{
			//只处理之前有开始信息匹配的结束请求记录
			if (!LogWriter.hasStatStart(eventName)) { return;}
			
			int gameId = GlobalState.ucid;
			// With a start of 1000, eventDate 1250 and game 5, the line is
			// name`action`1000`1250`5`extra.
			String sLogLine = String.format("%s`%s`%d`%d`%d`%s", eventName, eventAction,
					LogWriter.getStatStartTime(eventName), eventDate, gameId, extra);
			LogWriter.writeLogLine(sLogLine, LogKind.STAT);
			logToLogcat(LogKind.STAT, sLogLine);
			LogWriter.clearStatStart(eventName);	
		}		
	}
	
	public static void logStatEvent(String name, String action, String extra) {
		int gameId = GlobalState.ucid;
		//整理需要输出到日志文件的内容
		String line = String.format("%s`%s`%d`%d`%d`%s", name, action, 0, 0, gameId, extra);
		LogWriter.writeLogLine(line, LogKind.STAT);
		logToLogcat(LogKind.STAT, line);
	}
}
