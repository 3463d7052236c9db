/*
 * Lets the interpreter call native methods through a natives layer and move arguments and results
 * between the two. isAvailable must already have returned true for a methodRef, because
 * invokeMethod takes its NativeMethodInfo from the available cache. invokeMethod then runs
 * manageArguments, the native call, manageReturnedValues and resetParameters, in that order.
 * Arguments are read from the interpreter stack and pushed one by one to the natives layer;
 * non-immortal arrays are pinned for the call and released afterwards. Descriptors with byte 76 in
 * an argument, array element or return position are rejected with ReferenceTypesNotSupported.
 * Every natives call goes through one lazily created NativesResolverI2jNatives.
 */
package ist.s3.natives;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import solritro.os.Monitor;

import ist.s3.S3;
import ist.s3.allocator.ObjectSP;
import ist.s3.hil.HILManager;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.tools.IntToObjectTable;

public class NativesResolver extends solriTro.lang.Object {
	
	/**
	 * The user defined exclusions from mocking
	 */
	solriTro.lang.String[] mockExcludes;
	/**
	 * The user defined paths to mock
	 */
	solriTro.lang.String mockPaths;

	/**
	 * A cache to avoid computing again the information of a
	 * method found not available.
	 */
	private IntToObjectTable notAvailableMethodsCache;
	
	/**
	 * A cache to avoid computing again the information of a
	 * method found available.
	 */
	private IntToObjectTable availableMethodsCache = new IntToObjectTable();
	/**
	 * Holds the NativesResolverI2jNatives that i2j_nativesInstance() creates on first use; every
	 * delegating method below calls through it.
	 */
	public Object i2j_nativesInstance;
	
	/**
	 * Creates a new native resolver taking the paths to mock and the exclusions
	 */
	public NativesResolver(solriTro.lang.String mockPaths, solriTro.lang.String[] mockExcludes) {
		super();
		notAvailableMethodsCache = new IntToObjectTable();
		this.mockPaths = mockPaths;
		this.mockExcludes = mockExcludes;
	}

	/**
	 * Tells whether the natives layer provides the method; the answer
	 * is cached.
	 */
	public boolean isAvailable(Interpretor interpretor, int methodRef) {
		// Fast path: both caches are read without the monitor, and a hit in either one avoids
		// computeInfo entirely.
		NativeMethodInfo p = (NativeMethodInfo) availableMethodsCache.at(methodRef);
		if(p != null)
			return true;
		NativeMethodInfo np =  (NativeMethodInfo) notAvailableMethodsCache.at(methodRef);
		if(np != null)
			return false;
		// The info is computed before taking the monitor, so two threads may both compute it; the
		// loser's result is returned to nobody and never stored.
		NativeMethodInfo nativeInfo = computeInfo(interpretor, methodRef);
		// Both caches are only written while holding S3Scheduler.monitorLoading, which other
		// loading code shares.
		Monitor m = S3Scheduler.monitorLoading;
		m.enter();
		try{
			// Check again under the monitor so that only one entry per methodRef is ever stored,
			// even when another thread finished first.
			p = (NativeMethodInfo) availableMethodsCache.at(methodRef);
			if(p != null)
				return true;
			np =  (NativeMethodInfo) notAvailableMethodsCache.at(methodRef);
			if(np != null)
				return false;
			// The answer comes from the natives layer. The info is kept in one of the two caches
			// either way, so later calls skip computeInfo and dispose can free it.
			boolean b  = isAvailable(nativeInfo);
			if(b){
				availableMethodsCache.atPut(methodRef, nativeInfo);
				return true;
			}else{
				notAvailableMethodsCache.atPut(methodRef, nativeInfo);
				return false;
			}
		}finally{
			// The monitor is released even if computeInfo's result check or the cache update
			// throws.
			m.exit();
		}
		
	}

