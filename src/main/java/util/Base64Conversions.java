/*
 * Encodes a byte array as standard Base64 text with padding.
 */
package util;

import java.util.Base64;

public class Base64Conversions {

	public static String base64Encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

}
