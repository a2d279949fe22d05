package cn.garmevio.puzzle.signature;

/**
 * What a signature placed over a puzzle asks of its page.
 */
public interface SignatureCallback {
    /** Open the signature editor; keep tells whether a signature already stands, picPath is its picture or null. */
    void onEditSignature(boolean keep, String picPath);

    /** The user removed the signature. */
    void onDeleteSignature();

    /** The editor came back without a signature. */
    void onCancel();
}
