/*
 * Plain mutable holder pairing an on/off flag with a message, defaulting to disabled and empty.
 */
package cn.uc.gamesdk.request;

public class OptionHolder {
    public boolean enabled = false;
    public String message = "";
}
