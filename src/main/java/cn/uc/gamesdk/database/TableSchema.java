/*
 * Describes one table for schema setup and upgrades: the SQL to create it, a second statement, the
 * version range it applies to, and flags for recreating it or only adding a column. Values are set
 * only through constructors that chain down to the four-argument one, then read through getters.
 */
package cn.uc.gamesdk.database;

public class TableSchema {

    private String createSql;
    private String dropSql;
    /**
     * This initializer of 0 is always overwritten, since every constructor reaches the
     * four-argument one.
     */
    private int fromVersion = 0;
    private int toVersion;
    private boolean recreate = false;

    // 用于版本变动时，修改表结构
    private String tableName = "";
    /**
     * tableName and columnName stay empty strings unless a seven-argument constructor sets them;
     * only the one ending in two Strings sets columnName.
     */
    private String columnName = "";
    private boolean addColumnOnly = false;
    /**
     * 建表，用于表的创建和版本升级时
     * 
     * @param createSql
     *            创建表的语句
     * @param dropSql
     *            版本升级后要删除表的语句
     * @param fromVersion
     *            从什么版本后开始建立这个表
     * @param toVersion
     *            去什么版本后抛弃（不用）这个表
     */
    public TableSchema(String createSql, String dropSql, int fromVersion, int toVersion) {
        this.createSql = createSql;
        this.dropSql = dropSql;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    /**
     * 建表，用于表的创建和版本升级时
     * 
     * @param createSql
     *            创建表的语句
     * @param dropSql
     *            版本升级后要删除表的语句
     * @param fromVersion
     *            从什么版本后开始建立这个表
     * @param toVersion
     *            去什么版本后抛弃（不用）这个表
     * @param recreate
     *            是否在升级后重建表
     */
    public TableSchema(String createSql, String dropSql, int fromVersion, int toVersion, boolean recreate) {
        this(createSql, dropSql, fromVersion, toVersion);
        this.recreate = recreate;
    }

    /**
     * 建表，用于表的创建和版本升级时
     * 
     * @param tableName
     *            同时需要传入表名
     * @param columnName
     *            要添加的字段名
     */
    public TableSchema(String createSql, String dropSql, int fromVersion, int toVersion, boolean recreate, String tableName,
            String columnName) {
        this(createSql, dropSql, fromVersion, toVersion, recreate);
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /**
     * 建表，用于表的创建和版本升级时
     * 
     * @param addColumnOnly
     *            是否仅仅是增加字段
     * @param tableName
     *            同时需要传入表名
     */
    public TableSchema(String createSql, String dropSql, int fromVersion, int toVersion, boolean recreate, boolean addColumnOnly,
            String tableName) {
        // The two seven-argument constructors differ by the sixth parameter: a boolean here sets
        // addColumnOnly, a String there sets the table name followed by a column name. This one
        // assigns recreate directly instead of chaining through the five-argument form, with the
        // same result.
        this(createSql, dropSql, fromVersion, toVersion);
        this.recreate = recreate;
        this.addColumnOnly = addColumnOnly;
        this.tableName = tableName;
    }

    public String getDropSql() {
        return dropSql;
    }

    public String getCreateSql() {
        return createSql;
    }

    public int getToVersion() {
        return toVersion;
    }

    public int getFromVersion() {
        return fromVersion;
    }

    public boolean isRecreate() {
        return recreate;
    }

    public boolean isAddColumnOnly() {
        return addColumnOnly;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
