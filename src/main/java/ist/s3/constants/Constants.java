/*
 * Looks up a named constant through the Loader and converts its text into a boolean, integral,
 * floating-point or string value. Each typed getter first calls getConstantString, which resolves
 * the name to an interned symbol, checks that a constant exists under it, and copies the
 * constant's characters into a newly allocated char array in Memories. The getter parses that
 * array and frees it in a finally block. Failures surface as InvalidConstantError, carrying one of
 * the numeric codes below and, where available, the name and the value text.
 */
package ist.s3.constants;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.load.Loader;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

public class Constants extends solriTro.lang.Object{
	
	/**
	 * Codes passed to InvalidConstantError: 1 for a null name, 2 when the name is not an interned
	 * string literal, 3 when the loader holds no constant under that name, and 4 to 12 for text
	 * that cannot be read as the requested type.
	 */
	public static final int ERROR_UNDEFINED_CONSTANT_CLASS = 12;
	public static final int ERROR_UNDEFINED_CONSTANT_DOUBLE = 11;
	public static final int ERROR_UNDEFINED_CONSTANT_LONG = 10;
	public static final int ERROR_UNDEFINED_CONSTANT_FLOAT = 9;
	public static final int ERROR_UNDEFINED_CONSTANT_INT = 8;
	public static final int ERROR_UNDEFINED_CONSTANT_SHORT = 7;
	public static final int ERROR_UNDEFINED_CONSTANT_CHAR = 6;
	public static final int ERROR_UNDEFINED_CONSTANT_BYTE = 5;
	public static final int ERROR_UNDEFINED_CONSTANT_BOOLEAN = 4;
	public static final int ERROR_UNDEFINED_CONSTANT = 3;
	public static final int ERROR_NOT_A_STRING_LITERAL = 2;
	public static final int ERROR_NPE = 1;
	
