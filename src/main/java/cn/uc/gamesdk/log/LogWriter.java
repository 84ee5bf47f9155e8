/*
 * Appends timestamped lines to per-kind log files and deletes expired ones. writeLogLine is the
 * single entry point for writing: on its first call in a process it runs the retention sweep and
 * loads the stat filter list, then resolves a directory through resolveLogDir, buildLogPath and
 * resolveBaseDir, and appends to a file named by buildLogFileName. Directories come from
 * GlobalState.appContext and GlobalState.gameParams, so both must be set before logging for
 * internal storage and the game id to be used. The stat start-time helpers read and write
 * GlobalState.statStartTimes, where a value of 0 marks an event as closed.
 */
package cn.uc.gamesdk.log;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/**
 * LogWriter集中了日志基本的归档，格式化，保存操作。
 * 同时也会删除过期日志。<br/>
 * 统计过滤配置文件路径为：ucgamesdk/config/statcost_filter.ini<br/>
 * 日志可保存在SDCard或手机内存中。归档日志使用的默认天<br/>
 * 数规则：<br/>
 * <table border="1" style="border-collapse: collapse">
 * 	<thead>
 * 		<tr><td>日志种类</td><td>默认保留时间</td><td>会记录到内部存储</td></tr>
 * 	</thead>
 * 	<tbody>
 * 		<tr><td>DEBUG</td><td>7天</td><td>否</td></tr>
 * 		<tr><td>WARN</td><td>15天</td><td>否</td></tr>
 * 		<tr><td>ERROR</td><td>30天</td><td>是</td></tr>
 * 		<tr><td>UPDATE</td><td>30天</td><td>是</td></tr>
 * 		<tr><td>STAT</td><td>30天</td><td>是</td></tr>
 * 	</tbody>
 * </table>
 * 日志在SD卡上的存储路径为：/ucgamesdk/{gameid}/logs/<br/>
 */
@SuppressWarnings("rawtypes")
public class LogWriter {
	// 统计关键环节的耗时的忽略列表的配置文件路径
	private static final String FILTER_CONFIG_PATH = "ucgamesdk/config/statcost_filter.ini";
	// 记录错误日志的存储路径，{0}：SD卡路径，{1}：游戏id
	private static final String ERRLOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/errlog";
	// 记录警告日志的存储路径，{0}：SD卡路径，{1}：游戏id
	private static final String WARNLOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/warnlog";
	// 记录调试日志的存储路径，{0}：SD卡路径，{1}：游戏id
	private static final String DEBUGLOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/debuglog";
	// 记录更新日志的存储路径，{0}：SD卡路径，{1}：游戏id
	private static final String UPDATELOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/updatelog";
	// 记录统计日志的存储路径，{0}：SD卡路径，{1}：游戏id
	private static final String STATLOG_DIR_FORMAT = "%s/ucgamesdk/%d/logs/statlog";
	// 内部存储中错误日志的存储路径，{0}：内部存储路径
	private static final String LEGACY_ERRLOG_DIR_FORMAT = "%s/errlog";
	// 内部存储中更新日志的存储路径，{0}：内部存储路径
	private static final String LEGACY_UPDATELOG_DIR_FORMAT = "%s/updatelog";
	// 内部存储中统计日志的存储路径，{0}：内部存储路径
	private static final String LEGACY_STATLOG_DIR_FORMAT = "%s/statlog";
	
	/**
	 * Static, so the expiry sweep runs at most once per process however many lines are written.
	 */
	private static boolean cleanupDone = false; //标记一次运行是否已清理过,true表示已清理
	/**
	 * Set even when reading fails, so a missing or unreadable config file is not retried on later
	 * writes.
	 */
	private static boolean filterLoaded = false; //标记统计过滤信息是否已从配置文件中读取,true表示已读取
	
	/**
	 * One rule per LogKind, walked by cleanupOldLogs; internal storage is swept only for rules
	 * with keepInternal true.
	 */
	private static ArrayList retentionRules = new ArrayList();
	static {
		retentionRules.add(new LogRetentionRule(LogKind.DEBUG, 7, false));
		retentionRules.add(new LogRetentionRule(LogKind.WARN, 15, false));
		retentionRules.add(new LogRetentionRule(LogKind.ERROR, 30, true));
		retentionRules.add(new LogRetentionRule(LogKind.UPDATE, 30, true));
		retentionRules.add(new LogRetentionRule(LogKind.STAT, 30, true));
	}

