/*
 * Thin wrappers over Android Base64.
 */
package evvadex.libcrypt;

import android.util.Base64;

public class B64 {

	public static byte[] encode(byte[] input)
	{
		return Base64.encode(input, Base64.NO_WRAP);
	}

	public static byte[] encode(String input)
	{
		// Uses DEFAULT flags and default-charset bytes, so output may contain line breaks, unlike
		// the NO_WRAP methods.
		return Base64.encode(input.getBytes(), Base64.DEFAULT);
	}

	public static String encodeToString(byte[] input)
	{
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	public static byte[] decode(String input)
	{
		return Base64.decode(input, Base64.NO_WRAP);
	}

}
