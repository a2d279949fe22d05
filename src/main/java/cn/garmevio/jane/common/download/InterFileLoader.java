package cn.garmevio.jane.common.download;

/**
 * A transfer HttpConnect controls.
 */
public interface InterFileLoader {

	void start(boolean async);

	boolean isFinished();

	void pause();

	void resume();

	void cancel();

	void stop();

	void attachCallback(HttpCallBack callback);

	void detachCallback(HttpCallBack callback);
}
