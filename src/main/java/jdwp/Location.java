/*
 * Holds one code position for a JDWP-style debugger (type tag, class, the class owning the method,
 * method and bytecode index) and moves it to and from a 21-byte record in the flat byte memory
 * Memories.byteMemory, addressed by an int base plus an offset. The decoding constructor and put
 * use the same field order and shift both class IDs by one in opposite directions. The static
 * typeTagStr name table is built by i2j_clinitCall and released by freeLocation, so freeLocation
 * must run after it.
 */
package jdwp;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public class Location extends solriTro.lang.Object
{
  /**
   * Bytecode index within the method, carried as 8 bytes at record offset 13.
   */
  public long index;
  
  public int methodID;
  
  public int realMethodClassID;
  
  /**
   * Both class IDs are written as value+1 and read back minus 1, so an ID of -1 goes out as 0 and
   * returns as -1; methodID is not shifted.
   */
  public int classID;
  
  /**
   * Single byte at record offset 0; values 1 to 3 have names in typeTagStr.
   */
  public byte typeTag;
  
  public Location() {
  
  }
  
  public Location(byte typeTag, int classID, int realMethodClassID, int methodID, long index) {
    init(typeTag, classID, realMethodClassID, methodID, index);
  }
  
  /**
   * Decodes the record that starts at buf + offset: byte typeTag at +0, int classID at +1 and
   * realMethodClassID at +5 (each minus 1), int methodID at +9, long index at +13.
   */
  public Location(int buf, byte arr[], int offset) {
    int off = offset;
    this.typeTag = Memories.byteMemory[buf + off * 1];
    off++;
    this.classID = ist.tools.BitManipulation.getInt(buf,off,true)-1;
    off += 4;
    this.realMethodClassID = ist.tools.BitManipulation.getInt(buf,off,true)-1;
    // methodID is read at off+4 before off moves past both ints, so the two reads cover record
    // offsets +5 and +9.
    this.methodID = ist.tools.BitManipulation.getInt(buf, off+4,true);
    off += 4+4;
    this.index = ist.tools.BitManipulation.getLong(buf,off,true);
  }
  
  public final Location init(byte typeTag, int classID, int realMethodClassID, int methodID, long index) {
    this.typeTag = typeTag;
    this.classID = classID;
    this.realMethodClassID = realMethodClassID;
    this.methodID = methodID;
    this.index = index;
    return this;
  }
  
  /**
   * Writes the same 21-byte layout that the decoding constructor reads and returns offset + 21,
   * the position just past the record, where the caller can write the next field.
   */
  public int put(int buf, int offset) {
    int off = offset;
    Memories.byteMemory[buf + off * 1] = this.typeTag;
    off++;
    ist.tools.BitManipulation.putInt(buf,off,true, this.classID+1);
    off += 4;
    ist.tools.BitManipulation.putInt(buf,off,true, this.realMethodClassID+1);
    ist.tools.BitManipulation.putInt(buf,off+4,true, this.methodID);
    off += 4+4;
    ist.tools.BitManipulation.putLong(buf,off,true,this.index);
    off += 8;
    return off;
  }
  
  /**
   * Compares all five fields by value; a null argument throws NullPointerException on the first
   * field access.
   */
  public boolean equals(Location loc) {
    return (this.typeTag == loc.typeTag && this.classID == loc.classID && this.realMethodClassID == loc.realMethodClassID && this.methodID == loc.methodID && this.index == loc.index);
  }
  
  //static
  static solriTro.lang.String[] typeTagStr ;
  
  /**
   * Disposes each non-null entry of typeTagStr from the last index down, then frees the array
   * itself; typeTagStr must already be set by i2j_clinitCall, otherwise reading its length throws
   * NullPointerException.
   */
  public static void freeLocation() {
    solriTro.lang.String[] strs = typeTagStr;
    int i = typeTagStr.length;
    while(--i>=0) {
      if(strs[i]==null) continue;
      strs[i].dispose();
    }
    SolritroRuntimeSupport.free(strs);
  }
  
  /**
   * Static setup: puts an empty string at index 0 and the names class, interface and array at 1 to
   * 3, so a typeTag value of 1 to 3 indexes its own name.
   */
  public static void i2j_clinitCall() 
  {
    // The alloca pointer captured here is passed back to freeAllocaObjects at the end, which
    // brackets the allocations made while the strings are built.
    int allocaPtr = solriTro.lang.support.SolritroRuntimeSupport.currentAllocaPtr();
    typeTagStr = new solriTro.lang.String[4];
      
    typeTagStr[0] = new solriTro.lang.String(solritro.os.Thread.currentThread().allocateArray(0, 1)
                                                            ,null);
    
    typeTagStr[1] = new solriTro.lang.String(solritro.os.Thread.currentThread().allocateArray(
                                                                  new byte[]{'c','l','a','s','s'}
                                                                 )
                                                            ,null);
    
    typeTagStr[2] = new solriTro.lang.String(solritro.os.Thread.currentThread().allocateArray(
                                                                  new byte[]{'i','n','t','e','r','f','a','c','e'}
                                                                 )
                                                            ,null);
    
    typeTagStr[3] = new solriTro.lang.String(solritro.os.Thread.currentThread().allocateArray(
                                                                  new byte[]{'a','r','r','a','y'}
                                                                 )
                                                            ,null);
    
    solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
  }

}
