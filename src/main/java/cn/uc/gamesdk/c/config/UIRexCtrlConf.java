/*
 * Builds and holds a static map from high-level UI API names to page URLs, taking the resource
 * project either from the database or from an XML project file in assets. initUIHtmlEntryConf
 * refills the map under LOCK in three passes: clientapi entries resolved through each node's entry
 * path, then clientapiForUrl entries from the same XML, then node numbers not yet mapped. It also
 * records the current project URL, directory and name, which getFileInCurrentRexProj later uses to
 * open files. Which XML asset is read depends on screen orientation and on the rex config option
 * kept in SdkPreference, so setRexConfigOption changes what every later parse reads.
 */
package cn.uc.gamesdk.c.config;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.util.IoUtils;
import cn.uc.gamesdk.util.JsonUtil;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model.StringRecord3;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.storage.SdkPreference;

/**
 * 关联UI模块、Service模块和h5界面 1、负责管理资源模块项目到界面URL的映射 2、负责程序包Service到界面的URL映射
 */
public class UIRexCtrlConf {
	private static final String LOG_TAG="UIRexCtrlConf";
	/**
	 * Base asset paths of the project XML; getInitRexProjXmlPath may append "." plus the stored
	 * config option to whichever one orientation selects.
	 */
	private static final String REX_PROJ_XML_PATH = "ucgamesdk/config/init_rexproj.xml";
	private static final String LANDSCAPE_REX_PROJ_XML_PATH="ucgamesdk/config/init_rexproj_landscape.xml";
	private static final String XML_TAG_PROJECT = "project";
	private static final String XML_TAG_NODE = "node";
	private static final String XML_TAG_CLIENT_API = "clientapi";
	private static final String XML_TAG_CLIENT_API_FOR_URL = "clientapiForUrl";

	private static final String SDK_DIR_NAME = "ucgamesdk";
	private static final String UI_DIR_NAME = "ui";
	private static final String UI_TEMP_DIR_NAME = "uitemp";

	private static final String HTM_SUFFIX = ".htm";
	private static final String HTML_SUFFIX = ".html";

	private static final String HTTP_PREFIX = "http://";
	private static final String HTTPS_PREFIX = "https://";
	private static final String FILE_PREFIX = "file://";

	private static final int MAP_INITIAL_CAPACITY = 10;

	// key=高层使用的界面api，value=界面的url
	private static HashMap apiToUrlMap = new HashMap(MAP_INITIAL_CAPACITY);
	// 当前可访问的资源项目的目录前缀
	public static String currentRexProjUrl = "";
	/**
	 * Absolute directory of a database project; set to empty for the assets project, whose files
	 * are located from currentRexProjName instead.
	 */
	private static String currentRexProjDir = "";
	/**
	 * Project number, used to rebuild the asset-relative path when the current project lives in
	 * assets.
	 */
	private static String currentRexProjName = "";
	// 同步控制锁
	private static Object LOCK = new Object();

	public static String getCurrentRexProjUrl()
	{
		
		// Returns the empty string until initUIHtmlEntryConf has run.
		UCLogger.logDebug(LOG_TAG, "getCurrentRexProjUrl", "url = "+currentRexProjUrl);
		return currentRexProjUrl;
	}

	/**
	 * 获取界面资源的实际存储路径
	 */
	public static String getUitempFilePath(RexFileInfo br) {
		// 1、如果SDCard存在，并且SDCard可写，则将ui资源存储在SDCard的特定目录下
		// 2、如果SDCard不存在或者不可写，则将ui资源存入应用程序files目录下的ucgamesdk/uitemp目录下

		File exStorageDir = Environment.getExternalStorageDirectory();
		String rexFile;
		String fileName = br.getFile();
		// An empty file name returns null before any path is built.
		if (StringUtil.isEmpty(fileName)) {
			return null;
		}

		// 同时验证读写权限
		if (exStorageDir != null && exStorageDir.canWrite()) {
			// External storage includes the game id and internal storage does not; e.g. file
			// "a.zip" for game 123 gives "<external root>/ucgamesdk/123/uitemp/a.zip".
			rexFile = exStorageDir.getAbsolutePath() + File.separator
					+ SDK_DIR_NAME + File.separator
					+ GlobalState.gameParams.getGameId() + File.separator
					+ UI_TEMP_DIR_NAME + File.separator + fileName;
		} else {
			rexFile = AppUtils.getContext().getFilesDir().getAbsolutePath()
					+ File.separator + SDK_DIR_NAME + File.separator
					+ UI_TEMP_DIR_NAME + File.separator + fileName;
		}

		return rexFile;

	}

