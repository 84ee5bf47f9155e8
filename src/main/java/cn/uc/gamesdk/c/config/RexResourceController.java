/*
 * Manages the H5 resource lifecycle. At startup checkInitialized either validates and updates the
 * project recorded in the database, or, when none exists, copies the packaged assets into the ui
 * directory and records project, node and file rows. Downloads and applies go through
 * UpdateDownloader and RexProjUpdater on worker threads whose task classes call back into this
 * class. Static state is shared across those threads: resultCallback, the enable flags, and
 * UpdateDownloader's running flag and callback, which are guarded by callbackLock. After each init
 * or update path the HTML entry configuration is rebuilt.
 */
package cn.uc.gamesdk.c.config;

import android.content.Intent;

import cn.uc.gamesdk.core.AppUtils;
import cn.uc.gamesdk.core.AsyncTaskRunner;
import cn.uc.gamesdk.core.Callback;
import cn.uc.gamesdk.core.GlobalState;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.util.DatabaseRecovery;
import cn.uc.gamesdk.util.ImageLoader;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexNode;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.rexdb.NodeTaskDao;
import cn.uc.gamesdk.rexdb.RexFileDao;
import cn.uc.gamesdk.rexdb.RexNodeDao;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.view.SdkWebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * rex资源的初始化与更新控制
 */
public class RexResourceController {
    /**
     * Keys read from the server config JSON in applyRexConfig.
     */
    private static final String CFG_REX_INIT_ENABLE         = "rexInitEnable";
    private static final String CFG_REX_UPDATE_ENABLE       = "rexUpdateEnable";
    private static final String CFG_REX_INIT_CONFIG_OPTION = "initRexConfigOption";
    
    /** 调试模块 Log tag */
    public static final String TAG      ="UIRexCtrl";
    public static final int    MAX_RETRY = 4;    
    public static final String EMPTY = "";
    /**  开发环境标识  */
    public static final String ENV_DEV   = "dev";
    /**  测试环境标识  */
    public static final String ENV_TEST  = "test";
    /**  预发环境标识  */
    public static final String ENV_BETA  = "beta";
    public static final String UI_URL_KEY = "ui_url_key";
    
    // 一小时的毫秒数
    private static final long  ONE_HOUR_MILLIS    = 1000 * 60 * 60;
    // 初始化或更新完毕之后的结果回调函数
    public static Callback     resultCallback     = null;
    public static int          pendingInitMode    = -1;
    
    
    /**
     * Registers a callback for the download in progress, or answers it with false at once when
     * none is running. Every call also starts a new 60-second timeout thread: any callback still
     * registered when it fires gets false, and running is reset.
     */
    public synchronized static void setRexDownloadListener(Callback callback) {
        synchronized (UpdateDownloader.callbackLock) {
            if(UpdateDownloader.running) {
                UpdateDownloader.callback = callback;
            } else {
                UpdateDownloader.callback = null;
                callback.callback(false);
            }
        }
        
        new Thread(new RexDownloadTimeoutTask()).start();
    }
    
	public static void setRexConfigOption(String rexConfigOption) {
	    UIRexCtrlConf.setRexConfigOption(rexConfigOption);
	}

	/**
     * 初始化游戏H5资源配置
     * 
     * @param configJson 配置信息<br>
     */
    public static void applyRexConfig(JSONObject configJson) {
        // A null config leaves every flag and the option unchanged.
        if (configJson != null) {
            
            // The default true is used only when the key is present but its value cannot be read
            // as a boolean.
            if (configJson.has(CFG_REX_INIT_ENABLE))
                initEnabled = configJson.optBoolean(CFG_REX_INIT_ENABLE, true);

            if (configJson.has(CFG_REX_UPDATE_ENABLE))
                updateEnabled = configJson.optBoolean(CFG_REX_UPDATE_ENABLE, true);
            
            // An absent key keeps the previous rexConfigOption. A key present with a non-string value
            // falls back to "".
            if (configJson.has(CFG_REX_INIT_CONFIG_OPTION))
                GlobalState.rexConfigOption = configJson.optString(CFG_REX_INIT_CONFIG_OPTION, "");
        }
    }
    
    
    
