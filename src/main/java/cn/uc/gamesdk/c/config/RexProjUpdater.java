/*
 * Applies a downloaded incremental update of a resource project to disk and to the database.
 * syncCheckUpdate takes the finished project record and runs applyUpdate on it; on failure it
 * clears resource data and re-extracts the bundled HTML assets. applyUpdate makes two passes over
 * the project's node tasks. The first unpacks each add or update archive into its node directory,
 * or deletes the directory for "D", and collects each node's json file and changed paths. Only if
 * every step succeeded does the second pass write the records, apply the json's per-file
 * deletions, drop a replaced project and mark the new one done.
 */
package cn.uc.gamesdk.c.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.util.DatabaseRecovery;
import cn.uc.gamesdk.util.StringUtil;
import cn.uc.gamesdk.util.UnzipCallback;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.rex.model.RexFileInfo;
import cn.uc.gamesdk.rex.model.RexNode;
import cn.uc.gamesdk.rex.model.RexProject;
import cn.uc.gamesdk.rex.model.RexTask;
import cn.uc.gamesdk.rexdb.NodeTaskDao;
import cn.uc.gamesdk.rexdb.RexFileDao;
import cn.uc.gamesdk.rexdb.RexNodeDao;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.storage.SdkPreference;

/** 管理更新相关 */
public class RexProjUpdater {
	public static final String TAG = "UIRexUnzip";
	private static final String ACTION_DELETE = "D";

