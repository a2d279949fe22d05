/*
 * Callbacks for the upload failure dialog's cancel and retry actions.
 */
package cn.garmevio.pageCloudAlbum;

public abstract interface UploadFailDialog$Listener
{
  public abstract void onCancel();

  public abstract void onRetry();
}
