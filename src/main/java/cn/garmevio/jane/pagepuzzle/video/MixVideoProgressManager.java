/*
 * Combines packed step events from EventBus into one 0–100 progress value. The constructor splits
 * the shares among picture-to-video items, compressed videos (weighted double) and four fixed
 * stages. After register2, each PuzzleProgressEvent is unpacked with ProgressValueHelper and adds
 * its step's share to progress. The result is then passed as an int to the callback on the main
 * thread. unregister2 must be paired with register2 to stop delivery.
 */
package cn.garmevio.jane.pagepuzzle.video;

import cn.garmevio.jane.event.PuzzleProgressEvent;
import cn.garmevio.puzzleVideo.info.UserVideoInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MixVideoProgressManager {

    /**
     * These are 5 each, because remainShare4Every works out to 100 - pic - compress - (80 - pic -
     * compress) = 20 whatever the inputs.
     */
    private int stage1Share, stage2Share, stage3Share, stage4Share; // 四个固定阶段各自的占比
    private int picMixCount,picMixShare; // 图片转视频的数量和占比
    private int compressCount,compressShare; // 需要压缩视频的数量和占比
    private int remainShare; // 剩余占比

    private float progress = 0;
    /**
     * Holds one slot per compressed video, indexed by the index field of step-7 events, so that
     * index must be below compressCount.
     */
    private int[] compressedProgress; // 每个压缩视频已计入的进度
    private ProgressCallBack callback;

    public MixVideoProgressManager(List<UserVideoInfo> selectedContents, boolean isDemo){
        initShares(selectedContents, isDemo);
        this.compressedProgress = new int[compressCount];
    }

    private void initShares(List<UserVideoInfo> selectedContents, boolean isDemo) {
        for(int i =0; i<selectedContents.size(); i++){
            UserVideoInfo content = selectedContents.get(i);
            // An item with both flags is counted in both totals.
            if(content.picMixVideo){
                picMixCount ++;
            }
            if(content.needCompress){
                compressCount ++;
            }
        }
        int totalShare = 80;
        if(isDemo){
            totalShare = 60;
        }

        if(picMixCount + compressCount >0){
            // With 2 picture items and 1 compressed video outside demo mode, the unit is 80/4 =
            // 20, giving picMixShare 40, compressShare 40 and remainShare 0. In demo mode the unit
            // is 15, giving 30, 30 and remainShare 20. Integer division can leave points
            // unassigned: 3 picture items give unit 26 and a share of 78.
            int unitShare = totalShare / (picMixCount * 1 + compressCount *2); // 压缩视频按两个单位计算
            picMixShare = picMixCount * unitShare;
            compressShare = unitShare * compressCount * 2;
        }
        // With no picture or compress items, both shares stay 0 and remainShare takes all 80.
        remainShare = 80 - picMixShare - compressShare;
        int remainShare4Every = 100 - picMixShare - compressShare - remainShare;
        stage1Share = remainShare4Every / 4;
        stage2Share = remainShare4Every / 4;
        stage3Share = remainShare4Every / 4;
        stage4Share = remainShare4Every / 4;
    }

    public int getProgress() {
        return (int)progress;
    }

    public void register2(){
        EventBus.getDefault().register(this);
    }

    public void unregister2(){
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetProgressEvent(PuzzleProgressEvent event) {
        // A fresh helper works here because its getters decode only the given value and ignore
        // flags.
        ProgressValueHelper p = new ProgressValueHelper();
        int value = event.getProgress();
        if(p.getSubStep(value) == 1){
        }

        switch (p.getStep(value)){
            case Event.step1:
                progress += stage1Share;
                break;
            case Event.step2:
                progress += stage2Share;
                break;
            case Event.step3:
                progress += stage3Share;
                break;
            case Event.step4:
                progress += stage4Share;
                break;
            case Event.step5:
                // Each step-5 event adds 0.4% of one item's integer share, so 250 events complete
                // that item. picMixCount is the divisor, so these events assume at least one
                // picture item.
                progress += picMixShare / picMixCount * 0.004f;
                break;
            case Event.step7:{
                int index= p.getIndex(value);
                int count = p.getCount(value);
                int percent = p.getPercent(value);
                // Progress per compressed video is tracked so repeated updates add only the gain.
                // With compressShare 40 over 2 videos, 50% counts 10 and a later 75% counts 15,
                // adding 5. A lower percent leaves progress unchanged.
                int cheated = (int)(compressShare / compressCount * ((percent/100.0f)));
                float diff = cheated - compressedProgress[index];
                if(diff>=0){
                    progress +=diff;
                    compressedProgress[index] = cheated;
                }
            }
                break;
            case Event.step9:
                // As with step 5, 250 step-9 events add the whole remainShare.
                progress += remainShare*0.004f;
                break;
            case Event.step10:
                progress = 100;
                break;
            case Event.step13:
                progress = 100;
                break;
        }
        // Every event reaches the callback with progress truncated to int, including steps with no
        // case above, such as 6, 8, 11 and 12.
        if(callback!=null){
            callback.onProgress((int)progress);
        }
    }


    public void setCallBack(ProgressCallBack callBack){
        this.callback = callBack;
    }

    public interface ProgressCallBack{
        void onProgress(int progress);
    }

    /**
     * 进度值的位布局: 0-3位为步骤, 4-11位为百分比, 12-15位为下标, 16-19位为数量, 20-23位为子步骤
     */
    public static class ProgressValueHelper{
        /**
         * Values are OR-ed in without masking, so each must fit its field: percent 0–255, and
         * index, count and sub-step 0–15. reset is needed before reusing the helper. For example,
         * addFlags(Event.step7).withPercent(50).withIndex(1) yields 0x1327, which decodes to step
         * 7, percent 50 and index 1.
         */
        private int flags =0;
        public ProgressValueHelper reset(){
            flags = 0;
            return this;
        }

        public ProgressValueHelper addFlags(int value){
            flags |= value;
            return this;
        }

        public int getStep(int progress){
            return progress & 0xF;
        }
        public ProgressValueHelper withPercent(int percent){
            flags = percent << 4 | flags;
            return this;
        }
        public  int getPercent(int progress){
            return (progress & 0xFF0)>>4;
        }
        public ProgressValueHelper withIndex(int index){
            flags = index << (12) | flags;
            return this;
        }
        public  int getIndex(int progress){
            return (progress & 0xF000)>>12;
        }
        public ProgressValueHelper withCount(int count){
            flags = count << (16) | flags;
            return this;
        }
        public  int getCount(int progress){
            return (progress & 0xF0000)>>16;
        }

        public ProgressValueHelper withSubStep(int step){
            flags = step << (20) | flags;
            return this;
        }
        public  int getSubStep(int progress){
            return (progress & 0xF00000)>>20;
        }

        public int getFlags(){
            return flags;
        }
    }

    public interface Event{
        /**
         * Step codes must fit the low four bits, which 1 to 13 do.
         */
        int step1 = 0x01;
        int step2 = 0x02;
        int step3 = 0x03;
        int step4 = 0x04;

        int step5 = 0x05;
        int step6 = 0x06;
        int step7 = 0x07;
        int step8 = 0x08;

        int step9 = 0x09;
        int step10 = 0x0A;

        int step11 = 0x0B;
        int step12 = 0x0C;
        int step13 = 0x0D;
    }


}
