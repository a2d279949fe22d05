package cn.garmevio.shareWeibo;

/**
 * XXTEA block cipher (Wheeler and Needham's corrected block TEA), as the bind server's protocol
 * needs it for the account data Share.makeBindPocoAccount sends. The data's length is kept in the
 * last word; the key is read as four little-endian words.
 */
public class XXTEA
{
	private static final int DELTA = 0x9E3779B9;

	public static byte[] encrypt(byte[] data, byte[] key)
	{
		if (data.length == 0)
		{
			return data;
		}
		return toByteArray(encrypt(toIntArray(data, true), toIntArray(fixKey(key), false)), false);
	}

	private static int[] encrypt(int[] v, int[] k)
	{
		int n = v.length - 1;
		if (n < 1)
		{
			return v;
		}
		int z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
		while (q-- > 0)
		{
			sum += DELTA;
			e = sum >>> 2 & 3;
			for (p = 0; p < n; p++)
			{
				y = v[p + 1];
				z = v[p] += mx(sum, y, z, p, e, k);
			}
			y = v[0];
			z = v[n] += mx(sum, y, z, p, e, k);
		}
		return v;
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k)
	{
		return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
	}

	private static byte[] fixKey(byte[] key)
	{
		byte[] fixed = new byte[16];
		System.arraycopy(key, 0, fixed, 0, Math.min(key.length, 16));
		return fixed;
	}

	private static int[] toIntArray(byte[] data, boolean includeLength)
	{
		int n = (data.length & 3) == 0 ? (data.length >>> 2) : ((data.length >>> 2) + 1);
		int[] result;
		if (includeLength)
		{
			result = new int[n + 1];
			result[n] = data.length;
		}
		else
		{
			result = new int[n];
		}
		for (int i = 0; i < data.length; i++)
		{
			result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
		}
		return result;
	}

	private static byte[] toByteArray(int[] data, boolean includeLength)
	{
		int n = data.length << 2;
		if (includeLength)
		{
			int m = data[data.length - 1];
			if (m > n || m < 0)
			{
				return null;
			}
			n = m;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++)
		{
			result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}
}
