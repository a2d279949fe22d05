/*
 * Parses an XML app list from a string with a pull parser. Each item start tag creates a new
 * AppItemInfo with its id attribute, and the child tags class-id, name, thumb, downloadurl and
 * info fill its fields. At each item end tag the model goes into a local list and AppMarketCache.
 * The list is saved through JsonUtils once the document ends. A null input does nothing. Any
 * exception ends parsing silently: items already cached stay cached, but nothing is saved to file.
 */
package cn.garmevio.AppMarket;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/*
解析器, 构建AppItem的Model, 保存到缓存, 保存到文件
*/
public class XmlParser
{
	public void parse(String result)
	{
		try
		{
			if(result != null)
			{
				//android不需要载入DTD
				ByteArrayInputStream istream = new ByteArrayInputStream(result.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(istream, "UTF-8");
				int et = parser.getEventType();

				ArrayList<AppItemInfo> list = new ArrayList<AppItemInfo>();
				AppItemInfo model = null;

				while(et != XmlPullParser.END_DOCUMENT)
				{
					switch (et)
					{
						case XmlPullParser.START_DOCUMENT:

							break;

						case XmlPullParser.START_TAG:
							String tagname = parser.getName();

							//节点开始, 构造model
							if("item".equals(tagname))
							{
								model = new AppItemInfo();

								//解析节点属性
								model.setAppId(parser.getAttributeValue(null, "id"));
							}
							if(model != null)
							{
								if("class-id".equals(tagname))
								{
									// nextText leaves the parser on this element's END_TAG, so the
									// next() at the loop's end moves past it.
									model.setCategory(parser.nextText());
								}
								else if("name".equals(tagname))
								{
									model.setAppName(parser.nextText());
								}
								else if("thumb".equals(tagname))
								{
									//解析节点文本
									String thumbPath = parser.nextText();
									if(thumbPath != null && thumbPath.trim().length() > 0)
									{
										//取到文件名来命名
										int start = thumbPath.lastIndexOf("/") + 1;
										int end = thumbPath.lastIndexOf(".");

										if(start != -1 && end > start)
										{
											String name = thumbPath.substring(start, end);

											model.setIconUrl(thumbPath);
											model.setIconPath(name);
										}
									}
								}
								else if("downloadurl".equals(tagname))
								{
									model.setDownloadUrl(parser.nextText());
								}
								else if("info".equals(tagname))
								{
									model.setDescribe(parser.nextText());
								}

							}

							break;

						case XmlPullParser.END_TAG:
							//节点结束, 保存到缓存
							if("item".equals(parser.getName()) && model != null)
							{
								list.add(model);
								AppMarketCache.addItem(model);
							}

							break;
					}
					et = parser.next();
				}
				//保存到文件
				if(list.size() > 0)
				{
					JsonUtils.saveAppList(list);
				}
			}
		}
		catch(Exception e)
		{
			//解析失败时忽略
		}
	}
}
