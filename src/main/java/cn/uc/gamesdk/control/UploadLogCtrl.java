/*
 * Uploads stored error and stat log files to the server in the background and deletes them once
 * sent. startUpload starts one thread, guarded by uploadRunning, that runs uploadLogs for each
 * kind enabled in enabledFlags. uploadLogs asks LogWriter for the folder; collectLogFiles picks
 * finished files up to the uploadLimitKb budget while reporting and deleting those over 500 KB;
 * readLogContent filters and encodes their lines; and sendSdkLog posts the result synchronously.
 * The static fields are shared state read by that thread while it runs, so setEnabledFlags and
 * setUploadLimitKb affect any pass that reads them afterwards.
 */
package cn.uc.gamesdk.control;

import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.log.LogKind;
import cn.uc.gamesdk.log.LogLocation;
import cn.uc.gamesdk.log.LogWriter;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request.ServerUrls;
import cn.uc.gamesdk.request2.LogReportData;
import cn.uc.gamesdk.util.ByteUtil;
import cn.uc.gamesdk.util.net.NetworkUtil;
import cn.uc.gamesdk.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

public class UploadLogCtrl {

	private static final String TAG = "UploadLogCtrl";

	/**
	 * Byte budget per pass in KB; collectLogFiles multiplies it by 1024 and stops adding files
	 * once that many bytes are collected.
	 */
	private static int uploadLimitKb = 10; // 本次上传限制为10K长度
	/**
	 * Bit set of ERROR_TYPE and STAT_TYPE choosing which kinds startUpload handles; 0 disables
	 * uploading and 3 enables both.
	 */
	private static int enabledFlags = 0; // 默认位清零

	private static Thread uploadThread = null;

	/**
	 * Set before the thread starts and cleared at the end of its run, so a startUpload call during
	 * a pass returns at once.
	 */
	static boolean uploadRunning = false;

	/**
	 * These bits serve both as flags in enabledFlags and as the log type sent with each report.
	 */
	public static final int ERROR_TYPE = 0x0001;
	public static final int STAT_TYPE = 0x0002;

	public static int getUploadLimitKb() {
		return uploadLimitKb;
	}

	/**
	 * Blocks until the server answers; it is reached only from uploadLogs and handleTooLargeLog,
	 * both of which run on the upload thread.
	 */
	private static SdkResponse sendSdkLog(String logContent, int logType) {
		LogReportData log = new LogReportData();
		log.setContent(logContent);
		log.setLogType(logType);
		return SdkHttpWorker.postSyncWithUrl(ServerUrls.getHostUrl(),
				"system.sdklog", log);
	}

	private static String getLogTypeName(LogKind kind) {
		String logType = "";
		switch (kind) {
		case DEBUG:
			logType = "调试日志";
			break;
		case ERROR:
			logType = "错误日志";
			break;
		case STAT:
			logType = "统计日志";
			break;
		case WARN:
			logType = "警告日志";
			break;
		default:
			logType = "未知日志";
			break;
		}
		return logType;
	}

	/**
	 * 生成日志文件过大发出的错误报告
	 * 
	 * @param errTip
	 *            出错提示
	 * @return 编码后的“来源类名`方法`游戏ID`2`错误描述`网络名称`出错提示”字符串
	 */
	private static String buildTooLargeErrContent(String errTip) {
		// A missing network name becomes an empty field so the backtick-separated record still has
		// all seven fields.
		String netType = NetworkUtil.getNetworkInfo(GlobalState.appContext);
		if (netType == null) {
			netType = "";
		}
		String content = ByteUtil.encode(String.format("%s`%s`%d`%d`%s`%s`%s",
				TAG, "submitFileTooLargeErr", GlobalState.ucid, 2,
				"log size too large", netType, errTip));
		return content;
	}