    // 热更新是否可用，默认可用
    public static boolean initEnabled   = true;
    public static boolean updateEnabled = true;

    
    public static boolean isRexEnabled(){
        return false;
    }

    /**
     * Returns immediately; the result arrives on the callback from a new thread, and the listener
     * is registered there afterwards.
     */
    public static void initRexAsync(boolean isBackDownload, boolean force, Callback callback){
    	Thread t = new Thread(new RexInitTask(force, callback, isBackDownload));
    	t.start();
    }

    
    /**
     * Unlike initRexAsync, only applies what RexProjUpdater finds, with no download check and no
     * listener registration.
     */
    public static void downloadUpdateAsync(boolean force, Callback callback) {
    	Thread t = new Thread(new RexSyncUpdateTask(force, callback));
    	t.start();
	}
    
    
	/**
	 * 同步检查rex更新
	 * @return
	 */
	public static boolean syncCheckUpdate(boolean force) {
		// Returns false only when updates are disabled or a downloaded package fails to apply; if
		// checkUpdate downloads nothing, ret stays true.
		boolean ret = true;
        if(!updateEnabled){
        	// 初始化HTML_ENTRY_CONF
        	UIRexCtrlConf.initUIHtmlEntryConf();
            UCLogger.logUpdate(TAG, "syncCheckUpdate", "更新评率为零-没有启用更新机制");
            return false;
        }
        
        // The valid project may be null; it is passed as the base for the download check.
        RexProject project = new RexProjDao().findCurValid(force);
        
        // 评率=0的情况，立即下载更新
        UCLogger.logUpdate(TAG, "downloadUpdateRightNow", "更新评率为零－立即下载更新");
        if(UpdateDownloader.checkUpdate(force, project)){
            UCLogger.logUpdate(TAG, "downloadUpdateRightNow", "更新评率为零－立即下载更新， 下载成功");
        	// 应用新版本
        	if(RexProjUpdater.syncCheckUpdate(force)){
        		ret = true;
        		UCLogger.logUpdate(TAG, "downloadUpdateRightNow", "更新评率为零－解压");
        	}else{
        		// A failed apply rebuilds the resources from the packaged assets and reports
        		// false.
        		ret = false;
        		//更新失败，清理垃圾ui资源
        		resetResourceData(force);
        	}
        }
        
    	// 初始化HTML_ENTRY_CONF
    	UIRexCtrlConf.initUIHtmlEntryConf();
        return ret;
    }
	
	
	/**
	 * 初始化HTML资源，提供给外面使用
	 */
	public static boolean checkInitialized(boolean isDelayCommit, int frequency, Callback callback) {
		// Stores the caller's callback for RexInitTask to use and clears any download state left
		// from an earlier run before checking anything.
		resultCallback = callback;
		UpdateDownloader.running = false;
		UpdateDownloader.callback = null;
        UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化开始");
        
        
        RexProjDao projectDao = DaoFactory.createProjectDao();
        RexProject validProject = projectDao.findCurValid(isDelayCommit);
        if (validProject != null){
            UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－有效资源项目："+validProject.toJsonString());
            
            // The asset project's title serves as the package build stamp. extractHtmlAssets
            // stores it, so an app whose packaged assets were repacked gives a different title and
            // forces a full re-initialization.
            String curPackage = UIRexCtrlConf.getAssetsRexProj().getTitle();
            String lastPackage = SdkPreference.getRexDefaultPackageLastPackTime();
            if(!curPackage.equals(lastPackage)){
            	// 最新的安装包默认资源重新打包过了，执行重置
            	UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－默认资源打包时间不一致，执行初始化，当前打包时间："+curPackage+"上次打包时间:"+lastPackage);
            	clearRexData(false);
            	initLogic(isDelayCommit);
            }
            else{
                // A project returned by findFinished is treated as a downloaded update still to be
                // applied.
                RexProject updateProject = projectDao.findFinished();
                
                // Integrity is checked before any pending update is applied; a failed check clears
                // all tables, which discards the pending update as well.
                if(!checkProjectIntegrityBySize(validProject)){
                    UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－完整性校验失败");
                    // 还原资源项目
                    resetResourceData(isDelayCommit);
                }
                else{
                    UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－完整性校验成功");
                    if (updateProject != null){
                        UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－需要更新的资源项目："+updateProject);
                        if(RexProjUpdater.applyUpdate(updateProject)){
                            UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－更新成功");
                        }else{
                            UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－更新失败");
                            // 更新失败，清理垃圾ui资源
                            resetResourceData(isDelayCommit);
                        }
                    }
                    else{
                        // 网络不可用、前台下载更新，执行前台下载任务
                        if(!GlobalState.networkAvailable && frequency == 0){
                            // This early return skips the entry-config rebuild, resultCallback and
                            // listener registration below.
                            UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－前台更新");
                            startFrontDownloadAndUnzip(1);
                            return true;
                        }
                        
                        // 更新资源项目
                        checkDownload(frequency, isDelayCommit);
                    }
                }
            }
            
            // 初始化HTML_ENTRY_CONF
        	initEntryConfig();
            // Reached on every non-early path of the valid-project branch, so callers are notified
            // even after an update failed and resources were reset.
            if(resultCallback != null){
                resultCallback.callback("");
            }
            registerUpdateFrequencyListener(isDelayCommit);
            return true;
        }

        // 没有可用的资源 启动初始化线程
        // 初始化HTML_ENTRY_CONF
    	initEntryConfig();
		
        // With no project yet, the callback fires before initialization starts, so it must not
        // assume resources exist.
        if (resultCallback != null) {
            resultCallback.callback("");
        }
        
        // On low storage the user is warned and no initialization is attempted.
        if(!AppUtils.hasEnoughStorage(3)){
            AppUtils.showToast("温馨提示：亲，手机存储空间不足，请及时清理");
            return true;
        }
        
        // 若线程还处于运行状态，直接返回
        if(initCallback.isRunning()) {
            // The shared runner allows only one initialization at a time; a second call returns
            // without queuing another.
            if(GlobalState.debugMode){
                AppUtils.showToast("开发提示：资源初始化逻辑已经在运行");
            }
            return true;
        }
        
        // 异步执行初始化
        initCallback.execute(Boolean.valueOf(isDelayCommit));
        // Every path returns true, so the return value carries no status.
        return true;
    }
    
