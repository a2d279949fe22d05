/*
 * Keeps one OSSClient for all subclasses in a static field, created on first getClient with
 * three-minute connection and socket timeouts. Its credential provider asks the instance that
 * created it for federation tokens; resetOssClient clears the field so the next call creates a new
 * client.
 */
package cn.garmevio.statisticlibs;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

public abstract class AbsAliyunBase
{
	protected abstract OSSFederationToken fetchFederationToken();
	
	public static final String endpoint = "oss-cn-shenzhen.aliyuncs.com";
	
	private static OSSClient client;
	
	/** Drops the shared client, so the next getClient makes one that takes this instance's tokens. */
	protected synchronized void resetOssClient()
	{
		synchronized (AbsAliyunBase.class)
		{
			client = null;
		}
	}
	
	public synchronized OSSClient getClient(Context context)
	{
		// The class lock guards the static field across instances; the method's own synchronized
		// covers only one instance.
		synchronized (AbsAliyunBase.class)
		{
		if(client == null)
		{
			ClientConfiguration conf = new ClientConfiguration();
			// 3 * 60 * 1000 = 180000 ms, three minutes, used for both timeouts.
			conf.setConnectionTimeout(3 * 60 * 1000);
			conf.setSocketTimeout(3 * 60 * 1000);
			
			client = new OSSClient(context.getApplicationContext(), endpoint, new OSSFederationCredentialProvider() {
			
				@Override
				public OSSFederationToken getFederationToken() {
					// Bound to the instance whose getClient built the client, even when other
					// instances later receive the same client.
					return fetchFederationToken();
				}
			
			}, conf);
		}
		
		return client;
		}
	}
	
}
