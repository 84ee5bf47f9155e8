/*
 * Asks the server whether the local resource project is current and downloads the node packages it
 * needs. updateMatchCheck sends the local project number and node versions to "update.match.check"
 * and parses the node list that comes back. If the project number differs, it saves a new project
 * record and downloads every node. Otherwise compareNodes diffs the two node sets into add, update
 * and delete tasks. downloadAndSetNodes then fetches the packages in order and either saves the
 * tasks or clears all of them. The shared static running flag and callback are guarded by
 * callbackLock, and lock serializes whole checks.
 */
package cn.uc.gamesdk.c.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.core.Callback;
import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.rexdb.NodeTaskDao;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.request.RequestParams;
import cn.uc.gamesdk.request.SdkHttpWorker;
import cn.uc.gamesdk.request.SdkResponse;
import cn.uc.gamesdk.request.ServerUrls;
import cn.uc.gamesdk.update.match.UpdateMatchCheckData;
import cn.uc.gamesdk.update.match.UpdateMatchCheckNodesData;
import cn.uc.gamesdk.update.match.UpdateMatchDownData;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.rex.model.RexTask;
import cn.uc.gamesdk.storage.SdkPreference;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.codec.Codec;
import cn.uc.gamesdk.util.http.HttpDownloader;

public class UpdateDownloader {
    
    public static final String TAG = "UIRexDownload";
    
    /**
     * Set under callbackLock before a check starts and cleared just before the callback fires.
     * While it is true, further calls to updateMatchCheck return false without sending a request.
     */
    protected static boolean running = false;// 判断下载是否执行中
    /**
     * Invoked at most once per completed check with the download result, then set back to null, so
     * a caller must register again for the next check.
     */
    protected static Callback callback = null;// 下载回调
    /**
     * Held for the whole request-and-download body, so two checks that both get past the running
     * test still run one after the other.
     */
    private static final Object lock = new Object();
    
    /**
     * Each array element must carry string keys "nbr", "ver", "entry" and "file". A missing key
     * throws JSONException, which updateMatchCheck catches, leaving its result false. An empty
     * array yields an empty list.
     */
    private static ArrayList parseNodes(JSONArray nodes) throws JSONException {
        ArrayList arrayNodes  = new ArrayList();
        int nodeCount = nodes.length();
        JSONObject node = null;
        String nodeNumber;
        String version;
        String entry;
        String file;
        RexFileInfo nodeInfo = null;
        for (int i = 0; i < nodeCount; i++){
            node =nodes.getJSONObject(i);
            nodeNumber = node.getString("nbr");
            version = node.getString("ver");
            entry = node.getString("entry");
            file = node.getString("file");
            nodeInfo = new RexFileInfo();
            nodeInfo.setNodeNumber(nodeNumber);
            nodeInfo.setVersion(version);
            nodeInfo.setEntry(entry);
            nodeInfo.setFile(file);
            arrayNodes.add(nodeInfo);
        }
        return arrayNodes;
    }
    