	/**
	 * 对指定的资源工程进行增量更新，操作包括解压，写库。
	 * 
	 * @param newProj 有更新配置的项目
	 * @return 资源文件是否都正确更新成功
	 */
	protected static boolean applyUpdate(RexProject newProj) {
		UCLogger.logCost(TAG, "toUpdateRexProj", "enter", "");
		long projId = newProj.getId();
		String projectNumber = newProj.getProjectNumber();
		// 资源的解压目录
		String updateDir = UIRexCtrlConf.getUiFilePath(projectNumber, newProj.isValid());
		// 获取该项目的所有节点任务

		NodeTaskDao nodeTaskDao = DaoFactory.createTaskDao();
		// The order of this list sets the order of unpacking and of record writing.
		ArrayList nodeTasks = nodeTaskDao.findByProj(newProj);
		RexProjDao lastRecord = DaoFactory.createProjectDao();
		boolean applySuccess;

		// With no tasks, the project is just marked enabled with state 1 and success is returned;
		// the task table is not cleared here.
		if (nodeTasks.size() == 0) {
			UCLogger.logUpdate(TAG, "toUpdateRexProj",
					"资源模块－执行解压更新－：即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
			newProj.setEnabled(true);
			newProj.setState(1);
			lastRecord.save(newProj);
			applySuccess = true;
			UCLogger.logCost(TAG, "toUpdateRexProj", "cost", "即将更新的资源节点任务列表为空, 检查生成任务列表的代码");
		} else if (!checkDownFileExists(nodeTasks)) {
			UCLogger.logUpdate(TAG, "toUpdateRexProj",
					"资源模块－资源节点任务下载文件不存在。清空节点任务数据表。"
							+ "重置当前需要更新的项目为不需要更新");
			newProj.setState(1);
			lastRecord.save(newProj);
			nodeTaskDao.deleteAll();
			applySuccess = true;
			UCLogger.logCost(TAG, "toUpdateRexProj", "cost", "没有执行解压");
		} else {
			// 解压下载的资源文件
			applySuccess = true;
			// nodes2Jsons maps a node directory to its unpacked file whose name ends in "json".
			// nodesChange maps it to the absolute paths of the other unpacked files. The second
			// pass reads both.
			HashMap nodes2Jsons = new HashMap<>(4);
			HashMap nodesChange = new HashMap<>(4);
			Iterator<RexTask> iter = nodeTasks.iterator();
			// 对节点的操作：删除 更新
			while (iter.hasNext()) {
				RexTask task = iter.next();
				// getPath() carries the action code and getName() the node directory name.
				String action = task.getPath();
				String nodeDir = task.getName();
				final ArrayList changedFilesList = new ArrayList();
				
				
				String nodeNbrAbsPath = updateDir + File.separator + nodeDir + File.separator;

				// Canonical paths resolve "..", so a node name like "../x" that leaves updateDir
				// fails the whole update. The trailing separator disappears on canonicalisation,
				// so an empty or "." name also resolves to updateDir itself and is rejected.
				if (!isInsideDir(updateDir, nodeNbrAbsPath)) {
					UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：节点路径不在资源目录内 path＝" + nodeNbrAbsPath);
					applySuccess = false;
					break;
				}

				if ("A".equals(action) || "U".equals(action)) {
					String updateTaskPath = task.getSavePath();
					// An empty save path counts as success with nothing to unpack.
					if (!StringUtil.isEmpty(updateTaskPath)) {
						File updateTaskFile = new File(updateTaskPath);
						UCLogger.logUpdate(
								TAG,
								"toUpdateRexProj",
								"执行解压更新：添加或者更新节点 节点临时文件path＝"
										+ (updateTaskPath));
						if (updateTaskFile.exists()) {
								try {
									// applySuccess takes unzip's result; the callback runs once
									// per extracted file.
									applySuccess = DatabaseRecovery.unzip(new FileInputStream(updateTaskPath),
											nodeNbrAbsPath,
											new UnzipCallback<File>() {

												@Override
												public void onUnzipfile(File unzipme) {
													// node.json单独记录，其余文件记录为变动文件
													if (null != unzipme) {
														// Any name ending in "json" is taken, and if there
														// are several, the last one replaces the earlier
														// ones.
														if (unzipme.getName().endsWith("json")) {
															nodes2Jsons.put(nodeDir, unzipme);
														} else {
															changedFilesList.add(unzipme.getAbsolutePath());
														}
													}
												}
											});
								} catch (FileNotFoundException e) {
									UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：解压失败，解压时候找不到路径");
									applySuccess = false;
								} finally {
									UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：删除临时文件 path＝" + updateTaskFile.getPath());
									// The downloaded archive is removed even when unpacking
									// failed.
									updateTaskFile.delete();
								}
						}
					} else {
						applySuccess = true;
					}

					// The first failure stops the pass, so later tasks are not unpacked.
					if (!applySuccess) {
						break;
					}
				}

				if (ACTION_DELETE.equals(action)) {
					DatabaseRecovery.deletePath(nodeNbrAbsPath);
					UCLogger.logUpdate(TAG, "toUpdateRexProj",
							"执行解压更新：删除节点，删除路径 ＝ " + nodeNbrAbsPath);
				}
				
				// Stored for every task that gets this far, so "D" tasks and archive-less tasks
				// map to an empty list.
				nodesChange.put(nodeDir, changedFilesList);

			}

			// Database writes happen only after every node unpacked, so a failed update leaves the
			// records as they were.
			if (applySuccess) {
				UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：文件解压成功，存储数据库数据");
				String url = null;
				String prValue = null;
				RexNodeDao rexNodeDao = DaoFactory.createRexNodeDao();
				RexFileDao rexFileDao = DaoFactory.createRexFileDao();
				iter = nodeTasks.iterator();
				while (iter.hasNext()) {
					RexTask task = iter.next();
					String action = task.getPath();
					String nodeNbr = task.getName();
					
					File rexNodeJsonObj = null;

					if ("U".equals(action) || "A".equals(action)) {
						RexFileInfo recordLast = new RexFileInfo();
								recordLast.setNodeNumber(nodeNbr);
						recordLast.setUpdated(true);
						recordLast.setUpdateTime(projId);

						// The stored version is read before the task's md5 replaces it, and is
						// used only in the log below.
						prValue = rexNodeDao.findVersion(recordLast);
						recordLast.setVersion(task.getMd5());
						recordLast.setEntry(task.getUrl());

						rexNodeDao.save(recordLast);
						// Read after save and used to link each file record below to this node
						// record.
						long nodeId = recordLast.getNodeId();
						
						UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新－存储数据库－节点更新 old＝"
								+ prValue + ", new=" + task.getMd5());

						ArrayList list = (ArrayList) nodesChange.get(nodeNbr);
						if (null != list) {
							Iterator<String> iterator = list.iterator();
							while (iterator.hasNext()) {
								String path = iterator.next();
								File updatedFile = new File(path);
								RexNode record = new RexNode();
								UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新－存储数据库－增加或者更新文件:"
										+ updatedFile.getAbsolutePath()
										+ "文件修改时间:" + updatedFile.lastModified());
								record.setLength(updatedFile.lastModified());
								record.setFileKey(updatedFile.getAbsolutePath());
								record.setValid(true);
								record.setNodeId(nodeId);
								record.setFileName(updatedFile.getName());
								rexFileDao.save(record);
							}
						}
						
						
						rexNodeJsonObj = (File) nodes2Jsons.get(nodeNbr);
						if (null != rexNodeJsonObj && rexNodeJsonObj.exists()) {
							try {
								String jsonTxt = DatabaseRecovery.readFileText(rexNodeJsonObj);
								UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：node.json文件内容＝" + jsonTxt);
								JSONObject nodeJsonObj = new JSONObject(jsonTxt);
								// Each "files" entry has a "file" path relative to the node
								// directory (a leading "./" is dropped) and an "action"; only "D"
								// entries are acted on.
								JSONArray fileList = (JSONArray) nodeJsonObj.get("files");
								int len = fileList.length();
								String rmAction = null;
								for (int i = 0; i < len; i++) {
									JSONObject jsonobj = fileList.getJSONObject(i);
									url = jsonobj.getString("file");
									rmAction = jsonobj.getString("action");
									if (url.startsWith("./")) {
										url = url.substring(2);
									}
									if (ACTION_DELETE.equals(rmAction)) {
										// 删除文件 文件记录
										String toDelPath = updateDir + File.separator + nodeNbr + File.separator + url;
										// Entries that resolve outside the node directory are
										// skipped rather than failing the update.
										if (!isInsideDir(updateDir + File.separator + nodeNbr, toDelPath)) {
											UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新："
													+ "删除的文件不在节点目录内 rexNodeNbr= " + nodeNbr + ",toDelPath = " + toDelPath);
											continue;
										}
										// A file is removed from disk only when this node has a
										// record for that path; unrecorded files stay.
										RexNode delRec = rexFileDao.findByNodeIdAndPath(nodeId, toDelPath);

										if (null != delRec) {
											DatabaseRecovery.deletePath(toDelPath);
											rexFileDao.delete(delRec);
										} else {
											UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新："
													+ "删除的文件在数据库找不到记录 rexNodeNbr= " + nodeNbr + ",toDelPath = " + toDelPath);
										}
									}
								}
								// The json is deleted only after it was processed. Read or parse
								// errors leave it in place and do not change applySuccess.
								rexNodeJsonObj.delete();
								UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：node.json文件执行成功");
							} catch (IOException e) {
								UCLogger.logErrorWithException(TAG, "toUpdateRexProj", "resource manager error", "FileUtil readFile异常。文件找不到或者读取异常", e);
							} catch (JSONException e) {
								UCLogger.logError(TAG, "toUpdateRexProj", "resource manager error", "node.json解析异常");
							}
						} else {
							UCLogger.logWarn(TAG, "toUpdateRexProj",
									"执行解压更新：rexNodeNbr=" + nodeNbr + "找不到对应的node.json文件");
						}
					}
					
					if (ACTION_DELETE.equals(action)) {
						// 删除 节点 节点记录 和文件记录
						RexFileInfo delNodeRec = rexNodeDao.findByProjIdAndNbr(projId, nodeNbr);
						if (null != delNodeRec) {
							rexNodeDao.delete(delNodeRec);
							rexFileDao.deleteByNodeId(delNodeRec.getNodeId());
						}
					}
				}

