package cn.garmevio.jane.common.download;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text and file fields of a multipart upload, in the order they are put.
 */
public class HttpParams {

	public final Map<String, String> docParams = new LinkedHashMap<String, String>();
	public final Map<String, String> fileParams = new LinkedHashMap<String, String>();

	public void putDocParams(String key, String value) {
		docParams.put(key, value);
	}

	public void putFileParams(String key, String filePath) {
		fileParams.put(key, filePath);
	}
}
