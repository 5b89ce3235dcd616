/*
 * Checks that Util.isRooting is false on the test host, that Util.encrypt matches JDK
 * AES/ECB/PKCS5Padding output in standard Base64, and that encrypt throws for a key of bad length.
 */
package com.peldenia.derbyvegas.common;

import static org.junit.Assert.*;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class UtilTest
{
	@Test
	public void noRootingWithoutSu()
	{
		assertFalse(Util.isRooting());
	}

	@Test
	public void encryptIsAesEcbInBase64() throws Exception
	{
		String key = "0123456789abcdef";
		// The reference cipher; the 16-byte key makes it AES-128.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
		// 16, 32 and 48 bytes of ciphertext: Base64 with "==", "=" and no padding
		for (String str : new String[] {"", "derby vegas user 1", "a message of thirty-three bytes!!"})
		{
			assertEquals(Base64.getEncoder().encodeToString(cipher.doFinal(str.getBytes())), Util.encrypt(str, key));
		}
	}

	@Test(expected = Exception.class)
	public void encryptRejectsBadKeyLength() throws Exception
	{
		// Five bytes is not an AES key length, so setting up the key throws.
		Util.encrypt("text", "short");
	}
}
