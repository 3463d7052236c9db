/*
 * Gives each native method a fixed integer identifier, one public static final int per method,
 * named in a Class_method pattern (Thread_sleep is -69, Object_cloneNative is -2). The class holds
 * no state and has no behaviour. It is only a table of constants that other code refers to by
 * name. The values are compile-time constants, so javac copies them into every class that reads
 * them, and a changed value reaches already compiled users only once those users are rebuilt. The
 * native identifiers are all negative. START_ID is 0, and a separate set of file attribute kinds
 * uses 0 to 4.
 */
package ist.s3.lang.java;

/**
 * No constructor is declared, so Java supplies a public no-argument one, although every member is
 * static and no instance is ever needed to read them.
 */
public class JavaNativesPoolConstants_I2J {
	
	/**
	 * This first block runs from CurrentTime_getNanos at -313 down to -435 without gaps. Each
	 * value in -313..-435 is used by exactly one constant in the whole file. Declaration order
	 * follows the numbers, except around -395 to -399.
	 */
	public  static final int CurrentTime_getNanos
		= -313;
	public  static final int File_listRootsNative
		= -314;
	public  static final int Thread_interrupted
		= -315;
	public  static final int Thread_isInterrupted
		= -316;
	public  static final int Thread_holdsLock
		= -317;
	public  static final int Thread_invokeMainThread
		= -318;
	/**
	 * The raw bit conversions here (-319, -320) have their own identifiers, separate from
	 * Float_floatToIntBits (-102) and Double_doubleToLongBits (-100) further down.
	 */
	public  static final int Double_doubleToRawLongBits
		= -319;
	public  static final int Float_floatToRawIntBits
		= -320;
	/**
	 * The four StackTraceElement accessors take the consecutive values -321 to -324.
	 */
	public  static final int StackTraceElement_getClass
		= -321;
	public  static final int StackTraceElement_getFileName
		= -322;
	public  static final int StackTraceElement_getLineNumber
		= -323;
	public  static final int StackTraceElement_getMethodName
		= -324;
	public  static final int System_nanoTime
		= -325;
	public  static final int Thread_getStateNative
		= -326;
	public  static final int Thread_getId
		= -327;
	/**
	 * Each Math operation has a D and an F variant on adjacent values, for example copySignD -328
	 * and copySignF -329. Math_abs, min and max sit far away at -209 to -211.
	 */
	public  static final int Math_copySignD
		= -328;
	public  static final int Math_copySignF
		= -329;
	public  static final int Math_nextAfterD
		= -330;
	public  static final int Math_nextAfterF
		= -331;
	public  static final int Math_scalbD
		= -332;
	public  static final int Math_scalbF
		= -333;
	/**
	 * Runtime_exit0 (-334) is a distinct identifier from Runtime_exit (-38) declared near the end.
	 */
	public  static final int Runtime_exit0
		= -334;
	public  static final int SoftReference_getTimestamp
		= -335;
	/**
	 * The ComIs2tKfKernelNatives identifiers fill -336 to -361 here and continue at -395 to -398
	 * below. The members of one class are therefore not always contiguous.
	 */
	public  static final int ComIs2tKfKernelNatives_initialize
		= -336;
	public  static final int ComIs2tKfKernelNatives_getData
		= -337;
	public  static final int ComIs2tKfKernelNatives_getMaxNbInstalledFeatures
		= -338;
	public  static final int ComIs2tKfKernelNatives_getInstalledFeatureDescriptor
		= -339;
	public  static final int ComIs2tKfKernelNatives_loadStaticFeatureByName
		= -340;
	public  static final int ComIs2tKfKernelNatives_getEntryPointClass
		= -341;
	public  static final int ComIs2tKfKernelNatives_setOwner
		= -342;
	public  static final int ComIs2tKfKernelNatives_getOwner
		= -343;
	public  static final int ComIs2tKfKernelNatives_getContextOwner
		= -344;
	public  static final int ComIs2tKfKernelNatives_enter
		= -345;
	public  static final int ComIs2tKfKernelNatives_exit
		= -346;
	public  static final int ComIs2tKfKernelNatives_execClinitWrapper
		= -347;
	public  static final int ComIs2tKfKernelNatives_linkToNative
		= -348;
	public  static final int ComIs2tKfKernelNatives_loadFeatureByIndex
		= -349;
	public  static final int ComIs2tKfKernelNatives_canLoadDynamicFeature
		= -350;
	public  static final int ComIs2tKfKernelNatives_checkKernelSignature
		= -351;
	public  static final int ComIs2tKfKernelNatives_kill
		= -352;
	public  static final int ComIs2tKfKernelNatives_unlinkToNative
		= -353;
	public  static final int ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate
		= -354;
	public  static final int ComIs2tKfKernelNatives_clone
		= -355;
	public  static final int ComIs2tKfKernelNatives_areEquivalentSharedInterfaces
		= -356;
	public  static final int ComIs2tKfKernelNatives_isSharedInterface
		= -357;
	public  static final int ComIs2tKfKernelNatives_isAPI
		= -358;
	public  static final int ComIs2tKfKernelNatives_getImplementedSharedInterface
		= -359;
	public  static final int ComIs2tKfKernelNatives_getTargetSharedInterface
		= -360;
	public  static final int ComIs2tKfKernelNatives_newAnonymousProxy
		= -361;
	/**
	 * The scheduling entries take -362 to -365. Three belong to ScheduleController and the last to
	 * ScheduleContext.
	 */
	public  static final int ComIs2tSchedcontrolScheduleController_setEnabledContextsCleanup
		= -362;
	public  static final int ComIs2tSchedcontrolScheduleController_setEnabledMonitoringCounters
		= -363;
	public  static final int ComIs2tSchedcontrolScheduleController_resetQuantumOfAllContexts
		= -364;
	public  static final int ComIs2tSchedcontrolScheduleContext_addThread
		= -365;
	/**
	 * Each ByteArray read or write has a plain form and an _endianness form on consecutive values.
	 * For example, readShort is -368 and readShort_endianness is -369. clear and set follow at
	 * -382 and -383.
	 */
	public  static final int ByteArray_isBigEndian
		= -366;
	public  static final int ByteArray_readUnsignedByte
		= -367;
	public  static final int ByteArray_readShort
		= -368;
	public  static final int ByteArray_readShort_endianness
		= -369;
	public  static final int ByteArray_readChar
		= -370;
	public  static final int ByteArray_readChar_endianness
		= -371;
	public  static final int ByteArray_readInt
		= -372;
	public  static final int ByteArray_readInt_endianness
		= -373;
	public  static final int ByteArray_readLong
		= -374;
	public  static final int ByteArray_readLong_endianness
		= -375;
	public  static final int ByteArray_writeShort
		= -376;
	public  static final int ByteArray_writeShort_endianness
		= -377;
	public  static final int ByteArray_writeInt
		= -378;
	public  static final int ByteArray_writeInt_endianness
		= -379;
	public  static final int ByteArray_writeLong
		= -380;
	public  static final int ByteArray_writeLong_endianness
		= -381;
	public  static final int ByteArray_clear
		= -382;
	public  static final int ByteArray_set
		= -383;
	/**
	 * The ResourceBuffer entries run from open at -384 to platformReadInt32 at -394.
	 */
	public  static final int ResourceBuffer_open
		= -384;
	public  static final int ResourceBuffer_close
		= -385;
	public  static final int ResourceBuffer_readVarSInt
		= -386;
	public  static final int ResourceBuffer_readVarUInt
		= -387;
	public  static final int ResourceBuffer_readVarLong
		= -388;
	public  static final int ResourceBuffer_readString
		= -389;
	public  static final int ResourceBuffer_readUnsignedByte
		= -390;
	public  static final int ResourceBuffer_readSignedByte
		= -391;
	public  static final int ResourceBuffer_platformReadUInt16
		= -392;
	public  static final int ResourceBuffer_platformReadInt16
		= -393;
	public  static final int ResourceBuffer_platformReadInt32
		= -394;
	/**
	 * This -399 is declared before the four kernel entries -395 to -398, and the watchdog entries
	 * resume at -400 after them. Even within this block, declaration order is not numeric order.
	 */
	public  static final int EjLangWatchdogNativeSupport_supportEnabled
		= -399;
	public  static final int ComIs2tKfKernelNatives_setStarted
		= -395;
	public  static final int ComIs2tKfKernelNatives_getState
		= -396;
	public  static final int ComIs2tKfKernelNatives_getCriticality
		= -397;
	public  static final int ComIs2tKfKernelNatives_setCriticality
		= -398;
	public  static final int EjLangWatchdogNativeSupport_claimWatchdog
		= -400;
	public  static final int EjLangWatchdogNativeSupport_startWatchdog
		= -401;
	public  static final int EjLangWatchdogNativeSupport_claimAndStartWatchdog
		= -402;
	public  static final int EjLangWatchdogNativeSupport_cancelWatchdog
		= -403;
	public  static final int EjLangWatchdogNativeSupport_registerContextHandlerThreads
		= -404;
	public  static final int EjLangWatchdogNativeSupport_getNextContext
		= -405;
	public  static final int EjLangWatchdogNativeSupport_pauseContextHandlerThread
		= -406;
	/**
	 * There is one Constants getter per primitive type, in the order boolean, byte, char, short,
	 * int, long, float, double, then String and Class. Together they fill -407 to -416.
	 */
	public  static final int Constants_getBoolean
		= -407;
	public  static final int Constants_getByte
		= -408;
	public  static final int Constants_getChar
		= -409;
	public  static final int Constants_getShort
		= -410;
	public  static final int Constants_getInt
		= -411;
	public  static final int Constants_getLong
		= -412;
	public  static final int Constants_getFloat
		= -413;
	public  static final int Constants_getDouble
		= -414;
	public  static final int Constants_getString
		= -415;
	public  static final int Constants_getClass
		= -416;
	public  static final int Util_newArray
		= -417;
	/**
	 * System_stackIpsForOutOfMemoryError (-418) is separate from the other System identifiers,
	 * which sit between -29 and -50 and at -252 and -325.
	 */
	public  static final int System_stackIpsForOutOfMemoryError
		= -418;
	/**
	 * NativeResource identifiers are -419 to -421 here, plus -435 for the registered count at the
	 * end of the block.
	 */
	public  static final int NativeResource_getDescription
		= -419;
	public  static final int NativeResource_getNativeResource
		= -420;
	public  static final int NativeResource_getOwner
		= -421;
	/**
	 * The SupportNumber conversions take -422 to -428, with toString and parse entries
	 * interleaved.
	 */
	public  static final int SupportNumber_toStringDouble
		= -422;
	public  static final int SupportNumber_parseDoubleNative
		= -423;
	public  static final int SupportNumber_toStringFloat
		= -424;
	public  static final int SupportNumber_parseFloatNative
		= -425;
	public  static final int SupportNumber_parseInt
		= -426;
	public  static final int SupportNumber_toStringLongNative
		= -427;
	public  static final int SupportNumber_parseLong
		= -428;
	/**
	 * The four dynamic loader entries take -429 to -432.
	 */
	public  static final int ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer
		= -429;
	public  static final int ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer
		= -430;
	public  static final int ComIs2tKfDynamicLoaderNatives_transferDynamicFeature
		= -431;
	public  static final int ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature
		= -432;
	/**
	 * These two belong to the same EventAndRequestState prefix as the -126 to -179 entries further
	 * down, even though their values are far from them.
	 */
	public  static final int EventAndRequestState_disableCollection
		= -433;
	public  static final int EventAndRequestState_enableCollection
		= -434;
	/**
	 * At -435 this is the most negative value declared in the file.
	 */
	public  static final int NativeResource_getRegisteredNativeResourcesCount
		= -435;

