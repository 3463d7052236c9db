/*
 * Collects the numeric identifiers of the JDWP wire protocol: command-set and command numbers,
 * grouped so that each set ID follows its commands, plus the byte offsets of the packet header
 * fields and the protocol version pair. Every member is a static final primitive with a constant
 * initialiser, so the language inlines each value where it is used; there is no state and no call
 * order.
 */
package jdwp;

public class Misc_I2J
{
  /**
   * Set 64 with command 100 is JDWP Event.Composite, the packet that carries one or more reported
   * events.
   */
  public static final byte EventCommandID = 100;
  public static final byte EventCommandSetID = 64;
  
  public static final byte ReflectedTypeCommandID = 1;
  /**
   * Set 17 is ClassObjectReference; its command 1 returns the type the class object reflects.
   */
  public static final byte ClassObjectCommandSetID = 17;
  
  public static final byte FramePopFramesCommandID = 4;
  public static final byte FrameThisObjectCommandID = 3;
  public static final byte FrameSetValuesCommandID = 2;
  public static final byte FrameGetValuesCommandID = 1;
  /**
   * StackFrame set; its commands run 1 to 4, numbered downward toward the set ID line as in every
   * group here.
   */
  public static final byte StackFrameCommandSetID = 16;

  public static final byte EventReqClearAllBreakpointsCommandID = 3;
  public static final byte EventReqClearCommandID = 2;
  public static final byte EventReqSetCommandID = 1;
  /**
   * EventRequest set: 1 sets a request, 2 clears one, 3 clears every breakpoint.
   */
  public static final byte EventRequestCommandSetID = 15;
  

  public static final byte ArraySetValuesCommandID = 3;
  public static final byte ArrayGetValuesCommandID = 2;
  public static final byte ArrayLengthCommandID = 1;
  /**
   * ArrayReference set, which works on an existing array instance; ArrayType (set 4) creates new
   * ones.
   */
  public static final byte ArrayReferenceCommandSetID = 13;
  
  public static final byte ThreadGroupChildrenCommandID = 3;
  public static final byte ThreadGroupParentCommandID = 2;
  public static final byte ThreadGroupNameCommandID = 1;
  public static final byte ThreadGroupCommandSetID = 12;
  
  public static final byte ThreadSuspendCountCommandID = 12;
  public static final byte ThreadInterruptCommandID = 11;
  public static final byte ThreadStopCommandID = 10;
  public static final byte ThreadCurrentMonitorCommandID = 9;
  public static final byte ThreadOwnedMonitorsCommandID = 8;
  public static final byte ThreadFrameCountCommandID = 7;
  public static final byte ThreadFramesCommandID = 6;
  public static final byte ThreadGroupCommandID = 5;
  public static final byte ThreadStatusCommandID = 4;
  public static final byte ThreadResumeCommandID = 3;
  public static final byte ThreadSuspendCommandID = 2;
  public static final byte ThreadNameCommandID = 1;
  /**
   * ThreadReference set, with commands 1 through 12 in an unbroken run.
   */
  public static final byte ThreadCommandSetID = 11;
  
  public static final byte StringValueCommandID = 1;
  public static final byte StringCommandSetID = 10;
  
  public static final byte IsCollectedCommandID = 9;
  public static final byte ObjectEnableCollectionCommandID = 8;
  public static final byte ObjectDisableCollectionCommandID = 7;
  public static final byte ObjectInvokeMethodCommandID = 6;
  public static final byte ObjectMonitorInfoCommandID = 5;
  public static final byte ObjectSetValuesCommandID = 3;
  public static final byte ObjectGetValuesCommandID = 2;
  public static final byte ObjectReferenceTypeCommandID = 1;
  /**
   * ObjectReference set; IsCollected keeps the Command suffix off its name but is command 9 of
   * this set.
   */
  public static final byte ObjectCommandSetID = 9;
  
  public static final byte FieldCommandSetID = 8;
  
