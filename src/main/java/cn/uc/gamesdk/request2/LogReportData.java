/*
 * Carries one log entry as text content plus an integer log type, and turns them into a JSON
 * object with those two keys.
 */
package cn.uc.gamesdk.request2;

import org.json.JSONObject;

import cn.uc.gamesdk.core.DataPackage;

/**
 * 流水日志的json数据包。
 */
public class LogReportData implements DataPackage {
    
    private String content;
    
    private int logType;
    
    @Override
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {  
            // content has no null check, so a null content removes the key and only logType is
            // sent; any exception is ignored without logging.
            jsonObject.put("content", content);
            jsonObject.put("logType", logType);
        } catch(Exception e){
            
        }
        return jsonObject;
    }
    
    public void setLogType(int logType) {
        this.logType = logType;
    }
    
    public void setContent(String content) {
        this.content = content;
    }

}
