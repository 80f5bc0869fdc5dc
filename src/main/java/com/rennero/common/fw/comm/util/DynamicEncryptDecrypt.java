package com.rennero.common.fw.comm.util;

/**
 * Shifts each character by a value that changes at every position; decryption subtracts the same
 * sequence, so one key round-trips.
 */
public class DynamicEncryptDecrypt {
	
	public static String getEncrypted(String str,String key){
		int shift = deriveShift(key);
		char[] input = str.toCharArray();     // Converting input string to character array

		// The next shift depends only on the current one, so decryption regenerates the same
		// sequence; the char cast wraps in both directions.
		for (int i = 0; i < input.length; i++){
			// Shifting the char of input string with current shift value 
			input[i] = (char)(input[i]+shift);
			// Update shift for the next character based on current shift value
			shift = deriveShift(shift+"");   
		}
		return String.valueOf(input);
	}

	public static String getDecrypted(String str,String key){
		int shift = deriveShift(key);
		char[] input = str.toCharArray();     // Converting input string to character array

		for (int i = 0; i < input.length; i++){
			// Shifting the char of input string with current shift value 
			input[i] = (char)(input[i]-shift);
			// Update shift for the next character based on current shift value
			shift = deriveShift(shift+"");   
		}
		return String.valueOf(input);
	}

	private static int deriveShift(String seed){
		double seedValue = seed.hashCode();
		double multiplier = 9301;
		double increment = 49297;
		double modulus = 233280;
		double tempValue = multiplier * seedValue + increment;
		// Java % keeps the dividend's sign, so shifts run from -99 to 99. Seed "0": hash 48,
		// 9301*48+49297=495745, mod 233280 gives 29185, so the shift is 12.
		double PseudoRandNo = tempValue % modulus;
		double RandNo = PseudoRandNo / modulus;
		int shiftVal = (int)(RandNo * 100);
		return shiftVal;
	}


	public static void main(String[] args) {
		String original = CmnlUtil.EncDecPlnTxt;
		String key = CmnlUtil.encPwd;    // Encryption key
		System.out.println("Original Text: " + original);

		String encrypted = getEncrypted(original,key);
		System.out.println("Encryption Text: " + encrypted);

		String decrypted = getDecrypted(encrypted,key);
		System.out.println("Decryption Text: "+ decrypted);
	}  
}
