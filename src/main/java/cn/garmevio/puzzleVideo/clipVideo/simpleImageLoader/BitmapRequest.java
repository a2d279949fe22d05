/*
 * Represents one request to show the image at a URI in an ImageView, and is queued by the loader's
 * request queue. The order of that priority queue comes from a pluggable load policy. Equality
 * uses only the URI and the view, so the queue can drop a repeated request for the same pair. The
 * constructor tags the view with the URI, and the loaders compare that tag before drawing, so a
 * view rebound to another URI ignores late results.
 */
package cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.config.DisplayConfig;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.policy.LoadPolicy;
import cn.garmevio.puzzleVideo.clipVideo.simpleImageLoader.policy.SerialPolicy;

public class BitmapRequest implements Comparable {
    ImageView imageView;//关联的imageview
    public String imageUri = "";
    public DisplayConfig displayConfig;//显示配置
    /**
     * Assigned by the request queue when it accepts the request, counting up from 1.
     */
    public int serialNum = 0; //请求的序列号
    /**
     * Dispatcher threads skip a taken request whose flag is set.
     */
    public boolean canceled = false;

    private LoadPolicy loadPolicy = new SerialPolicy();

    public BitmapRequest(ImageView imageView, String imageUrl, DisplayConfig config) {
        this.imageView = imageView;
        imageUri = imageUrl;
        displayConfig = config;
        //利用tag防止图片错位，每个imageView都有一个code值
        imageView.setTag(imageUrl);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        BitmapRequest other = (BitmapRequest) o;
        return compare(other);
    }

    public void setLoadPolicy(LoadPolicy policy) {
        // A null policy is ignored and the current one is kept.
        if (policy != null) {
            loadPolicy = policy;
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * 按加载策略比较两个请求的先后
     */
    public int compare(@NonNull BitmapRequest request) {
        return loadPolicy.compare(this, request);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((imageUri == null) ? 0 : imageUri.hashCode());
        // serialNum, canceled and displayConfig are left out, so two requests for the same view
        // and URI are equal whatever their serial number or config.
        result = prime * result + ((imageView == null) ? 0 : imageView.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BitmapRequest other = (BitmapRequest) obj;
        if (imageUri == null) {
            if (other.imageUri != null)
                return false;
        } else if (!imageUri.equals(other.imageUri))
            return false;
        if (imageView == null) {
            if (other.imageView != null)
                return false;
        } else if (!imageView.equals(other.imageView))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "BitmapRequest{" +
                "imageUri='" + imageUri + '\'' +
                ", mImageView Code=" + imageView.hashCode() +
                ", serialNum=" + serialNum +
                '}';
    }
}