    /**
     * Called after each init path so later frequency values delivered through SdkResponse trigger
     * checkDownload with the same delay-commit flag.
     */
    static void registerUpdateFrequencyListener(boolean isDelayCommit){
        SdkResponse.setListener(new UpdateFrequencyListener(isDelayCommit));
    }
    
    
    /**
     * 初始化逻辑处理，异步启动
     * @param isDelayCommit
     */
    static void initLogic(boolean isDelayCommit){
        // Requires free storage first; the log below reads this limit as 2MB.
        if(!AppUtils.hasEnoughStorage(2)){
            UCLogger.logCost(TAG, "initLogic", "cost", "系统空间不足2MB，不进行初始化");
            return;
        }
        
        UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－未初始化,执行初始化");
        // 初始化客户端内置assets-www/[prd|dev|beta]/ui文件夹下所有的资源
        boolean isInitOk = extractHtmlAssets(isDelayCommit);
        // If the asset copy fails, partial data is wiped and a package is downloaded and applied
        // at once, so the app still gets resources.
        if(!isInitOk) {
            // 若初始化失败，即asset目录中的资源拷贝失败，立即去请求下载更新
            UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行下载更新");
            // 无论是否清理成功，都继续执行下面的逻辑
            clearRexData(isDelayCommit);
            // null is passed because the tables were just cleared and no base project exists.
            boolean isUpdateDownloaded = UpdateDownloader.checkUpdate(isDelayCommit, null);
            if(isUpdateDownloaded) {
                UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行下载成功");
                boolean isApplyUpdateOk = RexProjUpdater.syncCheckUpdate(isDelayCommit);
                if(isApplyUpdateOk) {
                    UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－执行初始化失败，请求服务器实时执行更新成功");
                }
                else {
                    // 下载的更新包解压出错，没有资源
                    UCLogger.logError(TAG, "checkInitialized", "resource manager error", "检查初始化－没有资源项目，请求下载也失败，你这是坑爹啊～～");
                }
            }
        }
    }
    