  public static final byte MethodIsObsoleteCommandID = 4;
  public static final byte MethodBytecodesCommandID = 3;
  public static final byte MethodVariableTableCommandID = 2;
  public static final byte MethodLineTableCommandID = 1;
  /**
   * Method set: line table, variable table, bytecodes and obsolete check.
   */
  public static final byte MethodCommandSetID = 6;
  
  public static final byte ArrayNewInstanceCommandID = 1;
  public static final byte ArrayCommandSetID = 4;

  public static final byte ClassNewInstanceCommandID = 4;
  public static final byte ClassInvokeMethodCommandID = 3;
  public static final byte ClassSetValuesCommandID = 2;
  public static final byte ClassSuperClassCommandID = 1;
  /**
   * ClassType set, separate from ReferenceType (set 2), which holds the commands shared by every
   * reference type.
   */
  public static final byte ClassCommandSetID = 3;
  
  public static final byte ReferenceSourceDebugExtensionCommandID = 12;
  public static final byte ReferenceClassObjectCommandID = 11;
  public static final byte ReferenceInterfacesCommandID = 10;
  public static final byte ReferenceStatusCommandID = 9;
  public static final byte ReferenceNestedTypesCommandID = 8;
  public static final byte ReferenceSourceFileCommandID = 7;
  public static final byte ReferenceGetValuesCommandID = 6;
  public static final byte ReferenceMethodsCommandID = 5;
  public static final byte ReferenceFieldsCommandID = 4;
  public static final byte ReferenceModifiersCommandID = 3;
  public static final byte ReferenceClassLoaderCommandID = 2;
  public static final byte ReferenceSignatureCommandID = 1;
  public static final byte ReferenceCommandSetID = 2;
  
  public static final byte VMSetDefaultStratumCommandID = 19;
  public static final byte VMRedefineClassesCommandID = 18;
  /**
   * Despite its prefix, CapabilitiesNew is command 17 of the VirtualMachine set (1).
   */
  public static final byte CapabilitiesNewCommandID = 17;
  public static final byte VMReleaseEventsCommandID = 16;
  public static final byte VMHoldEventsCommandID = 15;
  public static final byte VMDisposeObjectsCommandID = 14;
  public static final byte VMClassPathsCommandID = 13;
  public static final byte VMCapabilitiesCommandID = 12;
  public static final byte VMCreateStringCommandID = 11;
  public static final byte VMExitCommandID = 10;
  public static final byte VMResumeCommandID = 9;
  public static final byte VMSuspendCommandID = 8;
  public static final byte IdSizeCommandID = 7;
  public static final byte DisposeCommandID = 6;
  public static final byte VMTopLevelThreadGroupsCommandID = 5;
  public static final byte AllThreadCommandID = 4;
  public static final byte AllClassesCommandID = 3;
  public static final byte ClassBySignatureCommandID = 2;
  public static final byte VersionCommandID = 1;
  public static final byte VMCommandSetID = 1;
  
  /**
   * Offset 1 fits the Composite event data, where a one-byte suspend policy comes before the event
   * count.
   */
  public static final int NbEventsOffset = 1;
  /**
   * The reply bit of the flags byte; the cast is needed because 0x80 (128) is outside byte range
   * and becomes -128.
   */
  public static final byte ReplyMask = (byte)0x80;
  public static final int CommandOffset = 10;
  public static final int CommandSetOffset = 9;
  /**
   * Replies put a two-byte error code where commands carry the command set and command bytes, so
   * ErrorCodeOffset equals CommandSetOffset.
   */
  public static final int ErrorCodeOffset = 9;
  public static final int FlagsOffset = 8;
  public static final int ReqIDOffset = 4;
  public static final int LengthOffset = 0;
  /**
   * 4 (length) + 4 (id) + 1 (flags) + 1 (command set) + 1 (command) = 11 bytes.
   */
  public static final int RequestHeaderSize=11;
  public static final int JDWPMinor = 4;
  /**
   * Protocol version pair 1.4, major and minor.
   */
  public static final int JDWPMajor = 1;
  /**
   * set to true when the building target endian is big
   */
  public static final boolean isBigEndian = true;
}
