/*
 * Stores and loads CMCC authentication parameters in the cmccauthinfo table, carrying them inside
 * GameInfo objects. buildValues maps GameInfo getters onto column names, save inserts that row,
 * and updateByImsi rewrites the rows whose imsi column matches. findByImsi maps a matching row
 * back through the same pairing of fields. The IMSI travels in GameInfo's title, so a record
 * written by save can be read back with findByImsi(info.getTitle()). Database access goes through
 * the insert, update, escape and getReadableDatabase helpers of SdkDatabase.
 */
package cn.uc.gamesdk.d.cmccauth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import cn.uc.gamesdk.database.SdkDatabase;
import cn.uc.gamesdk.log.UCLogger;
import cn.uc.gamesdk.model2.GameInfo;

import java.util.ArrayList;

/**
 * 移动免密相关参数查询。<br>
 * 外界正常可以使用的接口：<br>
 * 1. 查询：参考CmccAuthColumns
 * 
 */
public class CmccAuthDao extends SdkDatabase{
	private final static String table = "cmccauthinfo"; 
    /**
     * Projection for findByImsi; it lists _ID plus every column that buildValues writes.
     */
    private final static String[] columns = {CmccAuthColumns._ID,	CmccAuthColumns.lastUpdate,
	                             				CmccAuthColumns.mobileNum,
	                             				CmccAuthColumns.kValue,
	                             				CmccAuthColumns.uValue,
	                             				CmccAuthColumns.lValue,
	                             				CmccAuthColumns.delayDown,
	                             				CmccAuthColumns.delayLogin,
	                             				CmccAuthColumns.imsi,
	                             				CmccAuthColumns.referUrl,
	                             				CmccAuthColumns.downUrl};
  public CmccAuthDao() {
	  super();
  }
  
  /**
   * The pairing of GameInfo fields and columns here must mirror the setters in findByImsi: getUrl
   * goes to kvalue and setUrl reads kvalue, and the same holds for each other pair. Changing one
   * side alone scrambles the stored values. lastupdate is stamped with the current time on each
   * save or update.
   */
  private ContentValues buildValues(GameInfo info){
    ContentValues values = new ContentValues();
    values.put(CmccAuthColumns.delayLogin, info.getPageSize());
    values.put(CmccAuthColumns.kValue, info.getUrl());
    values.put(CmccAuthColumns.uValue, info.getImageUrl());
    values.put(CmccAuthColumns.lValue, info.getIconUrl());
    values.put(CmccAuthColumns.imsi, info.getTitle());
    values.put(CmccAuthColumns.mobileNum, info.getDescription());
    values.put(CmccAuthColumns.referUrl, info.getAuthor());
    values.put(CmccAuthColumns.downUrl, info.getSubtitle());
    values.put(CmccAuthColumns.delayDown, info.getPageIndex());
    values.put(CmccAuthColumns.lastUpdate, System.currentTimeMillis());
    return values;
  }
  
  
  public boolean save(GameInfo info) {
    return insert(buildValues(info),table);
  }
  
  /**
   * Returns 0 without touching the database when the title, which holds the IMSI, is null or
   * empty, so no update runs in that case.
   */
  public int updateByImsi(GameInfo info) {
    String imsi = info.getTitle();
    if(imsi == null || imsi.length() == 0){
      return 0;
    }
    return update(buildValues(info),CmccAuthColumns.imsi + "='" + escape(imsi) + "'",table);
  }
  
  /**
   * 
   * @return 第一条记录，没有时返回null
   */
  public GameInfo findByImsi(String imsi) {
    // Every matching row is collected, but only the first is returned; the row order is whatever
    // SQLite yields, since no ORDER BY is given.
    ArrayList<GameInfo> returnList = new ArrayList<GameInfo>();
    Cursor cursor = null;
    try {
      SQLiteDatabase db = getReadableDatabase();
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
      queryBuilder.setTables(table);
      String where = CmccAuthColumns.imsi + "=?";
      // String.valueOf turns a null imsi into the text "null", so a null argument only matches a
      // row storing that text.
      cursor = queryBuilder.query(db, columns, where, new String[]{String.valueOf(imsi)}, null, null, null);
      GameInfo tmpInfo = null;
      while(cursor.moveToNext()){
        tmpInfo = new GameInfo();
        tmpInfo.setUrl(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.kValue)));
        tmpInfo.setIconUrl(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.lValue)));
        tmpInfo.setImageUrl(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.uValue)));
        tmpInfo.setDescription(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.mobileNum)));
        tmpInfo.setPageIndex(cursor.getInt(cursor.getColumnIndex(CmccAuthColumns.delayDown)));
        tmpInfo.setPageSize(cursor.getInt(cursor.getColumnIndex(CmccAuthColumns.delayLogin)));
        tmpInfo.setTitle(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.imsi)));
        tmpInfo.setAuthor(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.referUrl)));
        tmpInfo.setSubtitle(cursor.getString(cursor.getColumnIndex(CmccAuthColumns.downUrl)));
        // The lastupdate timestamp written by buildValues comes back as the GameInfo expire time.
        tmpInfo.setExpireTime(cursor.getLong(cursor.getColumnIndex(CmccAuthColumns.lastUpdate)));
        returnList.add(tmpInfo);
      }
    }catch(Exception e){
      UCLogger.logErrorWithException("", "getCmccAuthInfo", "DB operation problem", "", e);
      e.printStackTrace();
    }finally{
      if(cursor != null)
        cursor.close();
    }
    
    return returnList.size() > 0 ? returnList.get(0) : null;
  }
}
