/*
 * Turns char-array handles into host Java strings and parses them with the standard boxed-number
 * parsers. For integers that do not fit as signed values, it falls back to unsigned hexadecimal.
 */
package ist.s3.constants;

import solriTro.lang.support.SolritroStringSupport;

public class ConstantsI2jNatives {

	/**
	 * Integer.decode accepts decimal, signed, 0x, # and leading-zero octal forms. Hex texts beyond
	 * the signed range throw there, so their digits after the prefix are reread as unsigned:
	 * 0x80000000 yields -2147483648 rather than an error.
	 */
	public static int parseInt(int valueAsCharArray){
		String value = SolritroStringSupport.toStringFromChars(valueAsCharArray);
		try{
			return Integer.decode(value).intValue();
		}catch(NumberFormatException err){
			//is it an hexa ?
			if(isHexa(value))
				return Integer.parseUnsignedInt(value.substring(2), 16);
			else
				throw new InvalidConstantError(Constants.ERROR_UNDEFINED_CONSTANT_INT);
		}
	}
	
	private static boolean isHexa(String value){
		return value.startsWith("0x") || value.startsWith("0X");
	}
	
	public static float parseFloat(int valueAsCharArray){
		String value = SolritroStringSupport.toStringFromChars(valueAsCharArray);
		return Float.valueOf(value).floatValue();
	}
	
	public static long parseLong(int valueAsCharArray){
		String value = SolritroStringSupport.toStringFromChars(valueAsCharArray);
		try{
			return Long.decode(value).longValue();
		}catch(NumberFormatException err){
			if(isHexa(value))
				return Long.parseUnsignedLong(value.substring(2), 16);
			else
				throw new InvalidConstantError(Constants.ERROR_UNDEFINED_CONSTANT_LONG);
		}
	}
	
	public static double parseDouble(int valueAsCharArray){
		String value = SolritroStringSupport.toStringFromChars(valueAsCharArray);
		return Double.valueOf(value).doubleValue();
	}
}
