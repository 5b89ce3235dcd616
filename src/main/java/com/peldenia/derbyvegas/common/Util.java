/*
 * Static helpers. isRooting probes a fixed list of file paths, and encrypt AES-encrypts a string
 * and returns it Base64-encoded through the local encoder. The encoder's map1 alphabet and map2
 * reverse table are filled once by the static block, before any method of the class runs.
 */
package com.peldenia.derbyvegas.common;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Util {	
	
	

	/*
	 * Check the device be rooting or not.
	 */
    public static boolean isRooting()
    {
	   // Each later check runs only while bRet is still false, so the result is true as soon as
	   // any listed path exists and false only when none do.
	   boolean bRet = false;
	   
       /* --- Rooting check layer 1 ---*/
       File suFile = new File("/system/bin/su");
       if(suFile.exists())
       {
       		bRet = true;
  
       } 
       else
       {
			suFile = new File("/system/xbin/su");
			if(suFile.exists())
			{
	            bRet = true;
			}
       }
		       
 		/* --- Rooting check layer 2 ---*/
       if(!bRet)
       {
    	   suFile = new File("/system/app/superuser.apk");
    	   if(suFile.exists())
			{
	            bRet = true;
			}
       }
       
       if(!bRet)
       {
    	   suFile = new File("/data/data/com.noshufou.android.su");
    	   if(suFile.exists())
			{
	            bRet = true;
			}
       }
		
		return bRet;
    }
	
	 /*
     * Encrypt String of Message.
     */
 	public static String encrypt(String str, String key) throws Exception
 	{
 		// Both getBytes calls use the platform charset. The key bytes must come to 16, 24 or 32,
 		// or init throws InvalidKeyException; the ciphertext is padded to a multiple of 16 bytes.
 		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
 		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
 		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
 		byte[] encrypted = cipher.doFinal(str.getBytes());
 		
 	    // Base64 encoding
 		return new String(Base64_encode(encrypted));
 	}

 	/**
 	 * Base64 encoding.
 	 */
 	static char[] Base64_encode(byte[] input) {
 		return Base64_encode(input, input.length);
 	}
 	
 	/************************* Encoding **************************************************/
 	private static char[] map1 = new char[64];
 	/**
 	 * map2 maps a character code below 128 to its 6-bit value, or to -1 for characters outside the
 	 * alphabet.
 	 */
 	private static byte[] map2 = new byte[128];

 	static {
 		int i = 0;
 		for (char c = 'A'; c <= 'Z'; c++) {
 			map1[i++] = c;
 		}

 		for (char c = 'a'; c <= 'z'; c++) {
 			map1[i++] = c;
 		}

 		for (char c = '0'; c <= '9'; c++) {
 			map1[i++] = c;
 		}

 		map1[i++] = '+';
 		map1[i++] = '/';

 		for (i = 0; i < map2.length; i++) {
 			map2[i] = -1;
 		}

 		// Indexing by char works because every alphabet character is below 128.
 		for (i = 0; i < 64; i++) {
 			map2[map1[i]] = (byte) i;
 		}
 	}

 	/**
 	 * Base64 encoding of the first iLen bytes of in.
 	 */
 	static char[] Base64_encode(byte[] in, int iLen) {
 		// Example: iLen 5 gives oDataLen 7 and oLen 8, so the second group writes one '='. iLen 4
 		// gives 6 and 8, so two '='. iLen 0 returns an empty array.
 		int oDataLen = (iLen * 4 + 2) / 3;      // output length without padding
 		int oLen     = ((iLen + 2) / 3) * 4;    // output length including padding
 		char[] out   = new char[oLen];
 		int ip = 0;
 		int op = 0;
 		while (ip < iLen) {
 			int i0 = in[ip++] & 0xff;
 			// Missing bytes at the end read as 0; the oDataLen test below turns the positions they
 			// fill into padding.
 			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
 			int i2 = ip < iLen ? in[ip++] & 0xff : 0;
 			int o0 = i0 >>> 2;
 			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
 			int o2 = ((i1 & 15) << 2) | (i2 >>> 6);
 			int o3 = i2 & 63;
 			out[op++] = map1[o0];
 			out[op++] = map1[o1];
 			out[op]   = op < oDataLen ? map1[o2] : '=';
 			op++;
 			out[op]   = op < oDataLen ? map1[o3] : '=';
 			op++;
 		}
 		return out;
 	}
}
