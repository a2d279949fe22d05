/*
 * Renders a LongMixInfo into one image and returns the path it was saved to, or "" on failure.
 * With a single piece, the long-level template settings and overlays are copied onto that piece,
 * which is then rendered and saved through Mixhelper.saveBitmap. With several pieces, the pieces
 * are stacked vertically: each piece's rect is placed below the previous one, a native canvas as
 * tall as all pieces is created through ProcessorV2, and each piece is rendered at a growing
 * offsetY, appended, then saved and destroyed. rects and offsetY are instance state used by that
 * stacking.
 */
package cn.garmevio.puzzleMix.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import cn.garmevio.bmp.cache.XqBitmapManager;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.puzzleMix.parseObject.LongMixInfo;
import cn.garmevio.puzzleMix.parseObject.MixInfo;
import cn.garmevio.puzzleMix.parseObject.MixLabel;
import cn.garmevio.puzzleMix.parseObject.MixShapeEx;
import cn.garmevio.puzzleMix.parseObject.MixSignatureInfo;
import cn.garmevio.puzzleMix.parseObject.MixTextInfo;
import cn.garmevio.puzzleMix.parseObject.Mixhelper;

import java.util.ArrayList;

/**
 * 长拼图工作方法
 */
public class CreateLongBitmapManager {

    //记录每张图片绘制的范围
    private ArrayList<Rect> rects = new ArrayList<>();

    /**
     * Handed to every CreateBitmapManager this class creates.
     */
    private Context context;

    //offsetY 表示每张图片在最终大图 要移动到对应的Y偏移值
    private int offsetY = 0;


    public CreateLongBitmapManager(Context context) {
        this.context = context;
    }


