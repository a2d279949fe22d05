/*
 * Receives the dialog's outcome, confirm or cancel, once its closing animation ends.
 */
package cn.garmevio.ui;

public interface CustomDialog$Listener
{
	void onConfirm();
	void onCancel();
}