	/**
	 * 读取日志文件内容
	 * 
	 * @param files
	 * @param kind
	 * @return 编码后的日志内容
	 */
	private static String readLogContent(ArrayList files, LogKind kind) {
		String content = "";
		if (files.size() == 0) {
			return content;
		}
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < files.size(); ++i) {
			File file = (File) files.get(i);
			BufferedReader bufferReader = null;
			try {
				bufferReader = new BufferedReader(
						new FileReader(file), 1024);
				// Only lines with 6, 7 or 8 backtick-separated fields are kept; stat lines with an
				// ignored command are dropped, the text cost- is removed, and each kept line ends
				// with CRLF before the whole buffer is encoded.
				for (String tempString = bufferReader.readLine(); tempString != null; tempString = bufferReader
						.readLine()) {
					if ((tempString.split("`").length == 8)
							|| (tempString.split("`").length == 6)
							|| (tempString.split("`").length == 7)) {
						if (kind == LogKind.STAT) {
							if (isIgnoredStatLine(tempString)) {
								continue;
							}
						}
						String logline = tempString.replace("cost-", "");
						sb.append(logline + "\r\n");
					}
				}
				bufferReader.close();
			} catch (Exception e) {
				// A read failure is printed and the loop moves on, so lines already read from that
				// file stay in the buffer and the file stays in the list that uploadLogs later
				// deletes.
				System.err.println("read log file exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				IoUtils.closeQuietly(bufferReader);
			}
		}
		content = sb.toString();
		content = ByteUtil.encode(content);
		return content;
	}

	private static ArrayList collectLogFiles(File[] logFiles, LogKind kind) {
		long logContentSize = 0;
		long uploadLimit = uploadLimitKb * 1024;
		ArrayList processedFiles = new ArrayList();
		String currentLogName = LogWriter.buildLogFileName(kind);
		for (int i = 0; i < logFiles.length; ++i) {
			File file = logFiles[i];
			if (file.isFile()) {
				if (!currentLogName.equals(file.getName())) { // 排过当前写入的文件
					if (file.length() > (500 * 1024)) { // 日志文件超过500K时不上传，只上报过大提示
						if (handleTooLargeLog(kind, file.length())) { // 上传日志文件过大的提示
							file.delete(); // 删除过大的日志文件
						}
						continue;
					}
					processedFiles.add(file);
					logContentSize += file.length();
				}
			}
			// The check comes after a file is added, so the last file can push the total past the
			// limit: with 10 KB, files of 6 KB and 5 KB give 6144 then 11264 bytes, both are kept
			// and the loop stops. Oversized and skipped files add nothing to the total.
			if (logContentSize >= uploadLimit) {
				break;
			}
		}
		return processedFiles;
	}

	public static void setUploadLimitKb(int uploadLimitKb) {
		UploadLogCtrl.uploadLimitKb = uploadLimitKb;
	}

	/**
	 * 删除上传过的日志文件
	 * 
	 * @param logFiles
	 */
	private static void deleteLogFiles(ArrayList logFiles) {
		// 删除上传过的日志文件
		if (logFiles.size() == 0) {
			return;
		}
		for (int i = 0; i < logFiles.size(); ++i) {
			File f = (File) logFiles.get(i);
			UCLogger.logDebug(TAG, "deleteUploadedLogFile", "delete log file:"
					+ f.getName());
			f.delete();
		}
	}

