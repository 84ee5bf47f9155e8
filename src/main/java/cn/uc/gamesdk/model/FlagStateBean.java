/*
 * Mutable holder for an operation's outcome: a numeric code, success and cancelled flags, a name
 * and a message. Each is set and read independently with no checks, so an untouched instance
 * reports code 0, both flags false and null strings.
 */
package cn.uc.gamesdk.model;

public class FlagStateBean {
    private int code;
    private boolean success; // 是否成功
    private boolean cancelled; // 是否取消
    private String name;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getName() {
        return name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