	/**
	 * From here on the declarations follow no numeric order. Values lie between 0 and -312, and
	 * entries sharing a prefix are scattered. To tell whether a value is already used, the whole
	 * file must be searched, not just the neighbouring lines.
	 */
	public static final int NetworkConfiguration_initializeNetwork
		= -238;
	public static final int DebugThread_createServerSocket
		= -239;
	/**
	 * ImmutablesNatives identifiers appear as -240 and -241 here, -203 and -204 below, and -249
	 * near the Immortals entries.
	 */
	public static final int ImmutablesNatives_get
		= -240;
	public static final int ImmutablesNatives_initialImmutableMemory
		= -241;
	public static final int NetworkDriver_connectAddr
		= -237;
	public static final int NetworkDriver_connect
		= -221;
	public static final int DebugThread_handshakeDone
		= -236;
	public static final int Util_isInInitialization
		= -198;
	public static final int Immortals_isImmortal
		= -199;
	/**
	 * System_throwExceptionInThread (-252) and Util_throwExceptionInThread (-216) are separate
	 * identifiers despite sharing a method name.
	 */
	public static final int System_throwExceptionInThread
		= -252;
	/**
	 * The DebugThread entries run from getBindPort at -118 to setDebugThread at -125.
	 * handshakeDone (-236) and createServerSocket (-239) are declared elsewhere in this block.
	 */
	public static final int DebugThread_getBindPort
		= -118;
	public static final int DebugThread_getBindAddress
		= -119;
	public static final int DebugThread_vmIsServer
		= -120;
	public static final int DebugThread_getSessionFile
		= -121;
	public static final int DebugThread_getMainClass
		= -122;
	public static final int DebugThread_getCommandLine
		= -123;
	public static final int DebugThread_getVmClassName
		= -124;
	public static final int DebugThread_setDebugThread
		= -125;
	/**
	 * The EventAndRequestState entries mostly fill -126 to -179. Some are declared out of place:
	 * getInternalName -152 follows popFrames -145, getThreadNameID -153 and getThreadPriority -154
	 * come after -179, and getClassLoaderByTypeID uses -298.
	 */
	public static final int EventAndRequestState_allThreadsIds
		= -126;
	public static final int EventAndRequestState_allClassesIds
		= -127;
	public static final int EventAndRequestState_getTypeIDFromName
		= -128;
	public static final int ImmutablesNatives_getNbImmutableKeys
		= -203;
	public static final int ImmutablesNatives_fillImmutableKeys
		= -204;
	public static final int EventAndRequestState_getClassObjectByTypeID
		= -129;
	public static final int EventAndRequestState_getTypeSignatureByTypeID
		= -130;
	public static final int EventAndRequestState_getClassLoaderByTypeID
		= -298;
	public static final int EventAndRequestState_getTypeTag
		= -131;
	public static final int EventAndRequestState_getTypeModBits
		= -132;
	public static final int EventAndRequestState_getType
		= -133;
	public static final int EventAndRequestState_getArrayLength
		= -134;
	public static final int EventAndRequestState_getArrayValues
		= -135;
	public static final int EventAndRequestState_setArrayValue
		= -136;
	public static final int EventAndRequestState_getInitializationStatus
		= -137;
	public static final int EventAndRequestState_holdEvents
		= -138;
	public static final int EventAndRequestState_getThreadStatus
		= -139;
	public static final int EventAndRequestState_getSuspendCount
		= -140;
	public static final int EventAndRequestState_getNbStackFrames
		= -141;
	public static final int EventAndRequestState_getValueByStackFrame
		= -142;
	public static final int EventAndRequestState_setValueByStackFrame
		= -143;
	public static final int EventAndRequestState_getFrames
		= -144;
	public static final int EventAndRequestState_popFrames
		= -145;
	public static final int EventAndRequestState_getInternalName
		= -152;
	public static final int EventAndRequestState_getNbMethodsLocally
		= -146;
	public static final int EventAndRequestState_getMethodName
		= -147;
	public static final int EventAndRequestState_getMethodSignature
		= -148;
	public static final int EventAndRequestState_invokeMethod
		= -149;
	public static final int EventAndRequestState_getSlotsAndArgsInfosByMethod
		= -150;
	public static final int EventAndRequestState_variableTable
		= -151;
	/**
	 * The ThreadInfo identifiers are spread over -260 to -268 and -196 to -197.
	 */
	public static final int ThreadInfo_getLockOwner
		= -265;
	public static final int ThreadInfo_getOwnedLocksNumber
		= -266;
	public static final int ThreadInfo_fillOwnedLocks
		= -267;
	public static final int ThreadInfo_initializeThreadInfo
		= -268;
	/**
	 * disposeObject takes -155, right after the -153 and -154 thread entries declared further
	 * down.
	 */
	public static final int EventAndRequestState_disposeObject
		= -155;
	public static final int ThreadInfo_getThreadId
		= -263;
	public static final int EventAndRequestState_getMethodModBits
		= -156;
	public static final int EventAndRequestState_suspendVM
		= -157;
	public static final int EventAndRequestState_suspendThread
		= -158;
	public static final int EventAndRequestState_resumeVM
		= -159;
	public static final int EventAndRequestState_resumeThread
		= -160;
	public static final int EventAndRequestState_urgentEvent
		= -161;
	public static final int EventAndRequestState_nbLines
		= -162;
	public static final int EventAndRequestState_lineTable
		= -163;
	public static final int EventAndRequestState_sourceFile
		= -164;
	public static final int EventAndRequestState_getNbFieldsLocally
		= -165;
	public static final int EventAndRequestState_getFieldName
		= -166;
	public static final int EventAndRequestState_getFieldSignature
		= -167;
	public static final int EventAndRequestState_getFieldModBits
		= -168;
	public static final int EventAndRequestState_getFieldValue
		= -169;
	public static final int EventAndRequestState_setFieldValue
		= -170;
	public static final int EventAndRequestState_getInterfacesLocally
		= -171;
	public static final int EventAndRequestState_getSuperClass
		= -172;
	public static final int EventAndRequestState_throwException
		= -173;
	public static final int EventAndRequestState_newArray
		= -174;
	public static final int EventAndRequestState_createString
		= -175;
	public static final int EventAndRequestState_getTypeIDFromClassObject
		= -176;
	public static final int EventAndRequestState_getStringLength
		= -177;
	public static final int EventAndRequestState_getStringChars
		= -178;
	public static final int EventAndRequestState_isValidObjectID
		= -179;
	public static final int EventAndRequestState_getThreadNameID
		= -153;
	public static final int EventAndRequestState_getThreadPriority
		= -154;
	/**
	 * EventDispatcher uses the contiguous range -180 to -194. The first three are here, and the
	 * modifier and event entries -183 to -194 are declared in descending order further down.
	 */
	public static final int EventDispatcher_eventRequest
		= -180;
	public static final int HeapAnalyserThread_getHeapContent
		= -220;
	public static final int EventDispatcher_clearRequest
		= -181;
	public static final int EventDispatcher_clearAllRequests
		= -182;
	/**
	 * NetworkDriver identifiers are spread from -221 to -306, with gaps filled by other prefixes.
	 * Examples are -250 for writeBytes and -253, -254, -282 and -283 for the interface queries.
	 */
	public static final int NetworkDriver_available
		= -228;
	public static final int NetworkDriver_getNetworkInterfacesNumber
		= -293;
	public static final int NetworkDriver_read
		= -235;
	public static final int NetworkDriver_accept
		= -234;
	public static final int NetworkDriver_closeServer
		= -233;
	public static final int NetworkDriver_flush
		= -232;
	public static final int NetworkDriver_write
		= -231;
	public static final int NetworkDriver_writeBytes
		= -250;
	public static final int NetworkDriver_skip
		= -230;
	public static final int NetworkDriver_notBlockingRead
		= -229;
	public static final int NetworkDriver_getRemotePort
		= -227;
	public static final int NetworkDriver_getRemoteAddress
		= -226;
	public static final int NetworkDriver_getLocalPort
		= -225;
	public static final int NetworkDriver_getLocalAddress
		= -224;
	public static final int NetworkDriver_createServerSocket
		= -223;
	public static final int NetworkDriver_closeSocketNative
		= -222;

