/*
 * Loads a skin package shipped as an app asset and redraws views from it. updateSkin copies the
 * asset into a directory, then builds a Resources over the copied archive in a background task. It
 * stores that Resources and the archive's package name in shared fields. The apply methods map
 * each app resource to its entry name plus a suffix chosen by skinType, and look that name up in
 * the skin. They fall back to the app's own resource when no skin is loaded or the name is
 * missing.
 */
package com.velrivex.common.updateskin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * @Description:  皮肤包管理类
 */
public class SkinPackageManager {
	/**
	 * Created on the first getInstance call and returned by later calls, which ignore their
	 * context; the public constructor still replaces the static appContext.
	 */
	private static SkinPackageManager instance;
	/**
	 * Null before a load completes and after a failed one; every apply method then falls back to
	 * the app's resources.
	 */
	public Resources skinResources;
	public String skinPackageName;
	private static Context appContext;

	/**
	 * Codes stored in skinType; getSkinResourceName gives types 2 to 5 a suffix below and any
	 * other value none.
	 */
	public final static int SKIN_DEFAULT = 1;// 默认（无皮肤）
	public final static int SKIN_BEAUTY = 2;// 美妆
	public final static int SKIN_JANE = 3;
	public final static int SKIN_INTERPHOTO = 4;
	public final static int SKIN_HECHENGQI = 5;// 合成器
	int skinType = SKIN_DEFAULT;
	/**
	 * Appended to an app resource's entry name, e.g. entry ic_home under SKIN_BEAUTY is looked up
	 * in the skin as ic_home_beauty.
	 */
	static final String SUFFIX_BEAUTY = "_beauty";
	static final String SUFFIX_JANE = "_jane";
	static final String SUFFIX_INTERPHOTO = "_interphoto";
	static final String SUFFIX_HECHENGQI = "_hechengqi";
	public SkinPackageManager(Context context) {
		appContext = context;
	}

	public static SkinPackageManager getInstance(Context context) {
		if (instance == null) instance = new SkinPackageManager(context);
		return instance;
	}


