/*
 * Reports whether a package is installed: getPackageInfo throws for an unknown name and the catch
 * turns that into false, as it does for a null context.
 */
package cn.garmevio.api.jane.v1.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class Utils{

	public static boolean isPackageInstalled(Context context, String pkgName){
		try{
			if(context != null){
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
				if(packageInfo != null){
					return true;
				}
			}
		} catch(Throwable t){
			t.printStackTrace();
		}
		return false;
	}
}
