/*
 * Holds fixed static user name, password and folder name that CacheFolderInfos joins into its
 * cache file path.
 */
package cn.garmevio.cloudAlbum.manager;

public class CloudAlumManager {
	private static String userName = "demo_user";
	private static String password = "YOUR_PASSWORD";
	
	private static String backupPassword = "YOUR_PASSWORD";
	
	public static String folderName = "cloudalum";
	private static CloudAlumManager instance = null;

	public static String getPassword(){
		return password;
	}
	
	public static String getUserName(){
		return userName;
	}
}
