/*
 * Serializable pair of flags for the pay-history and user-change features, both on by default. The
 * no-argument constructor keeps those defaults, the two-argument one sets both at once, and the
 * setters change either flag later.
 */
package cn.uc.gamesdk.info;

import java.io.Serializable;

/**
 * 功能开关
 */
public class FeatureSwitch implements Serializable {
    
    private static final long serialVersionUID = 8675494302160746320L;

    // 是否开启支付历史功能
    private boolean enablePayHistory = true;
    
    // 是否开启用户切换功能
    private boolean enableUserChange = true;
    
    public FeatureSwitch() {
        
    }
    
    /**
     * Overrides both field defaults, so passing false, false turns both features off.
     */
    public FeatureSwitch(boolean enablePayHistory, boolean enableUserChange) {
        this.enablePayHistory = enablePayHistory;
        this.enableUserChange = enableUserChange;
    }
    
    public boolean isEnablePayHistory() {
        return enablePayHistory;
    }

    public boolean isEnableUserChange() {
        return enableUserChange;
    }
    
    public void setEnablePayHistory(boolean enablePayHistory) {
        this.enablePayHistory = enablePayHistory;
    }
    public void setEnableUserChange(boolean enableUserChange) {
        this.enableUserChange = enableUserChange;
    }
    
}
