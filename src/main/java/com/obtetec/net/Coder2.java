/*
 * Encrypts text with AES in CBC mode under a key derived from a salted SHA-256 of the caller's
 * key, and renders the result as lowercase hex behind a two-character tag, "f1" or "f2". Encode
 * uses the "f2" form, which prepends two digits to the plaintext before encryption; Decode reads
 * the tag to know whether to strip them. Every encrypt or decrypt failure is swallowed and
 * reported as null.
 */
package com.obtetec.net;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Coder2 {
	
	private static String mSalt = "中文salt";
	private static String mFuncCode = "f2";
	
    private static String EncodeGen(String key, String plaintext) {
        String s = null;  
        try {  
        	// The key is wrapped in the salt on both sides and hashed. The first 16 bytes of the
        	// digest serve as both the AES-128 key and the CBC IV, so DecodeGen must derive them
        	// identically.
        	byte []saltAndKey = (mSalt+key+mSalt).getBytes("UTF-8");
        	byte []dataBytes = plaintext.getBytes("UTF-8");   
        	
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(saltAndKey, 0, saltAndKey.length);
            byte []digest = digester.digest();
            
            byte []keyBytes = new byte[16];
            System.arraycopy(digest, 0, keyBytes, 0, 16);
            
            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");  
            IvParameterSpec ivspec = new IvParameterSpec(keyBytes);  
  
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);  
  
            // PKCS5 padding rounds the output up to whole 16-byte blocks, e.g. a 20-byte UTF-8
            // plaintext yields 32 bytes, or 64 hex chars.
            byte[] encrypted = cipher.doFinal(dataBytes);
            s = Coder2.bytesToHex(encrypted);
           
        } catch (Exception e) {  
        }  
  
        return s;  		
	}
	
	/**
	 * Method 1, 不加入随即值
	 */
    public static String EncodeF1(String key, String plaintext) {

    	String v= EncodeGen(key, plaintext);
    	
    	if (v == null) return null;
    	return "f1"+v;
    }
	
	/**
	 * Method2, 数据前加入两位随即值，约1%不唯一
	 */
	public static String EncodeF2(String key, String plaintext) {
		
		// The two digits are the current millisecond count modulo 100, zero-padded (t=7 gives
		// "07"), so the same plaintext encrypts differently from call to call.
		long t = System.currentTimeMillis() % 100;
		String v =  String.format("%02d", t);
		
		v = EncodeGen(key, v+plaintext);
       
    	if (v == null) return null;
		return "f2" + v;
	}
    
    public static String Encode(String key, String plaintext) {
    	return EncodeF2(key, plaintext);
    }
	
    public static String Decode(String key, String ciphertext) {
    	
    	String s = null;
    	
    	// Only the tag is read here; an unknown tag returns null without any decryption.
    	if (ciphertext.startsWith("f1")) {
    		s = DecodeGen(key, ciphertext.substring(2));
    	}
    	else if (ciphertext.startsWith("f2")) {
    		String v = DecodeGen(key, ciphertext.substring(2));
    		// Drops the two digits that EncodeF2 prepended.
    		if (v != null) s = v.substring(2);
    	}
    	
    	return s;
    }
	
private static String DecodeGen(String key, String ciphertext) {

		 String s = null;  
	        try {  
	        	byte []saltAndKey = (mSalt+key+mSalt).getBytes("UTF-8");
	        	byte []dataBytes = Coder2.hexToBytes(ciphertext); 
	        	
	            MessageDigest digester = MessageDigest.getInstance("SHA-256");
	            digester.update(saltAndKey, 0, saltAndKey.length);
	            byte []digest = digester.digest();
	            
	            byte []keyBytes = new byte[16];
	            System.arraycopy(digest, 0, keyBytes, 0, 16);
	            
	            SecretKeySpec keyspec = new SecretKeySpec(keyBytes, "AES");  
	            IvParameterSpec ivspec = new IvParameterSpec(keyBytes);  
	  
	            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");  

	            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);  
	            // A wrong key or altered hex typically makes the padding check throw, which ends
	            // in null.
	            byte[] plaintext = cipher.doFinal(dataBytes);
	            
	            s = new String(plaintext, 0, plaintext.length, "UTF-8");
	           
	        } catch (Exception e) {  
	        }  
	  
	        return s; 
	}
	
    public static String bytesToHex(byte[] data) { 
        if (data == null) { 
            return null; 
        } 
        int len = data.length; 
        String str = ""; 
        for (int i = 0; i < len; i++) { 
            // Bytes below 16 need a leading zero so every byte takes exactly two digits, e.g. 0x0A
            // gives "0a" and -1 gives "ff" after masking.
            if ((data[i]&0xFF) < 16) {
                str = str + "0" + java.lang.Integer.toHexString(data[i]&0xFF);
            }
            else { 
                str = str + java.lang.Integer.toHexString(data[i]&0xFF); 
            } 
        } 
        return str; 
    } 

    public static byte[] hexToBytes(String str) {
        if (str == null) { 
            return null; 
        }  
        if (str.length() < 2) { 
            return null; 
        }
        
        int len = str.length() / 2; 
        byte[] buffer = new byte[len]; 
        for (int i = 0; i < len; i++) {
            // Parses two characters per byte and ignores an odd trailing character, e.g. "0aff"
            // gives {10, -1}. A non-hex pair throws NumberFormatException.
            buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16); 
        } 
        return buffer; 
    } 
}
