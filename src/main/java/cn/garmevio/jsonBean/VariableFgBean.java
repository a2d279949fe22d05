package cn.garmevio.jsonBean;

/**
 * One changeable foreground picture of a template: its file and its rect (x,y,width,height).
 */
public class VariableFgBean {
    public String filePath;
    public String rect;
}
