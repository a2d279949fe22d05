package cn.garmevio.widget.subscaleview;

/**
 * Where a SubsamplingScaleImageView reads its picture: a file path, or a file:// or content://
 * uri.
 */
public final class ImageSource {
    final String uri;

    private ImageSource(String uri) {
        this.uri = uri;
    }

    /** The picture at a file path or uri. */
    public static ImageSource b(String pathOrUri) {
        return new ImageSource(pathOrUri);
    }
}
