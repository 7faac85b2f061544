/*
 * Converts unlock patterns on a 3-by-3 grid to and from bytes, one byte per cell in drawing order.
 * It also produces a Base64 string of either those raw bytes (the legacy form) or their SHA-1
 * digest.
 */
package applock.code.mf.mfapplock.util;

import android.util.Base64;

import applock.code.mf.mfapplock.view.PatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class PatternCodec {

	@Deprecated
	public static List<PatternView.PatternCell> fromLegacyString(String patternData) {
		return fromBytes(decodeBase64(patternData));
	}

	/**
	 * Inverse of toBytes. Example: value 5 gives row 5/3 = 1 and column 5%3 = 2.
	 */
	public static List<PatternView.PatternCell> fromBytes(byte[] bytes) {
		List<PatternView.PatternCell> result = new ArrayList<PatternView.PatternCell>();
		for (byte b : bytes) {
			result.add(PatternView.PatternCell.of(b / 3, b % 3));
		}
		return result;
	}

	/**
	 * Each cell becomes row*3+column, which is 0 to 8 on a 3-by-3 grid. An empty pattern gives an
	 * empty array.
	 */
	public static byte[] toBytes(List<PatternView.PatternCell> pattern) {
		final byte[] res = new byte[pattern.size()];
		for (int i = 0; i < res.length; i++) {
			PatternView.PatternCell p = pattern.get(i);
			res[i] = (byte) (p.getRow() * 3 + p.getColumn());
		}
		return res;
	}

	@Deprecated
	public static String toLegacyString(List<PatternView.PatternCell> pattern) {
		return encodeBase64(toBytes(pattern));
	}

	/**
	 * NO_WRAP keeps the output on one line. decodeBase64 uses DEFAULT, which accepts either form.
	 */
	private static String encodeBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static byte[] decodeBase64(String bytesStr) {
		return Base64.decode(bytesStr, Base64.DEFAULT);
	}

	public static byte[] toSha1Bytes(List<PatternView.PatternCell> pattern) {
		return sha1(toBytes(pattern));
	}

	private static byte[] sha1(byte[] input) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return md.digest(input);
		} catch (NoSuchAlgorithmException e) {
			// Wraps the checked exception so that callers need not handle it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * SHA-1 yields 20 bytes, so the result is always a 28-character Base64 string.
	 */
	public static String hashPattern(List<PatternView.PatternCell> pattern) {
		return encodeBase64(toSha1Bytes(pattern));
	}
}