    /** 
     * 检查ui资源的更新，启动download更新任务
     */
    public static void checkDownload(int freshFrequency, boolean isDelayCommit){
        // Does nothing when updates are disabled; otherwise the download runs on a new thread so
        // the caller is not blocked.
        if(updateEnabled) {
            UCLogger.logUpdate(TAG, "checkDownload", "检查下载－开始执行");
            // 更新频率满足，开启更新线程，去下载更新
            if(shouldCheckUpdateNow(freshFrequency)) {
                UCLogger.logUpdate(TAG, "checkDownload", "更新频率满足下载条件");
                Thread updateChecker = new Thread(new RexDownloadCheckTask(isDelayCommit, freshFrequency));
                updateChecker.start();
            }
            else{
                UCLogger.logUpdate(TAG, "checkDownload", "检查下载－更新频率未满足下载更新条件");
            }
        }
    }
    
    /**
     * 距上次更新是否已超过更新频率（小时）
     */
    private static boolean shouldCheckUpdateNow(int frequency) {
    	// The check is due when more than frequency hours have passed since the stored time, or
    	// when the clock reads earlier than it. Example: frequency 24 gives 86,400,000 ms, so a
    	// call 25 hours later is due and one 23 hours later is not. Frequency 0 makes any later
    	// time due. The int is widened to long before multiplying, so large values do not
    	// overflow.
    	long lastCheckTime = SdkPreference.getRexLastUpdateTime();
    	long currentTime = System.currentTimeMillis();
        UCLogger.logUpdate(TAG, "checkDownload", "检查下载－上次更新时间："+lastCheckTime+",当前更新频率："+frequency+"(小时), 当前系统时间："+currentTime);
    	return currentTime - lastCheckTime < 0 || currentTime - lastCheckTime > frequency*ONE_HOUR_MILLIS;
    }
    
    
    
    
    /**
     * 前台下载解压
     */
    public static void startFrontDownloadAndUnzip(int async) {
    	UCLogger.logDebug(TAG, "frontDownloadAndUnzip", "前台下载与更新");
    	// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
    	// The extras make SdkWebActivity run its resource-init flow.
    	Intent intent = new Intent(GlobalState.appContext, SdkWebActivity.class);  
        intent.putExtra(SdkWebActivity.ACTIVITY_WORK_TYPE, SdkWebActivity.ACTIVITY_WORK_TYPE_REX_UPDATE); 
        intent.putExtra(SdkWebActivity.SDK_REX_ACTION, SdkWebActivity.SDK_REX_ACTION_INIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP    
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);    
        GlobalState.appContext.startActivity(intent);  
    }
    
    
    

    
    public static boolean isDownloadListening(){
        return UpdateDownloader.running;
    }
    
