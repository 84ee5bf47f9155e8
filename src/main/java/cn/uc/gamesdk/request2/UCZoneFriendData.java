package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;
import cn.uc.gamesdk.log.UCLogger;

public class UCZoneFriendData implements DataPackage {

    private static final String TAG = "UCZoneFriendData";
    
    /** 分页加载过程中，数据的页码 */
    private int page;
    
    /** 分页加载过程中，每页的记录条数 */
    private int count;
    
    /** 好友查询类型 */
    private int type;
    
    /** 用于识别玩家身份的session id */
    private String sid;

    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        
        try {
            // page, count and type are ints, so unset ones go out as 0. sid gets no default, and
            // org.json drops the key when it is null.
            jsonObject.put("count", count);
            jsonObject.put("page", page);
            jsonObject.put("sid", sid);
            jsonObject.put("type", type);
        } catch (Exception e) {
            // A failure is only logged, and the partial object is returned.
            UCLogger.logWarnWithException(TAG, "toJsonObject", "", e);
        }
        
        return jsonObject;
    }

    /**
     * @param page the page to set
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * @param sid the sid to set
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