	/**
	 * The network interface enumeration entries take -293 to -297, next to
	 * EventAndRequestState_getClassLoaderByTypeID at -298.
	 */
	public static final int NetworkDriver_fillNetworkInterfacesIdentifiers
		= -294;
	public static final int NetworkDriver_getNetworkInterfaceName
		= -295;
	public static final int NetworkDriver_getNetworkInterfaceId
		= -296;
	public static final int NetworkDriver_readBytes
		= -297;
	/**
	 * The multicast datagram entries fill -284 to -292 between here and the
	 * getMulticastDatagramRemoteAddress constant.
	 */
	public static final int NetworkDriver_openMulticastDatagramConnection
		= -284;
	/**
	 * String_equals (-279) lies inside the Stepper range of -277 to -281. It is the only
	 * non-Stepper value there.
	 */
	public static final int String_equals
		= -279;
	/**
	 * The transaction entries take -273 to -276. getMonitorOwner is the lowest magnitude and is
	 * declared last.
	 */
	public static final int EjAcidTransaction_begin0
		= -274;
	public static final int EjAcidTransaction_commit0
		= -275;
	public static final int EjAcidTransaction_rollback0
		= -276;
	public static final int EjAcidTransaction_getMonitorOwner
		= -273;
	/**
	 * The shallower indentation of these lines has no effect. Each is still a plain int constant.
	 */
	public static final int NetworkDriver_leaveGroup
	= -289;
	public static final int NetworkDriver_joinGroup
	= -288;
	public static final int NetworkDriver_sendMulticastDatagram
	= -287;
	public static final int NetworkDriver_receiveMulticastDatagram
	= -286;
	public static final int NetworkDriver_closeMulticastDatagramConnection
	= -285;
	public static final int NetworkDriver_setTTL
	= -291;
	public static final int NetworkDriver_getTTL
	= -290;	
	public static final int NetworkDriver_getMulticastDatagramRemoteAddress
	= -292;
	/**
	 * The ZipFile entries fill -63 to -66, split between here and ZipFile_size and
	 * ZipFile_getBytes further down.
	 */
	public static final int ZipFile_getEntriesName
	= -65;
	public static final int ZipFile_isValidEntry
	= -64;
	public static final int NetworkDriver_getNetworkInterfaceIp
	= -306;
	/**
	 * FileDescriptor entries take -51 and -52, just below the file stream range of -53 to -62.
	 */
	public static final int FileDescriptor_classInitialization
	= -51;
	public static final int System_getStackTrace
	= -50;
	public static final int System_toStringStackTrace
	= -49;
	public static final int Systools_charArrayToByteArray
	= -48;
	public static final int Systools_byteArrayToCharArray
	= -47;
	public static final int Systools_regionMatches
	= -46;
	public static final int String_hashCodeNative
	= -45;
	public static final int System_intern
	= -44;
	public static final int String_lastIndexOf
	= -43;
	public static final int String_indexOf
	= -42;
	public static final int System_getOutputStream
	= -37;
	/**
	 * The Object natives use -2 and -5 to -8. No constant in this file takes -3 or -4.
	 */
	public static final int Object_notifyAll
	= -8;
	public static final int Object_notify
	= -7;
	public static final int Object_waitNative
	= -6;
	public static final int Object_getClass
	= -5;
	public static final int Object_cloneNative
	= -2;
	public static final int NetworkDriver_getNetworkInterfaceDns
	= -253;	
	public static final int NetworkDriver_getNetworkInterfaceGateway
	= -254;
	public static final int NetworkDriver_getNetworkInterfaceMask
	= -282;
	public static final int NetworkDriver_getNetworkInterfaceMac
	= -283;
	// AOP natives
	public static final int Object_originalGetClass
	= -300;
	
