package code.samsung;

import java.security.GeneralSecurityException;

/**
 * Stand-in for the vendor's decryptor of hex-encoded AES intent extras (part of its DRM client,
 * which cannot be had here). It holds no key, so every call throws and the caller falls back to
 * the raw extras.
 */
public class HexAesDecryptor {
	public static String decrypt(String hex) throws GeneralSecurityException {
		throw new GeneralSecurityException("no key");
	}
}
