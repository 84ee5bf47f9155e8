package cn.uc.gamesdk;

/**
 * Log levels; UCLogger writes a record when the current level's ordinal is at least the record's.
 */
public enum UCLogLevel {
	ERROR, WARN, DEBUG
}