	/**
	 * 高层应用建立起的界面api到界面资源Url的映射，如果key不存在，则返回null
	 * 
	 * @param key
	 *            //高层应用建立起的界面api
	 * @return value //界面资源的Url
	 */
	synchronized public static String getUrlByApi(String key) {
		// Locks on the class and on LOCK, as initUIHtmlEntryConf does, so a lookup never sees the
		// map between clear and refill; unknown keys, or a call before initialisation, yield null.
		synchronized (LOCK) {
			return (String) apiToUrlMap.get(key);
		}
	}

	/**
	 * 获取某个UI文件（界面资源）的实际存储路径
	 */
	public static String getUiFilePath(String fileName, boolean bIsLandscape) {
		// E.g. "sdk" gives "<app files dir>/ucgamesdk/ui/sdk".
		String uifile = getUiDir(bIsLandscape) + File.separator + fileName;
		return uifile;
	}

	/**
	 * 获取ui资源目录，不带具体的模块
	 */
	public static String getUiDir(boolean bIsLandscape) {
		return GlobalState.appContext.getFilesDir().getAbsolutePath()
				+ File.separator + SDK_DIR_NAME + File.separator + UI_DIR_NAME;
	}

	/**
	 * 资源更新－客户端api资源节点映射关系校验－如果进行更新，将导致节点缺失
	 * 
	 * @return 是true，否false
	 */
	public static boolean isRexNodesFitClientApi(ArrayList brList) {
		 //获取客户端资源配置文件－记录客户端所需节点
		 HashMap hashMap = getAssetsClientApiNodeMap();
		 Iterator<String> iterator=hashMap.keySet().iterator();
		 Set<String> set=new HashSet();
		 while(iterator.hasNext()){
			 String key=iterator.next();
			 StringRecord3 value=(StringRecord3)hashMap.get(key);
			 String entryUrl=value.getContent();
			 //以file://和https://引用的，不属于服务器节点
			if(entryUrl.startsWith(FILE_PREFIX)||entryUrl.startsWith(HTTPS_PREFIX)){
				continue;
			}
			 set.add(entryUrl);
		 }

		// 校验
		int brListSize = brList.size();
		// Indexes the update by node number; with duplicate node numbers the later one replaces
		// the earlier in newMap.
		Set<String> allSet = new HashSet(brListSize);
		HashMap newMap = new HashMap(brListSize);
		for (int i = 0; i < brList.size(); i++) {
			RexFileInfo br = (RexFileInfo) brList.get(i);
			String nodeNumber = br.getNodeNumber();
			allSet.add(br.getNodeNumber());
			newMap.put(nodeNumber, br);
		}

		 // 简易判断快速返回
		if(!allSet.containsAll(set)){
			UCLogger.logDebug("UIRexCtrlConf", "isRexNodesFitClientApi", "资源更新－客户端api资源节点映射关系校验－如果进行更新，将导致节点缺失");
			return false;
		}
		String nodeNumber,entry;
		Iterator<String> iterator2=set.iterator();
		while(iterator2.hasNext()){
			nodeNumber=iterator2.next();
			// Present in newMap because containsAll passed above.
			RexFileInfo rexFile = (RexFileInfo)newMap.get(nodeNumber);
			entry=rexFile.getEntry();
			if(entry==null){
				UCLogger.logDebug("UIRexCtrlConf", "isRexNodesFitClientApi", "资源更新－客户端api资源节点映射关系校验－节点代码＝("+nodeNumber+")入口不能为空");
				return false;
			}
			// Accepts an absolute http(s) entry or a file ending in .html or .htm; "index.html"
			// passes, "index.php" and "INDEX.HTML" fail, as the checks are case-sensitive.
			if(!entry.startsWith(HTTP_PREFIX)&&!entry.startsWith(HTTPS_PREFIX)&&!entry.endsWith(HTML_SUFFIX)&&!entry.endsWith(HTM_SUFFIX)){
				UCLogger.logDebug("UIRexCtrlConf", "isRexNodesFitClientApi", "资源更新－客户端api资源节点映射关系校验－节点代码＝("+nodeNumber+")入口文件必须以html，htm结尾");
				return false;
			}
		}
		return true;
	}

