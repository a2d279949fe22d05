/*
 * Keeps one process-wide list of change keys taken from PuzzleConstant. Callers append keys with
 * addAllChanges, addCommonChanges or the single-key add methods, and empty the list with
 * clearChanges. getChangeList hands out the live list, so anything holding it sees later adds and
 * clears. No add method checks for duplicates: addCommonChanges followed by addTextChange leaves
 * TextChange in the list twice.
 */
package cn.garmevio.jane.pagepuzzle.constant;

import java.util.ArrayList;
import java.util.List;

public class PuzzleConstantManager {
    private static PuzzleConstantManager instance;
    private List<String> changeList;

    private PuzzleConstantManager() {
        changeList = new ArrayList<>();
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static PuzzleConstantManager getInstance() {
        if (instance == null)
            instance = new PuzzleConstantManager();
        return instance;
    }

    public List<String> getChangeList() {
        return changeList;
    }

    /**
     * 替换模板添加所有的change
     */
    public void addAllChanges() {
        // Appends all fourteen keys in declaration order to whatever is already in the list; call
        // clearChanges first to end up with exactly these.
        getChangeList().add(PuzzleConstant.bgTextureChange);
        getChangeList().add(PuzzleConstant.layoutChange);
        getChangeList().add(PuzzleConstant.imageChange);
        getChangeList().add(PuzzleConstant.headChange);
        getChangeList().add(PuzzleConstant.maskChange);
        getChangeList().add(PuzzleConstant.fgChange);
        getChangeList().add(PuzzleConstant.varFgChange);
        getChangeList().add(PuzzleConstant.textChange);
        getChangeList().add(PuzzleConstant.waterChange);
        getChangeList().add(PuzzleConstant.qrCodeChange);
        getChangeList().add(PuzzleConstant.cardChange);
        getChangeList().add(PuzzleConstant.signatureChange);
        getChangeList().add(PuzzleConstant.addTextChange);
        getChangeList().add(PuzzleConstant.labelChange);
    }

    /**
     * 编辑模板除图片有选择框外 其他的都用的相同的change
     */
    public void addCommonChanges() {
        // Appends only these five keys; layout, image, head and the other keys come from the
        // single-key methods.
        getChangeList().add(PuzzleConstant.bgTextureChange);
        getChangeList().add(PuzzleConstant.maskChange);
        getChangeList().add(PuzzleConstant.varFgChange);
        getChangeList().add(PuzzleConstant.textChange);
        getChangeList().add(PuzzleConstant.waterChange);
    }

    /**
     * layout Change
     */
    public void addLayoutChange() {
        getChangeList().add(PuzzleConstant.layoutChange);
    }

    public void addQrCodeChange() {
        getChangeList().add(PuzzleConstant.qrCodeChange);
    }

    public void addHeadChange() {
        getChangeList().add(PuzzleConstant.headChange);
    }
    /**
     * 图片一个
     */
    public void addImageChange() {
        getChangeList().add(PuzzleConstant.imageChange);
    }

    public void addTextChange() {
        getChangeList().add(PuzzleConstant.textChange);
    }

    public void addSignatureChange() {
        getChangeList().add(PuzzleConstant.signatureChange);
    }

    public void addAddTextChange() {
        getChangeList().add(PuzzleConstant.addTextChange);
    }

    public void addCardChange() {
        getChangeList().add(PuzzleConstant.cardChange);
    }

    public void addLabelChange() {
        getChangeList().add(PuzzleConstant.labelChange);
    }

    public void addWaterChange() {
        getChangeList().add(PuzzleConstant.waterChange);
    }
    public void removeAddTextChange() {
        // List.remove(Object) drops only the first equal entry, so if the key was added twice one
        // copy stays.
        if (changeList.contains(PuzzleConstant.addTextChange)) {
            changeList.remove(PuzzleConstant.addTextChange);
        }
    }

    public void removeSignatureChange() {
        if (changeList.contains(PuzzleConstant.signatureChange)) {
            changeList.remove(PuzzleConstant.signatureChange);
        }
    }

    public void clearChanges() {
        // Clears in place rather than replacing the list, so references obtained from
        // getChangeList become empty too.
        if (changeList != null)
            changeList.clear();
    }
}