    /**
     * 将assets中的资源项目拷贝到ui目录，并保存资源项目、节点及文件的数据库记录
     */
    protected static boolean extractHtmlAssets(boolean sdFlag){
    	// The asset title is stored before copying, so checkInitialized treats the package as
    	// current even if the copy then fails.
    	UCLogger.logCost(TAG, "initializeHtml", "enter", "");
        RexProject project = UIRexCtrlConf.getAssetsRexProj();
        SdkPreference.setRexDefaultPackageLastPackTime(project.getTitle());
        
        String number = project.getProjectNumber();
        String cpHtmlFile = UIRexCtrlConf.getUiRelativePath(number);
        String fileName = UIRexCtrlConf.getUiFilePath(number, sdFlag);
        UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化，拷贝文件，资源项目asset目录源路径："+cpHtmlFile+"，目的路径："+fileName);
        // start copy html assets
        long startbuf = System.currentTimeMillis();
        long endbuf = System.currentTimeMillis();
        
        ArrayList fileInfos = project.getItems();
        ArrayList nodes = fileInfos;
        int count = nodes.size();
        RexFileInfo node = null;
        ArrayList files = null;
        boolean isOk = false;
        HashMap<String, ArrayList<File>> nodeFiles = new HashMap<String, ArrayList<File>>(4);
        // Each item is a node directory copied from the asset path to the ui path, and
        // FileCollector gathers the files copied for that node. The loop stops at the first failed
        // copy. An empty item list leaves isOk false, so extraction reports failure.
        for(int i = 0; i<count; i++){
            node = (RexFileInfo)nodes.get(i);
            String nodeNum = node.getNodeNumber();
            String srcPath = cpHtmlFile + File.separator + nodeNum;
            String destPath = fileName + File.separator + nodeNum;
            files = new ArrayList();
            isOk = ImageLoader.copyAssetDir(GlobalState.appContext.getAssets(), srcPath, destPath, new FileCollector(files));
            nodeFiles.put(nodeNum, files);
    		if(!isOk) {
    			UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化失败，文件操作异常");
    			break;
    		}
        }
        
        endbuf = System.currentTimeMillis();
        UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化，拷贝文件耗时="+(endbuf - startbuf)/1000.0f+"s");
        
        // Database rows are written only after every copy has succeeded.
        if(isOk){
            UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存资源项目及资源节点数据库记录");
            
            // 拷贝成功后，才将解压相关信息落地到db
            HashMap<String, Long> idMap = new HashMap<String, Long>(4);
            RexProjDao projectDao = DaoFactory.createProjectDao();
            startbuf = System.currentTimeMillis();
            UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径："+fileName);
            // The project is marked valid for the storage choice given by sdFlag and is stored
            // with the ui directory's last-modified time.
            project.setValid(sdFlag);
            project.setEnabled(true);
            project.setState(1);
            project.setTimestamp(DatabaseRecovery.getFileLastModified(fileName));
            projectDao.save(project);
            Iterator<RexFileInfo> iterator = nodes.iterator();
            RexNodeDao rexNodeDao = DaoFactory.createRexNodeDao();
            long retId = -1;
            while(iterator.hasNext()){
                node = iterator.next();
                // Each node row is linked through setUpdateTime to project.getId(). A save that
                // returns -1 aborts with false and leaves the rows already written.
                node.setUpdateTime(project.getId().longValue());
                node.setUpdated(true);
                node.setFileSize(DatabaseRecovery.getFileLastModified(fileName + File.separator + node.getNodeNumber()));
                retId = rexNodeDao.save(node);
                if(retId == -1){
                	UCLogger.logCost(TAG, "initializeHtml", "cost", "保存失败");
                    return false;
                }
                // Node numbers map to their new row ids; a repeated node number keeps only the
                // last id.
                idMap.put(node.getNodeNumber(), retId);
            }
            
            Set<String> keys = idMap.keySet();
            Iterator<String> it = keys.iterator();
            String nodeKey = null;
            RexFileDao rexFileDao = DaoFactory.createRexFileDao();
            // For each saved node, one RexNode row per copied file is built, and the rows are
            // saved as one batch.
            while(it.hasNext()){
                nodeKey = it.next();
                retId = idMap.get(nodeKey);
                files = nodeFiles.get(nodeKey);
                Iterator<File> fileIterator = files.iterator();
                File file = null;
                ArrayList fileList = new ArrayList();
                while(fileIterator.hasNext()){
                    file = fileIterator.next();
                    RexNode nodeMeta = new RexNode();
                    // The length field holds the file's last-modified time, which
                    // checkFileIntegrity later compares with the file on disk.
                    nodeMeta.setLength(file.lastModified());
                    nodeMeta.setFileKey(file.getAbsolutePath());
                    nodeMeta.setValid(true);
                    nodeMeta.setNodeId(retId);
                    nodeMeta.setFileName(file.getName());
                    fileList.add(nodeMeta);
                }
                rexFileDao.saveAll(fileList);
            }
            
            endbuf = System.currentTimeMillis();
            
            // The size baseline is measured on the non-SD path, the same path
            // checkProjectIntegrityBySize measures.
            long dirSize = DatabaseRecovery.getDirSize(UIRexCtrlConf.getUiFilePath(number, false));
            UCLogger.logDebug(TAG, "initializeHtml", "检查初始化－执行初始化后的资源项目文件大小＝" + dirSize);
            SdkPreference.setLastRexProjDirSize(dirSize);
            UCLogger.logUpdate(TAG, "initializeHtml", "检查初始化－执行初始化成功，保存数据库耗时＝"+(endbuf - startbuf)/1000.0f+"s");
            UCLogger.logCost(TAG, "initializeHtml", "cost", "");
            return true;
        }
        else{
            UCLogger.logCost(TAG, "initializeHtml", "cost", "拷贝失败");
            return false;
        }
    }