    /**
     * Keys each node by its node number; if two nodes share a number, the later one wins. A null
     * list gives an empty map, so compareNodes can always take the union of key sets.
     */
    private static HashMap toNodeMap(ArrayList nodes) {
        HashMap<String, RexFileInfo> nodeMap = null;
        if (nodes != null) {
            nodeMap = new HashMap<String, RexFileInfo>(4);
            Iterator i = nodes.iterator();
            while (i.hasNext()) {
                RexFileInfo node = (RexFileInfo) i.next();
                nodeMap.put(node.getNodeNumber(), node);
            }
        } else {
            nodeMap = new HashMap<String, RexFileInfo>(0);
        }
        return nodeMap;
    }
    
    
    /**
     * The node's checksum field holds the local temp file path set by the caller, and the download
     * directory is everything before its last separator. For example, "/data/tmp/a.zip" gives
     * "/data/tmp". An empty file name counts as success without any request. A null path, a path
     * with no separator, or a file name that resolves outside the directory all return false.
     */
    private static boolean downloadPackage(RexFileInfo node){
        UpdateMatchDownData downNode = new UpdateMatchDownData();
        downNode.setFile(node.getFile());
        downNode.setDownKey(node.getDownKey());
        
        RequestParams requestParams = new RequestParams("update.package.down");
        requestParams.setData(downNode);
        
        // Runs on the main looper and only logs progress: what 0 is the start with a Long size, 3
        // is success, 2 is ignored, and any other value is logged as an error.
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        UCLogger.logUpdate(TAG, "updatePackageDown", "更新包下载－下载开始，下载文件大小＝" + (Long)message.obj);
                        break;
                        
                    case 2:
                        break;
                        
                    case 3:
                        UCLogger.logUpdate(TAG, "updatePackageDown", "更新包下载－下载成功");
                        break;
                        
                    default:
                        UCLogger.logUpdate(TAG, "updatePackageDown", "更新包下载－下载出错");
                        break;
                }
                return false;
            }
        });

        UCLogger.logUpdate(TAG, "updatePackageDown", "更新包下载－发起请求＝" + requestParams.toString());
        
        boolean requestResult = false;
        
        HttpDownloader httpSmsDown = new HttpDownloader();
        String downPath = node.getChecksum();
        String fileName = node.getFile();
        if (StringUtil.isEmpty(fileName)) {
            requestResult = true;
        } else {
            
            // requestResult keeps its initial false here, so a node without a temp path fails the
            // whole download batch.
            if (downPath == null ) {
                UCLogger.logUpdate(TAG, "updatePackageDown", "下载路径或者文件名为空downPath＝" + downPath + ", filename=" + fileName);
            } else {
                // 取文件所在目录作为下载目录
                int pos = downPath.lastIndexOf(File.separator);
                if (pos == -1) {
                    requestResult = false;
                } else if (!isInsideDir(downPath.substring(0, pos), fileName)) {
                    UCLogger.logUpdate(TAG, "updatePackageDown", "文件名不在下载目录内downPath＝" + downPath + ", filename=" + fileName);
                    requestResult = false;
                } else {
                    String downDir = downPath.substring(0, pos);
                    UCLogger.logUpdate(TAG, "updatePackageDown", "下载路径或者文件名downPath＝" + downPath + ", filename=" + fileName);
                    // The result is whatever the downloader returns; the request parameters are
                    // encoded and sent to the host URL.
                    requestResult = httpSmsDown.download(ServerUrls.getHostUrl(),
                            Codec.encode(requestParams.toString()), handler, downDir, fileName);
                }
            }
        }
        
        return requestResult;
    }
    
    /**
     * Canonical paths resolve "." and "..", so the check compares real locations. A separator is
     * appended to the base so "/data/tmpx/f" does not pass for "/data/tmp". Example: dir
     * "/data/tmp" with name "../x" gives "/data/x", which does not start with "/data/tmp/", so the
     * result is false. An IOException also gives false.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String basePath = new File(dir, ".").getCanonicalPath();
            String targetPath = new File(dir, name).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Downloads nodes in list order and stops at the first failure; packages fetched before it are
     * left on disk. An empty node list, such as when there are only delete tasks, counts as
     * success.
     */
    private static boolean downloadAndSetNodes(RexProject checkRexProj, ArrayList<RexFileInfo> downloadNodes, ArrayList<RexTask> rexTasks) {
        boolean downloadResult = true;
        for (RexFileInfo node : downloadNodes) {
            downloadResult = downloadPackage(node);
            if (!downloadResult) {
                UCLogger.logUpdate(TAG, "downloadAndSetNodes", "检查下载－节点下载失败，节点代码＝" + node.getNodeNumber());
                break;
            } else {
                UCLogger.logUpdate(TAG, "downloadAndSetNodes", "检查下载－节点下载成功，节点代码＝" + node.getNodeNumber());
            }
        }
        
        // On success every task is saved and the project moves to state 2. On failure deleteAll
        // removes every stored task, not only this batch's.
        NodeTaskDao taskDao = DaoFactory.createTaskDao();
        // 下载结果处理
        if (downloadResult) {
            UCLogger.logUpdate(TAG, "downloadAndSetNodes", "检查下载－全部节点下载完成，保存节点任务");
            // 保存节点任务
            for (RexTask task : rexTasks) {
                // The log labels match how the tasks were filled: the name holds the node number
                // and the size holds the project id.
                UCLogger.logUpdate(TAG, "downloadAndSetNodes", "检查下载－保存节点任务 rexnodenbr＝" + task.getName() + ", rex_proj_id=" + task.getSize());
                taskDao.save(task);
            }
            
            //修改资源项目状态
            RexProjDao rexProjDao = DaoFactory.createProjectDao();
            checkRexProj.setState(2);
            rexProjDao.save(checkRexProj);
        } else {
            UCLogger.logUpdate(TAG, "downloadAndSetNodes", "检查下载－部分节点下载失败，清空节点任务");
            // 清空之前所有的下载任务
            taskDao.deleteAll();
        }
        
        return downloadResult;
    }
    
    
    /**
     * Uses -1 as the init mode, which updateMatchCheck stores in
     * RexResourceController.pendingInitMode.
     */
    protected static boolean checkUpdate(boolean isNewPackage, RexProject checkRexProj){
        return updateMatchCheck(isNewPackage, checkRexProj, -1);
    }
    
    /**
     * Returns true only when packages were downloaded and tasks saved. A skipped run, a failed
     * request, a JSON error, an API mismatch, a download failure or an up-to-date project all
     * return false.
     */
    protected static boolean updateMatchCheck(boolean isNewPackage, RexProject checkRexProj, int initMode) {
        boolean downloadResult = false;
        RexProjDao rexProjDao = DaoFactory.createProjectDao();
        boolean skip;
        // The test and the set happen together under callbackLock, so only one concurrent caller
        // can claim running. The check is also skipped while the project DAO still reports a
        // finished project.
        synchronized (callbackLock) {
            skip = running || rexProjDao.findFinished() != null;
            if (!skip) {
                running = true;
            }
        }
        if (skip) {
            UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源已在下载或有更新节点，不执行资源下载请求");
        } else {
            synchronized (lock) {
                RexResourceController.pendingInitMode = initMode;
                running = true;
                UpdateMatchCheckNodesData nodeData = null;
                UpdateMatchCheckData data = new UpdateMatchCheckData();
                ArrayList<RexFileInfo> locNodes = null;
                ArrayList<RexFileInfo> netNodes = null;
                String locProjNbr = null;
                // With a local project, its node numbers and versions are sent. Without one, an
                // empty project number and null nodes are sent, and locProjNbr stays null, so the
                // reply is always handled as a new project.
                if (checkRexProj != null ){
                    locProjNbr = checkRexProj.getProjectNumber();
                    locNodes = DaoFactory.createRexNodeDao().findByProj(checkRexProj);
                    
                    RexFileInfo locNode = null;
                    Iterator locNodesIt = locNodes.iterator();
                    
                    ArrayList<UpdateMatchCheckNodesData> nodesNbrV = new ArrayList<UpdateMatchCheckNodesData>();
                    while (locNodesIt.hasNext()) {
                        locNode = (RexFileInfo) locNodesIt.next();
                        nodeData = new UpdateMatchCheckNodesData();
                        nodeData.setNbr(locNode.getNodeNumber());
                        nodeData.setVer(locNode.getVersion());
                        nodesNbrV.add(nodeData);
                    }
                    data.setNodes(nodesNbrV);
                    data.setProjectNbr(checkRexProj.getProjectNumber());
                } else {
                    UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－本地不存在有效项目， checkRexProj＝null");
                    data.setProjectNbr("");
                    data.setNodes((ArrayList<UpdateMatchCheckNodesData>) null);
                }
                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的data数据" + data.toJsonObject().toString());
                
                SdkResponse response =  SdkHttpWorker.postSync("update.match.check", data);
                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－请求sdkserver,service=update.match.check的响应=" + response.toJsonString());
                if (response.isSuccess()) {
                    JSONObject resData = (JSONObject)response.getData();
                    try {
                        String netProjNbr = resData.getString("projectNbr");
                        netNodes = parseNodes(resData.getJSONArray("nodes"));
                        
                        // A null local number or any mismatch takes the full-download path; only
                        // an equal number goes to the node diff.
                        if (locProjNbr == null || !locProjNbr.equals(netProjNbr)) {
                            UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－项目代码不一致，是新的资源项目，老项目代码＝" + locProjNbr + "新项目代码＝" + netProjNbr);
                            
                            // Saved before any download, disabled and in state 1, with validity
                            // taken from isNewPackage. The returned id is stored in each task's
                            // size field to link tasks to this project.
                            RexProject downloadProj = new RexProject();
                            downloadProj.setProjectNumber(netProjNbr);
                            downloadProj.setEnabled(false);
                            downloadProj.setState(1);
                            downloadProj.setValid(isNewPackage);
                            long downloadProjId = rexProjDao.save(downloadProj);    //先保存项目并获取项目ID
                            
                            RexTask rexTask = null;
                            Iterator nets = null;
                            ArrayList<RexTask> rexTasks = new ArrayList<RexTask>();
                            nets = netNodes.iterator();
                            while (nets.hasNext()) {
                                RexFileInfo node = (RexFileInfo) nets.next();
                                // 设置下载路径
                                String fileLoc = UIRexCtrlConf.getUitempFilePath(node);
                                node.setChecksum(fileLoc);
                                // 生成下载任务信息
                                rexTask = new RexTask();
                                rexTask.setSize(downloadProjId);
                                rexTask.setName(node.getNodeNumber());
                                rexTask.setSavePath(fileLoc);
                                rexTask.setUrl(node.getEntry());
                                rexTask.setMd5(node.getVersion());
                                // "A" marks add tasks; compareNodes also uses "D" for delete and
                                // "U" for update.
                                rexTask.setPath("A");
                                rexTasks.add(rexTask);
                                
                            }
                            
                            // The API check runs before any download. When it fails, the project
                            // record saved above stays in state 1 and no tasks are saved.
                            if (UIRexCtrlConf.isRexNodesFitClientApi(netNodes) == false) {
                                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－全量更新包无法满足客户端api要求");
                                downloadResult = false;
                            } else {
                                downloadResult = downloadAndSetNodes(downloadProj, netNodes, rexTasks);
                            }
                        } else {
                            UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源项目代码一致，资源项目代码＝" + locProjNbr + "，进行节点比对");
                            downloadResult = compareNodes(checkRexProj, locNodes, netNodes);
                        }
                    } catch (JSONException e) {
                        UCLogger.logErrorWithException(TAG, "systemUpdate", "resource manager error", "json异常", e);
                    }
                } else {
                    UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－请求失败, 消息＝" +response.getMessage());
                }
                
                // Clearing running and firing the callback under the same lock that guards the
                // start check means a new check cannot begin between them. The last-update time
                // below is recorded after every attempt that got past the skip check, failed ones
                // included.
                synchronized (callbackLock) {
                    // 下载回调
                    UCLogger.logDebug(TAG, "updateMatchCheck", "检查下载－下载回调通知结果 = " + downloadResult);
                    running = false;
                    if (callback != null) {
                        callback.callback(downloadResult);
                        callback = null;
                    }
                }
                SdkPreference.setRexLastUpdateTime(System.currentTimeMillis());
            }
        }
        return downloadResult;
        }
    
    /**
     * Guards running and callback; it is also the lock taken when updateMatchCheck tests and
     * claims running.
     */
    public static final Object callbackLock = new Object();
    /**
     * Example: local {n1 v1, n2 v1} and server {n2 v2, n3 v1} give a "D" task for n1, a "U" task
     * for n2 and an "A" task for n3. downloadNodes and checkedNodes then hold n2 and n3 in HashSet
     * iteration order, and every task uses the existing project id.
     */
    private static boolean compareNodes(RexProject checkRexProj,
            ArrayList<RexFileInfo> locNodes, ArrayList<RexFileInfo> netNodes) {
        // 比较节点状态，是否有更新？
        // 本地节点集合（以节点代码为key保存）
        HashMap<String, RexFileInfo> localMap = toNodeMap(locNodes);
        // 服务器端节点集合（以节点代码为key保存）
        HashMap<String, RexFileInfo> netMap = toNodeMap(netNodes);
        
        // 合并两项节点集合的key值集合
        Set<String> mergedKey = new HashSet<String>(localMap.keySet());
        // The union visits every node number once, so each number is in at least one map and at
        // most one of locNode and netNode is null.
        mergedKey.addAll(netMap.keySet());
        
        boolean downloadResult = true;
        Iterator<String> iterator = mergedKey.iterator();
        String nodeNumber = null;
        RexFileInfo locNode = null;
        RexFileInfo netNode = null;
        ArrayList<RexFileInfo> downloadNodes = new ArrayList<RexFileInfo>();// 待下载的节点集合(包含新增和更新)
        ArrayList<RexFileInfo> deleteNodes = new ArrayList<RexFileInfo>();// 待删除的节点
        ArrayList<RexTask> rexTasks = new ArrayList<RexTask>();// 待下载的节点任务
        ArrayList<RexFileInfo> checkedNodes = new ArrayList<RexFileInfo>();
        while (iterator.hasNext()) {
            nodeNumber = iterator.next();
            locNode = localMap.get(nodeNumber);
            netNode = netMap.get(nodeNumber);
            // A node found only on the server is new: it is downloaded, included in the API check
            // and recorded as an add task.
            if (locNode == null) {
                // 新增资源节点
                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源节点比对，本地没有的节点：" + netNode.getNodeNumber());
                downloadNodes.add(netNode);
                // 获取临时文件保存路径
                String fileLoc = UIRexCtrlConf.getUitempFilePath(netNode);
                netNode.setChecksum(fileLoc);
                checkedNodes.add(netNode);
                
                // 生成下载任务信息
                RexTask rexTask = new RexTask();
                rexTask.setSize(checkRexProj.getId());
                rexTask.setName(nodeNumber);
                rexTask.setUrl(netNode.getEntry());
                rexTask.setSavePath(fileLoc);
                rexTask.setMd5(netNode.getVersion());
                rexTask.setPath("A");
                rexTasks.add(rexTask);
            } else if (netNode == null) {
                // 删除资源节点
                deleteNodes.add(locNode);
                RexTask rexTask = new RexTask();
                rexTask.setSize(checkRexProj.getId());// 当前项目id
                rexTask.setName(nodeNumber);// 节点名称
                rexTask.setPath("D");
                rexTasks.add(rexTask);
                
                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源节点比对，要删除的节点：" + locNode.getNodeNumber());// 节点代码
            } else {
                // 如果两边同时存在该节点，则检查节点的版本号，不一致就更新
                if (!locNode.getVersion().equals(netNode.getVersion())) {
                    // 设置下载路径
                    String fileLoc = UIRexCtrlConf.getUitempFilePath(netNode);
                    netNode.setChecksum(fileLoc);
                    downloadNodes.add(netNode);
                    checkedNodes.add(netNode);
                    // 添加需更新的节点更新任务(准备 upgrade任务)
                    RexTask rexTask = new RexTask();
                    rexTask.setSize(checkRexProj.getId());
                    rexTask.setUrl(netNode.getEntry());
                    rexTask.setName(nodeNumber);
                    rexTask.setSavePath(fileLoc);
                    rexTask.setMd5(netNode.getVersion());   // 节点版本
                    rexTask.setPath("U");
                    rexTasks.add(rexTask);
                    
                    UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源节点比对，节点（代码＝" + locNode.getNodeNumber() + "）版本不一致：老＝" + locNode.getVersion()
                            + ", 新＝" + netNode.getVersion());
                } else {
                    // An unchanged node still goes into checkedNodes, so the API check sees the
                    // full node set the project will have after the update.
                    checkedNodes.add(netNode);
                }
            }
        }
        
        // 服务器节点集合同本地节点集合比较：
        if (rexTasks.size() > 0) {
            if (UIRexCtrlConf.isRexNodesFitClientApi(checkedNodes) == false) {
                UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－增量更新包无法满足客户端api要求");
                downloadResult = false;
            } else {
                downloadResult = downloadAndSetNodes(checkRexProj, downloadNodes, rexTasks);
            }
        } else {
            // An up-to-date project reports false, the same value as a failure, so callers cannot
            // tell the two apart from this result alone.
            downloadResult = false;
            UCLogger.logUpdate(TAG, "updateMatchCheck", "检查下载－资源节点比对，节点版本一致，不再下载");
        }

        return downloadResult;
    }
}
