/*
 * Keeps a local set of boot-screen ads and picks one to show. updateAds downloads a fresh ad XML
 * and its images into a temporary folder, and replaces the ad folder with it only when every image
 * download succeeds. pickAd parses the ad folder's XML and chooses among the currently active ads
 * by weight. State is held in static fields: the constructor must run first because it sets the
 * address updateAds fetches, and the first ad picked is cached in currentAd for later pickAd
 * calls.
 */
package cn.garmevio.bootScreen;

import android.content.Context;
import android.util.Xml;

import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 开机启动界面工具类
 * 
 */
public class BootScreenUtils
{
	private Context context;
	private static String TAG = "BootScreenUtils";
	/** 保存广告的文件夹 **/
	private static final String adDir = FileUtils.getStorageRoot() + "DemoApp/appdata/bootscreenAd" + File.separator;
	/**
	 * Both folders sit under the same storage root, and updateAds turns this one into adDir by
	 * renaming it.
	 */
	private static final String tempAdDir = FileUtils.getStorageRoot() + "DemoApp/appdata/bootscreenAdTemp" + File.separator;
	/** 广告的集合 **/
	private static ArrayList<BootScreenInfo> ads = new ArrayList<BootScreenInfo>();
	/**临时广告的集合,用来比较内容*/
	private static ArrayList<BootScreenInfo> tempAds = new ArrayList<BootScreenInfo>();
	/**当前展示的広告**/
	private static BootScreenInfo currentAd = null;
	/**获取广告结果的网址**/
	private static String topicUrl = null;
	/**
	 * Sets the static topicUrl; until one instance is built, updateAds has no address and its
	 * download returns false.
	 */
	public BootScreenUtils(Context context)
	{
		this.context = context;
		initUrl();
	}
	/**
	 * 获取要显示的广告 根据概率
	 * @return 广告
	 */
	public static BootScreenInfo pickAd()
	{
		String adDir = BootScreenUtils.adDir;
		// The list is re-read from disk on every call, even when the cached ad is returned below.
		ads.clear();
		ads.addAll(loadAds(adDir, "bootscreenad.xml"));
		int random = 0;
		int total = 0;
		// currentAd is only set in this method and never cleared in this class, so a later
		// updateAds does not change what is returned here.
		if(currentAd == null)
		{
			ArrayList<BootScreenInfo> list = new ArrayList<BootScreenInfo>();//删选过后的广告
			//计算范围
			synchronized(ads)
			{
				if(ads.size() > 0)
				{
					long nowTime = new Date().getTime();//获取当前时间的毫秒值
					
					int size = ads.size();
					BootScreenInfo info;
					for(int i = 0; i < size; i++)
					{
						info = ads.get(i);
						PLog.log(TAG, "screen --> " + info);
						PLog.log(TAG, "time --> " + nowTime);
						// Only ads with a local image path and a window strictly containing now
						// are eligible. Each gets the half-open range [total, total+probability),
						// so weights 30 and 70 give [0,30) and [30,100) with total 100.
						if(info.picPath != null && info.picPath.length() > 0 && nowTime > info.beginTime && nowTime < info.endTime)
						{
							info.rangeStart = total;
							total += info.probability;
							info.rangeEnd = total;
							list.add(info);
						}
					}
				}
			}
			//随机获取数
			if(total > 0)
			{
				// The value falls in 0..total-1, and with total 100 a draw of 45 lands in [30,100)
				// and picks the second ad. When total is 0 (nothing eligible, or every weight 0)
				// random stays 0, no range holds it, and null is returned.
				random = (int)(Math.random() * 100000) % total;
			}
			PLog.log(TAG, "random --> " + random);
			//筛选
			for(int i = 0; i < list.size(); i++)
			{
				BootScreenInfo info = list.get(i);
				if(random >= info.rangeStart && random < info.rangeEnd)
				{
					currentAd = info;
					return info;
				}
			}
			return null;
		}else{
			return currentAd;
		}
	}

