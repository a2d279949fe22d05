/*
 * Converts byte arrays to and from standard Base64 text, using the A–Z, a–z, 0–9, '+' and '/'
 * alphabet with '=' padding. The static initializer builds the two lookup tables once. encode
 * reads the input three bytes at a time, writes four table characters per group and pads the final
 * partial group. decode removes whitespace from a char copy of the input, then rebuilds three
 * bytes from each four characters, and only the last group may carry padding. Invalid input to
 * decode returns null rather than throwing.
 */
package com.velrivex.utils;

public final class Base64
{
	private static final int ASCII_LIMIT = 128;
	private static final int ALPHABET_SIZE = 64;
	private static final int BITS_PER_GROUP = 24;
	private static final int BITS_PER_BYTE = 8;
	private static final int HALF_GROUP_BITS = 16;
	
	private static final int CHARS_PER_GROUP = 4;
	
	private static final int SIGN_MASK = 0xffffff80;
	private static final char PAD_CHAR = '=';
	
	private static final boolean WRAP_LINES = false;
	
	/**
	 * Maps a 7-bit character code to its 6-bit value, or -1 outside the alphabet. It is indexed
	 * directly by char, so a caller must first check that the code is below 128, as
	 * isBase64Character does.
	 */
	private static final byte[] DECODE_TABLE;	
	private static final char[] ENCODE_TABLE;	

	static
	{
		DECODE_TABLE = new byte[ASCII_LIMIT];
		ENCODE_TABLE = new char[ALPHABET_SIZE];
		
		int index;
		// Every code starts at -1, so anything not set below, including '=' and whitespace, fails
		// isBase64Character.
		for(index = 0; index < ASCII_LIMIT; index += 1)
		{
			DECODE_TABLE[index] = -1;
		}
		for(index = 'Z'; index >= 'A'; index -= 1)
		{
			DECODE_TABLE[index] = (byte)(index - 'A');
		}
		for(index = 'z'; index >= 'a'; index -= 1)
		{
			DECODE_TABLE[index] = (byte)(index - 'a' + 26);
		}
		for(index = '9'; index >= '0'; index -= 1)
		{
			DECODE_TABLE[index] = (byte)(index - '0' + 52);
		}
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
		
		for(index = 0; index <= 25; index += 1)
		{
			ENCODE_TABLE[index] = (char)('A' + index);
		}
		
		int encodeIndex = 26;
		for(index = 0; encodeIndex <= 51; index += 1, encodeIndex += 1)
		{
			ENCODE_TABLE[encodeIndex] = (char)('a' + index);
		}
		for(index = 0, encodeIndex = 52; encodeIndex <= 61; index += 1, encodeIndex += 1)
		{
			ENCODE_TABLE[encodeIndex] = (char)('0' + index);
		}
		ENCODE_TABLE[ALPHABET_SIZE - 2] = '+';
		ENCODE_TABLE[ALPHABET_SIZE - 1] = '/';
	}
	
	private static boolean isWhitespace(char charactisBase64Characterx)
	{
		return (charactisBase64Characterx == ' ' || charactisBase64Characterx == '\r' || charactisBase64Characterx == '\n' || charactisBase64Characterx == '\t');
	}
	
	private static boolean isPadding(char charactisBase64Characterx)
	{
		return charactisBase64Characterx == PAD_CHAR;
	}
	
	private static boolean isBase64Character(char charactisBase64Characterx)
	{
		// The range test comes first so the lookup never indexes past 127; a char such as 'é'
		// returns false without touching the table.
		return charactisBase64Characterx < ASCII_LIMIT && DECODE_TABLE[charactisBase64Characterx] != -1;
	}
	