	/**
	 * Accepts only the exact lowercase texts true and false. The length stored before the array is
	 * compared first, then each char at byte offsets 0, 2, 4 and so on, since chars are two bytes
	 * wide; tru or trueX fail with ERROR_UNDEFINED_CONSTANT_BOOLEAN.
	 */
	public static boolean getConstantBoolean(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			// the array length is stored just before the array data
			if(Memories.intMemory[constantValue - 4 >> 2] == 4 && Memories.getChar(constantValue + 0) == 't' && Memories.getChar(constantValue + 2) == 'r' && Memories.getChar(constantValue + 4) == 'u' && Memories.getChar(constantValue + 6) == 'e')
				return true;
			else if (Memories.intMemory[constantValue - 4 >> 2] == 5 && Memories.getChar(constantValue + 0) == 'f' && Memories.getChar(constantValue + 2) == 'a' && Memories.getChar(constantValue + 4) == 'l' && Memories.getChar(constantValue + 6) == 's' && Memories.getChar(constantValue + 8) == 'e')
				return false;
			else
				throw newInvalidConstantError(loader, ERROR_UNDEFINED_CONSTANT_BOOLEAN, constantName, constantValue);
		}finally{
			// Runs on every path, including the throw, because the char array returned by
			// getConstantString is owned by this method.
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	/**
	 * Parses as an int and then narrows, rejecting any value the cast changes: 300 casts to 44, so
	 * it fails with ERROR_UNDEFINED_CONSTANT_BYTE, while -128 to 127 pass.
	 */
	public static byte getConstantByte(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			int result;
			try{
				result = parseInt(constantValue);
			}catch(InvalidConstantError err){
				// The parser's error carries only a code, so the constant's name and its text are
				// attached here before rethrowing.
				err.name = constantName;
				err.value = newStringOrNull(loader, constantValue);
				throw err;
			}
			byte resultAsByte = (byte)result;
			if(result != resultAsByte)
				throw newInvalidConstantError(loader, ERROR_UNDEFINED_CONSTANT_BYTE, constantName, constantValue);
			return resultAsByte;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	/**
	 * Uses the same narrowing check as the byte case, but against the unsigned 0 to 65535 range:
	 * -1 casts to 65535 and is rejected.
	 */
	public static char getConstantChar(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			int result;
			try{
				result = parseInt(constantValue);
			}catch(InvalidConstantError err){
				err.name = constantName;
				err.value = newStringOrNull(loader, constantValue);
				throw err;
			}
			char resultAsChar = (char)result;
			if(result != resultAsChar)
				throw newInvalidConstantError(loader, ERROR_UNDEFINED_CONSTANT_CHAR, constantName, constantValue);
			return resultAsChar;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	public static short getConstantShort(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			int result;
			try{
				result = parseInt(constantValue);
			}catch(InvalidConstantError err){
				err.name = constantName;
				err.value = newStringOrNull(loader, constantValue);
				throw err;
			}
			short resultAsShort = (short)result;
			if(result != resultAsShort)
				throw newInvalidConstantError(loader, ERROR_UNDEFINED_CONSTANT_SHORT, constantName, constantValue);
			return resultAsShort;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	/**
	 * No range check is needed because the parser already yields an int; a hexadecimal text such
	 * as 0xFFFFFFFF arrives as -1.
	 */
	public static int getConstantInt(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			return parseInt(constantValue);
		}catch(InvalidConstantError err){
			err.name = constantName;
			err.value = newStringOrNull(loader, constantValue);
			throw err;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	public static float getConstantFloat(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			return parseFloat(constantValue);
		}catch(InvalidConstantError err){
			err.name = constantName;
			err.value = newStringOrNull(loader, constantValue);
			throw err;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	public static long getConstantLong(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			return parseLong(constantValue);
		}catch(InvalidConstantError err){
			err.name = constantName;
			err.value = newStringOrNull(loader, constantValue);
			throw err;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	public static double getConstantDouble(Loader loader, int constantName){
		int constantValue = getConstantString(loader, constantName);
		try{
			return parseDouble(constantValue);
		}catch(InvalidConstantError err){
			err.name = constantName;
			err.value = newStringOrNull(loader, constantValue);
			throw err;
		}finally{
			SolritroRuntimeSupport.free(constantValue);
		}
	}
	
	/**
	 * Returns the address of a new char array, which the caller must free; a name of 0 means a
	 * null name. The symbol is needed both to confirm the name is an interned literal and to find
	 * the constant, and -1 from getConstant marks a missing constant.
	 */
	public static int getConstantString(Loader loader, int constantName){
		if(constantName == 0)
			throw new InvalidConstantError(ERROR_NPE, 0, null, 0, null);
			
		int nameAsSymbol = NativeInterface.getInternSymbolFromJavaString(constantName);
		int constantNameAsString = loader.getInternString(nameAsSymbol);
		if(constantNameAsString == 0)
			throw new InvalidConstantError(ERROR_NOT_A_STRING_LITERAL, constantName, null, 0, null);

		int value = loader.getConstant(nameAsSymbol);
		if(value == -1)
			throw new InvalidConstantError(ERROR_UNDEFINED_CONSTANT, constantName, null, 0, null);
		
		SymbolsTable symbols = loader.symbols;
		int nbChars = symbols.charsLength(value);
		// Element size 2 matches the two-byte chars read by Memories.getChar.
		int valueAsCharArray = SolritroRuntimeSupport.allocateArray(nbChars, 2);
		symbols.chars__I_3C(value, valueAsCharArray);
		return valueAsCharArray;
	}
	
	public static InvalidConstantError newInvalidConstantError(Loader loader, int error, int constantName, int valueAsCharArray){
		return new InvalidConstantError(error, constantName, null, newStringOrNull(loader, valueAsCharArray), null);
	}
	
	private static int newStringOrNull(Loader loader, int chars){
		int string = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, chars);
		return string != 0 ? string : 0;
	}
	
	private static int parseInt(int value){
		return ConstantsI2jNatives.parseInt(value);
	}
	
	private static float parseFloat(int value){
		return ConstantsI2jNatives.parseFloat(value);
	}
	
	private static long parseLong(int value){
		return ConstantsI2jNatives.parseLong(value);
	}
	
	private static double parseDouble(int value){
		return ConstantsI2jNatives.parseDouble(value);
	}
}
