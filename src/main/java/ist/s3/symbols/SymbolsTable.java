/*
 * Interns character sequences as integer ids by walking a trie kept in a hash table, so the same
 * sequence yields the same id and each id can be turned back into its characters. A lookup starts
 * at state -1 and, for each char, searches a bucket for an element whose packed
 * previous-and-current char transition and source state match, creating one with the next id when
 * writing is allowed. Each element points to the element of the preceding char, and elements maps
 * an id to its last element, so rebuilding a symbol walks parents backwards. The public methods
 * run under S3Scheduler.monitorSymbols, which also guards the static Buffer that byte, String and
 * UTF-8 input is widened into before lookup.
 */
package ist.s3.symbols;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import solritro.os.Monitor;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.threads.S3Scheduler;

public class SymbolsTable extends solriTro.lang.Object {
    /**
     * Last id handed out; ids start at 1, so 0 is free to mean no symbol and 1..newState index
     * elements.
     */
    public int newState;
    private static final int INITIAL_BUFFER_SIZE = 10000;
    private static final int BUFFER_SIZE_INCREMENT = 500;
    /**
     * Hash buckets of chains linked through next; each bucket mixes the transition with the char's
     * position.
     */
    public SymbolsTableLinkedElt states[];
    /**
     * Indexed by state id, giving the element reached by the last char of that symbol.
     */
    public SymbolsTableLinkedElt elements[];
    public S3 vm;
    // shared char buffer, address of a char array in Memories
    public static int Buffer;
    
    
    public SymbolsTable(S3 vm, int maxNbStates) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            this.vm = vm;
            // One bucket per 25 states, e.g. 10000 states give 400 buckets; maxNbStates below 25
            // gives zero buckets and the bucket modulo in getCharArrayIndex___3CIIZ would divide
            // by zero.
            int frontSize = maxNbStates / 25;
            this.states = new SymbolsTableLinkedElt[frontSize];
            this.newState=0;
            this.elements = new SymbolsTableLinkedElt[maxNbStates];
        } finally { m.exit(); }
    }

    // leaves the symbols monitor held, see releaseBuffer
    public int getBuffer() {
        // The monitor stays entered after the return, so each call must be paired with
        // releaseBuffer; meanwhile no other thread can grow or overwrite Buffer.
        S3Scheduler.monitorSymbols.enter();
        return Buffer;
    }
    
    /**
     * Grows in steps of 500 chars, reading the length from the int just before the array; old
     * contents are dropped, so callers fill it only afterwards. E.g. length 10000 and minSize
     * 10201 give 1+201/500 = 1 step, so 10500 chars.
     */
    private void setBufferMinimumSize(int minSize) {
        if (minSize>Memories.intMemory[Buffer - 4 >> 2]) {
            int incrementCount = 1+(minSize-Memories.intMemory[Buffer - 4 >> 2])/BUFFER_SIZE_INCREMENT;
            int newSize = Memories.intMemory[Buffer - 4 >> 2]+incrementCount*BUFFER_SIZE_INCREMENT;
            SolritroRuntimeSupport.free(Buffer);
            Buffer = SolritroRuntimeSupport.allocateArrayNoInit(newSize, 2);
        }   
    }
    
    
    /**
     * Exits the symbols monitor that getBuffer left entered.
     */
    public void releaseBuffer(int buffer) {
        S3Scheduler.monitorSymbols.exit();
    }
    
    
    @Override
    public void dispose() {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            SymbolsTableLinkedElt[] els = this.elements;
            for (int i=els.length;--i>=0;) {
                if (els[i]!=null) els[i].i2j_free(); 
            }
            SolritroRuntimeSupport.free(els);
            SymbolsTableLinkedElt[] sts = this.states;
            for (int i=sts.length;--i>=0;) {
                if (sts[i]!=null) sts[i].i2j_free();
            }
            SolritroRuntimeSupport.free(sts);
        }
        finally { m.exit(); }
    }
    
    
    public int chars(int state) {
        int array = SolritroRuntimeSupport.allocateArray(charsLength(state), 2);
        chars__I_3C(state,array);
        return array;
    }
    
    
    public void chars__I_3C(int state, int array) {
        // The array's length is read from the int header just before its first element.
        chars__I_3CI(state,array,Memories.intMemory[array - 4 >> 2]);
    }
    
    
    public void chars__I_3CI(int state, int array, int arrayLength) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            SymbolsTableLinkedElt elt = elementAtState(state);
            // Fills from the end backwards while walking parents, so an array shorter than the
            // symbol keeps only its last chars ("abc" into 2 slots gives "bc") and a longer one
            // keeps its leading slots untouched.
            int i = arrayLength;
            while (elt!=null) {
                Memories.setChar(array + (--i) * 2, elt.getChar());
                elt = elt.parent;
                if (i==0) break;
            }
        }
        finally { m.exit(); }
    }

    
    public void bytes__I_3B(int state, int array) {
        bytes__I_3BI(state,array,Memories.intMemory[array - 4 >> 2]);
    }
    
    public void bytes__I_3BI(int state, int array, int arrayLength) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            SymbolsTableLinkedElt elt = elementAtState(state);
            // Same backward fill as chars__I_3CI, but each char is cut to its low 8 bits.
            for (int i=arrayLength;;i--) {
                if (elt==null) break;
                Memories.byteMemory[array + (i-1)] = (byte)elt.getChar();
                elt = elt.parent;
                if (i==1) break;
            }
        }
        finally { m.exit(); }
    }

    
    public int charsLength(int state) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            // Counts parent links from the last element; an id with no element, such as 0, gives
            // 0.
            int res = 0;
            SymbolsTableLinkedElt elt = elementAtState(state);
            while (elt!=null) {
                res++;
                elt = elt.parent;
            }
            return res;
        }
        finally { m.exit(); }
    }
    
    
    public SymbolsTableLinkedElt elementAtState(int state) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
            return elements[state];
        }
        finally { m.exit(); }
    }


    public int fillCharBufferWithUtf8 (int outUtf16,
                                      int compactString,
                                      int compactStart,
                                      int compactEnd) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
        	// Rejects a bad range, or an output shorter than the byte count, which is the most
        	// chars the input can decode to.
        	if (compactStart < 0 || compactEnd < compactStart
        	        || compactEnd > Memories.intMemory[compactString - 4 >> 2]
        	        || compactEnd - compactStart > Memories.intMemory[outUtf16 - 4 >> 2]){
        	    if (S3OptionsManager.verbose(7))
        	        S3Messages.errorBufferToSmall(
        	                compactEnd-compactStart, Memories.intMemory[outUtf16 - 4 >> 2]);
            	return -1;
        	}
            int outIndex = -1, b;
            boolean fatal = false;
            for (int i = compactStart;i<compactEnd;) {
                b = Memories.byteMemory[compactString + i++] & 0x000000FF;
                if ((b & 0x80) == 0) {
                    // A zero byte is accepted only when followed by a second zero byte; the pair
                    // decodes to one '\0' char.
                    if (b==0) {            
                        Memories.setChar(outUtf16 + (++outIndex) * 2, '\0');
                        // A sequence cut off by compactEnd gives -1 at once.
                        if (i >= compactEnd) return -1;
                        // the next java class byte must be also 0x00
                        b =  Memories.byteMemory[compactString + i++] & 0x000000FF;
                        if (b!=0x00) fatal = true;
                    }
                    else {
                        Memories.setChar(outUtf16 + (++outIndex) * 2, (char)b);
                    }
                } else {
                    int b2, b3;
                    // Malformed bytes don't stop decoding; they set fatal, and the call returns -1
                    // after the loop with the chars already written left in outUtf16.
                    if (b >>> 6 != 0x3) fatal = true;
                    // Bit 5 clear means two bytes: C3 A9 gives (0x03<<6)|0x29 = 0xE9.
                    if ((b & 0x20) == 0) {
                        if (i >= compactEnd) return -1;
                        b2 = Memories.byteMemory[compactString + i++] & 0x000000FF;
                        if ((b2 >>> 6 != 0x2)) fatal = true;
                        Memories.setChar(outUtf16 + (++outIndex) * 2, (char)((b & 0x1F) << 6  |
                                                                    (b2 & 0x3F)));
                    } else {
                        // Otherwise three bytes using the lead's low 4 bits: E2 82 AC gives
                        // 0x2000|0x80|0x2C = 0x20AC.
                        if (i + 1 >= compactEnd) return -1;
                        b2 = Memories.byteMemory[compactString + i++] & 0x000000FF;
                        b3 = Memories.byteMemory[compactString + i++] & 0x000000FF;
                        if ((b2 >>> 6 != 0x2) || (b3 >>> 6 != 0x2)) fatal = true;
                        Memories.setChar(outUtf16 + (++outIndex) * 2, (char)(((b & 0x0F) << 12) |
                                                                     ((b2 & 0x3F)<<  6) | 
                                                                     (b3 & 0x3F)));
                    }
                }
            }
            if (fatal) return -1;
            else return outIndex+1;
        } finally { m.exit(); }    
    }
    
    
    
    public int getStringIndex(solriTro.lang.String s) {
        return getStringIndex(s,0,s.length);
    }
    
    /**
     * count acts as an exclusive end, so the symbol covers chars start..count-1, keeping only each
     * char's low 8 bits.
     */
    public int getStringIndex(solriTro.lang.String s, int start, int count) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
            // same as getByteArrayIndex___3BIIZ
            setBufferMinimumSize(count-start+1);
            int buf = Buffer;
            for (int i=count;--i>=start;) {
                Memories.setChar(buf + (i-start) * 2, (char)(s.charAt(i)& 0x000000FF));
            }
            return getCharArrayIndex___3CII(buf,0,count-start);
        }
        finally { m.exit(); }
    }
    
    
    public int getByteArrayIndex___3B(int array) {
        return getByteArrayIndex___3BII(array,0,Memories.intMemory[array - 4 >> 2]);
    }
    
    
    public int getByteArrayIndex___3BII(int array, int start, int end) {
        return getByteArrayIndex___3BIIZ(array,start,end,true);
    }
    
    public int getByteArrayIndex___3BIIZ(int array, int start, int end, boolean write) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
            // copie des caracteres dans character buffer
            setBufferMinimumSize(end-start+1);
            int buf = Buffer;
            // Each byte is zero-extended into one char, so bytes and chars of equal value map to
            // the same id.
            for (int i=end;--i>=start;) {
                Memories.setChar(buf + (i-start) * 2, (char)(Memories.byteMemory[array + i] & 0x000000FF));
            }
            return getCharArrayIndex___3CIIZ(buf,0,end-start,write);
        }
        finally { m.exit(); }
    }
    
    
    public int getCharArrayIndex___3BII(int utf8, int start, int end) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
            // Decoding gives at most one char per byte, so end-start+1 chars suffice.
            setBufferMinimumSize(end-start+1);
            int buf = Buffer;
            int length = fillCharBufferWithUtf8(buf,utf8,start,end);
            // malformed or rejected utf8 gives no symbol
            if (length == -1) return 0;
            int index = getCharArrayIndex___3CII(buf,0,length);
            return index;
        }
        finally { m.exit(); }
    }
    
    
    public int getCharArrayIndex___3C(int array) {
        return getCharArrayIndex___3CII(array,0,Memories.intMemory[array - 4 >> 2]);
    }
    
    
    public int getCharArrayIndex___3CII(int array, int start, int end) {
        return getCharArrayIndex___3CIIZ(array,start,end,true);
    }
    
    
    /**
     * Looks up without creating states; an empty or null array gives 0, which counts as present.
     */
    public boolean isCharArrayIndex(int array, int start, int end) {
        return getCharArrayIndex___3CIIZ(array,start,end,false) != -1 ;
    }
    
    
    public boolean isByteArrayIndex(int array, int start, int end) {
        return getByteArrayIndex___3BIIZ(array,start,end,false) != -1 ;
    }
        
    public int getCharArrayIndex___3CIIZ(int array, int start, int end, boolean write) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter();
        try {
            // A null array or empty range yields 0, the id no symbol gets.
            if (array==0 || end <= start) return 0;
            int state = -1;
            SymbolsTableLinkedElt parent=null, e=null;
            char c1, c2 = 0;
            int frontSize = this.states.length;
            int maxNbStates = this.elements.length;
            for (int i=start-1;++i<end;) {
                c1=c2;
                c2= Memories.getChar(array + i * 2);
                // because only char >= 0 gets into the table
                // so we do not need to mask with 0xFFFFFFFF000000 
                int transition = (c1 << 16) + c2;
                // E.g. "ab" with 400 buckets: 'a' is transition 97, bucket 97; 'b' is (97<<16)+98
                // plus 1<<8 = 6357346, bucket 146.
                int newStateF = (0x7FFFFFFF & (transition + ((i-start) << 8))) % (frontSize);
                
                // does transition exist ?
                e = states[newStateF];
                SymbolsTableLinkedElt preced=null;
                boolean found=false;
                while (e!=null) {
                    // A match needs the source state too, since one char pair can follow different
                    // prefixes.
                    if (e.transition == transition) {
                        if (e.state == state) { found = true; break; }
                    }
                    preced = e;
                    e=e.next;
                }
                if (!found) {
                    // With write false, a missing transition means the symbol is absent and the
                    // result is -1.
                    if (write) {
                        int oldState = state;
                        // Ids come from newState in order; the parent link lets the symbol be
                        // rebuilt.
                        state = ++this.newState;
                        e = new SymbolsTableLinkedElt(transition,oldState,state);
                        // the table is quite full, return an error, 0
                        if (state >= maxNbStates) return 0;
                        e.parent = parent;
                        elements[state] = e;
                        // Appends to the end of the chain, or starts it if the bucket was empty.
                        if (preced==null) states[newStateF] = e;
                        else preced.next = e;
                    }
                    else return -1;
                }
                state = e.newState;
                parent = e;
            }
            return e.newState;
        }
        finally { m.exit(); }
    }
    
    public boolean isFirstChar(int state, char firstChar) {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); try {
            SymbolsTableLinkedElt elt = elementAtState(state);
            while (elt!=null) {
                // The element with no parent holds the first char; an id with no element gives
                // false.
                if (elt.parent==null) return elt.getChar()==firstChar;
                elt = elt.parent;
            }
            return false;
        } 
        finally { m.exit(); }
    }
    
    
    @Override
    public String toString() {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }    
    public solriTro.lang.String i2j_toString() {
        return toStringDebug();    
    }
    
    
    public solriTro.lang.String toString(int state) {
        int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // State -1, the root, is the empty string; the alloca mark taken first goes to i2j_return
        // with each result.
        if (state==-1) return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(SolritroStringSupport.internString(""), allocaPtr);            
        int byteStack;
        int byteStackLength = charsLength(state);

        byteStack = solritro.os.Thread.currentThread().allocateArray(byteStackLength, 1);
        bytes__I_3B(state,byteStack);
        return (solriTro.lang.String) SolritroRuntimeSupport.i2j_return(new solriTro.lang.String(byteStack, null), allocaPtr);
    }
    
    
    private solriTro.lang.String toStringDebug() {
        Monitor m = S3Scheduler.monitorSymbols;
        m.enter(); 
        try {
            solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
            // Ids are right-aligned to three places, so 5 becomes "  5" and 42 " 42"; id 0 has no
            // element and shows empty.
            for (int i=-1;++i<=this.newState;) {
                if (i<100) sb.append(SolritroStringSupport.internString(" "));
                if (i<10) sb.append(SolritroStringSupport.internString(" "));
                sb.append(i);
                sb.append(SolritroStringSupport.internString(" : "));
                sb.append(this.toString(i));
                sb.append(SolritroStringSupport.internString("\n"));
            }
            return sb.i2j_toString();
        }
        finally { m.exit(); }
    }
    
    public static void freeSymbolsTable() {
        if (Buffer != 0) {
            SolritroRuntimeSupport.free(Buffer);
            Buffer = 0;
        }
    }
    
    public static void i2j_clinitCall() {
        // Must run before any lookup, as setBufferMinimumSize reads the length stored before this
        // array.
        Buffer = SolritroRuntimeSupport.allocateArrayNoInit(INITIAL_BUFFER_SIZE, 2);
    }
}