	public static String encode(byte[] in)
	{
		if(in == null)
		{
			return null;
		}
		
		int in_length = in.length;
		int inputByteIndex = 0;
		
		int totalBits = in_length * BITS_PER_BYTE;
		if(totalBits == 0)
		{
			return "";
		}
		
		// The remainder can only be 0, 8 or 16 because totalBits is a multiple of 8. For example,
		// 4 bytes give 32 bits: one full group plus 8 leftover bits, so 8 output characters.
		int overflowedBits = totalBits % BITS_PER_GROUP;
		int inputableGroupCount = totalBits / BITS_PER_GROUP;
		int totalBase64GroupCount = inputableGroupCount + ((overflowedBits != 0) ? 1 : 0);
		
		char output[] = new char[totalBase64GroupCount * CHARS_PER_GROUP];
		
		int outputCharIndex = 0;
		for(int index = 0; index < inputableGroupCount; index += 1)
		{
			byte b_1 = in[inputByteIndex++];
			byte b_2 = in[inputByteIndex++];
			byte b_3 = in[inputByteIndex++];
			
			byte b_4 = (byte)(b_2 & 0xf);
			byte b_5 = (byte)(b_1 & 0x3);
			
			// Shifting a negative byte sign-extends it, and the XOR clears the copied sign bits to
			// leave a 0..63 index. For 0xFF, -1 >> 2 is still -1, and XOR 0xc0 then the byte cast
			// leave 0x3f, which is index 63.
			byte temp = ((b_1 & SIGN_MASK) == 0) ? (byte)(b_1 >> 2) : (byte)((b_1) >> 2 ^ 0xc0);
			byte b_6 = ((b_2 & SIGN_MASK) == 0) ? (byte)(b_2 >> 4) : (byte)((b_2) >> 4 ^ 0xf0);
			byte b_7 = ((b_3 & SIGN_MASK) == 0) ? (byte)(b_3 >> 6) : (byte)((b_3) >> 6 ^ 0xfc);
			
			output[outputCharIndex++] = ENCODE_TABLE[temp];
			// Joins the low two bits of the first byte with the high four bits of the second. For
			// "Man" (77, 97, 110) this is 6 | (1 << 4) = 22, which is 'W', and the whole group
			// encodes as "TWFu".
			output[outputCharIndex++] = ENCODE_TABLE[b_6 | (b_5 << 4)];
			output[outputCharIndex++] = ENCODE_TABLE[b_7 | (b_4 << 2)];
			output[outputCharIndex++] = ENCODE_TABLE[b_3 & 0x3F];
		}
		
		// One leftover byte fills two characters, with its low two bits moved to the top of the
		// second, followed by two '='. For example, "M" becomes "TQ==".
		if(overflowedBits == BITS_PER_BYTE)
		{
			byte b_1 = in[inputByteIndex];
			byte b_2 = (byte)(b_1 & 0x3);
			
			byte temp = ((b_1 & SIGN_MASK) == 0) ? (byte)(b_1 >> 2) : (byte)((b_1) >> 2 ^ 0xc0);
			
			output[outputCharIndex++] = ENCODE_TABLE[temp];
			output[outputCharIndex++] = ENCODE_TABLE[b_2 << 4];
			output[outputCharIndex++] = PAD_CHAR;
			output[outputCharIndex++] = PAD_CHAR;
		}
		else if(overflowedBits == HALF_GROUP_BITS)
		{
			byte b_1 = in[inputByteIndex];
			byte b_2 = in[inputByteIndex + 1];
			byte b_3 = (byte)(b_2 & 0xf);
			byte b_4 = (byte)(b_1 & 0x3);
			
			byte temp = ((b_1 & SIGN_MASK) == 0) ? (byte)(b_1 >> 2) : (byte)((b_1) >> 2 ^ 0xc0);
			byte b_5 = ((b_2 & SIGN_MASK) == 0) ? (byte)(b_2 >> 4) : (byte)((b_2) >> 4 ^ 0xf0);
			
			output[outputCharIndex++] = ENCODE_TABLE[temp];
			output[outputCharIndex++] = ENCODE_TABLE[b_5 | (b_4 << 4)];
			output[outputCharIndex++] = ENCODE_TABLE[b_3 << 2];
			output[outputCharIndex++] = PAD_CHAR;
		}
		
		return new String(output);
	}
	