				// 项目编号改变时删除旧项目的资源和记录
				boolean lastEnabled = RexResourceController.isRexEnabled();
				RexProject lastUseProj = lastRecord.findCurValid(lastEnabled);

				if ((null != lastUseProj)) {
					boolean projectChange = !(StringUtil.isEqual(lastUseProj.getProjectNumber(), projectNumber));
					if (projectChange) {
						String lastProjectNo = lastUseProj.getProjectNumber();
						String lastProjPath = UIRexCtrlConf.getUiFilePath(lastProjectNo, lastEnabled);
						UCLogger.logDebug(TAG, "toUpdateRexProj", "删除旧项目的H5资源，路径=" + lastProjPath);
						DatabaseRecovery.deletePath(lastProjPath);
						lastRecord.delete(lastUseProj);
					}
				}

				newProj.setEnabled(true);
				newProj.setState(1);
				lastRecord.save(newProj);

				// Tasks are cleared only after the new project record is saved.
				nodeTaskDao.deleteAll();

				// The unpacked directory's total size is saved in preferences after each
				// successful update.
				long dirSize = DatabaseRecovery.getDirSize(updateDir);
				SdkPreference.setLastRexProjDirSize(dirSize);

				UCLogger.logDebug(TAG, "toUpdateRexProj",
						"执行解压更新，成功解压后的资源工程文件大小＝" + dirSize);

			} else {
				UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：文件解压失败，");
				// 保留之前资源 或者 删除资源
				if (newProj.isEnabled()) {
					newProj.setState(1);
					lastRecord.save(newProj);
				} else {
					lastRecord.delete(newProj);
				}
				nodeTaskDao.deleteAll();

			}

			UCLogger.logUpdate(TAG, "toUpdateRexProj", "执行解压更新：方法结束");

			UCLogger.logCost(TAG, "toUpdateRexProj", "cost",
					"执行解压更新完成,完成状态:" + applySuccess);
		}
		return applySuccess;
	}

	/** 检查path是否位于baseDir目录之下 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// Appending the separator keeps a sibling such as "/a/proj2" from passing for base
			// "/a/proj". A path equal to the base fails, and any IOException gives false.
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/** 检查资源节点对应的添加或者更新（非删除动作）文件是否存在 */
	public static boolean checkDownFileExists(ArrayList nodeTasks) {
		boolean exists = true;
		UCLogger.logDebug(TAG, "isRexNodeTaskDownFileExists",
				"执行资源节点任务检查文件检查");
		Iterator<RexTask> iter = nodeTasks.iterator();
		String action;
		String path;
		while (iter.hasNext()) {
			RexTask task = iter.next();
			action = task.getPath();
			path = task.getSavePath();
			if ("A".equals(action) || "U".equals(action)) {
				File file = new File(path);
				// Only add and update tasks are checked; an empty save path passes, and the first
				// missing file ends the scan.
				if (!StringUtil.isEmpty(path) && !file.exists()) {
					UCLogger.logDebug(TAG, "isRexNodeTaskDownFileExists","path = " + path + " 不存在");
					exists = false;
					break;
				}
			}
		}
		return exists;
	}

	// 完成资源工程的更新工作
	// 检查更新 解压更新
	public static boolean syncCheckUpdate(boolean updateTipCallback) {
		boolean result = false;

		// With updates disabled, false is returned and the entry config is not initialised.
		if (RexResourceController.updateEnabled == false) {
			UCLogger.logUpdate(TAG, "syncCheckUpdate", "执行解压更新-没有启用更新机制");
		} else {
			RexProjDao rexProjSelect = DaoFactory.createProjectDao();
			RexProject lastUpdateProj = rexProjSelect.findFinished();
			if (null != lastUpdateProj) {
				// Only the project returned by findFinished is applied; if there is none, the
				// result stays false but the entry config is still initialised.
				boolean updateSucess = applyUpdate(lastUpdateProj);
				if (updateSucess) {
					result = true;
				} else {
					// 解压出错就清空数据进行重置
					RexResourceController.clearRexData(updateTipCallback);
					// 重新解压，失败则再次清空
					boolean result2 = RexResourceController.extractHtmlAssets(updateTipCallback);
					if (!result2) {
						RexResourceController.clearRexData(updateTipCallback);
					}
				}
			}
			// Runs after every update attempt and also when no finished project exists.
			UIRexCtrlConf.initUIHtmlEntryConf();
		}    
		return result;
	}
}
