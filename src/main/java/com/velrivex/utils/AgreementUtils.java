/*
 * Parses scheme-style links into a host and a list of query items, and recognises one specific
 * beautycamera link. parseAgreement finds the host and splits the text after '?' into query items.
 * isBeautyCameraAgreement checks that result through the key-value map built by toParamMap.
 */
package com.velrivex.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class AgreementUtils
{
	public static class AgreementStruct
	{
		public String host;
		public String[] queries;

		public static HashMap<String, String> toParamMap(String[] queries)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			if(queries != null)
			{
				for(String item : queries)
				{
					// Keeps only items with exactly one '=': "a=b=c" and "flag" are dropped, and a
					// repeated key keeps its last value.
					String[] key_value = item.split("=");
					if(key_value.length == 2)
					{
						map.put(key_value[0], key_value[1]);
					}
				}
			}
			return map;
		}

		public HashMap<String, String> getParamMap()
		{
			return toParamMap(queries);
		}
	}

	public static AgreementStruct parseAgreement(String value)
	{
		AgreementStruct result = null;

		if(value != null)
		{
			String host = null;
			String[] queries = null;
			int start = value.indexOf("://");
			if(start > -1)
			{
				int last = value.indexOf("/?", start + 3);
				if(last > -1)
				{
					host = value.substring(start + 3, last);
					start = last + 1;
				}
				else
				{
					host = value.substring(0, start);
					start += 3;
				}
			}

			// 没有"?"时沿用之前的位置
			int query_start = value.indexOf("?", start);
			if(query_start > -1)
			{
				start = query_start + 1;
			}
			// Without "://", start is -1, and queries are taken only if a '?' was found, since
			// indexOf treats the negative start as 0. With "://" but no '?', all the text after
			// "://" is split as queries.
			if(start > -1 && start < value.length())
			{
				String query = value.substring(start);
				queries = query.split("&");
			}

			result = new AgreementStruct();
			result.host = host;
			result.queries = queries;
		}

		return result;
	}

	public static boolean isBeautyCameraAgreement(String value)
	{
		boolean ret = false;

		AgreementStruct struct = parseAgreement(value);
		if(struct != null)
		{
			if(!TextUtils.isEmpty(struct.host))
			{
				if("beautycamera".equals(struct.host.toLowerCase(Locale.ENGLISH)))
				{
					HashMap<String, String> params = struct.getParamMap();
					String open = params.get("open");
					// True only for exactly one parameter, open=44; "open=44&x=1" is rejected.
					if(open != null && params.size() == 1)
					{
						ret = "44".equals(open);
					}
				}
			}
		}

		return ret;
	}
}