	/**
	 * Object_thisContext (-255) and Object_getAOPStub (-256) sit near the network interface
	 * values, while Object_originalGetClass uses -300.
	 */
	public static final int Object_thisContext
	= -255;
	
	public static final int Object_getAOPStub
	= -256;
	
	/**
	 * At -312 this is the most negative value below the ordered first block, which starts at -313.
	 */
	public static final int ComIs2tToolsArrayTools_createNewArrayFromType
	= -312;
	
	public static final int	NetworkConfiguration_initializeNetworkDHCP
	= -305;
	
	/**
	 * The NetworkStats entries take -301 to -304. NetworkConfiguration_initializeNetworkDHCP just
	 * above is -305, and NetworkDriver_getNetworkInterfaceIp is -306.
	 */
	public static final int NetworkStats_nativeGetNumberOfReceivedPackets
	= -301;

	public static final int NetworkStats_nativeGetNumberOfSentPackets
	= -302;
	
	public static final int NetworkStats_nativeGetNumberOfDroppedPackets
	= -303;
	
	public static final int NetworkStats_nativeReset
    = -304;
    
		/**
		 * CurrentTime_get (-271) and set (-272) are numbered far from CurrentTime_getNanos (-313)
		 * in the first block.
		 */
		public static final int CurrentTime_get
			= -271;
		