    /**
     * 重置资源项目数据
     * @param isDelayCommit
     */
    public static void resetResourceData(boolean isDelayCommit){
        // Wipes data, then re-extracts the assets; if extraction fails it clears again so no
        // half-written project remains.
        UCLogger.logUpdate(TAG, "checkInitialized", "资源重置开始");
        // 清理垃圾数据
        clearRexData(isDelayCommit);
        // 解压assets中资源
        boolean isInitOk = extractHtmlAssets(isDelayCommit);
        if(!isInitOk){
            clearRexData(isDelayCommit);
        }
        UCLogger.logUpdate(TAG, "checkInitialized", "资源重置结束");
    }
    
    /**
     * 是否有此rex资源项目
     * @param isDelayCommit
     * @return
     */
    public static boolean hasCachedProject(boolean isDelayCommit){
        // Looks up findFinished whatever the flag; returns true when such a project row exists.
        RexProjDao dao = new RexProjDao();
        RexProject cachedProject = null;
        cachedProject = dao.findFinished();
        return cachedProject != null;
    }
    
    /**
     * Removes the ui directories for both storage choices and every record, then rebuilds the
     * entry configuration.
     */
    public static void resetAllRexData(){
    	UCLogger.logUpdate(TAG, "checkInitialized", "检查初始化－初始化和更新被屏蔽isInitUpdateVailable＝false，资源被重置");
        clearRexData(true);
        clearRexData(false);
        
        RexProjDao projectDao = DaoFactory.createProjectDao();
        RexNodeDao rexNodeDao = DaoFactory.createRexNodeDao();
        RexFileDao rexFileDao = DaoFactory.createRexFileDao();
        projectDao.deleteAll();
        rexNodeDao.deleteAll();
        rexFileDao.deleteAll();
        
        // 初始化HTML_ENTRY_CONF
    	UIRexCtrlConf.initUIHtmlEntryConf();
        return;
    }
    
    /**
     * 清理已下载的资源
     */
    public static void clearRexData(boolean sdFlag){
    	// Only the deleted directory depends on sdFlag; the project, node, file and task tables
    	// are always emptied entirely.
    	UCLogger.logCost(TAG, "clearRexData", "enter", "");
		UCLogger.logUpdate(TAG, "clearRexData", "清理资源数据库-清理条件，sd卡是否可用＝" + sdFlag);
        
        RexProjDao projectDao = DaoFactory.createProjectDao();
        RexNodeDao rexNodeDao = DaoFactory.createRexNodeDao();
        RexFileDao rexFileDao = DaoFactory.createRexFileDao();
        NodeTaskDao taskDao = DaoFactory.createTaskDao();
        DatabaseRecovery.deletePath(UIRexCtrlConf.getUiDir(sdFlag));
        // 清理project数据表数据
        projectDao.deleteAll();
        // 清理node数据表数据
        rexNodeDao.deleteAll();
        // 清理file数据表数据
        rexFileDao.deleteAll();
        taskDao.deleteAll();
        UCLogger.logCost(TAG, "clearRexData", "cost", "");
        return;
    }
    
    /**
     * 该功能（api）是否有对应的界面url
     */
    public static boolean hasEntryUrl(String path){
        // True when UIRexCtrlConf maps this api path to a non-empty url.
        return StringUtil.isNotEmpty(resolveCachePath(path));
    }
    
    public static boolean isEmptyOption(String option){
    	return StringUtil.isEmpty(option);
    }
    
