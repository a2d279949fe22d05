package cn.garmevio.puzzleVideo.info;

import java.io.Serializable;
import java.util.List;

/**
 * One picture of a video filter, read from the filter json: the image under
 * assets/videofilter/filterbean/ and its parameters. For a blend picture params[0] is the
 * compose operation and params[1] the alpha in percent.
 */
public class FilterBean implements Serializable {
    private String img;
    private List<Integer> params;

    public String getImg() {
        return img;
    }

    public List<Integer> getParams() {
        return params;
    }
}
