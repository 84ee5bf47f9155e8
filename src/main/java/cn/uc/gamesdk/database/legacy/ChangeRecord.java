/*
 * One pending sync change: the index of the store it came from (0 or 1 in the syncers), an insert
 * or update operation, and the record itself.
 */
package cn.uc.gamesdk.database.legacy;

class ChangeRecord {
    public static final String OPERATION_INSERT = "insert";
    public static final String OPERATION_UPDATE = "update";
    public int target;
    public String operation;
    public Object value;
}
