/*
 * Runs on a background thread to look up the current valid resource project. If one exists, it
 * passes the project to UpdateDownloader.updateMatchCheck with the stored force flag and
 * frequency, and logs success with the project's JSON. When no project exists, it logs an error
 * and nothing is downloaded.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.database.DaoFactory;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.rex.model.RexProject;

final class RexDownloadCheckTask implements Runnable {
	final boolean forceCheck;
	final int frequency;

	RexDownloadCheckTask(boolean check, int freq) {
		forceCheck = check;
		frequency = freq;
	}

	@Override
	public final void run() {
		RexProjDao projectDao = DaoFactory.createProjectDao();
		RexProject validUiProject = projectDao.findCurValid(forceCheck);
		if (validUiProject != null) {
			boolean isDownOk = UpdateDownloader.updateMatchCheck(forceCheck,
					validUiProject, frequency);
			if (isDownOk) {
				UCLogger.logUpdate(RexResourceController.TAG, "checkDownload",
						"检查下载－下载成功"
								+ ", 检查对应的有效资源项目："
								+ (validUiProject != null ? validUiProject
										.toJsonString() : ""));
			}
		} else {
			UCLogger.logError(RexResourceController.TAG, "checkDownload",
					"SDK INNER API call error", "当前不存在有效项目资源，资源模块代码逻辑有问题，请开发review排查");
		}
	}
}
