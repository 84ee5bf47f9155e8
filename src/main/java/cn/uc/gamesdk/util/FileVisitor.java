package cn.uc.gamesdk.util;

/**
 * Told each file a copy has produced.
 */
public interface FileVisitor {
	public void onFileFound(Object file);
}
