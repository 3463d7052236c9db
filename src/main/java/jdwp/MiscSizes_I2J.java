package jdwp;

/**
 * Byte widths of JDWP fields. LocationSize is TypeTagSize + ReferenceIDSize + MethodIDSize +
 * LocationIndexSize = 1 + 4 + 8 + 8 = 21, which is the count Location.put writes.
 * TaggedObjectIDSize is one tag byte plus ObjectIDSize: 1 + 4 = 5.
 */
public class MiscSizes_I2J
{
  
  public static final int Threads_FrameWidth = 6;
  
  /**
   * The size in bytes of the data containing the location of a
   * breakpoint. This includes typeTag, classID, realMethodClassID,
   * methodID and location index.
   */
  public static final int LocationSize = 21;

  /**
   * Table2Presentation: Thread IDs.
   */
  public static final int ThreadIDSize = 4;
  
  
  /**
   * The width of a thread frame identifier.
   */
  public static final int FrameIDSize = 8;
  
  /**
   * Table2Presentation: Class, Object, String,
   * array and loader IDs. (Object id's are variable length)
   * The size of IDs of all others objects is 4 (int)
   */
  public static final int ReferenceIDSize = 4;
  
  /**
   * Table2Presentation: Object IDs tagged. (Object id's are variable
   * length. 1 byte to retain object subtypes plus the variable length object id)
   */
  public static final int TaggedObjectIDSize = 5;
  
  
  
  /**
   * This is the size of ObjectID able to reference An Iceteable pointer.
   */
  public static final int ObjectIDSize = 4;
  
  
  /**
   * This is the size of a method entry able to put a direct pointer reference in this field.
   */
  public static final int MethodIDSize = 8;
  

  /**
   * All FieldID are contains a MethodID and an index in this method elements.
   */
  public static final int FieldIDSize = 8;

  /**
   * Table2Presentation: Location index. (Location indexes are variable length)
   * The size of a location index (that is the location
   * index into a method, not the line number).
   */
  public static final int LocationIndexSize = 8;
  
  /**
   * Table2Presentation: Interface type, class type 
   * and array type.
   */
  public static final int TypeTagSize = 1;
  
  /**
   * Widths of primitive values as JDWP encodes them, matching Java's long, int, short, boolean and
   * byte.
   */
  public static final int LongSize = 8;
  public static final int IntSize = 4;
  public static final int ShortSize = 2;
  public static final int BooleanSize = 1;
  public static final int ByteSize = 1;  
  
}
