/*
 * Keeps a cached XML file and its image in one fixed storage folder up to date, and reports
 * whether a picture is available. fetchUpdate downloads the XML on a background thread into a
 * temporary file. Only when its text differs from the stored copy does it parse it, promote it to
 * tobeauty.xml and download the image named by its pic value into tobeauty.img. shouldShowButton
 * reads the stored XML back through PraseXml and checks only that a pic value is present, not that
 * the image file exists.
 */
package cn.garmevio.page2Beauty;

import android.content.Context;

import cn.garmevio.config.Configure;
import cn.garmevio.apiManage.utils.log.PLog;
import cn.garmevio.jane.common.util.DownloadUtils;
import cn.garmevio.jane.common.util.FileUtils;
import cn.garmevio.jane.common.util.NetWorkUtils;
import cn.garmevio.jane.util.Utils;

import java.io.File;

public class ToBeauty {
    /**
     * 更新存储的xml和图片
     */
    public static void fetchUpdate(final Context context) {
        if (NetWorkUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The same folder is read by shouldShowButton, so both methods must keep this
                    // path in step.
                    String savePath = FileUtils.getStorageRoot() + "PocoJane/appdata/ToBeauty/";

                    //删除上次的临时文件
                    if (FileUtils.exists(savePath + "temptobeauty.xml")) {
                        FileUtils.deleteFile(savePath + "temptobeauty.xml");
                    }

                    String version = Utils.getVersionName(context);
                    // The random parameter makes each request URL different, so a cached earlier
                    // response is not returned.
                    String requestUrl = "http://img.ads.example/api/ad/get_ads2.php?ctype=android"
                            + "&pos=pop_frame"
                            + "&version=" + (Configure.isDebugMode() ? "88.8.8" : version)//debug直接模拟高版本
                            + "&random=" + Math.random();
                    PLog.debug("ToBeauty", "url --" + requestUrl);

                    boolean ok = DownloadUtils.downloadFile(requestUrl, savePath,
                            "temptobeauty.xml");
                    if (ok) {
                        String newXml = FileUtils.readFile(savePath + "temptobeauty.xml");
                        // If readFile yields null for a missing stored file, String.equals returns
                        // false, so a first download always counts as a change.
                        if (newXml != null && !newXml.equals(FileUtils.readFile(savePath + "tobeauty.xml"))) {//简单判断是否改变
                            FileUtils.deleteFile(savePath + "tobeauty.img");
                            XmlBean newXmlBean = PraseXml
                                    .parseBean(newXml);

                            if (newXmlBean != null) {
                                PLog.debug("ToBeauty", "newXmlBean = "
                                        + newXmlBean.toString());
                                PLog.debug("ToBeauty", "用新的xml取代" + savePath
                                        + "tobeauty.xml");
                                // parseBean only returns null for null input, so once newXml is
                                // non-null this branch always runs and the temporary file is
                                // promoted.
                                new File(savePath + "temptobeauty.xml").renameTo(new File(savePath
                                        + "tobeauty.xml"));

                                PLog.debug("ToBeauty", "更新展示图片" + savePath
                                        + "tobeauty.img");
                                FileUtils.deleteFile(savePath + "tobeauty.img");

                                if (newXmlBean.pic != null && !newXmlBean.pic.isEmpty()) {
                                    // If the image download fails, the promoted XML is removed as
                                    // well. shouldShowButton then reports false, and the next
                                    // fetch sees the XML as changed and tries again.
                                    if (!DownloadUtils.downloadFile(newXmlBean.pic,
                                            savePath, "tobeauty.img")) {
                                        FileUtils.deleteFile(savePath + "tobeauty.xml");
                                    }
                                }
                                PLog.debug("ToBeauty", "下载完成");

                            } else {
                                PLog.debug("ToBeauty", "newXmlBean = null");
                                PLog.debug("ToBeauty", "不用下载");
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 检测是否需要显示按钮
     */
    public static boolean shouldShowButton() {
        boolean show = false;
        String xml = FileUtils.readFile(FileUtils.getStorageRoot()
                + "PocoJane/appdata/ToBeauty/" + "tobeauty.xml");
        XmlBean bean = PraseXml.parseBean(xml);
        // A bean with an empty or missing pic means no button, even if the XML file exists.
        if (bean != null && bean.pic != null && !bean.pic.isEmpty()) {
            show = true;
            PLog.debug("ToBeauty", "需要显示按钮");
        } else {
            PLog.debug("ToBeauty", "不需要显示按钮");
        }
        return show;
    }
}