	/**
	 * Invokes a native method through the natives layer.
	 */
	public void invokeMethod(Interpretor interpretor, int methodRef) {
		// Precondition: isAvailable returned true for this methodRef; otherwise this lookup yields
		// null.
		NativeMethodInfo nativeInfo  = (NativeMethodInfo) availableMethodsCache.at(methodRef);
		
		// Reading the interpreter stack is done with blocking turned off, and the native call
		// itself runs with blocking turned on.
		interpretor.blockingOperationOff();
		
		// spArguments holds the interpreter-stack address of each argument, which
		// manageReturnedValues needs to find the array pointers again.
		int spArguments = manageArguments(interpretor, nativeInfo);
		
		interpretor.blockingOperationOn();
		try{
			boolean success = invokeMethod(nativeInfo);
			// The exception message is fetched right after the call, before the return handling
			// and resetParameters touch the natives layer again.
			int message = success ? 0 : getExceptionMessage();
			interpretor.blockingOperationOff();
			// This also runs on failure, so the pushed arguments are popped and the pins released
			// before the exception is thrown.
			manageReturnedValues(interpretor, nativeInfo, spArguments, success);
			interpretor.blockingOperationOn();
			if(!success){
				throw new NativesResolverException(message, null);
			}
		}finally{
			// Runs on every path, including an exception thrown while handling the results, so the
			// parameters are reset and spArguments is always freed.
			resetParameters();
			SolritroRuntimeSupport.free(spArguments);
		}

	}
	
