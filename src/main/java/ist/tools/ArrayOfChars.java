/*
 * Static helpers over char arrays addressed in Memories, read and written two bytes per element
 * through getChar and setChar, with the length stored in the int before the first element. They
 * parse unsigned decimals, search, compare exactly or with ASCII case folding, split, truncate and
 * convert to bytes. startsWith relies on isSubArray, and each ___3C overload covers the whole
 * array by calling its ranged form. No state is shared, and array results are freshly allocated.
 */
package ist.tools;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public abstract class ArrayOfChars extends solriTro.lang.Object{
    
    public static int parseInt___3C(int chars) {
        return parseInt___3CII(chars,0,Memories.intMemory[chars-4>>2]);
    }

    /**
     * Folds each char in as a digit, v = v*10 + (c - '0'), so "123" gives 1, then 12, then 123;
     * there is no sign or digit check, an empty range gives 0, and overflow wraps as Java int
     * arithmetic does.
     */
    public static int parseInt___3CII(int chars,int offset,int length) {
        int v=0,i=offset-1;
        length+=offset;
        while(++i<length){
            v*=10;
            v+=Memories.getChar(chars+i*2)-'0';
        }
        return v;
    }
    
    
    public static int firstIndexOf(int chars,char c){
        int i=-1,lg=Memories.intMemory[chars-4>>2];
        while(++i < lg)
            if(Memories.getChar(chars+i*2)==c)return i;
        return -1;
    }
    
    public static void hardReplace(int array,char c1,char c2){
        for(int i=Memories.intMemory[array-4>>2];--i>=0;)
            if(Memories.getChar(array+i*2)==c1)Memories.setChar(array+i*2,c2);
    }
    
    /**
     * True only when the first occurrence of start is at index 0; a 0 address on either side
     * yields -1 and so false, while an empty start yields true.
     */
    public static boolean startsWith(int array,int start){
        return isSubArray(array,start)==0;
    }

    public static boolean endsWith(int src,int end){
        int length1=Memories.intMemory[end-4>>2],length2=Memories.intMemory[src-4>>2];
        if(length1>length2)return false;
        for(int src_index=length2,i=length1;--i >=0;)
            if(Memories.getChar(src+(--src_index)*2)!=Memories.getChar(end+i*2))return false;
        return true;
    }

    /**
     * Returns the index of the first occurrence of subarray in array, or -1; a window is compared
     * only when its first char matches, and the comparison then runs from the window's last char
     * backwards.
     */
    public static int isSubArray(int array,int subarray){
        if(array==0 || subarray==0)return -1;
        int subarraylength=Memories.intMemory[subarray-4>>2];
        if(subarraylength==0)return 0;
        // maxIndex is the last start position that leaves room for the whole subarray; when
        // subarray is longer than array it is negative and the loop never runs.
        int index=-1,maxIndex=Memories.intMemory[array-4>>2]-subarraylength,chars;
        char c=Memories.getChar(subarray+0*2);
        for(chars=array,index=-1;++index<=maxIndex;)
            if(Memories.getChar(chars+index*2)==c){
              int j,i=subarraylength;
                for(j=index+subarraylength;i >0;)
                    if(Memories.getChar(chars+(--j)*2)!=Memories.getChar(subarray+(--i)*2))
                        break;
                // i reaches 0 only on a full match: a break at the final step would need position
                // 0 to differ, but that char was already matched against c.
                if(i==0)return index;
            }
        return -1;
    }

    public static int lastIndexOf(int chars,char c){
        for(int i=Memories.intMemory[chars-4>>2];--i >=0;)
            if(Memories.getChar(chars+i*2)==c)return i;
        return -1;
    }
    
    /**
     * Returns a copy of the chars before the last c, without c itself, so "a/b/c" with '/' gives
     * "a/b"; when c is absent it returns an empty array.
     */
    public static int removeAllAfterLast(int chars,char c){
        int last=lastIndexOf(chars,c),newchars;
        if(last==-1)
        	return SolritroRuntimeSupport.allocateArray(0,2);
        else{
        	newchars=SolritroRuntimeSupport.allocateArrayNoInit(last,2);
        	Array.copy16Bits(chars,0,newchars,0,last);
        	return newchars;
        }
    }

    /**
     * Splits like ArrayOfBytes.slices, with n separators giving n+1 new arrays and zero-length
     * slices between adjacent separators; here the slice arrays come from allocateArray rather
     * than the no-init form.
     */
    public static int slices(int chars,char separator){
        int length=Memories.intMemory[chars-4>>2];
        // separator positions are stored from the end of this array
        int positions=SolritroRuntimeSupport.allocateArrayNoInit(length,4),pos=length;
        for(int i=length;--i>=0;)
            if(Memories.getChar(chars+i*2)==separator) Memories.intMemory[positions+(--pos)*4>>2]=i;
        int slicesLength=1+length-pos;
        if(slicesLength==1){
        	int res=SolritroRuntimeSupport.allocateArrayMultiDimNoInit(new int[]{1},2,1,0);
            int copy=SolritroRuntimeSupport.allocateArrayNoInit(length,2);
            Array.copy16Bits(chars,0,copy,0,length);
            Memories.setInt(res+0,copy);
            SolritroRuntimeSupport.free(positions);  
            return res;
        }
        int slices=SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{slicesLength},2,1,0);
        int slicesIndex=0,start=0,lengthSlice;
        // setInt stores the new slice's address in slices, and its result is passed straight in as
        // the copy target, so storing and filling happen in one step.
        Array.copy16Bits(chars,start,Memories.setInt(slices+slicesIndex*4,SolritroRuntimeSupport.allocateArray(lengthSlice=Memories.intMemory[positions+pos*4>>2],2)),0,lengthSlice);
        while(++pos<length){
            start=Memories.intMemory[positions+(pos-1)*4>>2]+1;
            slicesIndex++;
            Array.copy16Bits(chars,start,Memories.setInt(slices+slicesIndex*4,SolritroRuntimeSupport.allocateArray(lengthSlice=Memories.intMemory[positions+pos*4>>2] -start,2)),0,lengthSlice);
        }
        start=Memories.intMemory[positions+(pos-1)*4>>2]+1; 
        slicesIndex++;
        Array.copy16Bits(chars,start,Memories.setInt(slices+slicesIndex*4,SolritroRuntimeSupport.allocateArray(lengthSlice=length-start,2)),0,lengthSlice);
        SolritroRuntimeSupport.free(positions);  
        return slices;
    }

    public static boolean equals(int array1, int array2){
        if(Memories.intMemory[array1-4>>2] != Memories.intMemory[array2-4>>2]) return false;
        for(int i=Memories.intMemory[array1-4>>2];--i>=0;)
            if(Memories.getChar(array1+i*2) != Memories.getChar(array2+i*2))return false;
        return true;
    }

    
    /**
     * Only ASCII letters are folded: 'a' (97) plus 'A'-'a' (-32) gives 65, which is 'A'; any other
     * differing pair, accented letters included, fails.
     */
    public static boolean equalsIgnoreCase(int array1,int array2){
        if(Memories.intMemory[array1-4>>2] != Memories.intMemory[array2-4>>2]) return false;
        for(int i=Memories.intMemory[array1-4>>2]; --i>=0;){
            int c1=Memories.getChar(array1+i*2);
            int c2=Memories.getChar(array2+i*2);
            if(c1!=c2) {
                    if (((c1>='a') && (c1<='z')) && (c1+('A'-'a')==c2)) continue; 
                    if (((c2>='a') && (c2<='z')) && (c2+('A'-'a')==c1)) continue; 
                    return false;
            }
        }
        return true;
    }
    
    public static int fromCharsToBytes___3C(int chars){
        return fromCharsToBytes___3CII(chars,0,Memories.intMemory[chars-4>>2]);
    }
    
    public static int fromCharsToBytes___3CII(int chars,int offset,int length){
        int bytes=SolritroRuntimeSupport.allocateArray(length,1);
        for(int i=length;--i>=0;) Memories.byteMemory[bytes+i*1]=(byte)Memories.getChar(chars+(offset+i)*2);
        return bytes;
    }
}
