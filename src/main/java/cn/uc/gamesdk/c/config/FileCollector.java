/*
 * Collects every file reported during a directory copy into the list the caller passed in, so the
 * caller keeps that same list.
 */
package cn.uc.gamesdk.c.config;

import cn.uc.gamesdk.util.FileVisitor;

import java.io.File;
import java.util.ArrayList;

final class FileCollector implements FileVisitor{
	final ArrayList files; 
	
	FileCollector(ArrayList list){
		files = list;
	}
	
    public final void addFile(File file){
        files.add(file);
    }

	@Override
	public final void onFileFound(Object arg) {
		addFile((File)arg);
	}
}