	/** 更新加载皮肤包 */
	public void updateSkin(String fileName, String path,final ISkinUpdate update) {// 设置初始皮肤资源
		// The copy runs synchronously on the calling thread and overwrites path/fileName; the load
		// below runs whatever the copy returned.
		copyApkFromAssets(appContext, fileName, path);


		// onUpdate fires on the main thread after success and failure alike, so callers reapply
		// their views either way.
		loadSkinResources(path+"/"+fileName, new loadSkinCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess() {
				update.onUpdate();
			}

			@Override
			public void onFailure() {
				update.onUpdate();

			}
		});
	}

	/**
	 * Returns true only when the whole asset was written; an IO error is printed and yields false.
	 */
	private boolean copyApkFromAssets(Context context, String filename, String path) {
		boolean copyIsFinish = false;
		Log.i("copyApkFromAssets", "filename:"+filename);
		Log.i("copyApkFromAssets", "path:"+path);
		String filePath0 = path+"/"+filename;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// mkdir creates only the last directory level, so the parent of path must already
				// exist.
				makeDirectory(path);
				is = context.getAssets().open(filename);
				File file = new File(filePath0);
				// Does nothing if the file exists; the stream below then truncates it, so an
				// earlier copy is replaced.
				file.createNewFile();
				fos = new FileOutputStream(file);
				byte[] temp = new byte[1024];
				int i = 0;
				// read returns -1 at end of stream; each pass writes only the bytes just read,
				// e.g. a 2500-byte asset goes out as 1024, 1024, 452.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
				fos.close();
				is.close();
				copyIsFinish = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) try { fos.close(); } catch (IOException e) {}
				if (is != null) try { is.close(); } catch (IOException e) {}
			}

		return copyIsFinish;
	}

	private void makeDirectory(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	//判断文件是否存在的方法
	private boolean fileExists(String filename){
		boolean fileExist = false;
		File file=new File(filename);
		if(file.exists()){
			Log.i("wxf","exists");
			fileExist = true;
		}else{
			fileExist = false;
		}
		return fileExist;
	}

	/**
	 * onStart runs on the main thread before the background work, then one of onSuccess or
	 * onFailure runs on the main thread.
	 */
	private void loadSkinResources(final String path, final loadSkinCallBack callback) {
		new AsyncTask<String, Integer, Resources>() {
			@Override
			protected Resources doInBackground(String... params) {
				return loadResources(params);
			}

			@Override
			protected void onPostExecute(Resources result) {
				onResourcesLoaded(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) 	callback.onStart();
			}

			protected Resources loadResources(String... skinPaths) {
				Resources skinResources = null;
				try {
					if (skinPaths.length == 1) {
						String skinPath = skinPaths[0];
						// 获取包名
						PackageManager mPm = appContext.getPackageManager();
						// Yields null for a file that cannot be parsed; the next line then throws,
						// the catch swallows it and null reports failure.
						PackageInfo mInfo = mPm.getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
						// Written here on the background thread; skinResources is assigned only
						// later, on the main thread.
						skinPackageName = mInfo.packageName;
						AssetManager assetManager = AssetManager.class.newInstance();
						Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
						addAssetPath.invoke(assetManager, skinPath);
						Resources superRes = appContext.getResources();
						// Reusing the app's display metrics and configuration makes density and
						// locale qualifiers in the skin resolve as they do for the app.
						skinResources = new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
					}
				} catch (Exception e) {}
				return skinResources;
			}

			protected void onResourcesLoaded(Resources resources) {
				super.onPostExecute(resources);
				// A failed reload stores null here, dropping any previously loaded skin.
				skinResources = resources;
				if (callback != null) {
					if (skinResources != null) {
						callback.onSuccess();
					} else {
						callback.onFailure();
					}
				}
			}

		}.execute(path);
	}

	/**
	 * 设置皮肤类型
	 *
	 * @param type 皮肤类型
	 */
	public void setSkinType(int type) {
		// Only stores the type; nothing reloads, and it takes effect on the next apply call.
		skinType = type;
	}

	/**
	 * @param view 目标视图
	 * @param resId 资源ID
	 * Description:更新普通使用的皮肤
	 **/
	public void applyDrawable(View view, int resId) {
        // Any type but SKIN_DEFAULT, unknown codes included, reads the skin; a missing name gives
        // identifier 0, getDrawable throws, and draw stays null.
        Drawable draw = null;
        switch (skinType) {
            case SKIN_DEFAULT:
                break;
            default:
                if (skinResources != null) {
                    try {
                        int identifier = skinResources.getIdentifier(getSkinResourceName(resId, skinType), "drawable", skinPackageName);
                        draw = skinResources.getDrawable(identifier);
                    } catch (Exception e) {
                    }
                }
                break;
        }
        if (draw != null) {
            if (view instanceof ImageView) {
                ((ImageView)view).setImageDrawable(draw);
            } else {
                view.setBackgroundDrawable(draw);
            }
        } else {
            if (view instanceof ImageView) {
                ((ImageView)view).setImageResource(resId);
            } else {
                view.setBackgroundResource(resId);
            }
        }
    }

	/**
	 * @param view 目标视图
	 * @param resId 资源ID
	 * Description:更新美妆皮肤
	 **/
	public void applyBeautyDrawable(View view, int resId) {
		Drawable draw = null;
		// Only SKIN_BEAUTY reads the skin package; every other type shows resId from the app.
		switch (skinType) {
			case SKIN_BEAUTY:
				if (skinResources != null) {
					try {
						int identifier = skinResources.getIdentifier(getSkinResourceName(resId, skinType), "drawable", skinPackageName);
						draw = skinResources.getDrawable(identifier);
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
		}
		if (draw != null) {
			if (view instanceof ImageView) {
				((ImageView)view).setImageDrawable(draw);
			} else {
				view.setBackgroundDrawable(draw);
			}
		} else {
			if (view instanceof ImageView) {
				((ImageView)view).setImageResource(resId);
			} else {
				view.setBackgroundResource(resId);
			}
		}
	}

	/**
	 * view must be a TextView or subclass, or the final cast throws ClassCastException.
	 */
	public void applyTextColor(View view, int resId) {
		// Opaque white is what the view keeps for types 3 to 5, since the default branch leaves it
		// unchanged.
		int color = 0xFFFFFFFF;
		switch (skinType) {
			case SKIN_DEFAULT:
				color = appContext.getResources().getColor(resId);
				break;
			case SKIN_BEAUTY:
				if (skinResources != null) {
					try {
						int identifier = skinResources.getIdentifier(getSkinResourceName(resId, skinType), "color", skinPackageName);
						color = skinResources.getColor(identifier);
					} catch (Exception e) {
						color = appContext.getResources().getColor(resId);
					}
				} else color = appContext.getResources().getColor(resId);
				break;
			default:
				break;
		}
		//应用于TextView和其子类
		((TextView)view).setTextColor(color);
	}

	/**
	 * Unlike applyTextColor, types 3 to 5 here take the app's list; a missing skin list falls back
	 * the same way.
	 */
	public void applyTextColorStateList(View view, int resId) {
		ColorStateList colorStateList = null;
		switch (skinType) {
			case SKIN_DEFAULT:
				colorStateList = appContext.getResources().getColorStateList(resId);
				break;
			case SKIN_BEAUTY:
				if (skinResources != null) {
					try {
						int identifier = skinResources.getIdentifier(getSkinResourceName(resId, skinType), "color", skinPackageName);
						colorStateList = skinResources.getColorStateList(identifier);
					} catch (Exception e) {
						colorStateList = appContext.getResources().getColorStateList(resId);
					}
				} else colorStateList = appContext.getResources().getColorStateList(resId);
				break;
			default:
				colorStateList = appContext.getResources().getColorStateList(resId);
				break;
		}
		((TextView)view).setTextColor(colorStateList);
	}

	//skin资源名字
	private String getSkinResourceName(int resId, int skinType) {
		// The skin must reuse the app's entry name for resId plus the type's suffix.
		String suffix = "";
		switch (skinType) {
			case SKIN_BEAUTY:
				suffix = SUFFIX_BEAUTY;
				break;
			case SKIN_JANE:
				suffix = SUFFIX_JANE;
				break;
			case SKIN_INTERPHOTO:
				suffix = SUFFIX_INTERPHOTO;
				break;
			case SKIN_HECHENGQI:
				suffix = SUFFIX_HECHENGQI;
				break;
			default:
				break;
		}
		return appContext.getResources().getResourceEntryName(resId) + suffix;
	}

	public interface loadSkinCallBack {
		void onStart();
		void onSuccess();
		void onFailure();
	}
}
