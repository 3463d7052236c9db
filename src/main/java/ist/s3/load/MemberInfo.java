package ist.s3.load;

import solriTro.lang.support.SolritroStringSupport;

/**
 * The common part of fields and methods.
 */
public 		 
class MemberInfo extends solriTro.lang.Object {

  /** The address of this member. */
  public long addr;

  /** Identifier of the descriptor. */
  public int descriptor;

  /** Identifier of the name. */
  public int name;

  /** The access flags. */
  public int accessFlag;


  /** Builds a member of the given type.

  @param accessFlag The access flags
  @param name The identifier of the name
  @param descriptor The identifier of the descriptor
  @param type The type containing this member */
  public MemberInfo(int accessFlag, /*byte **/int name, int descriptor, Type type) {
super();    
    this.type = type;
    this.accessFlag = accessFlag;
    this.name = name;
    this.descriptor = descriptor;
  }

  /** The type containing this member info. */
final
  public
  Type type;
  
  public
  Classfile classfile() {return type.classfile;}

  /** Check if this member is accessible from the given type.
      It is accessible
      <UL>
        <LI>if this is public
        <LI>if <CODE>type == actor</CODE>
        <LI>never otherwise if this is private
        <LI>if this is protected and type is a super class of actor
        <LI>if type and actor are from the same package
      </UL> */
  public
  boolean isAccessibleTo(final Type actor) {
    // Order matters: the same-type test comes before the private test, so a type can reach its own
    // private members.
    if (this.isPublic()) {
      return true;
    }
    if (this.type == actor) {
      return true;
    }
    if (this.isPrivate()) {
      return false;
    }
    // Only strict superclasses of actor are walked, since actor itself was handled above. A
    // protected member that fails here can still pass on the same package.
    if (this.isProtected()) {
      for (Type sup = actor.superclass; sup != null;
          sup = sup.superclass) {
        if (sup == this.type) {
          return true;
        }
      }
    }
    // Package names are compared with ==, not by content.
    if (this.type.packageName() == actor.packageName()) {
      return true;
    }
    return false;
  }

  public
  boolean isDefault() {
    // True when none of the three visibility bits is set; static and final play no part.
    return !this.isPublic() && !this.isPrivate() && !this.isProtected();
  }

  public
  boolean isLittleEndian() {
    // The endian flags are separate bits, so both or neither may be set.
    return (this.accessFlag & ACCESS_FLAG_LITTLE_ENDIAN) != 0;
  }

  public
  boolean isBigEndian() {
    return (this.accessFlag & ACCESS_FLAG_BIG_ENDIAN) != 0;
  }

  public
  boolean isFinal() {
    return (this.accessFlag & ACCESS_FLAG_FINAL) != 0;
  }

  public
  boolean isPrivate() {
    return (this.accessFlag & ACCESS_FLAG_PRIVATE) != 0;
  }

  public
  boolean isProtected() {
    return (this.accessFlag & ACCESS_FLAG_PROTECTED) != 0;
  }

  public
  boolean isPublic() {
    return (this.accessFlag & ACCESS_FLAG_PUBLIC) != 0;
  }

  public
  boolean isStatic() {
    return (this.accessFlag & ACCESS_FLAG_STATIC) != 0;
  }

  public
  boolean isUpper() {
    // Always false here, so "upper " is written only by a subclass that overrides this.
    return false;
  }
  
  /** Compare if this field or methods has same name and descriptor */
  public
  boolean sameNameAndDescriptor(int name, int descriptor) {
    // Names and descriptors are identifiers, so this is an int comparison, not a string
    // comparison.
    return this.name == name && this.descriptor == descriptor;
  }

  /** Append the modifiers into a string builder
      The format is [public private protected final static littleEndian bigEndian upper]*

      
@param stream The string builder to append to */
  public
  void toStringModifiers( solriTro.lang.StringBuilder stream) {

    // Keywords come out in a fixed order, each followed by a space: public and static give "public
    // static ". Nothing is appended when no flag is set.
    if (this.isPublic()) {
      stream.append(SolritroStringSupport.internString( "public "));
    }

    if (this.isPrivate()) {
      stream.append(SolritroStringSupport.internString( "private "));
    }

    if (this.isProtected()) {
      stream.append(SolritroStringSupport.internString( "protected "));
    }

    if (this.isFinal()) {
      stream.append(SolritroStringSupport.internString( "final "));
    }

    if (this.isStatic()) {
      stream.append(SolritroStringSupport.internString( "static "));
    }
   
    if (this.isLittleEndian()) {
      stream.append(SolritroStringSupport.internString( "littleEndian "));
    }
   
    if (this.isBigEndian()) {
      stream.append(SolritroStringSupport.internString( "bigEndian "));
    }
   
    if (this.isUpper()) {
      stream.append(SolritroStringSupport.internString( "upper "));
    }
  }

  /*
   * Private constants
   */

  private static final int ACCESS_FLAG_PUBLIC = 0x0001; /*ACC_S3_PUBLIC*/
  private static final int ACCESS_FLAG_PRIVATE = 0x0002; /*ACC_S3_PRIVATE*/
  private static final int ACCESS_FLAG_PROTECTED = 0x0004; /*ACC_S3_PROTECTED*/
  private static final int ACCESS_FLAG_STATIC = 0x0008; /*ACC_S3_STATIC*/
  private static final int ACCESS_FLAG_FINAL = 0x0010; /*ACC_S3_FINAL*/
  private static final int ACCESS_FLAG_BIG_ENDIAN = 0x0100; /*ACC_S3_BIG_ENDIAN*/
  private static final int ACCESS_FLAG_LITTLE_ENDIAN= 0x0200; /*ACC_S3_LITTLE_ENDIAN*/
}