	public static byte[] decode(String in)
	{
		if(in == null)
		{
			return null;
		}
		
		char in_arr[] = in.toCharArray();
		
		// Whitespace is removed in place, so only the first xIndex entries of in_arr are
		// meaningful afterwards.
		int xIndex = stripWhitespace(in_arr);
		
		if(xIndex % CHARS_PER_GROUP != 0)
		{
			return null;
		}
		
		int totalBase64GroupCount = xIndex / CHARS_PER_GROUP;
		if(totalBase64GroupCount == 0)
		{
			return new byte[0];
		}
		
		byte out[] = new byte[totalBase64GroupCount * 3];
		int inputCharIndex = 0;
		int outputByteIndex = 0;
		
		int index;
		// Every group except the last must be four alphabet characters; padding in an earlier
		// group returns null.
		for(index = 0; index < totalBase64GroupCount - 1; index += 1)
		{
			char c1 = in_arr[inputCharIndex++];
			char c2 = in_arr[inputCharIndex++];
			char c3 = in_arr[inputCharIndex++];
			char c4 = in_arr[inputCharIndex++];
			
			if(!isBase64Character(c1) || !isBase64Character(c2) || !isBase64Character(c3) || !isBase64Character(c4))
			{
				return null;
			}
			
			byte b1 = DECODE_TABLE[c1];
			byte b2 = DECODE_TABLE[c2];
			byte b3 = DECODE_TABLE[c3];
			byte b4 = DECODE_TABLE[c4];
			
			// Decoded values are 0..63, so no sign masking is needed, and the casts keep the low
			// eight bits. "TWFu" gives 19<<2 | 22>>4 = 77, then 96 | 1 = 97, then 320 | 46 = 366,
			// which becomes 110.
			out[outputByteIndex++] = (byte)(b1 << 2 | b2 >> 4);
			out[outputByteIndex++] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			out[outputByteIndex++] = (byte)((b3 << 6) | b4);
		}
		
		if(!isBase64Character(in_arr[inputCharIndex]) || !isBase64Character(in_arr[inputCharIndex + 1]))
		{
			return null;
		}
		
		byte b1 = DECODE_TABLE[in_arr[inputCharIndex++]];
		byte b2 = DECODE_TABLE[in_arr[inputCharIndex++]];
		
		char c3 = in_arr[inputCharIndex++];
		char c4 = in_arr[inputCharIndex++];
		
		byte out2[];
		// The last group sets the output length. Four alphabet characters keep the full buffer,
		// "==" trims two bytes, a single trailing '=' trims one, and any other mix returns null.
		if(isBase64Character(c3) && isBase64Character(c4))
		{
			byte b3 = DECODE_TABLE[c3];
			byte b4 = DECODE_TABLE[c4];
			out[outputByteIndex++] = (byte)(b1 << 2 | b2 >> 4);
			out[outputByteIndex++] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			out[outputByteIndex++] = (byte)(b3 << 6 | b4);
			return out;
		}
		
		if(isPadding(c3) && isPadding(c4))
		{
			// With "==", the four low bits of the second character carry no data and must be zero.
			// So "TQ==" decodes to 77, while "TR==" is rejected.
			if((b2 & 0xf) != 0)
			{
				return null;
			}
			
			out2 = new byte[index * 3 + 1];
			System.arraycopy(out, 0, out2, 0, index * 3);
			out2[outputByteIndex] = (byte)((b1 << 2 | b2 >> 4));
			return out2;
		}
		
		if(!isPadding(c3) && isPadding(c4))
		{
			byte b3 = DECODE_TABLE[c3];
			
			// With one '=', the two low bits of the third character must be zero for the same
			// reason.
			if((b3 & 0x3) != 0)
			{
				return null;
			}
			out2 = new byte[index * 3 + 2];
			System.arraycopy(out, 0, out2, 0, index * 3);
			out2[outputByteIndex] = (byte)((b1 << 2 | b2 >> 4));
			out2[outputByteIndex + 1] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
			return out2;
		}
		
		return null;
	}
	
	/**
	 * Copies the non-whitespace characters to the front of the array it is given, overwriting it,
	 * and returns how many it kept. A null array counts as zero.
	 */
	private static int stripWhitespace(char str[])
	{
		int outIndex = 0;
		if(str != null)
		{
			int in_length = str.length;
			for(int inputIndex = 0; inputIndex < in_length; inputIndex += 1)
			{
				if(!isWhitespace(str[inputIndex]))
				{
					str[outIndex++] = str[inputIndex];
				}
			}
			
		}
		
		return outIndex;
	}
}
