package cn.uc.gamesdk;

public enum UCUIStyle {
	STANDARD, SIMPLE
}