	/**
	 * 处理日志过大的情况
	 * 
	 * @param kind
	 * @param length
	 */
	private static boolean handleTooLargeLog(LogKind kind, long length) {
		// Returns true whether or not the report reaches the server, logging the message locally
		// when it does not; only an exception returns false, which keeps the oversized file on
		// disk for a later pass.
		try {
			String errTip = buildTooLargeMessage(kind, length);
			String content = buildTooLargeErrContent(errTip);
			if (content != null && content.length() > 0) {
				UCLogger.logDebug(TAG, "genLogTooLargeErrContent",
						"upload log " + kind.ordinal() + " content:" + content);
				SdkResponse response = sendSdkLog(content, ERROR_TYPE);
				if (response.isSuccess()) {
					return true;
				}
			}
			UCLogger.logError(TAG, "genLogTooLargeErrContent",
					"log size too large", errTip);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String buildTooLargeMessage(LogKind kind, long length) {
		return String.format("%s内容过长，长度为：%d", getLogTypeName(kind),
				length);
	}

	public static void setEnabledFlags(int enabledFlags) {
		UploadLogCtrl.enabledFlags = enabledFlags;
	}

	private static void uploadLogs(LogLocation location, LogKind kind) {
		// Kinds other than ERROR and STAT are sent with type 0.
		int logType = 0;
		switch (kind) {
		case ERROR:
			logType = ERROR_TYPE;
			break;
		case STAT:
			logType = STAT_TYPE;
			break;
		default:
			logType = 0;
			break;
		}
		String logFolderPath = LogWriter.buildLogPath(kind, location);
		if (logFolderPath == null) {
			return;
		}
		File dir = new File(logFolderPath);
		if (!dir.canWrite()) {
			return;
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File[] logFiles = dir.listFiles();
		ArrayList processedFiles = collectLogFiles(logFiles, kind);
		String base64Content = readLogContent(processedFiles, kind); // 内容为空时直接删除已收集的日志文件
		// Collected files are deleted only after a successful send, so a failed send leaves them
		// in the folder for the next pass.
		if (base64Content != null && base64Content.length() > 0) {
			UCLogger.logDebug(TAG, "uploadLogs", "upload log " + kind.ordinal()
					+ " content:" + base64Content);
			SdkResponse response = sendSdkLog(base64Content, logType);
			if (response.isSuccess()) {
				deleteLogFiles(processedFiles);
			}
		} else {
			deleteLogFiles(processedFiles);
		}

	}

	/**
	 * 错误日志是否开启上传标识为
	 * 
	 * @return
	 */
	public static boolean isErrorUploadEnabled() {
		return (enabledFlags & ERROR_TYPE) != 0;
	}

	/**
	 * 忽略的游戏立即上传请求的数据包
	 * 
	 * @param log
	 * @return
	 */
	private static boolean isIgnoredStatLine(String log) {
		String[] params = log.split("`");
		// The second field must hold more than five characters to yield a command. The first five
		// are skipped, and a line matches if its command starts with any entry of
		// GlobalState.ignoredStatCommands.
		if (params.length > 2) {
			String url = params[1];
			// 跳过第二列的前5个字符，得到命令名
			if (url.length() >= 5) {
				// For example, a second field of abcdepay.order gives the command pay.order, which
				// is ignored if the set holds pay; a second field of exactly five characters gives
				// an empty command, which the length check keeps from matching.
				String cmd = url.substring(5, url.length());
				for (Iterator iter = GlobalState.ignoredStatCommands.iterator(); iter
						.hasNext();) {
					String igoredCmd = (String) iter.next();
					if (cmd.length() > 0 && cmd.startsWith(igoredCmd)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 统计日志是否开启上传
	 * 
	 * @return
	 */
	public static boolean isStatUploadEnabled() {
		return (enabledFlags & STAT_TYPE) != 0;
	}

	/**
	 * 根据配置，开启上传线程，依次为错误日志和统计日志，优先进行错误日志上传
	 */
	public static void startUpload() {
		if (uploadRunning) {
			return;
		}
		// Any set bit starts the thread; each bit is tested again inside it before its kind is
		// uploaded.
		if (enabledFlags > 0) {
			uploadRunning = true;
			uploadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (this) {
						// Error logs go first, internal storage before the SD card, then stat logs
						// in the same order, all one after another on this thread.
						if (isErrorUploadEnabled()) {
							uploadLogs(LogLocation.INTERNAL, LogKind.ERROR);
							uploadLogs(LogLocation.SDCARD, LogKind.ERROR);
						}
						if (isStatUploadEnabled()) {
							uploadLogs(LogLocation.INTERNAL, LogKind.STAT);
							uploadLogs(LogLocation.SDCARD, LogKind.STAT);
						}
						uploadRunning = false;
					}
				}
			});
			uploadThread.start();
		}
	}

}
