/*
 * Imports template zip packages from per-theme test folders on the SD card into the stored
 * template previews. importTemplates walks the folders, treats each folder's index as the theme,
 * and clones the first stored preview of that theme as a base. addTemplate takes a tracking id
 * from the zip name and unzips the package into the theme's style folder. It then fills the json
 * name, thumbnails, photo-count range and proportion/height on the clone, points Configure at the
 * new template and saves it.
 */
package cn.garmevio.jsonParse;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.garmevio.config.Configure;
import cn.garmevio.config.Constant;
import cn.garmevio.data.entity.TemplatePreview;
import cn.garmevio.dblib.TemplatePreviewUtils;
import cn.garmevio.jsonBean.StyleBean;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.resloader.ResFileLoader;
import cn.garmevio.jane.util.DebugUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;
import com.velrivex.utils.ZipUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class TestNewStylte {

	private Context context;
	private String tag = this.getClass().getName();
	/**
	 * Indexed by theme number; initTrackingInfo uses the same index to pick the unzip target from
	 * styleDirs, so both arrays are read in parallel.
	 */
	private String[] templateDirs = new String[]{"PocoJane/test/PuzzleWall/" , "PocoJane/test/PuzzleNote/" , "PocoJane/test/Cover/" , "PocoJane/test/PhotoSplice/" , "PocoJane/test/VisitingCard/" , "PocoJane/test/PostCard/"};
	private String[] styleDirs = Constant.STYLE_DIRS;
	
	public TestNewStylte(Context context){
		this.context = context;
	}
	
	private void setupPreview(TemplatePreview templatePreview) {
		templatePreview.setType(-1);
		templatePreview.setIsAssert(false);
		// addTemplate overwrites order with a fixed value after this method returns, so this sum
		// is not what gets saved.
		templatePreview.setOrder(TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR + TemplatePreview.ORDER_FACTOR);
		// The steps below keep this order because setProportionAndHeight decodes the thumb_120
		// path that setThumbs sets.
		templatePreview.setTracking_code(9999999);
		// 设置有关于模板json文件的信息
		setInfoFromJson(templatePreview);
		//设置缩略图
		setThumbs(templatePreview);
		// 设置于图片有关的 一些比率 ；
		setProportionAndHeight(templatePreview);
	}
	
	private void unzipStyle(String zipFilePath , String unzipDir){
		// 给出开发者提示
		DebugUtils.showDebugMessage(context, true, "解压文件  --> " + zipFilePath + "到  --> " + unzipDir + "目录");
		if(zipFilePath != null && unzipDir != null){
			HashMap<Integer, Object> flags = new HashMap<Integer, Object>();
			flags.put(0 ,"");
			flags.put(1 ,"");
			flags.put(2 ,"");
			flags.put(3 ,"");
			flags.put(4 ,"");
			flags.put(5 ,"");
			flags.put(6 ,"");
			File file = new File(zipFilePath);
			FileUtils.prepareDir(unzipDir);
			ZipUtils.unzip(file.getPath(), unzipDir, flags, true, ResFileLoader.UNZIP_PARAM);
		}
	}
	
	private boolean addTemplate(String zipFileName , TemplatePreview templatePreview){
		boolean result = false;
		// initTrackingInfo returns false only for null arguments or a zip name with no digits; an
		// id that is already stored still passes, so it is imported again.
		if(initTrackingInfo(zipFileName, templatePreview)){
			if(! FileUtils.isFileExist(templatePreview.getStyleJsonPath()))
				FileUtils.createDir(templatePreview.getStyleJsonPath());
			// Reads the zip from the theme's test folder and extracts it into styleJsonPath, which
			// initTrackingInfo built from the theme's style folder and the tracking id.
			unzipStyle((FileUtils.getSdcardPath() + templateDirs[templatePreview.getTheme()] + zipFileName) , templatePreview.getStyleJsonPath());
			// 设置 preview信息
			setupPreview(templatePreview);
			PLog.debug(tag, "最后添加的是templatePreview--> " + templatePreview.toString());
			// 调大 order 然后插入
			templatePreview.setOrder(8880123456789L);
			Configure.instance.currentTheme = templatePreview.getTheme();
			Configure.instance.currentIsVertical = templatePreview.isVetical();
			TemplatePreviewUtils.savePreview(templatePreview);
			result = true;
		}else{
			PLog.debug(tag, "设置templatePreview不成功" + templatePreview.toString());
			result  = false;
		}	
		return result;
	}
	
	private void setThumbs(TemplatePreview templatePreview) {
		StyleBean styleBean = ParseJsonUtils.parseStyleJson(context, templatePreview);
		if(styleBean != null){
				// With no thumbs, max stays 0 and min stays 100, and these are stored as the
				// photo-count range.
				int smaxId = 0 , sminId = 100;
				HashMap<String, String> thumbs = styleBean.thumbs;
				if(thumbs != null){
					int count = styleBean.thumbs.size();
					int tempId = 0;
					// Probes keys "0", "1", "2"… and counts down once per hit. Example: keys
					// {"2","4"} give count 2; 0 and 1 miss, 2 sets min and max to 2, 3 misses, 4
					// raises max to 4 and count reaches 0.
					while(count>0){
						PLog.debug(tag, " key = " + tempId);
						if(thumbs.containsKey("" + tempId)){
							if(tempId < sminId)
								sminId = tempId;
							if(tempId > smaxId)
								smaxId = tempId;
							count--;
							PLog.debug(tag, "thumbs.containsKey(" + tempId + ")");
						}
						tempId ++;
					}
				}
				templatePreview.res_arr.get(0).setMaxPicNum(smaxId);  // maxPicNum
				templatePreview.res_arr.get(0).setMinPicNum(sminId);  // minPicNum
				DebugUtils.showDebugMessage(context, true, "照片张数最小  --> " + sminId + "   照片张数最大   --> " + smaxId);
				// Cleared first so the fallback below runs only when coverThumb supplies no
				// thumbnail.
				templatePreview.setThumb_120(null);
				if(styleBean.coverThumb != null &&  !styleBean.coverThumb.isEmpty()){	
					File tempFile = new File(templatePreview.getStyleJsonPath() + styleBean.coverThumb);
					// 对于zip包里面的图片文件是否存在作校验
					if(tempFile.exists()){
						templatePreview.setThumb_80(styleBean.coverThumb);
						templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
						DebugUtils.showDebugMessage(context, true, "取 coverThumb做缩略图  --> " + templatePreview.getThumb_120());
					}else{
						DebugUtils.showDebugMessage(context, true, "coverThumb为  --> " +  styleBean.coverThumb + "但Zip包中没有对应的图片文件");
					}
				}else{
					DebugUtils.showDebugMessage(context, true, "coverThumb为空");
				}
				// The fallback uses the thumb under the smallest key; for an empty thumbs map this
				// looks up key "100".
				if((templatePreview.getThumb_120() == null) && thumbs != null && thumbs.containsKey(sminId+"")){
					templatePreview.setThumb_80(styleBean.thumbs.get(sminId+""));
					templatePreview.setThumb_120(templatePreview.getStyleJsonPath() + templatePreview.getThumb_80());
					DebugUtils.showDebugMessage(context, true, "取thumbs中最小照片的模板做缩略图  --> " + templatePreview.getThumb_120());
				}
		}else{
			// On a parse failure nothing is reset, so thumbs, photo counts and thumb_120 keep the
			// values cloned from the base preview.
			DebugUtils.showDebugMessage(this.context, true, "解析  --> " + templatePreview.res_arr.get(0).getInfo() + "   json失败");
		}
	}
	
	private boolean initTrackingInfo(String json_name , TemplatePreview templatePreview) {
		boolean result = false;
		if(json_name == null || templatePreview == null){
			
		}else{
			// Splits on runs of non-digits and takes the last digit run as the start of the id.
			// Example: "style_1024.zip" splits into ["", "1024"], and substring from 6 to the "."
			// at 10 gives "1024"; a name with no digits yields an empty array and returns false.
			String[] mayTypes = json_name.split("\\D+");
			if(mayTypes == null || !(mayTypes.length>0)){
				
			}else{
				String lastType = mayTypes[mayTypes.length-1];
				// 设置  file_tracking_id
				templatePreview.setFile_tracking_id(json_name.substring(json_name.indexOf(lastType), json_name.indexOf(".")));
				DebugUtils.showDebugMessage(context, true, "得到 file_tracking_id --> " + templatePreview.getFile_tracking_id());
				// Ends with File.separator so that setThumbs can append file names directly.
				templatePreview.setStyleJsonPath((FileUtils.getSdcardPath() + styleDirs[templatePreview.getTheme()] + templatePreview.getFile_tracking_id() + File.separator));
				DebugUtils.showDebugMessage(context, true, "得.getStyleJsonPath() --> " + templatePreview.getStyleJsonPath());
				List<TemplatePreview> modelList = TemplatePreviewUtils.getOrderedPreviewsByTheme(templatePreview.getTheme());
				int mayExist = 0;
				for(;modelList != null && mayExist<modelList.size();mayExist++){
					if(templatePreview.getFile_tracking_id().trim().equals(modelList.get(mayExist).getFile_tracking_id().trim())){
						DebugUtils.showDebugMessage(context, true, "模板列表中已存在  --> " + templatePreview.getFile_tracking_id() +",继续添加");
						return true;
					}
				}
				result = true;
			}
			
		}
		return result;
	}
	
	private void setProportionAndHeight(TemplatePreview templatePreview){
		 BitmapFactory.Options opts = new BitmapFactory.Options();
		 // Reads only the image size without decoding pixels; if the file is missing or unreadable
		 // the sizes are not positive, and the defaults "vertical" and 592 remain.
		 opts.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(templatePreview.getThumb_120() , opts);
		 PLog.debug(tag, "opts.outWidth  -- " +opts.outWidth);
		 PLog.debug(tag, "opts.outHeight  -- " +opts.outHeight);
		 String proportion = "vertical";
		 int Height = Utils.getRealPixel(592);
		 if(opts.outWidth > 0 && opts.outHeight > 0)
		 {
			 // Height over width is matched to the nearest candidate ratio; ties go to the later
			 // candidate because the comparisons are strict.
			 float tempPro = (float)opts.outHeight / (float)opts.outWidth;
			 if(templatePreview.getTheme() == 5){
				 // Candidates are about 0.673 (Horizontal) and 1.489 (vertical). Example: a
				 // 333x500 thumb gives 1.502, which is nearer 1.489, so vertical with 496.
				 float temp1 = 224.0F / 333;
				 float temp2 = 496.0F / 333;
				 if(Math.abs(tempPro - temp1) < Math.abs(tempPro - temp2))
				 {
					 proportion = "Horizontal";
					 Height = Utils.getRealPixel(224);
				 }else {
					 proportion = "vertical";
					 Height = Utils.getRealPixel(496);
				 }
			 }else{
				
				 // Candidates are 1.0, about 1.324 and about 1.778. Example: 300x400 gives 1.333,
				 // nearer 1.0 than 1.778 and then nearer 1.324 than 1.0, so vertical3_4 with 441.
				 float temp1 = 333.0F / 333;
				 float temp2 = 441.0F / 333;
				 float temp3 = 592.0F / 333;
				
				 if(Math.abs(tempPro - temp1) < Math.abs(tempPro - temp3))
				 {
					 if(Math.abs(tempPro - temp1) < Math.abs(tempPro - temp2)){
						 Height = Utils.getRealPixel(333);
						 proportion = "Horizontal";
					 }else {
						 Height = Utils.getRealPixel(441);
						 proportion = "vertical3_4";
					 }
				 }else{
					 if(Math.abs(tempPro - temp2) < Math.abs(tempPro - temp3)){
						 Height = Utils.getRealPixel(441);
						 proportion = "vertical3_4";
					 }else {
						 Height = Utils.getRealPixel(592);
						 proportion = "vertical";
					 }
				 }
			 }
		 }			
		DebugUtils.showDebugMessage(context, true, "设置 bmpWeight  --> " + templatePreview.getHeight());
		DebugUtils.showDebugMessage(context, true, "设置 proportion  --> " + proportion);
		// The proportion goes into the first res_arr entry, while the height is set on the preview
		// itself.
		templatePreview.res_arr.get(0).setProportion(proportion);
		templatePreview.setHeight(Height);
	}

	private void setInfoFromJson(TemplatePreview preview) {
		File josnDirFile = new File(preview.getStyleJsonPath());
		if(josnDirFile.exists()){
			// Records the first name ending in .json, in listing order and without its path; if
			// there is none, the info cloned from the base preview stays.
			File[] lists = josnDirFile.listFiles();
			for(int i = 0;i<lists.length; i++){
				String jsonFileName = lists[i].getName();
				if(jsonFileName.endsWith(".json")){
					preview.res_arr.get(0).setInfo(jsonFileName);
					DebugUtils.showDebugMessage(context, true, "得到json文件名   --> " + jsonFileName);
					break;
				}
			}
		}
	}
	
	public void importTemplates(){
		for(int i = 0 ; i < templateDirs.length ; i++){
			String templatePath = FileUtils.getSdcardPath() + templateDirs[i];
			File templateDir = new File(templatePath);
			if(templateDir.exists()){
				PLog.debug(tag, templateDirs[i] + "存在");
				File[] filelists = templateDir.listFiles();
				if(filelists != null)
				for(int j = 0 ; j < filelists.length ; j++){
					String zipFileName = filelists[j].getName();
					// Matches ".zip" anywhere in the name, not only as a suffix.
					if(zipFileName.contains(".zip")){
						DebugUtils.showDebugMessage(context, true, "查找到  --> " + zipFileName);
						// The first stored preview of this theme is cloned and used as the base
						// for the new record; at least one preview of theme i must already exist
						// for get(0) to succeed.
						TemplatePreview  templatePreview = TemplatePreviewUtils.getOrderedPreviewsByTheme(i).get(0);
						templatePreview = (TemplatePreview) templatePreview.clone();
						templatePreview.setTheme(i);
						templatePreview.setNeedDown(false);
						templatePreview.setIsAssert(false);
						boolean isok =  addTemplate(zipFileName, templatePreview);
						String tempStr = templatePreview.getFile_tracking_id();
						if(isok){
							DebugUtils.showDebugMessage(context, true, "模板 " + tempStr + " 添加成功!!!!!!!!!!!");
							// Stops after the first successful zip, so each call imports at most
							// one package per folder, while failed zips let the scan continue.
							break;
						}else {
							DebugUtils.showDebugMessage(context, true, "模板 " + tempStr + " 添加失败???????????");
						}
					}
				}
			}else{
				 // A missing folder is created, and nothing is imported from it on this call.
				 FileUtils.createSdcardDir(templateDirs[i]);
				 DebugUtils.showDebugMessage(context, true, "创建" + templateDirs[i] + "目录");
			}
		}
	}
}
