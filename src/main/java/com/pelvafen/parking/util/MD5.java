/*
 * Hashes a byte array with MD5 into lowercase hex, or returns null when MD5 is unavailable.
 */
package com.pelvafen.parking.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** 返回32位小写十六进制的MD5摘要 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns byte -1 into ff rather than a sign-extended value, and %02x
				// writes 10 as 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

}
