package cn.uc.gamesdk.log;

/**
 * Where log files are kept: the app's files directory or the SD card.
 */
public enum LogLocation {
	INTERNAL, SDCARD
}