	/**
	 * Pushes the returned value of the native method on the interpretor
	 * stack (when the native succeeded). Also pops the pushed arguments and releases the pinned arrays.
	 */
	public void manageReturnedValues(Interpretor interpretor, NativeMethodInfo nativeInfo, int spArguments, boolean success){
		// Captured so that the thread allocation for argumentTypes can be released at the end with
		// freeAllocaObjects.
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		int stack = interpretor.stack;
		// The word just before the data of spArguments is read as its element count, so there is
		// one type slot per argument. Each slot gets 0 for a non-array argument, or 1 to 8 for an
		// array by element type.
		int argumentTypes = solritro.os.Thread.currentThread().allocateArray((Memories.intMemory[(int)(spArguments  - 4)>>(2)]), 4);
		int argumentTypesInsertionPtr = -1;
		int descriptor = nativeInfo.methodDescriptor;
		// Parsing starts at index 1, which skips the descriptor's first byte.
		int i = 1;
		for(;;){
			int desc = Memories.byteMemory[(descriptor + i*1)];
			// A byte other than 91 or 41 is a non-array argument and records type 0.
			if(desc != 91){
				if(desc == 41){
					// The return-type byte comes right after the byte 41 that ends the argument
					// list.
					int descriptorReturn = i + 1;
					int descReturn = Memories.byteMemory[(descriptor + descriptorReturn*1)];
						//Pop the pushed arguments and release the pinned arrays
						int argumentIndex = Memories.intMemory[(argumentTypes  - 4)>>(2)];
						for(;;){
							// Arguments are handled from last to first, the reverse of the order
							// manageArguments pushed them in.
							if(--argumentIndex < 0)break;
							int typeValue = Memories.intMemory[(argumentTypes + argumentIndex*4)>>(2)];
							int spArgument = Memories.intMemory[(spArguments + argumentIndex*4)>>(2)];
							//Immortal arrays were not pinned
							int objectPtr = Memories.intMemory[(spArgument)>>(2)];
							// Immortal arrays were pushed without a pin, so they are only popped.
							// The check is skipped for type 0, whose slot holds a scalar and not
							// an object pointer.
							if(typeValue != 0 && ObjectSP.isImmortal(objectPtr)){
								pop();
								continue;
							}
							// Array codes 1 to 8 pop the array and release the pin on the pointer
							// that popArray returns, while scalars are simply popped.
							switch(typeValue){
								case 1:		
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
									objectPtr = popArray();
									NativeInterface.releasePin(objectPtr);
									break;
								case 0: 
									pop();
									break;
								default:
									break;
							}
						}
						// Drops all argument bytes from the interpreter stack at once before the
						// result is pushed in their place.
						interpretor.sp -= nativeInfo.totalArgsSize;
						// Nothing is pushed when the call failed or when the return byte is 86.
						if(success && descReturn != 86){
							//Now we manage the multiple return types
							if(descReturn == 68){
								double returnVal = getDoubleReturn();
								// Doubles and floats are pushed as their raw bit patterns; a long
								// is pushed unchanged.
								interpretor.push(solriTro.lang.Double.doubleToLongBits(returnVal));
							}else if(descReturn == 74){
								long returnVal = getLongReturn();
								interpretor.push(returnVal);
							}else if(descReturn == 70){
								float returnVal = getFloatReturn();
								interpretor.push(solriTro.lang.Float.floatToIntBits(returnVal));
							}else if(descReturn == 73){
								int returnVal = getIntReturn();
								interpretor.push(returnVal);
							}else if(descReturn == 67){
								char returnVal = getCharReturn();
								// The mask keeps the char as a value from 0 to 65535 when it is
								// widened to int.
								interpretor.push(returnVal&65535);
							}else if(descReturn == 83){
								short returnVal = getShortReturn();
								// A short, like a byte below, is sign-extended when widened, so a
								// short return of -1 is pushed as -1.
								interpretor.push(returnVal);
							}else if(descReturn == 90){
								boolean returnVal = getBooleanReturn();
								// A boolean is pushed as 1 or 0.
								interpretor.push(returnVal ? 1 : 0);
							}else if(descReturn == 66){
								byte returnVal = getByteReturn();
								interpretor.push(returnVal);
							}
						}
						// This is the only exit from the loop, and it frees argumentTypes along
						// with any other thread allocation made since allocaPtr.
						solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
						return;
				}else{
					{
						Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 0;
					}
				}
			}
			else{
				int typeDesc;
				{
					{
						// The element-type byte follows the 91. Advancing i here makes the next
						// iteration resume after the element type.
						typeDesc = Memories.byteMemory[descriptor + ++i*1];
					}
				}
				// Element codes: double 8, long 7, float 6, int 5, short 4, char 3, byte 2,
				// boolean 1. Any other element byte writes nothing and leaves the insertion index
				// unchanged.
				if(typeDesc == 68){
					{
						Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 8;
					}
				}
				else{
					if(typeDesc == 74){
						{
							Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 7;
						}
					}
					else{
						if(typeDesc == 70){
							{
								Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 6;
							}
						}
						else{
						
							if(typeDesc == 73){
								{
									Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 5;
								}
							}
							else{
							
								if(typeDesc == 67){
									{
										Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 3;
									}
								}
								else{
								
									if(typeDesc == 83){
										{
											Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 4;
										}
									}
									else{
									
										if(typeDesc == 66){
											{
												Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 2;
											}
										}
										else{
										
											if(typeDesc == 90){
												{
													Memories.intMemory[(argumentTypes + ++argumentTypesInsertionPtr*4)>>(2)] = 1;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		i++;}
	}

	/**
	 * Loads the values of a method argument in a map to be used for
	 * the method invocation.
	 */
	public int manageArguments(Interpretor interpretor,NativeMethodInfo nativeInfo){
		int stack = interpretor.stack;
		int descriptor = nativeInfo.methodDescriptor;
		// currentSp starts at the first argument. For example, with sp at 1004 and totalArgsSize
		// 8, two ints are read at 1000 and 1004.
		long currentSp = interpretor.sp - nativeInfo.totalArgsSize + 4;
		// One int slot per argument, each set to that argument's stack address; the caller must
		// free it.
		final int spArguments = SolritroRuntimeSupport.allocateArray(nativeInfo.nbArguments,4);
		int argIndex = -1;
		for(int i = 1; ; i++){
			int argumentValueDesc = Memories.byteMemory[descriptor + i*1];
			// Byte 41 ends the argument list. The return type is only checked here, after every
			// argument has been pushed.
			if(argumentValueDesc ==  41){
				int descReturn = Memories.byteMemory[(descriptor + i + 1)*1];

				if(descReturn == 76 || descReturn == 91){
					throw NativesResolverException.ReferenceTypesNotSupported;
				}
				break;
			}
			{
				// The slot address is recorded before the value is read, so that
				// manageReturnedValues can find an array's object pointer again.
				Memories.intMemory[(spArguments + ++argIndex*4)>>(2)] = (int)currentSp;
			}
			if(argumentValueDesc ==  91){
				int typeDesc;
				{
					{
						typeDesc = Memories.byteMemory[descriptor + ++i*1];
					}
				}
				// Arrays whose element byte is 91 or 76 are rejected.
				if(typeDesc == 91 || typeDesc ==76){
					throw NativesResolverException.ReferenceTypesNotSupported;
				}
				int arrayPtr = Memories.intMemory[(int)(currentSp)>>(2)];
				// A null array is pushed as a null marker, with no length read and no pin taken.
				if(arrayPtr == 0){
					pushNullArray();
				}else{
					// The word at offset 72 of the array object is passed as its length.
					int lengthPtr = arrayPtr + 72;
					int length = Memories.intMemory[lengthPtr>>2];
					int uid = arrayPtr;
					// Immortal arrays are identified by the allocator's UID, narrowed to int, and
					// are not pinned. All other arrays are pinned, and the value returned by the
					// pin is passed as the uid.
					if(ObjectSP.isImmortal(arrayPtr)){
						long uid2;
						{
							uid2 = S3.INSTANCE.allocator.getImmortalUID(uid);
						}
						uid = (int)uid2;
						{
							if(typeDesc == 68)pushImmortalDoubleArray(uid, length);
							else{
							
								if(typeDesc == 74)pushImmortalLongArray(uid, length);
								else{
								
									if(typeDesc == 70)pushImmortalFloatArray(uid, length);
									else{
									
										if(typeDesc == 73)pushImmortalIntArray(uid, length);
										else{
										
											if(typeDesc == 67)pushImmortalCharArray(uid, length);
											else{
											
												if(typeDesc == 83)pushImmortalShortArray(uid, length);
												else{
												
													if(typeDesc == 66)pushImmortalByteArray(uid, length);
													else{
													
														if(typeDesc == 90)pushImmortalBooleanArray(uid, length);
													}
												}
											}
										}
									}
								}
							}
						}
					}
					else{
						uid = NativeInterface.pin__List_s3_allocator_ObjectSP_2(arrayPtr); //Pinning
						{
							if(typeDesc == 68)pushDoubleArray(uid, length);
							else{
							
								if(typeDesc == 74)pushLongArray(uid, length);
								else{
								
									if(typeDesc == 70)pushFloatArray(uid, length);
									else{
									
										if(typeDesc == 73)pushIntArray(uid, length);
										else{
										
											if(typeDesc == 67)pushCharArray(uid, length);
											else{
											
												if(typeDesc == 83)pushShortArray(uid, length);
												else{
												
													if(typeDesc == 66)pushByteArray(uid, length);
													else{
													
														if(typeDesc == 90)pushBooleanArray(uid, length);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// An array reference takes a single 4-byte slot.
				currentSp = currentSp + 4;
			}
			else{
				if(argumentValueDesc ==  76){
					throw NativesResolverException.ReferenceTypesNotSupported;
				}
				else
				{
						if(argumentValueDesc ==  68){
							double d;
							{
								// Doubles and longs are read as 8 bytes and advance currentSp by
								// 8; every other argument uses 4.
								long l = Memories.getLong((int)currentSp);
								d = solriTro.lang.Double.longBitsToDouble(l);
							}
							pushDouble(d);
							currentSp = currentSp + 8;
						}
				
					else{
					
						if(argumentValueDesc ==  74){
							long l = Memories.getLong((int)currentSp);
							pushLong(l);
							currentSp = currentSp + 8;
						}
						else{
				
							if(argumentValueDesc ==  70){
								float f;
								{
									int i1 = Memories.intMemory[(int)(currentSp)>>(2)];
									f = solriTro.lang.Float.intBitsToFloat(i1);
								}
								pushFloat(f);
								currentSp = currentSp + 4;
							}
							else{
				
								if(argumentValueDesc ==  73){
									int value = Memories.intMemory[(int)(currentSp)>>(2)];
									pushInt(value);
									currentSp = currentSp + 4;
								}
								else{
								
									if(argumentValueDesc ==  67){
										// Char, short and byte values are narrowed by cast from a
										// full 4-byte slot.
										char c = (char)Memories.intMemory[(int)(currentSp)>>(2)];
										pushChar(c);
										currentSp = currentSp + 4;
									}
									else{
									
										if(argumentValueDesc ==  83){
											short s = (short)Memories.intMemory[(int)(currentSp)>>(2)];
											pushShort(s);
											currentSp = currentSp + 4;
										}
										else{
										
											if(argumentValueDesc ==  66){
												byte b = (byte)Memories.intMemory[(int)(currentSp)>>(2)];
												pushByte(b);
												currentSp = currentSp + 4;
											}
											else{
											
												if(argumentValueDesc ==  90){
													int value = Memories.intMemory[(int)(currentSp)>>(2)];
													// Only a slot value of exactly 1 becomes true; any
													// other value, including 2, is passed as false.
													pushBoolean(value == 1);
													currentSp = currentSp + 4;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return spArguments;
	}
	/**
	 * Computes the information of a native method, to be done only once.
	 */
	public NativeMethodInfo computeInfo(Interpretor interpretor, int methodRef){
		// The alloca mark is handed to i2j_return together with the new NativeMethodInfo.
		int allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
		final Loader loader = interpretor.getLoader();
		final SymbolsTable symbols = loader.symbols;
		final int method = methodRef;
		final int classNameIndex;
		{
			// The method record is read at offsets 20, 40 and 44 for the class id, the method name
			// symbol and the descriptor symbol.
			classNameIndex = Memories.intMemory[(method + 20)>>(2)];
		}
		int className;
		{
			final Type classSym;
			{
				classSym = loader.getTypeFromId(classNameIndex);
			}
			int classNameLen = symbols.charsLength(classSym.name);
			// Each symbol is copied into a new byte array sized by charsLength.
			className = SolritroRuntimeSupport.allocateArray (classNameLen,1);
			symbols.bytes__I_3B(classSym.name,className);
		}
		int methodName;
		{
			final int methodNameIndex;
			{
				methodNameIndex = Memories.intMemory[(method + 40)>>(2)];
			}
			int methodNameLen = symbols.charsLength(methodNameIndex);
			methodName = SolritroRuntimeSupport.allocateArray (methodNameLen,1);
			symbols.bytes__I_3B(methodNameIndex,methodName);
		}
		int descriptor;
		{
			final int descriptorIndex;
			{
				descriptorIndex = Memories.intMemory[(method + 44)>>(2)];
			}
			int descriptorLen = symbols.charsLength (descriptorIndex);
			descriptor = SolritroRuntimeSupport.allocateArray(descriptorLen,1);
			symbols.bytes__I_3B(descriptorIndex,descriptor);
		}
		// A two-word scratch area filled by computeTotalArgsSize; its first and second words
		// become the last two constructor arguments.
		int infos = solritro.os.Thread.currentThread().allocateArray(8,1);
		HILManager.computeTotalArgsSize(descriptor,infos);
		return (NativeMethodInfo) SolritroRuntimeSupport.i2j_return(new NativeMethodInfo(className, null, methodName, null, descriptor, null,Memories.intMemory[(infos + 0)>>(2)], Memories.intMemory[(infos + 4)>>(2)]),allocaPtr);
	}

	@Override
	public void dispose (){
		// Each cache is set to null after disposal, so a second dispose call does nothing.
		if(availableMethodsCache != null){
			disposeTable(availableMethodsCache);
			availableMethodsCache = null;
		}
		if (notAvailableMethodsCache != null){
			disposeTable(notAvailableMethodsCache);
			notAvailableMethodsCache = null;
		}
	}
	private void disposeTable(IntToObjectTable table){
		// Every stored info is disposed, null slots are skipped, and then the values array and the
		// table itself are freed.
		solriTro.lang.Object[] classFiles = table.values();
		for (int i = classFiles.length; --i >= 0;){
			NativeMethodInfo nativeMethodInfo = (NativeMethodInfo) classFiles[i];
			if (nativeMethodInfo != null){
				nativeMethodInfo.dispose();
			}
		}
		SolritroRuntimeSupport.free(classFiles);
		table.dispose();			
	}
	
	//The following methods delegate to the natives layer.
	public boolean isAvailable(NativeMethodInfo nativeInfo){
		// This and the following methods only forward to the NativesResolverI2jNatives instance.
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).isAvailable(nativeInfo);
	}
	public boolean invokeMethod(NativeMethodInfo nativeInfo){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).invokeMethod(nativeInfo);
	}

	public int getExceptionMessage(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getExceptionMessage();
	}
	public void resetParameters(){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).resetParameters();
	}
	public void pushBoolean(boolean b){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushBoolean(b);
	}
	public void pushByte(byte b){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushByte(b);
	}
	public void pushChar(char c){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushChar(c);
	}
	public void pushShort(short s){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushShort(s);
	}
	public void pushInt(int i){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushInt(i);
	}
	public void pushFloat(float f){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushFloat(f);
	}
	public void pushLong(long l){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushLong(l);
	}
	public void pushDouble(double d){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushDouble(d);
	}
	
	public void pushNullArray(){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushNullArray();
	}
	public void pushBooleanArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushBooleanArray((int)uid,length);
	}
	public void pushByteArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushByteArray((int)uid,length);
	}
	public void pushCharArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushCharArray((int)uid,length);
	}
	public void pushShortArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushShortArray((int)uid,length);
	}
	public void pushIntArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushIntArray((int)uid,length);
	}
	public void pushFloatArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushFloatArray((int)uid,length);
	}
	public void pushLongArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushLongArray((int)uid,length);
	}
	public void pushDoubleArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushDoubleArray((int)uid,length);
	}
	public void pushImmortalBooleanArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalBooleanArray((int)uid,length);
	}
	public void pushImmortalByteArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalByteArray((int)uid,length);
	}
	public void pushImmortalCharArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalCharArray((int)uid,length);
	}
	public void pushImmortalShortArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalShortArray((int)uid,length);
	}
	public void pushImmortalIntArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalIntArray((int)uid,length);
	}
	public void pushImmortalFloatArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalFloatArray((int)uid,length);
	}
	public void pushImmortalLongArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalLongArray((int)uid,length);
	}
	public void pushImmortalDoubleArray(int uid,int length){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pushImmortalDoubleArray((int)uid,length);
	}
	
	public void pop(){
		((NativesResolverI2jNatives)(i2j_nativesInstance())).pop();
	}
	public int popArray(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).popArray();
	}

	public boolean getBooleanReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getBooleanReturn();
	}
	public byte getByteReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getByteReturn();
	}
	public char getCharReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getCharReturn();
	}
	public short getShortReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getShortReturn();
	}
	public int getIntReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getIntReturn();
	}
	public float getFloatReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getFloatReturn();
	}
	public long getLongReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getLongReturn();
	}
	public double getDoubleReturn(){
		return ((NativesResolverI2jNatives)(i2j_nativesInstance())).getDoubleReturn();
	}
	
	
	public Object i2j_nativesInstance(){
		// The instance is created on first use and then reused by every delegating call.
		if(i2j_nativesInstance == null){
			i2j_nativesInstance = new NativesResolverI2jNatives(this);
		}
		return i2j_nativesInstance;
	}
	
	public solriTro.lang.String i2j_setStringHelper(int fieldID, solriTro.lang.String string) {
		// fieldID 0 appends the string to mockPaths and returns the result; any other ID changes
		// nothing and returns null.
		switch (fieldID) {
		case 0: {
			mockPaths = mockPaths.concat(string);
			return mockPaths;
		}
		}
		return null;
	}
}