	/**
	 * 设置资源配置文件选项
	 * 
	 * @param rexConfigOption
	 */
	public static void setRexConfigOption(String rexConfigOption) {
		// Unknown options become "beta" in debuggable builds and "" otherwise.
		if (!isValidRexOption(rexConfigOption)) {
			if (GlobalState.debuggable) {
				rexConfigOption = "beta";
			} else {
				rexConfigOption = "";
			}
		}

		// A changed option clears the stored rex data (only when appContext is set) before the new
		// option is saved, since the next parse will read the XML variant for that option.
		if (!StringUtil.isEqual(SdkPreference.getRexConfigOption(),
				rexConfigOption)) {
			UCLogger.logDebug(LOG_TAG, "setRexConfigOption", "资源配置选项改变，对资源进行重置。(新option="+rexConfigOption+")vs(旧option="+SdkPreference.getRexConfigOption()+")");
			if (GlobalState.appContext != null) {
				RexResourceController.clearRexData(false);
			}
		}
		SdkPreference.setRexConfigOption(rexConfigOption);
	}

	/**
	 * 初始化界面api到界面url的映射：优先使用数据库中的更新资源，否则使用assets中的资源项目；assets中的项目也读取失败时返回false
	 * */
	synchronized public static boolean initUIHtmlEntryConf() {
		synchronized (LOCK) {
		
			// Cleared first, so when the assets fallback fails the method returns false with an
			// empty map.
			apiToUrlMap.clear();
			//如果有可用的更新资源，则从更新资源中读取
			RexProject project=DaoFactory.createProjectDao().findCurValid(RexResourceController.isRexEnabled());
			ArrayList rexFileInfoList=null;
			HashMap properties=null;
			if(project!=null){
				rexFileInfoList =DaoFactory.createRexNodeDao().findByProj(project);
				properties = getAssetsClientApiNodeMap();
				currentRexProjDir = getUiFilePath(project.getProjectNumber(), project.isValid());
				currentRexProjUrl = FILE_PREFIX + currentRexProjDir;
				currentRexProjName = project.getProjectNumber();
			}else{
				//如果没有可用的更新资源，则使用assets目录中的项目
				RexProject rexProject = getAssetsRexProj();
				if (rexProject == null) {
					UCLogger.logUpdate("UIRexCtrlConf", "initUIHtmlEntryConf", "资源模块－初始化界面配置-失败，初始化资源项目为空");
					return false;
				}
				
				currentRexProjName = rexProject.getProjectNumber();
				// A null list is handled by the null checks in both node loops below.
				rexFileInfoList = rexProject.getItems(); // 可能为null
				properties = rexProject.getProperties();

				// 例如：file:///android_asset
				currentRexProjUrl = FILE_PREFIX + "/android_asset/"
							+ getUiRelativePath(rexProject.getProjectNumber());
				currentRexProjDir = "";  //assets归档中的资源没有路径这个概念，定义为空，在getFileInCurrentRexProj中有条件判断
			
			}

			// 资源文件在本机的绝对路径
			// "xxx/ucgamesdk/ui"+"sdk"+"teacherDetail.html"

			/*
			 * 先建立node号到入口相对路径的映射，例如：1023,teacherDetail.html
			 */
			HashMap entryNodeMap = new HashMap();
			// Maps node number to its entry path, e.g. 1023 to teacherDetail.html; a repeated node
			// number keeps the last entry.
			if (rexFileInfoList != null) {
				for (int index = 0; index < rexFileInfoList.size(); index++) {
					RexFileInfo br = (RexFileInfo) rexFileInfoList.get(index);
					String entry = br.getEntry();
					entryNodeMap.put(br.getNodeNumber(), entry);
				}

			}
			
			  
			/*
			 * 先从properties开始（同时其中需要实现从"节点到文件的映射"到"实际url的映射"）
			 */
			Iterator iterator = properties.keySet().iterator();
			String nodeNumber = "";
			String fileUrl = "";
			while (iterator.hasNext()) {
				String api = (String) iterator.next();
				StringRecord3 sr = (StringRecord3) properties.get(api);
				// nodeNumber，例如：1023
				nodeNumber = sr.getContent();

				// 例如：teacherDetail.html
				fileUrl = (String) entryNodeMap.get(nodeNumber);
				
				//例如：#loadsoft
				String extra=sr.getExtra();

				// An API whose node has no entry gets no mapping in this pass.
				if (!StringUtil.isEmpty(fileUrl)) {
					String fileUrlLower=fileUrl.toLowerCase();
					// 考虑fileUrl是全url的情况
					if (!(fileUrlLower.startsWith(HTTP_PREFIX)
							|| fileUrlLower.startsWith(HTTPS_PREFIX) || fileUrlLower
								.startsWith(FILE_PREFIX))) {
						// replace removes every "./", not only a leading one: with node 1023 and
						// extra "#loadsoft", "./detail.html" becomes
						// "<currentRexProjUrl>/1023/detail.html#loadsoft".
						if (fileUrl!=null&&fileUrl.startsWith("./"))
							fileUrl=fileUrl.replace("./", "");
						// 例如：file:///android_asset/qiangzhuanquan/99i/teacherDetail.html
						apiToUrlMap.put(api, currentRexProjUrl + File.separator
								+ nodeNumber + File.separator + fileUrl+extra);
					} else {
						// Absolute URLs are used as they are, with extra appended.
						apiToUrlMap.put(api, fileUrl+extra);
					}
				}

			}

			// 再从clientapiForUrl中取出url
			initClientApiForUrl();

			/*
			 * 然后将尚未映射的资源节点以节点号为key加入映射，入口为相对路径时加上资源目录前缀
			 */

			if (rexFileInfoList != null) {
				for (int i = 0; i < rexFileInfoList.size(); i++) {
					RexFileInfo br = (RexFileInfo) rexFileInfoList.get(i);
					nodeNumber = br.getNodeNumber();

					fileUrl = br.getEntry();
					// Node numbers are only added when no key equals them, so an API key that
					// matches a node number keeps its earlier URL.
					if (!apiToUrlMap.containsKey(nodeNumber)
							&& StringUtil.isNotEmpty(fileUrl))
					{
						// Same relative-path rule as the clientapi pass, except "./" is not
						// stripped and no extra is appended.
						if(!(fileUrl.toLowerCase().startsWith(HTTP_PREFIX) || fileUrl.toLowerCase().startsWith(HTTPS_PREFIX) || fileUrl.toLowerCase().startsWith(FILE_PREFIX))){
							fileUrl = currentRexProjUrl + File.separator
								+ nodeNumber + File.separator + fileUrl; // 相对路径直接加上资源目录前缀
						}
						apiToUrlMap.put(nodeNumber, fileUrl);
					}

				}
			}
		}
		// Logged after the lock is released; the database path always reaches here and returns
		// true.
		UCLogger.logUpdate("UIRexCtrlConf", "initUIHtmlEntryConf", "资源模块－初始化界面配置-api到界面html的映射："+JsonUtil.toJsonString(apiToUrlMap));
		return true;
	}