		public static final int CurrentTime_set
			= -272;
		
		public static final int	Hashtable_getIndexOfKey0
			= -270;
	
		public static final int	EventAndRequestState_getID
			= -270;
		
		/**
		 * ThreadInfo_getAllAliveThreads (-261) and getTotalStartedThreadCount (-260) are the two
		 * ends of the ThreadInfo range that starts at -260.
		 */
		public static final int	ThreadInfo_getAllAliveThreads
			= -261;
		
		public static final int	ThreadInfo_getTotalStartedThreadCount
			= -260;
		
		public static final int	ThreadInfo_getThread
			= -262;
		
		public static final int	ThreadInfo_resetJavaStackMaxUsage
			= -264;
		
		public static final int	ThreadInfo_resetPeakThreadCount
			= -197;
		
		public static final int	ThreadInfo_getPeakThreadCount
			= -196;
		
		/**
		 * System_hashcode (-195) stands alone between the ThreadInfo peak counters (-196, -197)
		 * and the EventDispatcher range ending at -194.
		 */
		public static final int	System_hashcode
			= -195;
		
		public static final int	EventDispatcher_finalizeEventRequest
			= -194;
		
		public static final int	EventDispatcher_produceEvents
			= -193;
		
		public static final int	EventDispatcher_addInstanceOnlyModifier
			= -192;
		
