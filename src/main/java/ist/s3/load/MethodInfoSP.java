package ist.s3.load;

import solriTro.lang.Memories;
import solriTro.lang.Struct;

/**
 * Accessors for the method info structure stored in memory.
 */
public class MethodInfoSP extends Struct {
  
  public MethodInfoSP(int startAddress) {
    super(startAddress);
  }
  
  /* ***************************************************************************
   * Constant section.
   * **************************************************************************/
  
  public final static int OFFSET_localReferenceMap1 = 32;
  /**
   * Each map is a 64-bit word, so NB_REFERENCE_MAPS * 64 = 128 locals, the MAX_LOCALS value.
   */
  public final static int OFFSET_localReferenceMap0 = 24;
  public final static int NB_REFERENCE_MAPS = 2;
  public final static int MAX_LOCALS = 128;
  /**
   * Offsets 0 to 20 hold ints and 24 and 32 hold the two long maps, so STRUCT_sizeOf is 32 + 8 =
   * 40.
   */
  public final static int OFFSET_classId = 20;
  public final static int OFFSET_handlers = 16;
  public final static int OFFSET_nbArguments = 12;
  public final static int OFFSET_maxStack = 8;
  public final static int OFFSET_maxLocals = 4;
  public final static int OFFSET_accessFlags = 0;
  /**
   * The internal flags sit in bits 16 and 17, above the 16-bit class-file access flags, so the two
   * never share a bit.
   */
  public final static int AccInternalConstructor = 0x00020000;
  public final static int AccInternalHasAOPStub = 0x00010000;
  public final static int STRUCT_sizeOf = 40;
  
  /* ***************************************************************************
   * Helping functions.
   * **************************************************************************/
  
  /**
   * Tests the AOP stub flag of the access flags.
   */
  static public boolean hasAOPStub(final int methodSP) {
    // The addition binds tighter than the shift, so the byte address becomes an intMemory index.
    // The struct must start on a 4-byte boundary.
    return (Memories.intMemory[methodSP + OFFSET_accessFlags >> 2/*int*/] & AccInternalHasAOPStub) == AccInternalHasAOPStub;
  }
  
  /**
   * Sets the AOP stub flag of the access flags.
   */
  static public void setAOPStub(final int methodInfoSP) {
    Memories.setBitwiseOrInt(methodInfoSP + OFFSET_accessFlags, Memories.intMemory[methodInfoSP + OFFSET_accessFlags >> 2/*int*/], AccInternalHasAOPStub);
  }

  /**
   * Tests the constructor flag of the access flags.
   */
  static public boolean isConstructor(final int methodSP) {
    return (Memories.intMemory[methodSP + OFFSET_accessFlags >> 2/*int*/] & AccInternalConstructor) == AccInternalConstructor;
  }

  /**
   * Copies the two local reference maps into the given long array.
   */
  static public void getLocalReferenceMap(final int methodSP, final int referencesMap) {
    // referencesMap is the address of a long array of at least two elements; element 0 takes map 0
    // and element 1, eight bytes on, takes map 1.
    Memories.setLong(referencesMap + 0 /*long[]*/, Memories.getLong(methodSP + OFFSET_localReferenceMap0));
    Memories.setLong(referencesMap + 8 /*long[]*/, Memories.getLong(methodSP + OFFSET_localReferenceMap1));
  }

  /**
   * Copies the two local reference maps from the given long array.
   */
  static public void setLocalReferenceMap(final int methodSP, int referencesMap) {
    Memories.setLong(methodSP + OFFSET_localReferenceMap0, Memories.getLong(referencesMap + 0 /*long[]*/));
    Memories.setLong(methodSP + OFFSET_localReferenceMap1, Memories.getLong(referencesMap + 8 /*long[]*/));
  }
  
  /**
   * Appends the fields of this structure.
   */
  public void i2j_toString(final StringBuilder sb) {
    sb.append("accessFlags=");
    // These literal offsets repeat the OFFSET_ constants and must change with them.
    sb.append(Memories.intMemory[i2j_startAddress + 0/*int*/ >> 2]);
    sb.append(",maxLocals=");
    sb.append(Memories.intMemory[i2j_startAddress + 4/*int*/ >> 2]);
    sb.append(",maxStack=");
    sb.append(Memories.intMemory[i2j_startAddress + 8/*int*/ >> 2]);
    sb.append(",nbArguments=");
    sb.append(Memories.intMemory[i2j_startAddress + 12/*int*/ >> 2]);
    sb.append(",handlers=");
    sb.append(Memories.intMemory[i2j_startAddress + 16/*int*/ >> 2]);
    sb.append(",classId=");
    sb.append(Memories.intMemory[i2j_startAddress + 20/*int*/ >> 2]);
    sb.append(",localReferenceMap0=");
    sb.append(Memories.getLong(i2j_startAddress + 24/*long*/));
    sb.append(",localReferenceMap1=");
    sb.append(Memories.getLong(i2j_startAddress + 32/*long*/));
  }

}