	/**
	 * 读取本地asstes中的资源项目
	 */
	public static RexProject getAssetsRexProj() {
	
		InputStream is = null;
		// Attributes are read by position, so XML attribute order matters: project 0 = number and
		// 2 = title; node 0 = number, 1 = version, 2 = entry; clientapi 0 = key, 1 = node number,
		// 2 = extra.
		RexProject rexProject = new RexProject();
		HashMap properties = new HashMap();
		ArrayList items = new ArrayList();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser parser = factory.newPullParser();
			is = AppUtils.openAsset(getInitRexProjXmlPath()) ;

			parser.setInput(is, null);
			
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& XML_TAG_PROJECT.equals(parser.getName())) {
					// 注意一下从0,1开始获取还是从1,2开始获取值
					// 解析出项目的属性
					rexProject.setProjectNumber(parser.getAttributeValue(0));
					rexProject.setTitle(parser.getAttributeValue(2));
				}
				if (eventType == XmlPullParser.START_TAG
						&& XML_TAG_NODE.equals(parser.getName())) {
					// 解析出node的属性
					RexFileInfo item = new RexFileInfo();
					item.setNodeNumber(parser.getAttributeValue(0));
					item.setVersion(parser.getAttributeValue(1));
					item.setEntry(parser.getAttributeValue(2));
					items.add(item);
				}

