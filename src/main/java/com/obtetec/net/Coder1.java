/*
 * Substitutes each character found in CODE_TABLE with the character at the same index in
 * CODE_TABLE_REV, then appends one check character. Decode reverses the substitution and returns
 * null when the check character does not match. Characters absent from the lookup table pass
 * through unchanged.
 */
package com.obtetec.net;

/*
 * 按字符表替换编码，末尾附加一个校验字符
 */
public final class Coder1 {
	
	private static final String CODE_TABLE 
		= "zyxwVutsra0b1c2d3e4f5g6h7i8j9k-lm/nopqZYXWvUTSRQPONMLKJIHGFEDCBA";
	
	private static final String CODE_TABLE_REV 
		= "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-/";
	
	private static final int CODE_LEN = Coder1.CODE_TABLE.length();
	
	public static String Encode(String data) {

		StringBuilder rtn = new StringBuilder();
		
		int cnt = data.length();
		int cs = 0; 

		Character cur_char;
		Character ret_char;
		
		for (int i = 0; i<cnt; ++i) {
			cur_char = data.charAt(i);
			cs += cur_char.charValue();
			
			int index = CODE_TABLE.indexOf(cur_char);
			
			if (index < 0) {
				ret_char = cur_char;
			}
			else {
				ret_char = CODE_TABLE_REV.charAt(index);
			}

			rtn.append(ret_char);
		}
		
		// The check value is the sum of the plaintext char codes modulo the table length, e.g.
		// chars summing to 131 select CODE_TABLE_REV at 131 % CODE_LEN.
		cs = cs % Coder1.CODE_LEN;
		ret_char = CODE_TABLE_REV.charAt(cs);

		rtn.append(ret_char);
		
		return rtn.toString();
	}
	
	public static String Decode(String data) {
		
		StringBuilder rtn = new StringBuilder();
		
		int cnt = data.length();
		int cs = 0;

		Character cur_char;
		Character ret_char;
		
		// Stops one short of the end because the last character is the check character, so data
		// must hold at least that one character.
		for (int i = 0; i<cnt-1; ++i) {
			cur_char = data.charAt(i);
			
			int index = CODE_TABLE_REV.indexOf(cur_char);
			if (index < 0) {
				ret_char = cur_char;
			}
			else {
				ret_char = CODE_TABLE.charAt(index);
			}
			
			// Summed after reverse substitution, so it matches the plaintext sum computed in
			// Encode.
			cs += ret_char.charValue();

			rtn.append(ret_char);
		}
		
		cs = cs % Coder1.CODE_LEN;
		ret_char = CODE_TABLE_REV.charAt(cs);
		if (ret_char.charValue() == data.charAt(cnt-1)) return rtn.toString();
		return null;
	}
}