		public static final int	EventDispatcher_addStepModifier
			= -191;
		
		public static final int	EventDispatcher_addFieldOnlyModifier
			= -190;
		
		public static final int	EventDispatcher_addExceptionOnlyModifier
			= -189;
		
		public static final int	EventDispatcher_addLocationOnlyModifier
			= -188;
		
		public static final int	EventDispatcher_addClassExcludeModifier
			= -187;
		
		public static final int	EventDispatcher_addClassMatchModifier
			= -186;
		
		public static final int	EventDispatcher_addClassOnlyModifier
			= -185;
		
		public static final int	EventDispatcher_addThreadOnlyModifier
			= -184;
		
		public static final int	EventDispatcher_addCountModifier
			= -183;
	
		/**
		 * The Runtime entries take -38 to -41 in declaration order, between System_getOutputStream
		 * (-37) and String_indexOf (-42).
		 */
		public static final int	Runtime_exit
			= -38;
		
		public static final int Runtime_freeMemory
			= -39;
				
		public static final int Runtime_gc
			= -40;
		
		public static final int Runtime_totalMemory
			= -41;

	/**
	 * The Stepper entries are declared from -281 up to -277 and skip -279, which is String_equals.
	 */
	public static final int Stepper_notifyIncrStepAndWaitNextStep
		= -281;
	public static final int Stepper_initialize
		= -280;
	public static final int Stepper_waitNextStep
		= -278;
	public static final int Stepper_notifyIncrStep
		= -277;
	/**
	 * Math_abs, min and max use -209 to -211, with Systools_appendInteger at -212 and
	 * Class_isInstance at -213 next to them.
	 */
	public static final int Math_abs
		= -211;
	public static final int Math_min
		= -210;
	public static final int Math_max
		= -209;
	public static final int ImmutablesNatives_isImmutable
		= -249;
	public static final int ObjectGraphBrowser_fillArrayWithChildrenReferences
		= -218;
	public static final int ObjectGraphBrowser_getNbChildrenReferences
		= -217;
	/**
	 * The Immortals entries are scattered: -198 for isImmortal, -199 to -202 for totalMemory,
	 * freeMemory and setImmortal, -219 for switchAllocationIntoImmortals, and -251 for
	 * memoryNative.
	 */
	public static final int Immortals_memoryNative
		= -251;
	public static final int Immortals_switchAllocationIntoImmortals
		= -219;
	public static final int Immortals_setImmortal
		= -202;
	public static final int Immortals_freeMemory
		= -201;
	public static final int Immortals_totalMemory
		= -200;
	public static final int Util_throwExceptionInThread
		= -216;
	/**
	 * The four float and double bit conversions fill -99 to -102, directly below
	 * Class_isAssignableFrom at -98.
	 */
	public static final int Float_floatToIntBits
		= -102;
	public static final int Float_intBitsToFloat
		= -101;
	public static final int Double_doubleToLongBits
		= -100;
	public static final int Double_longBitsToDouble
		= -99;
	/**
	 * The Class entries fill -88 to -98, with isInstance apart at -213.
	 */
	public static final int Class_isInstance
		= -213;
	public static final int Class_isAssignableFrom
		= -98;
	public static final int Class_getResourceData
		= -97;
	public static final int Class_isPrimitive
		= -96;
	public static final int Class_isInterface
		= -95;
	public static final int Class_isArray
		= -94;
	public static final int Class_getModifiers
		= -93;
	public static final int Class_getSuperclass
		= -92;
	public static final int Class_newInstance
		= -91;
	public static final int Class_getName
		= -90;
	public static final int Class_forName
		= -89;
	public static final int Class_forSignature
		= -88;
	/**
	 * The File natives run from renameToNative at -87 down to deleteDirNative at -75, and
	 * listRootsNative sits at -314.
	 */
	public static final int File_renameToNative
		= -87;
	public static final int File_touchNative
		= -86;
	public static final int File_mkdirNative
		= -85;
	public static final int File_listNative
		= -84;
	public static final int File_lengthNative
		= -83;
	public static final int File_setReadOnlyNative
		= -82;
	public static final int File_setLastModifiedNative
		= -81;
	public static final int File_lastModifiedNative
		= -80;
	public static final int File_testNative
		= -79;
	public static final int File_getCanonicalNative
		= -78;
	public static final int File_existsNative
		= -77;
	public static final int File_deleteFileNative
		= -76;
	public static final int File_deleteDirNative
		= -75;
	/**
	 * The Thread natives here fill -67 to -74. The later ones, interrupted to getId, are -315 to
	 * -318 and -326 to -327.
	 */
	public static final int Thread_setPriorityNative
		= -74;
	public static final int Thread_yield
		= -73;
	public static final int Thread_currentThread
		= -72;
	public static final int Thread_start
		= -71;
	public static final int Thread_activeCount
		= -70;
	public static final int Thread_sleep
		= -69;
	public static final int Thread_interrupt
		= -68;
	public static final int Thread_enumerate
		= -67;
	public static final int ZipFile_size
		= -66;
	public static final int ZipFile_getBytes
		= -63;
	/**
	 * The file stream entries fill -53 to -62, output streams first and input streams after.
	 */
	public static final int FileOutputStream_writeByteNative
		= -62;
	public static final int FileOutputStream_writeNative
		= -61;
	public static final int FileOutputStream_openNative
		= -60;
	public static final int FileOutputStream_close
		= -59;
	public static final int FileInputStream_openNative
		= -58;
	public static final int FileInputStream_skip
		= -57;
	public static final int FileInputStream_readNative
		= -56;
	public static final int FileInputStream_readByteNative
		= -55;
	public static final int FileInputStream_available
		= -54;
	public static final int FileInputStream_close
		= -53;
	public static final int FileDescriptor_valid
		= -52;
	/**
	 * The System and Throwable entries fill -29 to -37 with the values slightly out of declaration
	 * order: getPropertyNative -35 precedes gc -36.
	 */
	public static final int System_getPropertyNative
		= -35;
	public static final int System_gc
		= -36;
	public static final int System_currentTimeMillis
		= -34;
	public static final int Throwable_internalError
		= -33;
	public static final int System_arraycopy
		= -32;
	public static final int System_in_read
		= -31;
	public static final int System_out_println_int
		= -30;
	public static final int System_out_println
		= -29;
	public static final int Systools_appendInteger
		= -212;
	/**
	 * The trigonometric and exponential entries fill -14 to -28. Math_ and XMath_ prefixes are
	 * interleaved, so the prefix does not mark a separate value range.
	 */
	public static final int Math_tan
		= -28;
	public static final int Math_sqrt
		= -27;
	public static final int Math_sin
		= -26;
	public static final int Math_rint
		= -25;
	public static final int XMath_pow
		= -24;
	public static final int Math_IEEEremainder
		= -23;
	public static final int Math_floor
		= -22;
	public static final int XMath_exp
		= -21;
	public static final int Math_cos
		= -20;
	public static final int Math_ceil
		= -19;
	public static final int XMath_atan2
		= -18;
	public static final int XMath_atan
		= -17;
	public static final int XMath_asin
		= -16;
	public static final int XMath_acos
		= -15;
	public static final int XMath_log
		= -14;
	/**
	 * At -1 this is the largest negative value. It is next to START_ID and above every named
	 * native identifier.
	 */
	public static final int Unknown
		= -1;
	/**
	 * Every native identifier above is less than this 0, so a native identifier is never positive.
	 */
	public static final int START_ID
		= 0;

	// File attribute kinds
	public static final int IsFile
		= 0;
	/**
	 * The file attribute kinds count up from IsFile at 0 to IsWriteOnly at 4 and are not native
	 * identifiers. Their 0 coincides with START_ID, so the same number reads as IsFile only where
	 * an attribute kind is expected.
	 */
	public static final int IsDirectory
		= 1;
	public static final int IsHidden
		= 2;
	public static final int IsReadOnly
		= 3;
	public static final int IsWriteOnly
		= 4;

}
