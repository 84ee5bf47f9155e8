/*
 * Holds the SQL text and version bounds for every table the SDK creates, one constant-only nested
 * class per table. Each class pairs a CREATE TABLE statement with a second statement and a
 * FROM_VERSION/TO_VERSION pair. PrivateDatabase copies the four Rex tables and
 * GameUserHistoryTable into TableSchema objects. SdkDatabase copies UcidHistoryTable,
 * CmccAuthInfoTable and UcidGameTable.
 */
package cn.uc.gamesdk.database;

public class DatabaseTables {
    public class CmccAuthInfoTable {
        public static final String TABLE_NAME = "cmccauthinfo";
        /**
         * Every column besides _id is a plain INTEGER or TEXT with no constraints; declaring _id
         * as INTEGER PRIMARY KEY makes it the SQLite rowid alias.
         */
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, lastupdate INTEGER,mobilenum TEXT,kvalue TEXT,uvalue TEXT,imsi TEXT,referurl TEXT,downurl TEXT,delaydown INTEGER,delaylogin INTEGER,lvalue TEXT);";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final int FROM_VERSION = 0;
        /**
         * TO_VERSION is -1 for every table here except UcidHistoryTable, whose value is 1.
         */
        public static final int TO_VERSION = -1;
    }

    public class GameUserHistoryTable {
        public static final String TABLE_NAME = "gameuser_history";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, binded_ucid TEXT );";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = -1;
    }

    public class RexFileTable {
        public static final String TABLE_NAME = "rex_file";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY, rex_node_id INTEGER, rex_file_name TEXT, path TEXT, last_modified INTEGER, state INTEGER );";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = -1;
    }

    public class RexNodeTable {
        public static final String TABLE_NAME = "rex_node";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY, is_valid INTEGER, last_modified INTEGER, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, version TEXT );";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = -1;
    }

    public class RexNodeTaskTable {
        public static final String TABLE_NAME = "rex_node_task";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY, rex_proj_id INTEGER, rex_node_nbr TEXT, entry TEXT, new_ver TEXT, is_valid INTEGER, down_path TEXT, oper TEXT );";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = -1;
    }

    public class RexProjTable {
        public static final String TABLE_NAME = "rex_proj";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, rex_proj_nbr TEXT, using_sd INTEGER, is_valid INTEGER, state INTEGER, last_modified INTEGER);";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = -1;
    }

    public class UcidHistoryTable {
        public static final String TABLE_NAME = "ucid_history";
        /**
         * CREATE_SQL already contains the status column with its default, so a freshly created
         * table has the same columns as one upgraded by ALTER_SQL. This class has no DROP_SQL, and
         * SdkDatabase passes ALTER_SQL in the drop-statement slot of TableSchema.
         */
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY, account TEXT, password TEXT, last_login_time INTEGER, is_random_password INTEGER, status TEXT default 'A');";
        /**
         * SQLite's ADD COLUMN with a default gives every existing row the value 'A' in status.
         */
        public static final String ALTER_SQL = "alter table " + TABLE_NAME + " add column status TEXT default 'A';";
        public static final int FROM_VERSION = 0;
        public static final int TO_VERSION = 1;
    }

    public class UcidGameTable {
        public static final String TABLE_NAME = "ucid_game";
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME
                        + " (_id INTEGER PRIMARY KEY, account TEXT, game_id INTEGER, game_name TEXT, last_login_time INTEGER );";
        public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";
        /**
         * The only table with FROM_VERSION 1; all others start at 0.
         */
        public static final int FROM_VERSION = 1;
        public static final int TO_VERSION = -1;
    }
}
