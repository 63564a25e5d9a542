// Stand-in for the ndktools native MD5 helper: toMd5 gives the MD5 digest of the UTF-8 text as lowercase hex
// (callers upper-case it themselves).
package com.ndktools.javamd5;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Mademd5 {
	public String toMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
