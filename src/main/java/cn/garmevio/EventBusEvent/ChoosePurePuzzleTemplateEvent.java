package cn.garmevio.EventBusEvent;

/**
 * 纯拼图选择素材相关
 */

public class ChoosePurePuzzleTemplateEvent {
    //纯拼图 切换 素材仓库
    public static class ToMaterialRepo {

    }
}