    /**
     * 长图绘制图片的工作，结果保存到 Mixhelper.getBitmapPath()
     * @return 保存图片的路径
     */
    public String createLongBitmap(LongMixInfo longMixInfo1, int mixWidth, int mixHeight){
        Log.e("CreateLongBitmapManager", "longMixInfo.getMixInfos().size()" + longMixInfo1.getMixInfos().size());
        // One piece: no native canvas is used, and mixWidth and mixHeight are not read on this
        // branch.
        if(longMixInfo1.getMixInfos().size() == 1){
            ArrayList<MixShapeEx> drawAddShapeInfo = longMixInfo1.getmDrawAddShapeInfo();
            ArrayList<MixLabel> labels = longMixInfo1.getLabels();
            ArrayList<MixTextInfo> drawAddTextInfo = longMixInfo1.getmDrawAddTextInfo();
            MixSignatureInfo signatureInfo = longMixInfo1.getmSignatureInfo();
            int mixSize = longMixInfo1.getSize();
            int width = longMixInfo1.getSize();
            // Integer math from the long rect's ratio: size 1080 with a rect 720 wide and 1280
            // high gives 1080*1280/720 = 1920.
            int height = width * longMixInfo1.getRect().height() / longMixInfo1.getRect().width();
            MixInfo mixInfos = longMixInfo1.getMixInfos().get(0);
            // Background colour, alpha, texture index and string come from the long info and
            // override the piece's template values.
            mixInfos.getTemplate().setClrBackground(longMixInfo1.getClrBackground());
            mixInfos.getTemplate().setMixAlpha(longMixInfo1.getMixAlpha());
            mixInfos.getTemplate().setWenliIndex(longMixInfo1.getWenliIndex());
            mixInfos.getTemplate().setMixStr(longMixInfo1.getMixStr());

            mixInfos.setmSignatureInfo(signatureInfo);
            mixInfos.setmDrawAddTextInfo(drawAddTextInfo);
            mixInfos.setmDrawAddShapeInfo(drawAddShapeInfo);
            mixInfos.setLabels(labels);
            Bitmap b = new CreateBitmapManager(context).renderMix(mixInfos, mixSize,height);
            // Returns "" if the save fails, otherwise the fixed bitmap path.
            return Mixhelper.saveBitmap(b);
        }else{
            // Several pieces: rects is rebuilt from index 0 and each piece learns its vertical
            // position through setLastHeight.
            ArrayList<MixInfo> mixInfos = longMixInfo1.getMixInfos();
            for(int i = 0; i < mixInfos.size(); i++){
                MixInfo mixInfo = mixInfos.get(i);
                if(i == 0){
                    //第一次
                    rects.clear();

                    //第一张图是从最上面开始绘制
                    mixInfos.get(i).setLastHeight(0);
                    // The first piece keeps its own rect, so later tops start from its bottom.
                    rects.add(i, mixInfo.getmRect());
                }else{
                    //中间和最后是需要计算的
                    int left = rects.get(i - 1).left;
                    int top = rects.get(i - 1).bottom;
                    int right = rects.get(i - 1).right;
                    // Adds the current rect's bottom, which equals its height only when its top is
                    // 0. Example: previous 0..1000 and current bottom 800 give 1000..1800.
                    int bottom = rects.get(i - 1).bottom + mixInfos.get(i).getmRect().bottom;

                    Rect rect = new Rect(left, top, right, bottom);

                    //得到上一个图片最下方的位置 就是当前的位置最顶部
                    int lastHeight = rect.top;
                    // Top of this piece, in the pieces' own rect units, equals the previous
                    // piece's bottom.
                    mixInfos.get(i).setLastHeight(lastHeight);
                    rects.add(i, rect);
                }
            }


            //得到整张长图的高度
            int tempH = 0;
            for(int i = 0; i < mixInfos.size(); i++){
                // Each piece is scaled to mixWidth and the results are summed, truncating per
                // piece. With mixWidth 1080 and rects 720x1280 and 720x640, this gives 1920 + 960
                // = 2880.
                tempH += (mixInfos.get(i).getmRect().height() * mixWidth) / mixInfos.get(i).getmRect().width();
            }
            //创建绘制Bitmap
            ProcessorV2.Step1CreateImage(mixWidth, tempH, 0);

            //逐条添加签名
            MixSignatureInfo signatureInfo = longMixInfo1.getmSignatureInfo();
            // The one signature is attached to every piece only when one exists; otherwise pieces
            // keep their own.
            if (null != signatureInfo) {
                for (int j = 0; j < mixInfos.size(); j++) {
                    mixInfos.get(j).setmSignatureInfo(signatureInfo);
                }
            }

            //逐条添加 文字特效
            ArrayList<MixShapeEx> drawAddShapeInfo = longMixInfo1.getmDrawAddShapeInfo();
            ArrayList<MixTextInfo> drawAddTextInfo = longMixInfo1.getmDrawAddTextInfo();
            // Shapes and texts are each copied onto every piece when their list is non-empty.
            // Otherwise each piece keeps its own.
            for (int k = 0; k < mixInfos.size(); k++) {
                MixInfo mixInfo = mixInfos.get(k);
                if (null != drawAddShapeInfo && drawAddShapeInfo.size() != 0) {
                    mixInfo.setmDrawAddShapeInfo(drawAddShapeInfo);
                }
                if (null != drawAddTextInfo && drawAddTextInfo.size() != 0) {
                    mixInfo.setmDrawAddTextInfo(drawAddTextInfo);
                }
            }

            //逐条添加标签
            ArrayList<MixLabel> labels = longMixInfo1.getLabels();
            // Labels replace each piece's own only when the long list is non-empty.
            if (null != labels && labels.size() != 0) {
                for (int l = 0; l < mixInfos.size(); l++) {
                    mixInfos.get(l).setLabels(labels);
                }
            }

            // Pieces are rendered in order; each gets offsetY before it is advanced, so piece j
            // receives the sum of earlier heights, for example 0 and then 1920.
            for (int j = 0; j < mixInfos.size(); j++) {
                CreateBitmapManager manager = new CreateBitmapManager(context);
                manager.setOffsetY(offsetY);
                manager.setUseRect(true);
                manager.setTargetHeight(mixHeight);
                manager.setTargetWidth(mixWidth);
                manager.setTargetRect(longMixInfo1.getRect());
                int width = longMixInfo1.getSize();
                int height = (int) ((float) (width * mixInfos.get(j).getmRect().height()) / mixInfos.get(j).getmRect().width());
                Bitmap bitmap = manager.renderMix(mixInfos.get(j), width, height);
                //下一张图片的Y偏移值 需要加上当前图片的高度
                offsetY += height;
                // The piece goes into the canvas created above, then its manager and the bitmap
                // cache are freed before the next piece so only one piece's memory is held at a
                // time.
                ProcessorV2.Step3AddResImg(bitmap);
                manager.release();
                XqBitmapManager.clearCache();
            }
            // Saved at quality 100, where -1 means failure. The canvas is destroyed whether or not
            // saving worked, before any return.
            boolean saved = ProcessorV2.saveImage(Mixhelper.getBitmapPath(), 100) != -1;
            ProcessorV2.Step8DestroyImage();
            if (!saved) {
                return "";
            }
        }
        // Reached on success in both branches; the single-piece branch returned earlier.
        return Mixhelper.getBitmapPath();
    }
}
