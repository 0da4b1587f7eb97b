package com.ixlero.sdk.slidebar.md5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5计算: 文件或字符串
 */
public class PMD5 {

	private MessageDigest digest;

	public PMD5() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 文件内容的MD5
	 */
	public byte[] getHash(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
			return digest.digest();
		} finally {
			in.close();
		}
	}

	/**
	 * 累加字符串(按charset编码)
	 */
	public void Update(String str, String charset) throws UnsupportedEncodingException {
		digest.update(str.getBytes(charset));
	}

	/**
	 * 已累加内容的MD5(小写十六进制)
	 */
	public String asHex() {
		return asHex(digest.digest());
	}

	/**
	 * 字节转小写十六进制
	 */
	public static String asHex(byte[] hash) {
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}
}