				if (eventType == XmlPullParser.START_TAG
						&& XML_TAG_CLIENT_API.equals(parser.getName())) {
					// 解析出clientapi的属性
					String k = parser.getAttributeValue(0);
					StringRecord3 sr = new StringRecord3();
					sr.setLabel(k);
					String v = parser.getAttributeValue(1);
					sr.setContent(v);
					String extra=parser.getAttributeValue(2);
					sr.setExtra(extra);
					properties.put(k, sr);
				}
				eventType = parser.next();
			}
			rexProject.setItems(items);
			rexProject.setProperties(properties);
			
		} catch (XmlPullParserException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "getAssetsRexProj", "resource manager error",
					"解析xml文件错误",e);
			// A null result makes initUIHtmlEntryConf fail when no database project exists.
			return null;
		} catch (IOException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "getAssetsRexProj", "resource manager error",
					"解析xml文件错误",e);
			return null;
		} finally {
			// The asset stream is closed on success and on both error paths.
			IoUtils.closeQuietly(is);
		}
		return rexProject;

	}

	/**
	 * 读取当前资源项目中的文件
	 * 
	 * @param relativePath
	 * @throws IOException
	 */
	public static InputStream getFileInCurrentRexProj(String relativePath)
			throws IOException {
		InputStream is = null;
		String location = null;
		// 例如：file:///android_asset(本地assets资源)，http://,file:///data/data(外部资源)
		if (currentRexProjUrl.startsWith("file:///android_asset")) {
			// 取得相对路径
			location = getUiRelativePath(currentRexProjName)+File.separator+ relativePath;
			UCLogger.logDebug(LOG_TAG, "getFileInCurrentRexProj", "path = assets目录路径："+location);
			is = AppUtils.openAsset(location);
		}else {
			// A missing file surfaces as the IOException from FileInputStream; the caller must
			// close the returned stream.
			location=currentRexProjDir+File.separator+ relativePath;
			UCLogger.logDebug(LOG_TAG, "getFileInCurrentRexProj","path = "+location);
			// 外部资源目录下的文件获取
			File f = new File(location);
			is = new FileInputStream(f);
		}
		
		return is;
	}

	public static String readFileInCurrentRexProj(String relativePath)
			throws IOException {
		InputStream is = null;
		try {
			is = getFileInCurrentRexProj(relativePath);
			// The stream is closed in finally even when reading throws.
			String res = IoUtils.readStream(is);
			return res;
		} finally {
			IoUtils.closeQuietly(is);
		}

	}

	/**
	 * Maps each clientapi key to a StringRecord3 whose content is a node number. It never returns
	 * null; on a parse or IO error it returns whatever entries were read before the failure.
	 */
	public static HashMap getAssetsClientApiNodeMap() {
		// 从assets目录下读取资源配置文件，得到节点和资源的映射关系

		XmlPullParserFactory factory;
		InputStream is = null;
		// Parses only clientapi tags, storing them exactly as getAssetsRexProj does.
		HashMap properties = new HashMap();

		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser parser = factory.newPullParser();
			is = AppUtils.openAsset(getInitRexProjXmlPath());
			parser.setInput(is, null);

			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG
						&& XML_TAG_CLIENT_API.equals(parser.getName())) {
					// 解析出clientapi的属性
					String k = parser.getAttributeValue(0);
					StringRecord3 sr = new StringRecord3();
					sr.setLabel(k);
					String v = parser.getAttributeValue(1);
					sr.setContent(v);
					String extra = parser.getAttributeValue(2);
					sr.setExtra(extra);
					properties.put(k, sr);
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "getAssetsClientApiNodeMap", "resource manager error",
					"解析xml文件错误",e);
			// Entries read before the failure are kept and returned.
			return properties;
		} catch (IOException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "getAssetsClientApiNodeMap", "resource manager error",
					"解析xml文件错误",e);
			return properties;
		} finally {
			IoUtils.closeQuietly(is);
		}

		return properties;

	}

	/**
	 * 获取界面资源名称相对应用程序文件（或者缓存）目录的路径
	 * 
	 * @param uiname
	 */
	public static String getUiRelativePath(String uiname) {
		// Uses the platform separator, e.g. "sdk" gives "ucgamesdk/ui/sdk".
		return SDK_DIR_NAME + File.separator + UI_DIR_NAME + File.separator
				+ uiname;
	}

	// =============================== private method ===============================

	// 设置clientapiForUrl部分
	private static void initClientApiForUrl() {

		// Re-parses the project XML and writes clientapiForUrl pairs straight into apiToUrlMap,
		// relying on the caller holding LOCK; on a parse error the entries already written stay.
		XmlPullParserFactory factory;
		InputStream is = null;

		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setValidating(false);
			XmlPullParser parser = factory.newPullParser();
			is = AppUtils.openAsset(getInitRexProjXmlPath());
			parser.setInput(is, null);

			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& XML_TAG_CLIENT_API_FOR_URL.equals(parser.getName())) {
					// 解析出clientapiForUrl的属性
					String k = parser.getAttributeValue(0);
					String url = parser.getAttributeValue(1);
					apiToUrlMap.put(k, url);
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "initClientApiForUrl", "resource manager error",
					"解析xml文件错误",e);
		} catch (IOException e) {
			UCLogger.logErrorWithException("UIRexCtrlConf", "initClientApiForUrl", "resource manager error",
					"解析xml文件错误",e);
		} finally {
			IoUtils.closeQuietly(is);
		}

	}
	
	private static String getInitRexProjXmlName(){
		// Landscape picks the landscape XML, otherwise the portrait one.
		if(AppUtils.isLandscape()){
			return LANDSCAPE_REX_PROJ_XML_PATH;
		}
		
		return REX_PROJ_XML_PATH;
		
	}
	
	private static boolean isValidRexOption(String rexConfigOption) {
		// Only "", "beta", "test" and "dev" are accepted.
		return StringUtil.isEqual(rexConfigOption, "") 
			|| "beta".equals(rexConfigOption) 
			|| "test".equals(rexConfigOption) 
			|| "dev".equals(rexConfigOption);
	}

	private static String getInitRexProjXmlPath() {
		String xmlName = getInitRexProjXmlName();
		String triedOptionPath = xmlName;
		InputStream inputStream = null;
		// A do/while(false) used as a breakable block: with option "beta" it probes
		// "ucgamesdk/config/init_rexproj.xml.beta", closes the probe stream, and falls back to the
		// base name if the asset cannot be opened; an empty option skips the probe.
		do {
			if(StringUtil.isEmpty(SdkPreference.getRexConfigOption())){
				break;
			}
			triedOptionPath = xmlName + "." + SdkPreference.getRexConfigOption();
			try{
				inputStream = AppUtils.openAsset(triedOptionPath);
				break;
			}catch (IOException e) {
				UCLogger.logDebug(LOG_TAG, "getInitRexProjXmlPath", "读取资源配置文件失败，asset path="+triedOptionPath);
				triedOptionPath = xmlName;
			}finally{
				IoUtils.closeQuietly(inputStream);
			}
		}while(false);
		
		UCLogger.logUpdate(LOG_TAG, "getInitRexProjXmlPath", "加载资源配置文件，asset path="+triedOptionPath);

		return triedOptionPath;
	}
}