    public static String resolveCachePath(String url){
    	return UIRexCtrlConf.getUrlByApi(url);
    }
    
    public static void initEntryConfig(){
    	UCLogger.logCost(TAG, "initUIHtmlEntryConf", "enter", "");
    	UIRexCtrlConf.initUIHtmlEntryConf();
    	UCLogger.logCost(TAG, "initUIHtmlEntryConf", "cost", "");
    }
    
    private static boolean checkProjectIntegrityBySize(RexProject project){
        // 完整性校验 目前简单校验，若有文件损坏，则必定大小变化
        boolean isComplete = false;
        // Compares the current ui directory size with the stored baseline. With no baseline, the
        // current size is stored and oldZipSize stays 0, so the check passes; a stored 0 also
        // passes. Example: stored 5000 and now 4800 fails, while now 5000 passes.
        long newZipSize = DatabaseRecovery.getDirSize(UIRexCtrlConf.getUiFilePath(project.getProjectNumber(), false));
        long oldZipSize = 0l;
        if (!SdkPreference.hasLastRexProjDirSize())
            SdkPreference.setLastRexProjDirSize(newZipSize);
        else {  //曾经解压过也能比较
            oldZipSize = SdkPreference.getLastRexProjDirSize();
            UCLogger.logUpdate(TAG, "rexProjIntegrityCheckByFileSize", 
                    "资源完整性校验，资源项目文件夹大小比较: old="+oldZipSize+", new ="+newZipSize);
        }

        if(newZipSize == oldZipSize || oldZipSize == 0){
            isComplete = true;
        }
        else{
            UCLogger.logUpdate(TAG, "rexProjIntegrityCheckByFileSize", 
                    "资源完整性校验，资源项目文件夹大小不一致: old="+oldZipSize+", new ="+newZipSize);
            UCLogger.logError(TAG, "rexProjIntegrityCheckByFileSize", "resource manager error", 
                    "资源完整性校验，资源项目文件夹大小不一致: old="+oldZipSize+", new ="+newZipSize);
        }
        
        return isComplete;
    }
    /**
     * 完整性校验：比较数据库记录的修改时间与文件实际修改时间，不一致时只记录日志
     */
    private static boolean checkFileIntegrity(RexProject project) {
        // Gathers the finished files of every valid node, then logs the first file whose recorded
        // time differs from its on-disk time and stops there.
        RexNodeDao rexNodeDao = DaoFactory.createRexNodeDao();
        RexFileDao rexFileDao = DaoFactory.createRexFileDao();
        
        // 查找到项目下有效的node
        ArrayList items = rexNodeDao.findValidByProj(project);
        ArrayList fileInfos = new ArrayList();
        int length = items.size();
        for(int i=0; i<length; i++) {
            // 查找到有效node下，已经下载完成的文件列表
            ArrayList list = rexFileDao.findFinishedByNode((RexFileInfo)items.get(i));
            fileInfos.addAll(list);
        }
        
        UCLogger.logDebug(TAG, "rexProjIntegrityCheck", "完整性校验时资源项目文件大小＝" + DatabaseRecovery.getDirSize(UIRexCtrlConf.getUiFilePath(project.getProjectNumber(), false)));
        
        Iterator<RexNode> iterator = fileInfos.iterator();
        while (iterator.hasNext()){
            RexNode nodeInfo = iterator.next();
            long lastModified = nodeInfo.getLength();
            long fileLastModified = DatabaseRecovery.getFileLastModified(nodeInfo.getFileKey());
            if(fileLastModified != lastModified){
                if(GlobalState.debugMode){
                    AppUtils.showToast("开发提示：完整性校验失败，请保留日志");
                }
                UCLogger.logUpdate(TAG, "rexProjIntegrityCheck", "资源完整性校验，数据库记录的时间与文件修改时间不一致: path"+nodeInfo.getFileKey()+", 文件名="+nodeInfo.getFileName()+",修改时间:"+lastModified+"(数据库) vs "+fileLastModified+"(文件)");
                break;
            }
        }
        return true;
    }
    
    // 初始化线程用
    public final static AsyncTaskRunner initCallback = new RexInitCallback();
    
}