	/**
	 * 获取日志过滤列表的输入流
	 * 
	 * @return 输入流，出错时为null
	 */
	public static InputStream openFilterConfig() {
		InputStream stream = null;

		try {
			// Any failure is printed and swallowed, so callers get null and must cope with it.
			stream = AppUtils.openAsset(FILTER_CONFIG_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stream;
	}
	
	/**
	 * 根据日志的存储位置返回基本目录.
	 * @param context the application context.
	 * @param location 日志的存储位置.
	 * @return 基本目录.
	 */
	private static String resolveBaseDir(Context context, LogLocation location) {
		String baseDir = null;
		
		// Returns null when internal storage is requested without a context, or when external
		// storage is missing or not writable; callers treat null as "nothing to write or clean".
		switch(location){
		case INTERNAL:
			if (context != null){
				baseDir = context.getFilesDir().getPath();
			}
			break;
		case SDCARD:
			File sdcardDir = Environment.getExternalStorageDirectory();
			if (sdcardDir != null && sdcardDir.canWrite()){
				baseDir = sdcardDir.getAbsolutePath();
			}
		
		}
		
		return baseDir;
	}
	
	
	/**
	 * 根据当前时间创建日志的文件名称.<br/>
	 * debug,warn,update的命名格式为：
	 * <b>debug/warn/update_yyyyMMddkk.log</b><br/>
	 * error,stat的命名格式为：<b>error/stat_yyyyMMddkkmm.log</b><br/>
	 * @param kind 日志的类型
	 * @return 该日志的文件名称
	 */
	public static String buildLogFileName(LogKind kind)
	{
		// ERROR and STAT add the mm field, so their file names change with each minute while the
		// other kinds share one file for the whole hour pattern.
		String timeValue = StringUtil.formatCurrentTime("yyyyMMddkk");
		//error和stat的日志文件有所不同
		if(kind == LogKind.ERROR || kind == LogKind.STAT)
			timeValue = StringUtil.formatCurrentTime("yyyyMMddkkmm");
		
		String result = null;
		
		switch(kind)
		{
		case DEBUG:
			result = "debug_" + timeValue + ".log";
			break;
			
		case WARN:
			result = "warn_" + timeValue + ".log";
			break;
			
		case ERROR:
			result = "error_" + timeValue + ".log";
			break;
			
		case UPDATE:
			result = "update_" + timeValue + ".log";
			break;
			
		case STAT:
			result = "stat_" + timeValue + ".log";
			break;
			
		// Not reached for the five current LogKind values; it only guards against a kind added
		// later.
		default:
			result = "unknown_" + timeValue + ".log";
		}
		
		return result;
	}

	/**
	 * 根据给定的日志类型创建保存当前日志的目录路径
	 * 
	 * @param kind 日志的类型
	 * @param location 日志的存储位置
	 * @return 日志目录路径，无法获取时为null
	 */
	public static String buildLogPath(LogKind kind, LogLocation location) {
		String baseDir = resolveBaseDir(GlobalState.appContext, location);
		// Stays 0 until gameParams is set, so early logs land under ucgamesdk/0/logs.
		int gameId = 0;
		if (GlobalState.gameParams != null){
			gameId = GlobalState.gameParams.getGameId();
		}

		// Example: base "/sdcard", game id 42, DEBUG gives "/sdcard/ucgamesdk/42/logs/debuglog";
		// the same kind on INTERNAL uses the same per-game layout under the app files directory.
		if(baseDir!=null){
			switch (kind) {
			case DEBUG:
                baseDir = String.format(DEBUGLOG_DIR_FORMAT, baseDir, gameId);
				break;
			case WARN:
                baseDir = String.format(WARNLOG_DIR_FORMAT, baseDir, gameId);
				break;
			case ERROR:
				// On internal storage the app files directory is already private to the app, so
				// the shorter layout without game id is used, e.g. "<filesDir>/errlog".
				if (location == LogLocation.SDCARD){
					baseDir = String.format(ERRLOG_DIR_FORMAT, baseDir, gameId);
				}else{
					baseDir = String.format(LEGACY_ERRLOG_DIR_FORMAT, baseDir);
				}
				break;
			case UPDATE:
				if (location == LogLocation.SDCARD){
					baseDir = String.format(UPDATELOG_DIR_FORMAT, baseDir, gameId);
				}else{
					baseDir = String.format(LEGACY_UPDATELOG_DIR_FORMAT, baseDir);
				}
				break;
			case STAT:
				if (location == LogLocation.SDCARD){
					baseDir = String.format(STATLOG_DIR_FORMAT, baseDir, gameId);
				}else{
					baseDir = String.format(LEGACY_STATLOG_DIR_FORMAT, baseDir);
				}
				break;
			default:
				baseDir = null;
			}
		}

		return baseDir;
	}

	/**
	 * 清除指定目录下面的超过保存天数的旧日志
	 * 
	 * @param dirName 目录名称
	 * @param remainDays 日志保存的天数
	 */
	private static void cleanOldLogs(String dirName, int remainDays) {
		// 过期日志保存日期，比这个日期早的日志都将被删除
		Calendar dateBase = Calendar.getInstance();
		// Cutoff instant: with remainDays 7, a log dated 8 days back falls before it and is
		// deleted, one dated 6 days back is kept.
		dateBase.add(Calendar.DATE, -remainDays); // 减去指定天数
		Calendar logDate = Calendar.getInstance(); // 日志记录日期
		
		File dirFile = new File(dirName);
		if(dirFile.exists() && dirFile.isDirectory() && dirFile.canWrite()) {
			// 满足条件的日志文件，全部删除
			for(File f : dirFile.listFiles()) {
				if (f == null) continue;
				
				String logName = f.getName();
				// The date is taken as the 8 characters after the first underscore, e.g. "debug_"
				// gives pos 5 and endPos 14, so substring(6, 14) must be yyyyMMdd.
				int pos = logName.indexOf("_");
				int endPos = pos + 8 + 1;
				
				
		        //日志名称不符合规则时，日志日期视为很早的日期
				logDate.set(1970, 1, 1);
				// Names with no underscore or fewer than 8 characters after it, and names whose
				// digits fail to parse, keep the fallback date and are therefore deleted with the
				// expired logs.
				if (pos >= 0 && endPos <= logName.length())
				{
					String dateString = logName.substring(pos + 1, endPos);
					String yearString = dateString.substring(0, 4);
					String monthString = dateString.substring(4, 6);
					String dateStr = dateString.substring(6, 8);
					try{
						int year = Integer.parseInt(yearString);
						int month = Integer.parseInt(monthString);
						// Calendar months start at 0, so "01" in the name maps to month 0.
						if (month > 0) { month--; }
						int date = Integer.parseInt(dateStr);
						logDate.set(year, month, date);
					}catch(Exception ex){
						
					}
				}
				
				if (logDate.before(dateBase))
				{
					f.delete();
				}
			}
		}
	}
	
	/**
	 * 记录指定事件的开始时间
	 * 
	 * @param name
	 *            需要记录的事件唯一标识
	 * @param val
	 *            需要记录的开始时间
	 */
	public static synchronized void recordStartTime(String name, long val) {
		// Overwrites any earlier start for the same name, so a repeated "enter" restarts the
		// measured interval.
		GlobalState.statStartTimes.put(name, val);
	}
	
	/**
	 * 根据日志数据创建出日志并保存
	 * @param extra 日志信息
	 * @param kind 日志类型
	 */
	public static void writeLogLine(String extra, LogKind kind) {		
	
		// Runs before the directory lookup, so the first write of a run also triggers the sweep
		// and filter load even if this write itself is dropped.
		cleanupOldLogs();
		
		loadFilterList(); 
		
		String logBase = resolveLogDir(kind);
		// No usable storage for this kind: the line is dropped silently.
		if (logBase == null) { return; }
		
		File dirFile = new File(logBase);
	    if(!dirFile.exists()){ dirFile.mkdirs(); }
		
		String fileName = buildLogFileName(kind);
		// 每条日志内容的格式为：yyyy-MM-dd kk:mm:ss.fff`日志内容
		StringBuffer buffer = new StringBuffer();
		RandomAccessFile file = null;
		try{
			//记录日志
			file = new RandomAccessFile(logBase + "/" + fileName, "rw");
			String curDateString = StringUtil.formatCurrentTime("yyyy-MM-dd kk:mm:ss.fff") + "`";
			StringBuffer line = buffer.append(curDateString).append(extra + "\r\n");
			// Seeking to the current length makes each write an append, so files opened several
			// times in the same hour or minute accumulate lines.
			file.seek(file.length());
			file.write(line.toString().getBytes());
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if (file != null) 
			{
				try{
					file.close();
				}catch(Exception ex){ex.printStackTrace();}
			}
		}
	}

	/**
	 * 检查指定事件是否存在
	 * 
	 * @param name 事件名称
	 * @return 事件是否存在， true为存在
	 */
	public static boolean hasStatStart(String name) {
		// A key cleared by clearStatStart holds 0 and so counts as absent here.
		return GlobalState.statStartTimes != null
				&& GlobalState.statStartTimes.containsKey(name)
				&& ((Long) GlobalState.statStartTimes.get(name)).longValue() > 0;
	}

	/**
	 * 获取指定事件记录的开始时间
	 * 
	 * @param name 事件名称
	 * @return 开始时间，未记录时为0
	 */
	public static long getStatStartTime(String name) {
		// Returns 0 both for unknown names and for cleared ones.
		return GlobalState.statStartTimes.containsKey(name) ? ((Long) GlobalState.statStartTimes.get(name)).longValue() : 0;
	}

	/**
	 * 解析出给定的日志类型对应的日志保存目录.
	 * @param kind 日志的类型.
	 * @return 日志保存目录.
	 */
	private static String resolveLogDir(LogKind kind)
	{
		String logDir = null;
		
		//在不支持SD卡的设备上,ERROR,UPDATE,STAT日志记录到内部存储.
		if (kind == LogKind.ERROR || kind == LogKind.UPDATE || kind == LogKind.STAT){
			if (ImageLoader.isSdcardAvailable()){ 
				logDir = buildLogPath(kind, LogLocation.SDCARD);
			}else{
				logDir = buildLogPath(kind, LogLocation.INTERNAL);
			}
		}else{
			logDir = buildLogPath(kind, LogLocation.SDCARD);
		}
		
		return logDir;
	}
	
	/**
	 * 清理过期日志
	 */
	private static void cleanupOldLogs()
	{
		// Not synchronized, so concurrent first writes could each start a sweep before the flag is
		// set.
		if (cleanupDone) { return; }
		for (Iterator i = retentionRules.iterator(); i.hasNext();)
		{
			LogRetentionRule rule = (LogRetentionRule) i.next();
			
			String ruleKindLogDir = LogWriter.buildLogPath(rule.getKind(), LogLocation.SDCARD);
			if (ruleKindLogDir != null)
			{
				LogWriter.cleanOldLogs(ruleKindLogDir, rule.getRetentionDays());
			}
			
			if (rule.isKeepInternal())
			{
				ruleKindLogDir = LogWriter.buildLogPath(rule.getKind(), LogLocation.INTERNAL);
				if (ruleKindLogDir != null)
				{
					LogWriter.cleanOldLogs(ruleKindLogDir, rule.getRetentionDays());
				}
			}
		}
		// Set only after every rule has been processed; an exception thrown inside the loop leaves
		// the flag false so the next write tries again.
		cleanupDone = true;
	}
	
	/**
	 * 加载统计过滤配置信息.
	 */
	private static void loadFilterList()
	{
		//统计过滤列表的读取
		if(!filterLoaded){		
			BufferedReader reader = null;
			try {
				// If openFilterConfig returned null, the InputStreamReader constructor throws and
				// the catch below handles it, leaving the list empty.
				reader = new BufferedReader(new InputStreamReader(openFilterConfig()), 1024);
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line of the config file, including blank ones, is appended to
					// ignoredStatCommands.
					GlobalState.ignoredStatCommands.add(line);
				}			
			} catch (Exception ex) {
				System.err.print("读取关键环节统计忽略列表错误,exception:" + ex.getMessage());
				ex.printStackTrace();
			} finally {
				IoUtils.closeQuietly(reader);
			}
			
			// Set whether or not the read succeeded.
			filterLoaded = true;
		}		
	}
	
	/**
	 * 清除指定日志事件。
	 * @param name 日志中的事件名称。
	 */
	public static synchronized void clearStatStart(String name) {
		// Stores 0 instead of removing the key, so the name stays in statStartTimes but hasStatStart
		// reports false.
		GlobalState.statStartTimes.put(name, 0L);
	}

}
