/*
 * Builds the main page item list by merging ad slots into the resource list, and offers bitmap
 * decoding and screen-width scaling helpers. loadPageItems reads the available ads, keyed by slot
 * identifier, and the resource list from their singletons. mergeAdItems then copies the resources
 * and places up to eight ads into the copy by slot number, either inserting them or replacing the
 * item before them. decodeSampledBitmap reads the image bounds first, then decodes with a sample
 * size derived from the larger screen side.
 */
package cn.garmevio.pageMain.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.garmevio.adsense.entity.MainAdInformation;
import cn.garmevio.adsense.entity.MainResourceInformation;
import cn.garmevio.adsense.mainad.MainAdSingleton;
import cn.garmevio.adsense.mainresource.MainResourceManagerSingleton;
import cn.garmevio.jane.util.BitmapFactoryUtils;
import cn.garmevio.jane.util.Utils;
import cn.garmevio.tianutils.ShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPageAssist {

    public static List<MainResourceInformation> loadPageItems() {
        //读取广告和脑图数据并合并
        HashMap<String, MainAdInformation> availableAds = MainAdSingleton.getInstance().getAvailableAds();
        List<MainResourceInformation> resources = MainResourceManagerSingleton.getInstance().getInformationList();
        return mergeAdItems(resources, availableAds);
    }

    /**
     * The result is always a new list, so the source list is never changed; with no resources and
     * no ads it is empty.
     */
    private static List<MainResourceInformation> mergeAdItems(List<MainResourceInformation> resources, HashMap<String, MainAdInformation> mainAds) {
        List<MainResourceInformation> editResources = new ArrayList<>();
        if (resources != null && !resources.isEmpty()) {
            editResources.addAll(resources);
        }
        if (mainAds != null && !mainAds.isEmpty()) {
            // baseIndex tracks the current list size, and adOffset counts insertions made inside
            // the list, shifting later slots right. Example with [A,B,C,D], hp1 inserting and hp3
            // hiding: hp1 lands at 0, giving [hp1,A,B,C,D] and adOffset 1. hp3 gets index 2+1=3,
            // steps back to 2, removes B and gives [hp1,A,hp3,C,D].
            int baseIndex = editResources.size();
            int adOffset = 0;
            // Slots are checked in order hp1 to hp8, and each uses the loop index as its target
            // position, so slot number decides placement.
            for (int i = 0; i < 8; i++) {
                String identifier = "hp" + (i + 1);
                if (mainAds.containsKey(identifier)) {
                    MainAdInformation mainAd = mainAds.get(identifier);
                    if (mainAd != null) {
                        String filePath = mainAd.getPicturePath();
                        // An ad is skipped unless its picture path is non-empty and the file
                        // exists.
                        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                            //有广告时，再构造通用对象
                            MainResourceInformation resource = new MainResourceInformation();
                            //resource ID为 hp1 和 hp2 ... hp8
                            resource.setId(identifier);
                            resource.setPicturePath(mainAd.getPicturePath());
                            resource.setClickUrl(mainAd.getClickUrl());
                            //设置为静态广告
                            resource.setResourceType(6);
                            // Source 1 makes GalleryAdapter decode the picture from a file instead
                            // of an asset.
                            resource.setSource(1);
                            resource.setHidePreviousItem(mainAd.isHidePreviousItem());
                            resource.setShowMonitor(mainAd.getShowMonitor());
                            resource.setClickMonitor(mainAd.getClickMonitor());

                            // A slot past the end of the list is appended and leaves adOffset
                            // unchanged.
                            int index = i + adOffset;
                            //区分两种情况，广告位置超出了现有脑图数量
                            if (index >= baseIndex) {
                                editResources.add(resource);
                            } else {
                                //如果隐藏上一个脑图，则直接替换，广告占据的位置数量不变
                                if (mainAd.isHidePreviousItem()) {
                                    //为广告腾出空位,从原脑图中移除
                                    if (i == 0) {
                                        // The first slot has no item before it to hide, so it is
                                        // inserted at 0 like a normal ad and counts toward
                                        // adOffset.
                                        adOffset++;
                                        index = 0;
                                    } else {
                                        // Hiding replaces the item just before the target
                                        // position; remove and then add at the same index keep the
                                        // list size and adOffset unchanged.
                                        index--;
                                        editResources.remove(index);
                                    }
                                } else {
                                    // An inserted ad pushes all following items right, so later
                                    // slot indexes shift by one more.
                                    adOffset++;
                                }
                                //覆盖（隐藏模式）或插入元素
                                editResources.add(index, resource);
                            }
                            //baseIndex与当前脑图数量保持一致
                            baseIndex = editResources.size();
                        }
                    }
                }
            }
        }
        return editResources;
    }

    /**
     * 按屏幕尺寸计算采样率后解码图片，避免内存紧张无法解码
     *
     * @return 解码失败时为null
     */
    public static Bitmap decodeSampledBitmap(String path) {
        // The larger screen side, e.g. 1920 on a 1080x1920 screen.
        int tartgetSize = Utils.getScreenHeight() > Utils.getScreenWidth() ? Utils.getScreenHeight() : Utils.getScreenWidth();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        //只读取图片尺寸
        BitmapFactoryUtils.decodeFile(path, options, false);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        if (options.outHeight > 0 && options.outWidth > 0) {
            // Integer ratio of the image's longer side to the target: 4000x3000 against 1920 gives
            // 2. Images smaller than the screen give 0, which BitmapFactory treats as 1. If the
            // bounds could not be read, no decode happens and null is returned.
            options.inSampleSize = (options.outWidth > options.outHeight ? options.outWidth : options.outHeight) / tartgetSize;
            bitmap = BitmapFactoryUtils.decodeFile(path, options, true);
        }
        return bitmap;
    }


    public static int scaleTo2160(int widthDes) {
        // Multiplies by screenWidth/2160 and truncates: on a 1080-wide screen, 1 becomes 0.5 and
        // then 0, so the guard returns 1 for any nonzero input that truncates to zero.
        int result = (int) (1.0f * widthDes * ShareData.screenWidth / 2160);
        //非零尺寸至少为1
        return widthDes != 0 && result == 0 ? 1 : result;
    }

    public static int scaleTo1280(int widthDes) {
        // Same rule with a 1280 base in integer math: on a 720-wide screen, 100 gives 72000/1280 =
        // 56.
        int result = (ShareData.screenWidth * widthDes) / 1280;
        return widthDes != 0 && result == 0 ? 1 : result;
    }
}