	/**
	 * 从xml文件中读取广告
	 * 
	 * @param fileDir
	 *            :存放广告的文件夹名
	 * @param fileName
	 *            :xml名
	 * @return 广告
	 */
	public static ArrayList<BootScreenInfo> loadAds(String fileDir, String fileName)
	{
		ArrayList<BootScreenInfo> ads = null;
		try
		{
			// Any parse failure, such as a bad number, bad date or I/O error, is swallowed here
			// and yields an empty list. A null directory or name passes through as null from
			// parseAds.
			ads = parseAds(fileDir, fileName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ads = new ArrayList<BootScreenInfo>();
		}
		return ads;
	}

	/**
	 * 下载文件
	 * 
	 * @param src
	 *            源文件的地址
	 * @param fileDir
	 *            想要保存的目录
	 * @param fileName
	 *            想保存的文件名
	 * @return 是否下载成功
	 */
	public static boolean downloadFile(String src, String fileDir, String fileName)
	{
		// fileDir must end with a separator, because the target path is a plain concatenation.
		if(src == null || fileDir == null || fileName == null)
		{
			return false;
		}
		File file = new File(fileDir);
		if(!file.exists())
		{
			if(!file.mkdirs())
			{
				return false;
			}
		}
		String path = fileDir + fileName;
		file = new File(path);
		// An existing file counts as already downloaded and is not fetched again, which is why
		// updateAds empties the temp folder first.
		if(!file.exists())
		{
			try
			{
				if(!file.createNewFile())
				{
					return false;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			// The file was just created, so its length is normally 0, and a server reporting
			// Content-Length 0 ends the call as a success with an empty file.
			long localLength = file.length();
			URL url;
			try
			{
				url = new URL(src);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.connect();
				int code = conn.getResponseCode();
				// Any status other than 200 skips the body and ends with false. Connection or read
				// errors are logged and also give false.
				if(code == HttpURLConnection.HTTP_OK)
				{
					int contentLength = conn.getContentLength();
					if(localLength == contentLength)
					{
						return true;
					}
					InputStream ins = conn.getInputStream();
					ByteArrayOutputStream outStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024 * 10];
					int len = 0;
					FileOutputStream fout = null;
					int total = 0;
					try
					{
						fout = new FileOutputStream(path);
						// Copies the body in 10 KB chunks directly into the file.
						while((len = ins.read(buffer, 0, buffer.length)) != -1)
						{
							total += len;
							fout.write(buffer, 0, len);
						}
						fout.close();
					}
					finally
					{
						if(fout != null)
						{
							try { fout.close(); } catch(IOException e) {}
						}
						outStream.close();
						try { ins.close(); } catch(IOException e) {}
						conn.disconnect();
					}
					return true;
				}
			}
			catch(Exception e)
			{
				PLog.logError(e.getMessage());
			}
			return false;// 下载失败
		}
		else
		{
			return true;
		}
	}

	/**
	 * 解析xml文件中的广告
	 * 
	 * @param fileDir
	 *            :存放广告的文件夹名
	 * @param fileName
	 *            :xml名
	 * @return 广告
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static ArrayList<BootScreenInfo> parseAds(String fileDir, String fileName) throws IOException, XmlPullParserException
	{
		ArrayList<BootScreenInfo> ads = null;
		// A null directory or name returns null, while a missing file returns an empty list.
		if(fileDir != null && fileName != null)
		{
			File file = new File(fileDir + fileName);
			ads = new ArrayList<BootScreenInfo>();
			if(file.exists())
			{
				FileInputStream ins = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(ins);
				try
				{
				// 获取解析器
				XmlPullParser xmlParser = Xml.newPullParser();
				// 设置解析的内容
				xmlParser.setInput(isr);
				BootScreenInfo ad = null;
				// 获取事件类型
				int eventType = xmlParser.getEventType();
				// 解析到文档结束
				while(eventType != XmlPullParser.END_DOCUMENT)
				{
					// name is null for text events, but it is only read for start and end tags.
					String name = xmlParser.getName();
					switch(eventType)
					{
					case XmlPullParser.START_TAG:
						// The boot_screen root is skipped. A new ad tag starts a fresh entry, and
						// the child tags fill the ad opened most recently.
						if(!name.equals("boot_screen"))
						{
							if(name.equals("ad"))
							{
								ad = new BootScreenInfo();
							}
							else if(name.equals("pic"))
							{
								ad.pic = xmlParser.nextText();
								// The local path takes the last folder and the base name of the
								// pic address and swaps the extension: img/set1/photo.jpg gives
								// photo.img and set1, so picPath is fileDir + set1/photo.img. An
								// address without a slash or a dot throws here, and loadAds then
								// returns an empty list.
								String img = ad.pic.substring(ad.pic.lastIndexOf("/") + 1, ad.pic.lastIndexOf(".")) + ".img";// xml图片名
								String dir = ad.pic.substring(0, ad.pic.lastIndexOf("/"));
								dir = dir.substring(dir.lastIndexOf("/") + 1, dir.length());
								String picPath = fileDir + dir + File.separator + img;
								// Paths that resolve outside fileDir leave picPath null, so pickAd
								// and updateAds skip that ad.
								if(isInsideDir(fileDir, picPath))
								{
									ad.picPath = picPath;
								}
								else
								{
									PLog.log(TAG, "pic path outside ad dir ---> " + picPath);
								}
							}
							else if(name.equals("tj_url"))
							{
								String nextText = xmlParser.nextText();
								PLog.log(TAG, "tj_url---> " + " " + nextText);
								ad.tjUrl = nextText;
							}
							else if(name.equals("probability"))
							{
								ad.probability = Integer.parseInt(xmlParser.nextText());
							}
							else if(name.equals("show_time"))
							{
								ad.showTime = Integer.parseInt(xmlParser.nextText());
							}
							else if(name.equals("begin_time"))
							{
								String nextText = xmlParser.nextText();
								// Date(String) parses with the legacy Date.parse rules, and
								// unparseable text throws IllegalArgumentException, which ends the
								// whole parse.
								Date date = new Date(nextText);
								ad.beginTime = date.getTime();
							}
							else if(name.equals("end_time"))
							{
								String nextText = xmlParser.nextText();
								Date date = new Date(nextText);
								ad.endTime = date.getTime();
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// An ad is added only when its closing tag is reached, and the slot is
						// then cleared.
						if(name.equals("ad"))
						{
							ads.add(ad);
							ad = null;
						}
						break;
					}
					eventType = xmlParser.next();
				}
				}
				finally
				{
					// Closing the reader also closes the underlying file stream.
					isr.close();
				}
			}
			else
			{
				PLog.log(TAG, "解析失败文件失败" + fileDir + fileName + "SD卡上不存在，无法读取解析");
			}
		}
		else
		{
			PLog.log(TAG, "fileDir == null ||fileName == null " + " " + "解析失败文件失败");
		}
		return ads;
	}

	/**
	 * 更新广告
	 * 
	 */
	public static void updateAds()
	{
		String url = BootScreenUtils.topicUrl;
		// Clearing the temp folder first forces downloadFile to fetch rather than reuse an
		// existing file.
		FileUtils.deleteDir(BootScreenUtils.tempAdDir);
		if(downloadFile(url, BootScreenUtils.tempAdDir, "tempbootscreenad.xml"))
		{//下载成功
			String xml = FileUtils.readText(adDir + "bootscreenad.xml");//原xml内容
			String tempXml = FileUtils.readText(tempAdDir + "tempbootscreenad.xml");//新xml内容
			PLog.log(TAG," xml--> " + xml);
			PLog.log(TAG," tempXml---> " + tempXml);
			// Identical text means nothing changed and the current folder is kept. A missing new
			// text also stops here.
			if(tempXml != null && !tempXml.equals(xml)){//String内容不同
				PLog.log(TAG," 新旧xml内容不同");
				tempAds.clear();
				tempAds.addAll(loadAds(tempAdDir, "tempbootscreenad.xml"));
				if(tempAds != null)
				{
					int i=0; 
					for(i = 0; i < tempAds.size(); i++)
					{
						BootScreenInfo info = tempAds.get(i);
						// Ads without a usable local path are skipped and do not block the swap.
						if(info.picPath == null)
						{
							continue;
						}
						// Splits picPath at its last slash, e.g. .../set1/photo.img into .../set1/
						// and photo.img. The folder keeps the trailing slash that downloadFile's
						// concatenation needs.
						String picDir = info.picPath.substring(0, info.picPath.lastIndexOf("/") + 1);//小图所对应的目录
						String picName = info.picPath.substring(info.picPath.lastIndexOf("/") + 1, info.picPath.length());//小图的名称
						PLog.log(TAG , " picDir-->"+picDir);
						PLog.log(TAG , " picName--->"+picName);
						if(downloadFile(info.pic, picDir, picName))
						{
							PLog.log(TAG , " 下载小图success");
						}
						else
						{
							PLog.log(TAG , " 下载小图fail");
							// The first failed image stops the loop and leaves i below the size,
							// so the swap is skipped.
							break;
						}
					}
					if(i >= tempAds.size())//循环完后 下载成功
					{
						//移动路径
						PLog.log(TAG ,"下载成功");
						// Deletes the live folder and renames the new XML to the name pickAd
						// reads, then renames the temp folder into place. picPath values are
						// rebuilt against adDir when pickAd parses again.
						FileUtils.deleteDir(adDir);
						File tempFile = new File(tempAdDir + "tempbootscreenad.xml");
						tempFile.renameTo(new File(tempAdDir + "bootscreenad.xml"));
						tempFile = new File(tempAdDir);
						tempFile.renameTo(new File(adDir));
					}else{
						PLog.log(TAG , " 下载失败");
					}
				}else{
					//下载失败,不执行移动
					PLog.log(TAG , " tempBootScreens == null");
				}
			}else{
				PLog.log(TAG ," 新旧xml内容相同");
			}
		}
		// After a successful swap the temp folder no longer exists; otherwise this removes the
		// partial download.
		FileUtils.deleteDir(BootScreenUtils.tempAdDir);
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links resolve before the prefix check.
	 * The appended separator keeps a sibling such as bootscreenAdX from matching bootscreenAd. Any
	 * resolution error counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path)
	{
		try
		{
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if(!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			return target.startsWith(base);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	private void initUrl()
	{
		//android
		String size;
		int screenWidth = Utils.getScreenWidth();
		int screenHeight = Utils.getScreenHeight();
		// Width over height picks the size tag: 720x1280 gives 0.5625 and 2_3, while anything
		// above 1.5, e.g. 1920x1080 at about 1.78, gives 9_16.
		float size_bl = (float)screenWidth / screenHeight;
		if(size_bl <= 1.5)//2:3
		{
			size = "2_3";
		}
		else
		{
			size = "9_16";
		}
		String urlSrc = "http://ads.example/topic/interface/photomixer_topic_list_android.php?v=" + Utils.getAppVersion(context)+ "&size="+ size+ "&os=android&random=" + Math.random();
		PLog.log(TAG , "urlSrc---->  "+urlSrc);
		//iphone  测试地址
		urlSrc="http://ads.example/topic/interface/photomixer_topic_list_iphone.php?v=88.8.8&iphone_type=Simulator&device=Simulator&resolution=750x1334";
		// topicUrl receives the fixed address assigned just above, so the computed address with
		// version and size is only logged.
		topicUrl=urlSrc;
	}
	
}
