/*
 * Static helpers over byte arrays held as addresses into Memories.byteMemory, each array's length
 * read from the int just before its first byte. They search, trim, compare, split, widen and
 * replace bytes, and load a whole readable file into a new byte array. The methods share no state,
 * and every array they return is newly allocated through SolritroRuntimeSupport.
 */
package ist.tools;

import solriTro.io.File;
import solriTro.io.FileInputStream;
import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public class ArrayOfBytes extends solriTro.lang.Object{
	
	/**
	 * Returns the absolute index of the first c in [offset, offset+length), not an index relative
	 * to offset, or -1 when there is none.
	 */
	public static int firstIndexOf(int bytes,int offset,int length,byte c){
		int stop=offset+length;
		for(int i=offset;i<stop;i++)
			if(Memories.byteMemory[bytes+i*1]==c)return i;
		return -1;
	}
	/**
	 * Returns the index of the first byte above ' ', or offset+length when there is none; bytes
	 * are signed, so values 0x80 to 0xFF are negative and are skipped like spaces.
	 */
	public static int trimLeft(int bytes,int offset,int length){
		int stop=offset+length;
		for(int i=offset;i<stop;i++)
			if(Memories.byteMemory[bytes+i*1]>' ')return i;
		return stop;
	}
	/**
	 * Mirrors trimLeft: returns the last index above ' ', or offset-1 when there is none, so
	 * trimRight - trimLeft + 1 is the trimmed length and is 0 for an all-blank range.
	 */
	public static int trimRight(int bytes,int offset,int length){
		int stop=offset+length;
		for(int i=stop;--i>=offset;)
			if(Memories.byteMemory[bytes+i*1]>' ')return i;
		return offset-1;
	}
	
	/**
	 * Walks both arrays backwards from their last bytes; an empty end always matches.
	 */
	public static boolean endsWith(int src,int end){
		int length1=Memories.intMemory[end-4>>2],length2=Memories.intMemory[src-4>>2];
		if(length1>length2)return false;
		for(int src_index=length2,i=length1;--i >=0;)
			if(Memories.byteMemory[src+(--src_index)*1] !=Memories.byteMemory[end+i*1])return false;
		return true;
	}
	
	public static boolean equals(int array1, int array2){
	int length=Memories.intMemory[array1-4>>2];
		if(length != Memories.intMemory[array2-4>>2])return false;
		for(int i=length;--i>=0;)
			if(Memories.byteMemory[array1+i*1] != Memories.byteMemory[array2+i*1]) return false;
		return true;
	}
	
	/**
	 * Returns 0 when the file can't be read; otherwise sizes the array from available() and keeps
	 * reading until that many bytes are filled, because one read can return fewer.
	 */
	public static int loadFileData(solriTro.lang.String filePath){
		File file=new File(filePath);
		boolean canRead=file.canRead();
		file.dispose();
		if(!canRead)return 0;
		int result=0;
		FileInputStream in = new FileInputStream(filePath); 
		int slength=in.available();
		if(slength>=0){      
			result=SolritroRuntimeSupport.allocateArray(slength,1);
			int nbEcrit=0;
			do{
				nbEcrit+=in.read___3BII(result,nbEcrit,slength-nbEcrit);
			}while(nbEcrit<slength);
		}
		in.close();  
		in.dispose();
		return result;
	}
	
	/**
	 * Splits at every separator, giving n+1 new arrays for n separators; adjacent separators, or
	 * one at either end, give zero-length slices, and an empty input gives one empty slice.
	 */
	public static int slices(int bytes,byte separator){
		int length=Memories.intMemory[bytes-4>>2];
		// separator positions are stored from the end of this array
		int positions=SolritroRuntimeSupport.allocateArrayNoInit(length,4);
		// Positions are filled from index length-1 downwards, so positions[pos..length-1] ends up
		// holding the separator indices in ascending order.
		int pos=length;
		for(int i=length;--i>=0;)
			if(Memories.byteMemory[bytes+i*1]== separator) Memories.intMemory[positions+(--pos)*4>>2]=i;
		// Example: "ab,c,d" has length 6 and separators at 2 and 4, leaving pos=4, positions[4]=2
		// and positions[5]=4, so slicesLength=3 and the slices are "ab", "c" and "d".
		int slicesLength=1+length-pos;
		if(slicesLength==1){
			int res=SolritroRuntimeSupport.allocateArrayMultiDimNoInit(new int[]{1},1,1,0);
			Memories.intMemory[res+0>>2]=SolritroRuntimeSupport.allocateArrayNoInit(length,1);
			Array.copy8Bits(bytes,0,Memories.intMemory[res+0>>2],0,length);
			SolritroRuntimeSupport.free(positions);
			return res;
		}
		int slices=SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{slicesLength},1,1,0);
		int slicesIndex=0,start=0,lengthSlice;
		// The first slice runs from 0 up to the first separator.
		Memories.intMemory[slices+slicesIndex*4>>2]=SolritroRuntimeSupport.allocateArrayNoInit(lengthSlice=Memories.intMemory[positions+pos*4>>2],1);
		Array.copy8Bits(bytes,start,Memories.intMemory[slices+slicesIndex*4>>2],0,lengthSlice);
		while(++pos<length){
			// Each middle slice starts just past the previous separator and ends before the
			// current one.
			start=Memories.intMemory[positions+(pos-1)*4>>2]+1;
			Memories.intMemory[slices+(++slicesIndex)*4>>2]=SolritroRuntimeSupport.allocateArrayNoInit(lengthSlice=Memories.intMemory[positions+pos*4>>2] -start,1);
			Array.copy8Bits(bytes,start,Memories.intMemory[slices+slicesIndex*4>>2],0,lengthSlice);
		}
		// The last slice runs from just past the final separator to the end.
		start=Memories.intMemory[positions+(pos-1)*4>>2]+1;
		Memories.intMemory[slices+(++slicesIndex)*4>>2]=SolritroRuntimeSupport.allocateArrayNoInit(lengthSlice=length-start,1);
		Array.copy8Bits(bytes,start,Memories.intMemory[slices+slicesIndex*4>>2],0,lengthSlice);
		SolritroRuntimeSupport.free(positions);
		return slices;
	}

	public static int fromBytesToChars(int bytes){
		int chars=SolritroRuntimeSupport.allocateArray(Memories.intMemory[bytes-4>>2],2);
		for(int i=Memories.intMemory[bytes-4>>2];--i>=0;) Memories.setChar(chars+i*2,(char)Memories.byteMemory[bytes+i*1]);
		return chars;
	}
	
	public static void hardReplace(int array,byte c1,byte c2){
		for(int i=Memories.intMemory[array-4>>2];--i>=0;)
			if(Memories.byteMemory[array+i*1]==c1)Memories.byteMemory[array+i*1]=c2;
	}
}
