/*
 * Holds the settings that UserDao passes to UserDbManager: the log tag, SD subdirectory, database
 * file name, schema version, table name, and the CREATE and DROP statements built from the
 * UserColumns names.
 */
package cn.uc.gamesdk.d.userdb;

class UserDbConstants {
  public static String logTag = "DBStaticValuesUCID";
  public static String sdDir = "";
  public static String dbName = "ucgamesdkucid";
  public static int version = 1;
  public static String tableName = "ucgamesdktableuser";
  /**
   * Built from tableName during class initialization, which works because tableName is declared
   * above it. Reassigning tableName later does not change this string.
   */
  public static String createSql = "CREATE TABLE " + tableName + " ("
      + UserColumns._ID + " INTEGER PRIMARY KEY, "
      + UserColumns.userName + " TEXT,"
      + UserColumns.password + " TEXT,"
      + UserColumns.accessToken + " TEXT,"
      + UserColumns.refreshToken + " TEXT,"
      + UserColumns.lastLogin + " INTEGER,"
      + UserColumns.autoLogin + " INTEGER,"
      + UserColumns.tokenExpiredTimeInSecs + " INTEGER"
      + ");";
  /**
   * Projection used by UserDao.queryByLastLogin; it covers every column in createSql, including
   * the token columns that UserDao's row mapping does not read.
   */
  public static final String columns[] = {UserColumns._ID,						
                                          UserColumns.userName,								
                                          UserColumns.password,	
                                          UserColumns.accessToken,
                                          UserColumns.refreshToken,
                                          UserColumns.lastLogin,
                                          UserColumns.autoLogin,
                                          UserColumns.tokenExpiredTimeInSecs
                                          };
  public static String dropSql = "DROP TABLE IF EXISTS " + tableName;
}
