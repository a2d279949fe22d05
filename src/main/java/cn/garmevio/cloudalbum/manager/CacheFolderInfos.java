/*
 * Keeps one process-wide FolderInfos in memory, backed by a folderInfos.txt file under the image
 * cache path, built from CloudAlumManager's user name, folder name and password.
 */
package cn.garmevio.cloudAlbum.manager;

import cn.garmevio.config.ImageLoaderConfig;
import cn.garmevio.api.jane.storage.entity.FolderInfos;

import java.io.File;

public class CacheFolderInfos {
	private static FolderInfos cachedInfos;

	/**
	 * Reads the file only while nothing is cached; a failed read leaves the cache null, so the
	 * next call tries again.
	 */
	public static FolderInfos getCachedInfos() {
		if(cachedInfos!=null)
			return cachedInfos;
			
		String path = ImageLoaderConfig.getCachePath()+File.separator+CloudAlumManager.getUserName()+File.separator+CloudAlumManager.folderName+File.separator+File.separator+CloudAlumManager.getPassword()+File.separator+"folderInfos.txt";
		FolderInfos infos = FolderInfos.deserialize(path);
		if(infos!=null)
			cachedInfos = infos;
		return cachedInfos;
	}
	
	public static void setCachedInfos(FolderInfos aInfos) {
		// Null is ignored; otherwise the value is cached and written to the file.
		if(aInfos!=null){
			cachedInfos = aInfos;
				String path = ImageLoaderConfig.getCachePath()+File.separator+CloudAlumManager.getUserName()+File.separator+CloudAlumManager.folderName+File.separator+File.separator+CloudAlumManager.getPassword()+File.separator+"folderInfos.txt";
				cachedInfos.serialize(path);
		}
	}
}
