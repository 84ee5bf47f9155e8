/*
 * Static factory that hands out data-access objects for the SDK's tables. Every method builds a
 * fresh instance with its no-argument constructor, so nothing is cached or shared between callers
 * and each call returns a distinct object.
 */
package cn.uc.gamesdk.database;

import cn.uc.gamesdk.database.legacy.UcidHistoryDao;
import cn.uc.gamesdk.database.legacy.GameUserHistoryDao;
import cn.uc.gamesdk.d.cmccauth.CmccAuthDao;
import cn.uc.gamesdk.d.userdb.UserDao;
import cn.uc.gamesdk.rexdb.RexProjDao;
import cn.uc.gamesdk.rexdb.RexNodeDao;
import cn.uc.gamesdk.rexdb.RexFileDao;
import cn.uc.gamesdk.rexdb.NodeTaskDao;

/**
 * 用于创建Dao对象的工厂类
 */
public class DaoFactory {
    public static UcidHistoryDao createUcidHistoryDao() {
        return new UcidHistoryDao();
    }

    public static GameUserHistoryDao createGameUserHistoryDao() {
        return new GameUserHistoryDao();
    }

    public static CmccAuthDao createCmccAuthDao() {
        return new CmccAuthDao();
    }

    /**
     * Method names do not always match the returned type: this one yields RexProjDao,
     * createAccountDao yields UserDao and createTaskDao yields NodeTaskDao.
     */
    public static RexProjDao createProjectDao() {
        return new RexProjDao();
    }

    public static RexNodeDao createRexNodeDao() {
        return new RexNodeDao();
    }

    public static RexFileDao createRexFileDao() {
        return new RexFileDao();
    }

    public static UserDao createAccountDao() {
        return new UserDao();
    }

    public static NodeTaskDao createTaskDao() {
        return new NodeTaskDao();
    }

}
