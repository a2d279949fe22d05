package cn.garmevio.audio;

/**
 * Plain holder. The fields are public and are not validated.
 */
public class AudioInfo
{
	public int sampleRate;//采样率
	public int channelCount;//声道数
	public long timeStamp;//时间戳
}
