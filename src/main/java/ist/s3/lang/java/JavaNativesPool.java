/*
 * Binds native methods of a fixed set of library types to handlers run by the interpreter. addr
 * turns a method's declaring type and name symbols into a negative native number, and invokeNative
 * later switches on that number to call the matching static handler. Handlers take their arguments
 * from the interpreter's operand stack in reverse push order, read and write object fields at
 * fixed byte offsets in Memories, then push a result or raise an exception with throwNew and
 * return. A number returned by addr only works if invokeNative has a case for it. The time offset
 * and network system fields are shared by several handlers.
 */
package ist.s3.lang.java;

import com.fenreren.drivers.network.NetworkSystem;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.symbols.InternalSymbols;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;
import solritro.os.Monitor;
import ist.s3.monitoring.MonitoredThread;
import ist.s3.monitoring.ThreadMonitoring;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.allocator.ObjectSP;
import ist.s3.bon.ByteArray;
import ist.s3.bon.ResourceBufferSP;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.tool.StringUtil;
import solriTro.io.FileDescriptor;
import solriTro.io.FileInputStream;
import solriTro.lang.support.SolritroRuntimeSupport;
import solritro.os.OSSupport;
import ist.s3.FatalError;
import ist.s3.JavaNativeTime;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.kf.Kernel;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.symbols.SymbolsTable;
import ist.s3.tool.ObjectInspector;
import solriTro.lang.Array;
import ist.s3.allocator.Allocator;
import ist.s3.kf.Module;
import solriTro.lang.SystemOut;
import ist.s3.io.fs.FileSystem;
import ist.s3.load.FieldInfo;
import ist.tools.ArrayOfChars;
import ist.s3.load.Interface;
import com.fenreren.drivers.Resource;
import com.fenreren.drivers.network.ClientSocket;
import com.fenreren.drivers.network.S3NetworkSystem;
import com.fenreren.drivers.network.ServerSocket;
import ist.s3.SupportNumber;
import ist.s3.constants.Constants;
import ist.s3.constants.InvalidConstantError;
import ist.s3.monitoring.jtwp.JTWPManager;
import ist.s3.proc.ConventionCallSP;
import ist.s3.tool.NewResource;

/**
 * The numbers addr returns are the case labels of invokeNative, so a new native method needs an
 * entry in both methods, with the same number, before it can run.
 */
public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
    /**
     * Milliseconds added to the OS clock to form application time; it is set to 0 in
     * i2j_clinitCall and recomputed by CurrentTime_set. If the OS reads 1000 when the application
     * asks for 6000, the offset becomes 5000, and System_currentTimeMillis then returns OS time
     * plus 5000.
     */
    public static long currentTimeMillisOffset;
    /**
     * Network system created and opened in i2j_clinitCall; createServerSocket builds server
     * sockets from it, while the other network handlers reach sockets through resource ids
     * instead.
     */
    public static NetworkSystem networkSystem;

    /**
     * Returns the native identifier of the given method, or the result of
     * unknown(m) when the method has no native implementation.
     *
     * @param m  the method info reference
     * @return int  the native identifier
     */
    @Override
    public int addr(MethodInfo m) {
        // Both values are symbol indices, so names are compared with == against the interned
        // constants in InternalSymbols and JavaSymbols rather than by string content.
        int name = m.name;

        int typeName = m.type.name();

        // Dispatch first selects the declaring type, then tests the method name inside that
        // branch; a method of a recognised type whose name matches nothing still ends in
        // unknown(m).
        if (typeName == JavaSymbols.JavaLangObject) {

            if (name == InternalSymbols.cloneNative) {
                // Each number here needs a case in invokeNative; cloneNative on Object, for
                // instance, maps to -2, which invokeNative sends to Object_cloneNative.
                return -2;
            }

            if (name == InternalSymbols.getClass) {
                // getClass (-5) and originalGetClass (-300) are distinct numbers but both end in
                // Object_originalGetClass, because Object_getClass simply forwards to it.
                return -5;
            }

            if (name == InternalSymbols.waitNative) {
                // wait, notify and notifyAll get -6, -7 and -8; their handlers pop the receiver
                // and, for wait, first a long timeout.
                return -6;
            }

            if (name == InternalSymbols.notify) {
                return -7;
            }

            if (name == InternalSymbols.notifyAll) {
                return -8;
            }

            if (name == InternalSymbols.thisContext) {
                // thisContext and getAOPStub use numbers far from the rest of Object's block;
                // invokeNative routes them to Object_thisContext and Object_getAOPStub.
                return -255;
            }

            if (name == InternalSymbols.getAOPStub) {
                return -256;
            }

            if (name == JavaSymbols.originalGetClass) {
                return -300;
            }

            return unknown(m);
        } else
            if (typeName == JavaSymbols.JavaLangMath) {

                // Math's floating-point natives reach handlers that let the processor compute on
                // the operand stack in place; max, min and abs below use -209 to -211 and are
                // computed on Java ints.
                if (name == InternalSymbols.ceil) {
                    return -19;
                }

                if (name == InternalSymbols.cos) {
                    return -20;
                }

                if (name == InternalSymbols.floor) {
                    return -22;
                }

                if (name == InternalSymbols.IEEEremainder) {
                    return -23;
                }

                if (name == InternalSymbols.rint) {
                    return -25;
                }

                if (name == InternalSymbols.sin) {
                    return -26;
                }

                if (name == InternalSymbols.sqrt) {
                    return -27;
                }

                if (name == InternalSymbols.tan) {
                    return -28;
                }

                // max, min and abs are matched on the name alone, without looking at the
                // descriptor, and reach the int-based handlers Math_max, Math_min and Math_abs.
                if (name == InternalSymbols.max) {
                    return -209;
                }

                if (name == InternalSymbols.min) {
                    return -210;
                }

                if (name == InternalSymbols.abs) {
                    return -211;
                }
                // acos, asin, atan, atan2, log, exp and pow reuse the numbers of the XMath branch
                // further down, so both declaring types reach the same XMath_ handlers.
                if (name == InternalSymbols.acos) {
                    return -15;
                }

                if (name == InternalSymbols.asin) {
                    return -16;
                }

                if (name == InternalSymbols.atan) {
                    return -17;
                }

                if (name == InternalSymbols.atan2) {
                    return -18;
                }

                if (name == InternalSymbols.log) {
                    return -14;
                }

                if (name == InternalSymbols.exp) {
                    return -21;
                }

                if (name == InternalSymbols.pow) {
                    return -24;
                }

                // The double and float variants of copySign, nextAfter and scalb get separate
                // numbers because their handlers pop operands of different widths: doubles come
                // off the stack with popLong, floats with pop.
                if (name == InternalSymbols.copySignD) {
                    return -328;
                }

                if (name == InternalSymbols.copySignF) {
                    return -329;
                }

                if (name == InternalSymbols.nextAfterD) {
                    return -330;
                }

                if (name == InternalSymbols.nextAfterF) {
                    return -331;
                }

                if (name == InternalSymbols.scalbD) {
                    return -332;
                }

                if (name == InternalSymbols.scalbF) {
                    return -333;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangSystem_out) {

                // System_out is matched as a type of its own: println with an object gets -29 and
                // the int variant -30, whose handler prints an "int : " prefix.
                if (name == InternalSymbols.println) {
                    return -29;
                }

                if (name == InternalSymbols.println_int) {
                    return -30;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangSystem_in) {

                // The handler for read on System_in does not wait for input; it pushes -1 when no
                // byte is available.
                if (name == InternalSymbols.read) {
                    return -31;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangSystem) {

                // arraycopy (-32) reads its five arguments straight from stack memory rather than
                // through pop; see System_arraycopy.
                if (name == InternalSymbols.arraycopy) {
                    return -32;
                }

                if (name == InternalSymbols.getPropertyNative) {
                    return -35;
                }

                // System's gc (-36) and Runtime's gc (-40) are different numbers because
                // Runtime_gc first pops the Runtime receiver and then reuses System_gc.
                if (name == InternalSymbols.gc) {
                    return -36;
                }

                if (name == InternalSymbols.getOutputStream) {
                    return -37;
                }

                // hashCode on System reaches System_hashcode, which pushes the hash word stored in
                // the object's header.
                if (name == InternalSymbols.hashCode) {
                    return -195;
                }

                if (name == InternalSymbols.intern) {
                    return -44;
                }

                if (name == InternalSymbols.toStringStackTrace) {
                    return -49;
                }

                if (name == InternalSymbols.getStackTrace) {
                    return -50;
                }

                // -418 builds an array of the frames saved for OutOfMemoryError; see
                // System_stackIpsForOutOfMemoryError.
                if (name == InternalSymbols.stackIpsForOutOfMemoryError) {
                    return -418;
                }

                // currentTimeMillis (-34) includes the application offset, while nanoTime (-325)
                // reaches CurrentTime_getNanos, the same handler as -313.
                if (name == InternalSymbols.currentTimeMillis) {
                    return -34;
                }

                if (name == InternalSymbols.nanoTime) {
                    return -325;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangStackTraceElement) {

                if (name == InternalSymbols.getClass) {
                    // Because the type is chosen first, getClass here yields -321 rather than
                    // Object's -5, even though the name symbol is the same.
                    return -321;
                }

                if (name == InternalSymbols.getFileName) {
                    return -322;
                }

                if (name == InternalSymbols.getLineNumber) {
                    return -323;
                }

                if (name == InternalSymbols.getMethodName) {
                    return -324;
                }

                return unknown(m);
            } else if (typeName == JavaSymbols.JavaLangThrowable) {
                if (name == InternalSymbols.internalError) {
                    // internalError is the only Throwable native here; its handler prints the
                    // throwable's stack trace.
                    return -33;
                }

                return unknown(m);
            } else if (typeName == JavaSymbols.JavaLangRuntime) {

                if (name == InternalSymbols.exit0) {
                    // exit0 and exit have different numbers but invokeNative sends both to
                    // Runtime_exit.
                    return -334;
                }

                if (name == InternalSymbols.exit) {
                    return -38;
                }

                if (name == InternalSymbols.freeMemory) {
                    // freeMemory and totalMemory report the simulated heap kept by
                    // MemorySimulation, not the host's memory.
                    return -39;
                }

                if (name == InternalSymbols.gc) {
                    return -40;
                }

                if (name == InternalSymbols.totalMemory) {
                    return -41;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.IstSupportLangSystools
                    || typeName == JavaSymbols.ComIs2tVmSupportSystools) {
                // Two type names share this branch, so either declaring type gets the same four
                // numbers.
                if (name == InternalSymbols.regionMatches) {
                    return -46;
                }
                if (name == InternalSymbols.byteArrayToCharArray) {
                    return -47;
                }
                if (name == InternalSymbols.charArrayToByteArray) {
                    return -48;
                }
                if (name == InternalSymbols.appendInteger) {
                    return -212;
                }
                return unknown(m);
            }

            else if (typeName == JavaSymbols.JavaLangString) {

                // The handlers for indexOf and lastIndexOf return their result by overwriting the
                // string slot on the stack rather than by pushing.
                if (name == InternalSymbols.indexOf) {
                    return -42;
                }

                if (name == InternalSymbols.lastIndexOf) {
                    return -43;
                }

                if (name == InternalSymbols.hashCodeNative) {
                    // -45 computes the hash and caches it in the string; equals (-279) compares
                    // code units one by one.
                    return -45;
                }

                if (name == InternalSymbols.equals) {
                    return -279;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFileDescriptor) {

                if (name == InternalSymbols.classInitialization) {
                    // classInitialization binds the static in, out and err descriptors to the file
                    // system's standard streams.
                    return -51;
                }

                if (name == InternalSymbols.valid) {
                    return -52;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFileInputStream) {

                if (name == InternalSymbols.close) {
                    // close gets -53 here but -59 in the output-stream branch; the declaring type
                    // decides which handler runs.
                    return -53;
                }

                if (name == InternalSymbols.available) {
                    return -54;
                }

                if (name == InternalSymbols.readByteNative) {
                    return -55;
                }

                if (name == InternalSymbols.readNative) {
                    return -56;
                }

                if (name == InternalSymbols.skip) {
                    return -57;
                }

                if (name == InternalSymbols.openNative) {
                    // openNative pushes 0 on success and -1 when the file system cannot open the
                    // path; it does not raise.
                    return -58;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFileOutputStream) {

                if (name == InternalSymbols.close) {
                    return -59;
                }

                if (name == InternalSymbols.openNative) {
                    return -60;
                }

                if (name == InternalSymbols.writeNative) {
                    // writeNative copies through a 4096-byte buffer; writeByteNative writes a
                    // single byte.
                    return -61;
                }

                if (name == InternalSymbols.writeByteNative) {
                    return -62;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFile) {

                if (name == JavaSymbols.deleteDirNative) {
                    // Each File handler turns its path byte array into a C string, calls the file
                    // system with it and frees the string afterwards.
                    return -75;
                }

                if (name == JavaSymbols.deleteFileNative) {
                    return -76;
                }

                if (name == JavaSymbols.existsNative) {
                    return -77;
                }

                if (name == JavaSymbols.getCanonicalNative) {
                    return -78;
                }

                if (name == JavaSymbols.testNative) {
                    return -79;
                }

                if (name == JavaSymbols.lastModifiedNative) {
                    return -80;
                }

                if (name == JavaSymbols.setLastModifiedNative) {
                    return -81;
                }

                if (name == JavaSymbols.setReadOnlyNative) {
                    return -82;
                }

                if (name == JavaSymbols.lengthNative) {
                    return -83;
                }

                if (name == JavaSymbols.listNative) {
                    return -84;
                }

                if (name == JavaSymbols.listRootsNative) {
                    // listRootsNative maps to -314; its handler fills a char array from a buffer
                    // of at most 26 root characters.
                    return -314;
                }

                if (name == JavaSymbols.mkdirNative) {
                    return -85;
                }

                if (name == JavaSymbols.touchNative) {
                    return -86;
                }

                if (name == JavaSymbols.renameToNative) {
                    return -87;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaUtilZipZipFile) {

                if (name == JavaSymbols.getBytes) {
                    // The ZipFile handlers pop their arguments and push 0 without reading any
                    // archive.
                    return -63;
                }

                if (name == JavaSymbols.isValidEntry) {
                    return -64;
                }

                if (name == JavaSymbols.getEntriesName) {
                    return -65;
                }

                if (name == JavaSymbols.size) {
                    return -66;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangThread) {

                if (name == InternalSymbols.interruptNative) {
                    // interruptNative (-68) and isInterrupted (-316) find a thread from its
                    // application object, while interrupted (-315) tests the calling thread.
                    return -68;
                }

                if (name == InternalSymbols.interrupted) {
                    return -315;
                }

                if (name == InternalSymbols.isInterrupted) {
                    return -316;
                }

                if (name == InternalSymbols.sleepNative) {
                    // sleepNative blocks the interpreter thread and raises InterruptedException
                    // when the sleep is cut short.
                    return -69;
                }

                if (name == InternalSymbols.activeCount) {
                    return -70;
                }

                if (name == InternalSymbols.start) {
                    // start (-71) refuses a thread that already has an interpreter or whose
                    // started field is set.
                    return -71;
                }

                if (name == InternalSymbols.currentThread) {
                    return -72;
                }

                if (name == InternalSymbols.yield) {
                    return -73;
                }

                if (name == InternalSymbols.setPriorityNative) {
                    return -74;
                }

                if (name == InternalSymbols.invokeMainThread) {
                    // invokeMainThread pushes the user arguments and invokes the program's main
                    // method.
                    return -318;
                }

                if (name == InternalSymbols.getStateNative) {
                    return -326;
                }

                if (name == InternalSymbols.getId) {
                    return -327;
                }

                if (name == InternalSymbols.enumerate) {
                    // enumerate reuses ThreadInfo_getAllAliveThreads, so it has the same
                    // pop-array, push-count contract.
                    return -67;
                }

                if (name == InternalSymbols.holdsLock) {
                    return -317;
                }

                return unknown(m);
            }

            else
                if (typeName == JavaSymbols.JavaLangClass) {

                    if (name == InternalSymbols.forSignature) {
                        // forSignature accepts one-letter primitive codes as well as class names;
                        // forName accepts dotted names only.
                        return -88;
                    }

                    if (name == InternalSymbols.forName) {
                        return -89;
                    }

                    if (name == InternalSymbols.getName) {
                        return -90;
                    }

                    if (name == InternalSymbols.newInstance) {
                        // newInstance calls the class's own no-argument constructor and checks
                        // access against the calling type.
                        return -91;
                    }

                    if (name == InternalSymbols.getSuperclass) {
                        return -92;
                    }

                    if (name == InternalSymbols.getModifiers) {
                        return -93;
                    }

                    if (name == InternalSymbols.isArray) {
                        return -94;
                    }

                    if (name == InternalSymbols.isInterface) {
                        return -95;
                    }

                    if (name == InternalSymbols.isPrimitive) {
                        return -96;
                    }

                    if (name == InternalSymbols.getResourceData) {
                        // getResourceData pushes the resource as a new Java byte array, or null
                        // when it is not found.
                        return -97;
                    }
                    if (name == InternalSymbols.isAssignableFrom) {
                        return -98;
                    }

                    if (name == InternalSymbols.isInstance) {
                        // isInstance pushes false for a null argument rather than raising.
                        return -213;
                    }

                    return unknown(m);

                }

                else if (typeName == JavaSymbols.JavaLangRefSoftReference) {
                    if (name == InternalSymbols.getTimestamp) {
                        // getTimestamp reads the raw OS clock, without the application time
                        // offset.
                        return -335;

                    }
                    return unknown(m);
                } else
                    /*********************************************/
                    /* Layer: java.lang.Double, java.lang.Float */
                    /*********************************************/
                    if (typeName == JavaSymbols.JavaLangDouble) {

                        if (name == InternalSymbols.longBitsToDouble) {
                            // longBitsToDouble, doubleToRawLongBits, intBitsToFloat and
                            // floatToRawIntBits have empty handlers: the stack already holds the
                            // bit pattern, so nothing needs to change.
                            return -99;
                        }

                        if (name == InternalSymbols.doubleToLongBits) {
                            return -100;
                        }

                        if (name == InternalSymbols.doubleToRawLongBits) {
                            return -319;
                        }

                        return unknown(m);

                    } else if (typeName == JavaSymbols.JavaLangFloat) {

                        if (name == InternalSymbols.intBitsToFloat) {
                            // The float conversions mirror the double ones; only floatToIntBits
                            // changes the value, replacing any NaN with the canonical one.
                            return -101;
                        }

                        if (name == InternalSymbols.floatToIntBits) {
                            return -102;
                        }

                        if (name == InternalSymbols.floatToRawIntBits) {
                            return -320;
                        }

                        return unknown(m);

                        /************************************************/
                        /* ejBon-related interface basic operations */
                        /************************************************/
                    } else
                        if (typeName == JavaSymbols.ejBonImmortals) {
                            if (name == JavaSymbols.isImmortal) {
                                // Several names share a number here: isImmortal and
                                // isImmortalNative both give -199, freeMemory and freeMemoryNative
                                // -201, setImmortal and immortalNative -202.
                                return -199;
                            }
                            if (name == JavaSymbols.totalMemory) {
                                return -200;
                            }
                            if (name == JavaSymbols.freeMemory) {
                                return -201;
                            }
                            if (name == JavaSymbols.setImmortal) {
                                return -202;
                            }

                            if (name == JavaSymbols.isImmortalNative) {
                                return -199;
                            }

                            if (name == JavaSymbols.memoryNative) {
                                // memoryNative (-251) reports the amount already allocated in
                                // immortal memory, while totalMemory (-200) reports the configured
                                // maximum.
                                return -251;
                            }

                            if (name == JavaSymbols.freeMemoryNative) {
                                return -201;
                            }

                            if (name == JavaSymbols.immortalNative) {
                                return -202;
                            }

                            if (name == JavaSymbols.switchAllocationIntoImmortals) {
                                // switchAllocationIntoImmortals only sets a flag on the calling
                                // interpreter; it moves no object.
                                return -219;
                            }
                            return unknown(m);
                        }
                        // byte array support for immortals
                        else if (typeName == JavaSymbols.ejBonByteArray) {

                            if (name == JavaSymbols.isBigEndian) {
                                // Overloads here are told apart by nbArguments; in each pair the
                                // longer form takes a trailing endianness flag, so readShort with
                                // 2 arguments gives -368 and with 3 gives -369.
                                return -366;
                            } else if (name == JavaSymbols.readUnsignedByte) {
                                return -367;
                            } else if (name == JavaSymbols.readShort && m.nbArguments == 2) {
                                return -368;
                            } else if (name == JavaSymbols.readShort && m.nbArguments == 3) {
                                return -369;
                            } else if (name == JavaSymbols.readChar && m.nbArguments == 2) {
                                return -370;
                            } else if (name == JavaSymbols.readChar && m.nbArguments == 3) {
                                return -371;
                            } else if (name == JavaSymbols.readInt && m.nbArguments == 2) {
                                return -372;
                            } else if (name == JavaSymbols.readInt && m.nbArguments == 3) {
                                return -373;
                            } else if (name == JavaSymbols.readLong && m.nbArguments == 2) {
                                return -374;
                            } else if (name == JavaSymbols.readLong && m.nbArguments == 3) {
                                return -375;
                            } else if (name == JavaSymbols.writeShort && m.nbArguments == 3) {
                                return -376;
                            } else if (name == JavaSymbols.writeShort && m.nbArguments == 4) {
                                return -377;
                            } else if (name == JavaSymbols.writeInt && m.nbArguments == 3) {
                                return -378;
                            } else if (name == JavaSymbols.writeInt && m.nbArguments == 4) {
                                return -379;
                            } else if (name == JavaSymbols.writeLong && m.nbArguments == 4) {
                                return -380;
                            } else if (name == JavaSymbols.writeLong && m.nbArguments == 5) {
                                return -381;
                            } else if (name == JavaSymbols.clear) {
                                // clear (-382) fills a range with zeros and set (-383) with a
                                // given byte.
                                return -382;
                            } else if (name == JavaSymbols.set) {
                                return -383;
                            }
                            return unknown(m);

                        }
                        else if (typeName == JavaSymbols.ejBonResourceBuffer) {
                            if (name == JavaSymbols.open) {
                                // open and close manage the buffer; the reads decode
                                // variable-length integers, strings, single bytes and fixed-width
                                // platform values.
                                return -384;
                            } else if (name == JavaSymbols.close) {
                                return -385;
                            } else if (name == JavaSymbols.readVarSInt) {
                                return -386;
                            } else if (name == JavaSymbols.readVarUInt) {
                                return -387;
                            } else if (name == JavaSymbols.readVarLong) {
                                return -388;
                            } else if (name == JavaSymbols.readString) {
                                return -389;
                            } else if (name == JavaSymbols.readUnsignedByte) {
                                // readUnsignedByte gets -390 here but -367 for ByteArray, as the
                                // type branch decides.
                                return -390;
                            } else if (name == JavaSymbols.readSignedByte) {
                                return -391;
                            } else if (name == JavaSymbols.platformReadUInt16) {
                                return -392;
                            } else if (name == JavaSymbols.platformReadInt16) {
                                return -393;
                            } else if (name == JavaSymbols.platformReadInt32) {
                                return -394;
                            } else {
                                return unknown(m);
                            }
                        }

                        // constants
                        if (typeName == JavaSymbols.ejBonConstants) {
                            // This test starts a new if chain, but each branch above returns, so
                            // it is only reached when none of the earlier types matched.
                            if (name == JavaSymbols.getBoolean) {
                                return -407;
                            }
                            if (name == JavaSymbols.getByte) {
                                return -408;
                            }
                            if (name == JavaSymbols.getChar) {
                                return -409;
                            }
                            if (name == JavaSymbols.getShort) {
                                return -410;
                            }
                            if (name == JavaSymbols.getInt) {
                                return -411;
                            }
                            if (name == JavaSymbols.getLong) {
                                return -412;
                            }
                            if (name == JavaSymbols.getFloat) {
                                return -413;
                            }
                            if (name == JavaSymbols.getDouble) {
                                return -414;
                            }
                            if (name == JavaSymbols.getString) {
                                // getString and getClass both read a string constant; getClass
                                // then resolves it to a type and pushes its Class object.
                                return -415;
                            }
                            if (name == JavaSymbols.getClass) {
                                return -416;
                            }
                            return unknown(m);
                        }

                        else
                        // sni native resources
                        if (typeName == JavaSymbols.ejSniNativeResource) {
                            if (name == JavaSymbols.getDescription) {
                                // The NativeResource handlers delegate to the VM's native resource
                                // manager.
                                return -419;
                            }
                            if (name == JavaSymbols.getNativeResource) {
                                return -420;
                            }
                            if (name == JavaSymbols.getOwner) {
                                return -421;
                            }
                            if (name == JavaSymbols.getRegisteredNativeResourcesCount) {
                                // getRegisteredNativeResourcesCount has -435, outside the -419 to
                                // -421 group of the other three.
                                return -435;
                            }
                            return unknown(m);

                        }

                        else
                        // object graph browser support
                        if (typeName == JavaSymbols.comIs2tCldcSupportObjectGraphBrowser) {
                            if (name == JavaSymbols.getNbChildrenReferences) {
                                // getNbChildrenReferences (-217) counts reference slots and
                                // fillArrayWithChildrenReferences (-218) copies only the non-null
                                // ones, so the second can store fewer than the first counted.
                                return -217;
                            } else if (name == JavaSymbols.fillArrayWithChildrenReferences) {
                                return -218;
                            }
                            return unknown(m);
                        }

                        else if (typeName == JavaSymbols.comIs2tBonImmutablesNatives) {
                            if (name == JavaSymbols.getNbImmutableKeys) {
                                // The immutables handlers resolve keys through the loader of the
                                // current context when kernel features are enabled.
                                return -203;
                            }

                            else if (name == JavaSymbols.fillImmutableKeys) {
                                return -204;
                            }
                            else if (name == JavaSymbols.get) {
                                // get (-240) pushes the immutable object stored under a string
                                // key.
                                return -240;
                            }

                            else if (name == JavaSymbols.initialImmutableMemory) {
                                return -241;
                            }

                            else if (name == JavaSymbols.isImmutable) {
                                return -249;
                            }

                            return unknown(m);
                        }

                        else if (typeName == JavaSymbols.ejBonUtil) {
                            if (name == JavaSymbols.isInInitialization) {
                                // ejBonUtil and ejBonSystem both map isInInitialization to -198;
                                // their throwExceptionInThread differ, -216 taking a hard flag and
                                // -252 not.
                                return -198;
                            } else if (name == JavaSymbols.throwExceptionInThread) {
                                return -216;
                            } else if (name == JavaSymbols.newArray) {
                                return -417;
                            } else {
                                return unknown(m);
                            }
                        }

                        else if (typeName == JavaSymbols.ejBonSystem) {
                            if (name == JavaSymbols.isInInitialization) {
                                return -198;
                            } else if (name == JavaSymbols.throwExceptionInThread) {
                                return -252;
                            } else if (name == JavaSymbols.throwExceptionInThread) {
                                return -216;
                            } else {
                                return unknown(m);
                            }
                        }

                        else
                        if (typeName == JavaSymbols.ejBonXMath) {
                            if (name == InternalSymbols.acos) {
                                // Same numbers as the matching names in the Math branch, so both
                                // types share the XMath_ handlers.
                                return -15;
                            } else if (name == InternalSymbols.asin) {
                                return -16;
                            } else if (name == InternalSymbols.atan) {
                                return -17;
                            } else if (name == InternalSymbols.atan2) {
                                return -18;
                            } else if (name == InternalSymbols.log) {
                                return -14;
                            } else if (name == InternalSymbols.exp) {
                                return -21;
                            } else if (name == InternalSymbols.pow) {
                                return -24;
                            } else {
                                return unknown(m);
                            }
                        } else
                        if (typeName == JavaSymbols.HeapanalyserHeapAnalyserThread) {
                            if (name == JavaSymbols.getHeapContent) {
                                // getHeapContent's handler pops its argument and pushes 0.
                                return -220;
                            } else {
                                return unknown(m);
                            }
                        }

                        else
                        if (typeName == JavaSymbols.ejReflectThreadInfo) {
                            if (name == JavaSymbols.getPeakThreadCount) {
                                // The ThreadInfo handlers read ThreadMonitoring and the scheduler;
                                // several hold ThreadsMonitor while they scan the shared thread
                                // tables.
                                return -196;
                            } else if (name == JavaSymbols.resetPeakThreadCount) {
                                return -197;
                            } else if (name == JavaSymbols.getTotalStartedThreadCount) {
                                return -260;
                            } else if (name == JavaSymbols.getAllAliveThreads) {
                                return -261;
                            } else if (name == JavaSymbols.getThread) {
                                return -262;
                            } else if (name == JavaSymbols.getThreadId) {
                                return -263;
                            } else if (name == JavaSymbols.resetJavaStackMaxUsage) {
                                return -264;
                            }
                            else if (name == JavaSymbols.getLockOwner) {
                                return -265;
                            } else if (name == JavaSymbols.getOwnedLocksNumber) {
                                return -266;
                            } else if (name == JavaSymbols.fillOwnedLocks) {
                                return -267;
                            } else if (name == JavaSymbols.initializeThreadInfo) {
                                return -268;
                            } else {
                                return unknown(m);
                            }
                        } else
                        if (typeName == JavaSymbols.javaUtilHashtable) {
                            if (name == JavaSymbols.getIndexOfKey0) {
                                // The handler for getIndexOfKey0 pushes -2 without popping
                                // anything.
                                return -270;
                            } else {
                                return unknown(m);
                            }
                        } else
                        // current date and time
                        if (typeName == JavaSymbols.EjBonCurrentTime) {
                            if (name == InternalSymbols.get) {
                                // get (-271) and set (-272) read and adjust the application clock;
                                // getNanos (-313) reads a nanosecond counter.
                                return -271;
                            } else if (name == InternalSymbols.getNanos) {
                                return -313;
                            } else if (name == InternalSymbols.set) {
                                return -272;
                            } else {
                                return unknown(m);
                            }
                        } else
                        if (typeName == JavaSymbols.ComIs2tCurrenttimeCurrentTime) {
                            if (name == InternalSymbols.get) {
                                return -271;
                            } else if (name == InternalSymbols.setAppTime) {
                                // setAppTime shares -272 with set in the branch above, so both
                                // reach CurrentTime_set.
                                return -272;
                            } else {
                                return unknown(m);
                            }
                        }

                        else if (typeName == JavaSymbols.ComIs2tToolsArrayTools) {
                            if (name == JavaSymbols.createNewArrayFromType) {
                                // createNewArrayFromType takes a Class object and a length;
                                // newArray on ejBonUtil (-417) reaches the same code.
                                return -312;
                            } else {
                                return unknown(m);
                            }
                        }

                        else if (typeName == JavaSymbols.ComIs2tVmSupportLangSupportNumber) {
                            if (name == JavaSymbols.toStringDouble) {
                                // The parse handlers turn a caught NumberFormatException into one
                                // raised in the application, and a null string into
                                // NullPointerException.
                                return -422;
                            } else if (name == JavaSymbols.parseDoubleNative) {
                                return -423;
                            } else if (name == JavaSymbols.toStringFloat) {
                                return -424;
                            } else if (name == JavaSymbols.parseFloatNative) {
                                return -425;
                            } else if (name == JavaSymbols.parseInt) {
                                return -426;
                            } else if (name == JavaSymbols.toStringLongNative) {
                                return -427;
                            } else if (name == JavaSymbols.parseLong) {
                                return -428;
                            }
                            else {
                                return unknown(m);
                            }
                        }

                        // sockets of the network driver, known by their resource id
                        else if (typeName == JavaSymbols.ComFenrerenDriversNetworkNetworkDriver) {
                            if (name == JavaSymbols.accept) {
                                // Network handlers receive sockets as resource ids, which
                                // Resource.get turns back into socket objects.
                                return -234;
                            } else if (name == InternalSymbols.available) {
                                return -228;
                            } else if (name == InternalSymbols.read) {
                                return -235;
                            } else if (name == JavaSymbols.write) {
                                return -231;
                            } else if (name == JavaSymbols.flush) {
                                return -232;
                            } else if (name == JavaSymbols.closeServer) {
                                return -233;
                            } else if (name == JavaSymbols.closeSocketNative) {
                                return -222;
                            }
                            else {
                                return unknown(m);
                            }
                        }
                         else {
                            // Any other declaring type has no natives in this pool.
                            return unknown(m);
                        }
    }


	/**
	 * Runs the handler for a number produced by addr; each handler takes its own arguments from
	 * the operand stack and leaves any result there.
	 */
	@Override
	public void invokeNative(int nativeNumber, Interpretor interpretor) {
		// Cases are ordered by number, not by type; a few numbers share a handler, such as -334
		// and -38 for exit, -233 and -222 for closing sockets, and -325 and -313 for the
		// nanosecond clock.
		switch (nativeNumber) {
		case -435:
			NativeResource_getRegisteredNativeResourcesCount(interpretor);
			break;
		case -428:
			SupportNumber_parseLong(interpretor);
			break;
		case -427:
			SupportNumber_toStringLongNative(interpretor);
			break;
		case -426:
			SupportNumber_parseInt(interpretor);
			break;
		case -425:
			SupportNumber_parseFloatNative(interpretor);
			break;
		case -424:
			SupportNumber_toStringFloat(interpretor);
			break;
		case -423:
			SupportNumber_parseDoubleNative(interpretor);
			break;
		case -422:
			SupportNumber_toStringDouble(interpretor);
			break;
		case -421:
			NativeResource_getOwner(interpretor);
			break;
		case -420:
			NativeResource_getNativeResource(interpretor);
			break;
		case -419:
			NativeResource_getDescription(interpretor);
			break;
		case -418:
			System_stackIpsForOutOfMemoryError(interpretor);
			break;
		case -417:
			Util_newArray(interpretor);
			break;
		case -416:
			Constants_getClass(interpretor);
			break;
		case -415:
			Constants_getString(interpretor);
			break;
		case -414:
			Constants_getDouble(interpretor);
			break;
		case -413:
			Constants_getFloat(interpretor);
			break;
		case -412:
			Constants_getLong(interpretor);
			break;
		case -411:
			Constants_getInt(interpretor);
			break;
		case -410:
			Constants_getShort(interpretor);
			break;
		case -409:
			Constants_getChar(interpretor);
			break;
		case -408:
			Constants_getByte(interpretor);
			break;
		case -407:
			Constants_getBoolean(interpretor);
			break;
		case -394:
			ResourceBuffer_platformReadInt32(interpretor);
			break;
		case -393:
			ResourceBuffer_platformReadInt16(interpretor);
			break;
		case -392:
			ResourceBuffer_platformReadUInt16(interpretor);
			break;
		case -391:
			ResourceBuffer_readSignedByte(interpretor);
			break;
		case -390:
			ResourceBuffer_readUnsignedByte(interpretor);
			break;
		case -389:
			ResourceBuffer_readString(interpretor);
			break;
		case -388:
			ResourceBuffer_readVarLong(interpretor);
			break;
		case -387:
			ResourceBuffer_readVarUInt(interpretor);
			break;
		case -386:
			ResourceBuffer_readVarSInt(interpretor);
			break;
		case -385:
			ResourceBuffer_close(interpretor);
			break;
		case -384:
			ResourceBuffer_open(interpretor);
			break;
		case -383:
			ByteArray_set(interpretor);
			break;
		case -382:
			ByteArray_clear(interpretor);
			break;
		case -381:
			ByteArray_writeLong_endianness(interpretor);
			break;
		case -380:
			ByteArray_writeLong(interpretor);
			break;
		case -379:
			ByteArray_writeInt_endianness(interpretor);
			break;
		case -378:
			ByteArray_writeInt(interpretor);
			break;
		case -377:
			ByteArray_writeShort_endianness(interpretor);
			break;
		case -376:
			ByteArray_writeShort(interpretor);
			break;
		case -375:
			ByteArray_readLong_endianness(interpretor);
			break;
		case -374:
			ByteArray_readLong(interpretor);
			break;
		case -373:
			ByteArray_readInt_endianness(interpretor);
			break;
		case -372:
			ByteArray_readInt(interpretor);
			break;
		case -371:
			ByteArray_readChar_endianness(interpretor);
			break;
		case -370:
			ByteArray_readChar(interpretor);
			break;
		case -369:
			ByteArray_readShort_endianness(interpretor);
			break;
		case -368:
			ByteArray_readShort(interpretor);
			break;
		case -367:
			ByteArray_readUnsignedByte(interpretor);
			break;
		case -366:
			ByteArray_isBigEndian(interpretor);
			break;
		case -335:
			SoftReference_getTimestamp(interpretor);
			break;
		case -334:
		case -38:
			Runtime_exit(interpretor);
			break;
		case -333:
			Math_scalbF(interpretor);
			break;
		case -332:
			Math_scalbD(interpretor);
			break;
		case -331:
			Math_nextAfterF(interpretor);
			break;
		case -330:
			Math_nextAfterD(interpretor);
			break;
		case -329:
			Math_copySignF(interpretor);
			break;
		case -328:
			Math_copySignD(interpretor);
			break;
		case -327:
			Thread_getId(interpretor);
			break;
		case -326:
			Thread_getStateNative(interpretor);
			break;
		case -325:
			// nanoTime's number is handled exactly like -313, so both push
			// JavaNativeTime.currentTimeNanos.
			CurrentTime_getNanos(interpretor);
			break;
		case -324:
			StackTraceElement_getMethodName(interpretor);
			break;
		case -323:
			StackTraceElement_getLineNumber(interpretor);
			break;
		case -322:
			StackTraceElement_getFileName(interpretor);
			break;
		case -321:
			StackTraceElement_getClass(interpretor);
			break;
		case -320:
			Float_floatToRawIntBits(interpretor);
			break;
		case -319:
			Double_doubleToRawLongBits(interpretor);
			break;
		case -318:
			Thread_invokeMainThread(interpretor);
			break;
		case -317:
			Thread_holdsLock(interpretor);
			break;
		case -316:
			Thread_isInterrupted(interpretor);
			break;
		case -315:
			Thread_interrupted(interpretor);
			break;
		case -314:
			File_listRootsNative(interpretor);
			break;
		case -313:
			CurrentTime_getNanos(interpretor);
			break;
		case -312:
			ComIs2tToolsArrayTools_createNewArrayFromType(interpretor);
			break;
		case -300:
			Object_originalGetClass(interpretor);
			break;
		case -279:
			String_equals(interpretor);
			break;
		case -272:
			CurrentTime_set(interpretor);
			break;
		case -271:
			CurrentTime_get(interpretor);
			break;
		case -270:
			Hashtable_getIndexOfKey0(interpretor);
			break;

			// threads functionalities
		case -268:
			ThreadInfo_initializeThreadInfo(interpretor);
			break;
		case -267:
			ThreadInfo_fillOwnedLocks(interpretor);
			break;
		case -266:
			ThreadInfo_getOwnedLocksNumber(interpretor);
			break;
		case -265:
			ThreadInfo_getLockOwner(interpretor);
			break;
		case -264:
			ThreadInfo_resetJavaStackMaxUsage(interpretor);
			break;
		case -263:
			ThreadInfo_getThreadId(interpretor);
			break;
		case -262:
			ThreadInfo_getThread(interpretor);
			break;
		case -261:
			ThreadInfo_getAllAliveThreads(interpretor);
			break;
		case -260:
			ThreadInfo_getTotalStartedThreadCount(interpretor);
			break;
		case -252:
			System_throwExceptionInThread(interpretor);
			break;
		case -251:
			// memoryNative pushes the immortal bytes allocated so far.
			Immortals_memoryNative(interpretor);
			break;

		case -256:
			Object_getAOPStub(interpretor);
			break;
		case -255:
			Object_thisContext(interpretor);
			break;

			// immutable and shared memory functions
		case -249:
			ImmutablesNatives_isImmutable(interpretor);
			break;
		case -241:
			ImmutablesNatives_initialImmutableMemory(interpretor);
			break;
		case -240:
			ImmutablesNatives_get(interpretor);
			break;

		case -235:
			NetworkDriver_read(interpretor);
			break;
		case -234:
			NetworkDriver_accept(interpretor);
			break;
		case -233:
		case -222:
			NetworkDriver_close(interpretor);
			break;
		case -232:
			NetworkDriver_flush(interpretor);
			break;
		case -231:
			NetworkDriver_write(interpretor);
			break;
		case -228:
			NetworkDriver_available(interpretor);
			break;

		case -220:
			HeapAnalyserThread_getHeapContent(interpretor);
			break;
		case -219:
			Immortals_switchAllocationIntoImmortals(interpretor);
			break;
		case -218:
			ObjectGraphBrowser_fillArrayWithChildrenReferences(interpretor);
			break;
		case -217:
			ObjectGraphBrowser_getNbChildrenReferences(interpretor);
			break;
		case -216:
			// -216 is the variant that pops a hard flag; -252 above pops none.
			Util_throwExceptionInThread(interpretor);
			break;
		case -213:
			Class_isInstance(interpretor);
			break;
		case -212:
			Systools_appendInteger(interpretor);
			break;
		case -211:
			Math_abs(interpretor);
			break;
		case -210:
			Math_min(interpretor);
			break;
		case -209:
			Math_max(interpretor);
			break;
		case -204:
			ImmutablesNatives_fillImmutableKeys(interpretor);
			break;
		case -203:
			ImmutablesNatives_getNbImmutableKeys(interpretor);
			break;

			// immortal memory functions
		case -202:
			Immortals_setImmortal(interpretor);
			break;
		case -201:
			Immortals_freeMemory(interpretor);
			break;
		case -200:
			Immortals_totalMemory(interpretor);
			break;
		case -199:
			Immortals_isImmortal(interpretor);
			break;

		case -198:
			Util_isInInitialization(interpretor);
			break;
		case -197:
			ThreadInfo_resetPeakThreadCount(interpretor);
			break;
		case -196:
			ThreadInfo_getPeakThreadCount(interpretor);
			break;
		case -195:
			System_hashcode(interpretor);
			break;
		case -102:
			Float_floatToIntBits(interpretor);
			break;
		case -101:
			Float_intBitsToFloat(interpretor);
			break;
		case -100:
			Double_doubleToLongBits(interpretor);
			break;
		case -99:
			Double_longBitsToDouble(interpretor);
			break;
		case -98:
			Class_isAssignableFrom(interpretor);
			break;
		case -97:
			Class_getResourceData(interpretor);
			break;
		case -96:
			Class_isPrimitive(interpretor);
			break;
		case -95:
			Class_isInterface(interpretor);
			break;
		case -94:
			Class_isArray(interpretor);
			break;
		case -93:
			Class_getModifiers(interpretor);
			break;
		case -92:
			Class_getSuperclass(interpretor);
			break;
		case -91:
			Class_newInstance(interpretor);
			break;
		case -90:
			Class_getName(interpretor);
			break;
		case -89:
			Class_forName(interpretor);
			break;
		case -88:
			Class_forSignature(interpretor);
			break;
		case -87:
			File_renameToNative(interpretor);
			break;
		case -86:
			File_touchNative(interpretor);
			break;
		case -85:
			File_mkdirNative(interpretor);
			break;
		case -84:
			File_listNative(interpretor);
			break;
		case -83:
			File_lengthNative(interpretor);
			break;
		case -82:
			File_setReadOnlyNative(interpretor);
			break;
		case -81:
			File_setLastModifiedNative(interpretor);
			break;
		case -80:
			File_lastModifiedNative(interpretor);
			break;
		case -79:
			File_testNative(interpretor);
			break;
		case -78:
			File_getCanonicalNative(interpretor);
			break;
		case -77:
			File_existsNative(interpretor);
			break;
		case -76:
			File_deleteFileNative(interpretor);
			break;
		case -75:
			File_deleteDirNative(interpretor);
			break;
		case -74:
			Thread_setPriority(interpretor);
			break;
		case -73:
			Thread_yield(interpretor);
			break;
		case -72:
			Thread_currentThread(interpretor);
			break;
		case -71:
			Thread_start(interpretor);
			break;
		case -70:
			Thread_activeCount(interpretor);
			break;
		case -69:
			Thread_sleep(interpretor);
			break;
		case -68:
			Thread_interrupt(interpretor);
			break;
		case -67:
			Thread_enumerate(interpretor);
			break;
		case -66:
			ZipFile_size(interpretor);
			break;
		case -65:
			ZipFile_getEntriesName(interpretor);
			break;
		case -64:
			ZipFile_isValidEntry(interpretor);
			break;
		case -63:
			ZipFile_getBytes(interpretor);
			break;
		case -62:
			FileOutputStream_writeByteNative(interpretor);
			break;
		case -61:
			FileOutputStream_writeNative(interpretor);
			break;
		case -60:
			FileOutputStream_openNative(interpretor);
			break;
		case -59:
			FileOutputStream_close(interpretor);
			break;
		case -58:
			FileInputStream_openNative(interpretor);
			break;
		case -57:
			FileInputStream_skip(interpretor);
			break;
		case -56:
			FileInputStream_readNative(interpretor);
			break;
		case -55:
			FileInputStream_readByteNative(interpretor);
			break;
		case -54:
			FileInputStream_available(interpretor);
			break;
		case -53:
			FileInputStream_close(interpretor);
			break;
		case -52:
			FileDescriptor_valid(interpretor);
			break;
		case -51:
			FileDescriptor_classInitialization(interpretor);
			break;
		case -50:
			System_getStackTrace(interpretor);
			break;
		case -49:
			System_toStringStackTrace(interpretor);
			break;
		case -48:
			Systools_charArrayToByteArray(interpretor);
			break;
		case -47:
			Systools_byteArrayToCharArray(interpretor);
			break;
		case -46:
			Systools_regionMatches(interpretor);
			break;
		case -45:
			String_hashCodeNative(interpretor);
			break;
		case -44:
			System_intern(interpretor);
			break;
		case -43:
			String_lastIndexOf(interpretor);
			break;
		case -42:
			String_indexOf(interpretor);
			break;
		case -41:
			Runtime_totalMemory(interpretor);
			break;
		case -40:
			Runtime_gc(interpretor);
			break;
		case -39:
			Runtime_freeMemory(interpretor);
			break;
		case -37:
			System_getOutputStream(interpretor);
			break;
		case -36:
			System_gc(interpretor);
			break;
		case -35:
			System_getPropertyNative(interpretor);
			break;
		case -34:
			System_currentTimeMillis(interpretor);
			break;
		case -33:
			Throwable_internalError(interpretor);
			break;
		case -32:
			System_arraycopy(interpretor);
			break;
		case -31:
			System_in_read(interpretor);
			break;
		case -30:
			System_out_println_int(interpretor);
			break;
		case -29:
			System_out_println(interpretor);
			break;
		case -28:
			Math_tan(interpretor);
			break;
		case -27:
			Math_sqrt(interpretor);
			break;
		case -26:
			Math_sin(interpretor);
			break;
		case -25:
			Math_rint(interpretor);
			break;
		case -24:
			XMath_pow(interpretor);
			break;
		case -23:
			Math_IEEEremainder(interpretor);
			break;
		case -22:
			Math_floor(interpretor);
			break;
		case -21:
			XMath_exp(interpretor);
			break;
		case -20:
			Math_cos(interpretor);
			break;
		case -19:
			Math_ceil(interpretor);
			break;
		case -18:
			XMath_atan2(interpretor);
			break;
		case -17:
			XMath_atan(interpretor);
			break;
		case -16:
			XMath_asin(interpretor);
			break;
		case -15:
			XMath_acos(interpretor);
			break;
		case -14:
			XMath_log(interpretor);
			break;
		case -8:
			Object_notifyAll(interpretor);
			break;
		case -7:
			Object_notify(interpretor);
			break;
		case -6:
			Object_waitNative(interpretor);
			break;
		case -5:
			Object_getClass(interpretor);
			break;
		case -2:
			Object_cloneNative(interpretor);
			break;
		// -1 and any number without a case raise UnsatisfiedLinkError with no message, since 0 is
		// passed as the message.
		case -1:
			interpretor.throwNew(interpretor.getLoader(),
					  SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"),
					  0);
			break;
		default:
			interpretor.throwNew(interpretor.getLoader(),
					  SolritroStringSupport.internString("java/lang/UnsatisfiedLinkError"),
					  0);
			break;
		}
	}


	/**
	 * Pops the array argument and pushes 0 as the result, leaving the array untouched.
	 */
	private static void HeapAnalyserThread_getHeapContent(Interpretor interpretor) {
		@SuppressWarnings("unused")
		int arrayReference = interpretor.pop();
		interpretor.push(0);
	}

    /**
     * Pushes the highest number of threads seen alive at once, as kept by ThreadMonitoring.
     */
    public static void ThreadInfo_getPeakThreadCount(Interpretor interpretor){
		interpretor.push(ThreadMonitoring.MaxNbAliveThreads);
	}

    /**
     * Restarts peak tracking from the current count: with 3 threads alive and a peak of 7, the
     * peak becomes 3. Nothing is pushed.
     */
    public static void ThreadInfo_resetPeakThreadCount(Interpretor interpretor){
		ThreadMonitoring.MaxNbAliveThreads = ThreadMonitoring.NbAliveThreads;
	}

    /**
     * Pushes the running total of launched threads.
     */
    public static void ThreadInfo_getTotalStartedThreadCount(Interpretor interpretor){
		interpretor.push(ThreadMonitoring.NbLaunchedThreads);
	}

    /**
     * Pops a thread array, fills it with the application threads of alive interpreters and pushes
     * how many were stored.
     */
    public static void ThreadInfo_getAllAliveThreads(Interpretor interpretor){
		// get tab thread reference
    	int threads = interpretor.pop();
    	// Counts stored entries; it is also the next free index in the destination array.
    	int nbThreads = 0;
    	int arrayLength = NativeInterface.getArrayLength(threads);
    	// fill it and increase nbThreads
    	Monitor monitor = ThreadMonitoring.ThreadsMonitor;
    	// ThreadsMonitor guards AliveThreads and AliveThreadsPtr while they are scanned; it is
    	// released in the finally block even if a store fails.
    	monitor.enter();
    	try {
    		// collection of alive threads
    		int maxOffset = ThreadMonitoring.AliveThreadsPtr;
    		MonitoredThread[] aliveThreads = ThreadMonitoring.AliveThreads;

    		// AliveThreadsPtr is an inclusive upper index, and the loop stops early once the array
    		// is full. With slots [A, null, B] and an array of length 1, only A is stored and 1 is
    		// pushed.
    		for (int i = 0 ; i <= maxOffset && nbThreads < arrayLength; i++){
    			MonitoredThread thread = aliveThreads[i];
	    		if (thread != null){
	      	        // Element type -10, the id Class_forSignature gives to 'I', stores each
	      	        // application thread reference as one 32-bit slot.
	      	        NativeInterface.putIntValueIntoArrayAtIndex(threads, nbThreads, -10, thread.interpretor.applicationThread);
	        	    nbThreads++;
	    		}
	    	}
    	}
    	finally  {
    		monitor.exit();
    	}
    	interpretor.push(nbThreads);
	}


    /**
     * Pops a slot index into AliveThreads and pushes the application thread stored there, or 0
     * (null) for an index outside 0..AliveThreadsPtr or an empty slot.
     */
    public static void ThreadInfo_getThread(Interpretor interpretor){
    	int threadId = interpretor.pop();
    	Monitor monitor = ThreadMonitoring.ThreadsMonitor;
    	monitor.enter();
    	try {
    		if (threadId >= 0 && threadId <= ThreadMonitoring.AliveThreadsPtr){
    			MonitoredThread thread = ThreadMonitoring.AliveThreads[threadId];
    			if (thread != null){
    				interpretor.push(thread.interpretor.applicationThread);
    				// Returning inside the try still runs the finally block, so the monitor is
    				// exited on this path too.
    				return;
    			}
    	    }
    	}
    	finally {
    		monitor.exit();
    	}
		interpretor.push(0);
	}
	
	/**
	 * Pops an application thread and pushes its log id, or -1 when thread logging is off or the
	 * thread has no interpreter.
	 */
	public static void ThreadInfo_getThreadId(Interpretor interpretor){
		int applicationThread = interpretor.pop();
		if (EventLogger.NeedThreadsInfo){
			Interpretor thread = S3Scheduler.getS3ThreadFromApplicationThread(applicationThread);
			if (thread != null){
				interpretor.push(thread.logId);
				return;
			}
		}
		interpretor.push(-1);
	}


    /**
     * Pops a thread and, only when invoke logging is on, resets its recorded maximum Java stack
     * usage to its current stack pointer, so later peaks are measured from now.
     */
    public static void ThreadInfo_resetJavaStackMaxUsage(Interpretor interpretor){
		int applicationThread = interpretor.pop();
		if (EventLogger.NeedInvokeInfo){
			Monitor monitor = ThreadMonitoring.ThreadsMonitor;
      	    monitor.enter();
      	    try {
      	        MonitoredThread thread = ThreadMonitoring.getMonitoredThreadFromApplicationThread(applicationThread);
      	        if (thread != null) {
      	            thread.maxJavaStackUsage = thread.javaStackPtr;
      	        }
      	    }
      	    finally {
  		        monitor.exit();
      	    }
		}
	}

	/**
	 * Pops an application monitor and pushes the application thread owning it, or 0 when the
	 * monitor is unknown, free, or owned by a thread that is not an interpreter.
	 */
	public static void ThreadInfo_getLockOwner(Interpretor interpretor){
		int jmonitor = interpretor.pop();
		// retrieve the monitor from applicative monitor
		S3Monitor monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(jmonitor);
		if (monitor != null){
		    solritro.os.Thread thread = monitor.getOwner();
			if (thread instanceof Interpretor){
				// retrieve the applicative reference from the interpretor
				Interpretor s3Thread = (Interpretor)thread;
				interpretor.push(s3Thread.applicationThread);
				return;
			}
		}
		interpretor.push(0);
	}
	
	/**
	 * Pushes the number of monitors the popped application thread owns, as counted by the
	 * scheduler.
	 */
	public static void ThreadInfo_getOwnedLocksNumber(Interpretor interpretor){
		int javaThread = interpretor.pop();
		// through S3Scheduler
		int nbMonitors = S3Scheduler.getOwnedMonitorsNumber(javaThread);
		interpretor.push(nbMonitors);
	}
	
	/**
	 * The array was pushed last, so it is popped before the thread; the scheduler fills it and its
	 * returned count is pushed.
	 */
	public static void ThreadInfo_fillOwnedLocks(Interpretor interpretor){
		int monitors  = interpretor.pop();
		int javaThread = interpretor.pop();
		int nbMonitors = S3Scheduler.fillOwnedMonitorsArray(javaThread, monitors);
		interpretor.push(nbMonitors);
	}
	
	/**
	 * Pops the Java thread and then the ThreadInfo object, and fills that object's fields from the
	 * monitored thread; nothing is pushed, and nothing is written when the thread is not
	 * monitored.
	 */
	public static void ThreadInfo_initializeThreadInfo(Interpretor interpretor) {
		// pop object reference
		int javaThread = interpretor.pop();
		// pop resource reference
		int threadInfo = interpretor.pop();
		int threadInfoSP = threadInfo;
		Monitor monitor = ThreadMonitoring.ThreadsMonitor;
		monitor.enter();
		try {
			// The lookup runs under the lock taken above, so the thread record cannot be removed
			// while its fields are copied.
			MonitoredThread thread = ThreadMonitoring.getMonitoredThreadFromApplicationThread(javaThread);
			if (thread != null) {
				// set thread info fields
				Memories.intMemory[(threadInfoSP + 72) >> 2] = 0;
				// maxJavaStack
				Memories.intMemory[(threadInfoSP + 88) >> 2] = thread.maxJavaStackUsage;
				// map the monitored thread state to the thread info state
				int threadInfoState;
				// Monitored states map to ThreadInfo states as -1 to 0, 0 to 1, 1 to 4, 2, 3 and 4
				// to 3, 5 to 2, and anything else to 5; Thread_getStateNative uses the same table.
				switch (thread.currentState) {
					case -1 :
						threadInfoState = 0;
						break;
					case 0 :
						threadInfoState = 1;
						break;
					case 1 :
						threadInfoState = 4;
						break;
					case 2 :
					case 3 :
					case 4 :
						threadInfoState = 3;
						break;
					case 5 :
						threadInfoState = 2;
						break;
					default :
						threadInfoState = 5;
				}
				// state
				Memories.intMemory[(threadInfoSP + 108) >> 2] = threadInfoState;
				// Offset 112 is cleared, like offset 72 above; byte offsets become int indices
				// through >> 2, so for an object at 1000, offset 112 is index 278.
				Memories.intMemory[(threadInfoSP + 112) >> 2] =  0;
				// The two longs fill bytes 92 to 107, between the int at 88 and the state at 108,
				// so no write overlaps another.
				Memories.setLong(threadInfoSP + 92, thread.allocatedSize);
				Memories.setLong(threadInfoSP + 100, thread.nbAllocatedObjects);
				
			}
		}
		finally {
			monitor.exit();
		}
	}
	/**
	 * Pops an application thread and pushes a state number, using the same table as
	 * ThreadInfo_initializeThreadInfo for monitored threads.
	 */
	public static void Thread_getStateNative (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		int state;
		Monitor monitor = ThreadMonitoring.ThreadsMonitor;
		monitor.enter();
		try {
			MonitoredThread mthread =
			ThreadMonitoring. getMonitoredThreadFromApplicationThread(jthread);
			// A thread that is not monitored is judged from the int at offset 88 of the Thread
			// object, the field Thread_start tests before starting: 1 gives state 5, any other
			// value 0.
			if (mthread != null) {
				// maps the monitored thread state to the Java-side state value
				switch (mthread.currentState) {
				case -1:
					state = 0;
					break;
				case 0:
					state = 1;
					break;
				case 1:
					state = 4;
					break;

				case 2:
				case 3:
				case 4:
					state = 3;
					break;

				case 5:
					state = 2;
					break;

				default:
					state = 5;
					break;
				}
			} else if (Memories.intMemory[jthread + 88 >> 2] == 1) {
				// thread not monitored: decided from a field of the Thread object
				state = 5;
			} else {
				state = 0;
			}
		} finally {
			monitor.exit();
		}
		interpretor.push(state);
	}
	/**
	 * Pushes the thread's log id as a long, taking two stack slots, or -1L when the application
	 * thread has no interpreter.
	 */
	public static void Thread_getId (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		Interpretor s3thread = S3Scheduler.getS3ThreadFromApplicationThread(jthread);
		if (s3thread != null) {
			interpretor.push((long)s3thread.logId);
		} else {
			interpretor.push((long)-1);
		}
	}
	/**
	 * Same stack contract as ThreadInfo_getAllAliveThreads: pops an array, pushes the count stored
	 * in it.
	 */
	public static void Thread_enumerate (Interpretor interpretor)
	{
		ThreadInfo_getAllAliveThreads (interpretor);
	}
	/**
	 * Pops an application monitor and pushes 1 only if it is owned by the calling interpreter; an
	 * unknown monitor gives 0.
	 */
	public static void Thread_holdsLock (Interpretor interpretor)
	{
		int jmonitor = interpretor.pop();
		S3Monitor s3monitor = S3Scheduler.getS3MonitorFromApplicationMonitor(jmonitor);
		boolean res = false;
		if (s3monitor != null) {
			solritro.os.Thread owner = s3monitor.getOwner();
			res = (owner == interpretor);
		}
		interpretor.push(res ? 1 : 0);
	}
	/**
	 * Pushes 1 while S3 is not yet in mission mode and 0 afterwards.
	 */
	public static void Util_isInInitialization (Interpretor interpretor)
	{
		interpretor.push(S3.isInMission() ? 0 : 1);
	}
	/**
	 * Pops the hard flag, the target thread and the exception, in reverse push order, and posts
	 * the exception to that thread.
	 */
	public static void Util_throwExceptionInThread (Interpretor interpretor)
	{
		// Only the value 1 counts as hard; any other value is soft.
		boolean hard = interpretor.pop() == 1;
		int jthread = interpretor.pop();
		int jex = interpretor.pop();
		// A null thread or exception raises IllegalArgumentException before any state changes.
		if (jthread == 0 || jex == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/IllegalArgumentException"),
					0
			);
			return;
		}
		// The interpreter is found through the reference at offset 72 of the popped Thread object,
		// not through the object itself; a thread with no interpreter is skipped without error.
		int jattachedThread = Memories.intMemory[jthread + 72 >> 2];
		Interpretor s3Thread = S3Scheduler.getS3ThreadFromApplicationThread(jattachedThread);
		if (s3Thread != null) {
			// a hard exception may replace a pending soft one
			if (s3Thread.externalException == 0 ||
					(  	!s3Thread.hardExternalException
							&& hard)) {
				// Cases: nothing pending, stored; pending soft and new hard, replaced; pending
				// hard, or both soft, ignored. interrupt then wakes the target so it can see the
				// exception.
				s3Thread.externalException = jex;
				s3Thread.hardExternalException = hard;
				s3Thread.interrupt();
			}
		}
	}
	/**
	 * Like Util_throwExceptionInThread without the hard flag: the exception is stored only when
	 * none is pending, and hardExternalException is left as it was.
	 */
	public static void System_throwExceptionInThread (Interpretor interpretor)
	{
		int jthread = interpretor.pop();
		int jex = interpretor.pop();
		if (jthread == 0 || jex == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/IllegalArgumentException"),
					0
			);
			return;
		}
		int jattachedThread = Memories.intMemory[jthread + 72 >> 2];
		Interpretor s3Thread = S3Scheduler.getS3ThreadFromApplicationThread(jattachedThread);
		if (s3Thread != null) {
			if (s3Thread.externalException == 0) {
				s3Thread.externalException = jex;
				s3Thread.interrupt();
			}
		}
	}
	/**
	 * Pops an object and pushes 1 if it lives in immortal memory; null raises
	 * NullPointerException.
	 */
	public static void Immortals_isImmortal (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		if (jobject == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		boolean res = ObjectSP.isImmortal(jobject);
		interpretor.push(res ? 1 : 0);
	}
	/**
	 * Pushes the configured size of immortal memory.
	 */
	public static void Immortals_totalMemory (Interpretor interpretor)
	{
		interpretor.push(MemorySimulation.MaxImmortals);
	}
	/**
	 * Pushes the bytes already allocated in immortal memory.
	 */
	public static void Immortals_memoryNative (Interpretor interpretor)
	{
		interpretor.push(MemorySimulation.ImmortalsAllocation);
	}
	/**
	 * Free space is the maximum minus what is allocated; with 4096 and 1000 it pushes 3096.
	 */
	public static void Immortals_freeMemory (Interpretor interpretor)
	{
		interpretor.push((MemorySimulation.MaxImmortals)
				- MemorySimulation.ImmortalsAllocation);
	}
	/**
	 * Reads the class id at offset 4 of the object's header to get its type, asks the allocator to
	 * mark the object immortal if there is room, and pushes the same reference back.
	 */
	public static void Immortals_setImmortal (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		Type classe = interpretor.getLoader().getTypeFromId(
				Memories.intMemory[jobject + 4 >> 2]);
		S3.INSTANCE.allocator.markImmortalIfEnoughSize(classe, jobject);
		interpretor.push(jobject);
	}
	/**
	 * Pushes 1 when the configured platform is big-endian, 0 otherwise.
	 */
	public static void ByteArray_isBigEndian (Interpretor interpretor)
	{
		interpretor.push (S3ApplicationMode.optionsManager.isBigEndian ? 1 : 0);
	}
	private static boolean arrayAccessFails (
			Interpretor interpretor, int array, int idx, int nbByte)
	/*------------------------------------------------------------
	| Throws the matching exception and returns true when the array
	| is null or nbByte bytes at idx lie outside of it.
	 |
	 */
	{
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return true;
		}
		// The array length is the int at offset 72 of the array object. With a length of 8, idx 6
		// and nbByte 4, 6 + 4 = 10 exceeds 8 and the access fails.
		int len = Memories.intMemory[array + 72 >> 2];
		if (idx < 0 || idx + nbByte > len) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return true;
		}
		return false;
	}
	/**
	 * Pops the index, then the array; the byte read is masked so 0xFF yields 255 rather than -1.
	 */
	public static void ByteArray_readUnsignedByte (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 1)) {
			return;
		}
		int res = ByteArray.readByte (array, idx) & 0xFF;
		interpretor.push (res);
	}
	/**
	 * Two bytes from idx must lie inside the array; the byte order is left to ByteArray's
	 * two-argument read.
	 */
	public static void ByteArray_readShort (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readShort (array, idx);
		interpretor.push (res);
	}
	public static void ByteArray_readChar (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readChar (array, idx);
		interpretor.push (res);
	}
	/**
	 * Needs 4 bytes from idx, so with a length of 6 the last valid index is 2.
	 */
	public static void ByteArray_readInt (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		int res = ByteArray.readInt (array, idx);
		interpretor.push (res);
	}
	/**
	 * Needs 8 bytes from idx; with a length of 10, index 2 is the last that passes.
	 */
	public static void ByteArray_readLong (Interpretor interpretor)
	{
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		long res = ByteArray.readLong (array, idx);
		interpretor.push (res);
	}
	/**
	 * The endianness flag was pushed last, so it is popped first; only 1 selects big-endian, any
	 * other value passes false.
	 */
	public static void ByteArray_readShort_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readShort (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	public static void ByteArray_readChar_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		int res = ByteArray.readChar (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	public static void ByteArray_readInt_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		int res = ByteArray.readInt (array, idx, isBigEndian==1);
		interpretor.push (res);
	}

	public static void ByteArray_readLong_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int idx = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		long res = ByteArray.readLong (array, idx, isBigEndian==1);
		interpretor.push (res);
	}
	/**
	 * Writes in the platform byte order from the options; the int value is cast to 16 bits, so
	 * 0x12345 is written as 0x2345.
	 */
	public static void ByteArray_writeShort (Interpretor interpretor)
	{
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		ByteArray.writeShort (array, idx, (short)value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	/**
	 * Writes four bytes at idx in the configured platform order.
	 */
	public static void ByteArray_writeInt (Interpretor interpretor)
	{
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		ByteArray.writeInt (array, idx, value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	public static void ByteArray_writeLong (Interpretor interpretor)
	{
		// The long value is on top of the stack and comes off with popLong before the index and
		// array.
		long value = interpretor.popLong();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		ByteArray.writeLong (array, idx, value, S3ApplicationMode.optionsManager.isBigEndian);
	}
	/**
	 * Pops the flag, value, index and array, in that order, and writes two bytes in the requested
	 * order.
	 */
	public static void ByteArray_writeShort_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 2)) {
			return;
		}
		ByteArray.writeShort (array, idx, (short)value, isBigEndian==1);
	}
	public static void ByteArray_writeInt_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		int value = interpretor.pop();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 4)) {
			return;
		}
		ByteArray.writeInt (array, idx, value, isBigEndian==1);
	}
	/**
	 * The flag sits above the long, so it is popped before popLong takes the value.
	 */
	public static void ByteArray_writeLong_endianness (Interpretor interpretor)
	{
		int isBigEndian = interpretor.pop();
		long value = interpretor.popLong();
		int idx   = interpretor.pop();
		int array = interpretor.pop();
		if (arrayAccessFails (interpretor, array, idx, 8)) {
			return;
		}
		ByteArray.writeLong (array, idx, value, (isBigEndian==1));
	}
	/**
	 * Pops the length, start and array and zero-fills that range; a zero length passes the checks
	 * and changes nothing.
	 */
	public static void ByteArray_clear (Interpretor interpretor)
	{
		int len = interpretor.pop();
		int startIdx = interpretor.pop();
		int array = interpretor.pop();
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		int arrayLength = Memories.intMemory[array + 72 >> 2];
		// With an array of 10, start 8 and length 3, 8 + 3 = 11 > 10 raises
		// ArrayIndexOutOfBoundsException.
		if (startIdx < 0 || len < 0 || startIdx+len > arrayLength) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return;
		}
		byte filler = 0;
		ByteArray.set(array, filler, startIdx, len);
	}
	/**
	 * Like ByteArray_clear but with a fill value popped first; the int is cast to a byte, so 0x1FF
	 * fills with -1.
	 */
	public static void ByteArray_set (Interpretor interpretor)
	{
		int len = interpretor.pop();
		int startIdx = interpretor.pop();
		int value = interpretor.pop();
		int array = interpretor.pop();
		if (array == 0) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/NullPointerException"),
					0
			);
			return;
		}
		int arrayLength = Memories.intMemory[array + 72 >> 2];
		if (startIdx < 0 || len < 0 || startIdx+len > arrayLength) {
			interpretor.throwNew(
					interpretor.getLoader(), 
					SolritroStringSupport.internString("java/lang/ArrayIndexOutOfBoundsException"),
					0
			);
			return;
		}
		ByteArray.set(array, (byte)value, startIdx, len);
	}

	/**
	 * Pops the name length, the byte array holding the name and the ResourceBuffer, then tries to
	 * load the named resource; pushes 1 on success and 0 otherwise.
	 */
	public static void ResourceBuffer_open (Interpretor interpretor)
	{
		int nameLength = interpretor.pop();
		int nameArray = interpretor.pop();
		int jobject = interpretor.pop();
		// A name shorter than two bytes is refused without any lookup.
		if (nameLength < 2) {
			interpretor.push(0); // false
			return;
		}
		char ch = (char)NativeInterface.getIntValueFromArrayAtIndex(
				nameArray, 0, -8);
		if (ch == '/') {
			// Advancing the array reference by one byte shifts each later byte-element read by
			// one, so a name "/a.bin" is looked up as "a.bin", with the length reduced to match.
			nameArray++;
			nameLength--;
		}
		// the receiver stays pinned while the resource is loaded
		int jobjectPin = NativeInterface.pin(jobject);
		// loadResource allocates, so the receiver is pinned before the call and its current
		// address is read from the pin afterwards instead of using the old reference.
		int res = loadResource (interpretor, nameArray, nameLength);
		jobject = NativeInterface.pinnedObject(jobjectPin);
		// The pin is released once the current address is known.
		NativeInterface.releasePin(jobjectPin);
		if (res == 0) {
			interpretor.push(0); // false
			return;
		}
		// Binds the loaded Java byte array to the buffer object.
		ResourceBufferSP.init(jobject, res);
		interpretor.push(1); // true
	}
	/**
	 * Pops the buffer and closes it; nothing is pushed.
	 */
	public static void ResourceBuffer_close (Interpretor interpretor)
	{
		int jobject = interpretor.pop();
		ResourceBufferSP.close(jobject);
	}

	/**
	 * Reads a variable-length signed int: each byte holds 7 value bits above a low continuation
	 * bit. The first byte is read signed, so the sign comes from it; later bytes are read
	 * unsigned.
	 */
	public static void ResourceBuffer_readVarSInt (Interpretor interpretor)
	{
		// getResourceBuffer pops the buffer and declares one byte expected before the closed check
		// runs.
		int jobject = getResourceBuffer(interpretor, 1);
		// A closed buffer raises IOException and pushes nothing.
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.get8(jobject);
			// Example: bytes 0x03 then 0x04 give 0x03 >> 1 = 1 with the continuation bit set, then
			// (1 << 7) | (0x04 >> 1) = 130, pushed because 0x04's low bit is clear. A single byte
			// 0xFE reads as -2 and gives -1.
			int res = chunck >> 1;
			// the lowest bit of each chunk tells whether another chunk follows
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	/**
	 * Same format as readVarSInt but the first byte is read unsigned, so a single 0xFE gives 127
	 * instead of -1.
	 */
	public static void ResourceBuffer_readVarUInt (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.getU8(jobject);
			int res = chunck >> 1;
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	/**
	 * Same decoding as readVarSInt with a long accumulator, so values wider than 32 bits survive
	 * the shifts.
	 */
	public static void ResourceBuffer_readVarLong (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		if (jobject != 0) {
			int chunck = ResourceBufferSP.get8(jobject);
			// The first chunk is sign-extended into the long; later chunks are shifted in 7 bits
			// at a time.
			long res = (long)(chunck >> 1);
			while (true) {
				if ((chunck & 1) == 0) {
					interpretor.push (res);
					return;
				}
				chunck = ResourceBufferSP.getU8(jobject);
				res = (res << 7) | (chunck >> 1);
			}
		}
	}
	/**
	 * Decodes a string from the buffer through StringUtil and pushes the resulting string
	 * reference.
	 */
	public static void ResourceBuffer_readString (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = StringUtil.decodeDecompactedString(jobject);
		interpretor.push (res);
	}
	/**
	 * Pushes the next byte as a value from 0 to 255.
	 */
	public static void ResourceBuffer_readUnsignedByte (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.getU8(jobject);
		interpretor.push (res);
	}
	/**
	 * Pushes the next byte sign-extended, from -128 to 127.
	 */
	public static void ResourceBuffer_readSignedByte (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 1);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get8(jobject);
		interpretor.push (res);
	}
	/**
	 * Declares a 2-byte read; besides the closed check, a buffer whose data is 0 also raises
	 * IOException before anything is read.
	 */
	public static void ResourceBuffer_platformReadUInt16 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 2);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int data = ResourceBufferSP.getData(jobject);
		if (data == 0) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.getU16(jobject);
		interpretor.push (res);
	}
	/**
	 * Same checks as platformReadUInt16, reading through get16 instead of getU16.
	 */
	public static void ResourceBuffer_platformReadInt16 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 2);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int data = ResourceBufferSP.getData(jobject);
		if (data == 0) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get16(jobject);
		interpretor.push (res);
	}
	/**
	 * Declares a 4-byte read and pushes the result of get32, after the closed check only.
	 */
	public static void ResourceBuffer_platformReadInt32 (Interpretor interpretor)
	{
		int jobject = getResourceBuffer(interpretor, 4);
		if (ResourceBufferSP.isClosed(jobject)) {
			interpretor.throwNew(interpretor.getLoader(),
					SolritroStringSupport.internString("java/io/IOException"),
					0
			);
			return;
		}
		int res = ResourceBufferSP.get32(jobject);
		interpretor.push (res);
	}

	/**
	 * Pops the buffer object and records how many bytes the next read expects; each read handler
	 * calls it before checking whether the buffer is closed.
	 */
	private static int getResourceBuffer (Interpretor interpretor, int expectedNbBytes)
	{
		int jobject = interpretor.pop();
		ResourceBufferSP.setDataSize(jobject, expectedNbBytes);
		return jobject;
	}

	/**
	 * Pops an object and pushes how many reference slots it has: marked fields for a class
	 * instance, 0 for a primitive array, the length for an array of references; null gives 0.
	 */
	public static void ObjectGraphBrowser_getNbChildrenReferences (Interpretor interpretor)
	{
		int obj = interpretor.pop();
		int res = 0;
		if (obj != 0) {
			int cid = Memories.intMemory[obj + 4 >> 2];
			Type objClass = interpretor.getLoader().getTypeFromId(cid);
			if (objClass != null) {
				if (objClass.isClass()) {
					final Type ref = interpretor.getLoader().typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
					// referenceness is a byte map with one entry per 4-byte field slot, nonzero
					// for slots holding a reference; its length is the int stored 4 bytes before
					// it.
					int adrRef = ((ist.s3.load.Class)objClass).referenceness;
					int count = Memories.intMemory[adrRef - 4 >> 2];
					// A map [0, 1, 1, 0] counts 2.
					while (--count >= 0) {
						if (Memories.byteMemory[adrRef + count] != 0) {
							res++;
						}
					}
					// WeakReference is looked up without loading it; when it is not loaded, ref is
					// null and no subtraction is made.
					if (ref != null && objClass.checkcast (ref)) {
						// a weak reference does not count its referent
						res--;
					}
				} else if (objClass.isArrayOfBaseType()) {
					// Arrays of primitives hold no references.
					res = 0;
				} else {
					// objClass is an array of references
					res = Memories.intMemory[obj + 72 >> 2];
				}
			}
		}
		interpretor.push(res);
	}

    /**
     * Pops the start index, the destination array and the source object; copies the non-null
     * references of the source into the array from that index on, and pushes the index after the
     * last one written.
     */
    public static void ObjectGraphBrowser_fillArrayWithChildrenReferences(Interpretor s) {
        int excludedStaticFields = s.pop();
        int array = s.pop();
        int sbase = s.pop();
        if (sbase != 0) {
            // Element i of an int-sized array sits at array + 76 + i*4, so with a start of 2 the
            // first child lands in element 2.
            int aptr = array + 76 + excludedStaticFields*4;

            int classId = Memories.intMemory[(sbase+4) >> 2];
            Type type = s.getLoader().getTypeFromId(classId);

            if (type != null) {
                if (type.isClass()) {
                    Type jlrWRC = s.getLoader().typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
                    int referenceness = ((ist.s3.load.Class) type).referenceness;
                    boolean isJlrWRC = (jlrWRC != null) && type.checkcast(jlrWRC);
                    if (isJlrWRC) {
                        // For a weak reference, map entry 18 is cleared so that slot is skipped,
                        // and it is set back to 1 after the loop; getNbChildrenReferences
                        // subtracts one for the same case.
                        Memories.byteMemory[referenceness + 18] = 0;
                    }
                    int i = Memories.intMemory[(referenceness - 4) >> 2];
                    // Slots are walked from last to first, so children are stored in reverse field
                    // order.
                    while (--i >= 0) {
                        if (Memories.byteMemory[referenceness + i] != 0) {
                            // Field slot i of the object is at byte i*4 from its start.
                            int child = Memories.intMemory[(sbase+i*4) >> 2];
                            if (child != 0) {
                                Memories.intMemory[aptr >> 2] = child;
                                aptr += 4;
                                excludedStaticFields++;
                            }
                        }
                    }
                    if (isJlrWRC) {
                        Memories.byteMemory[referenceness + 18] = 1;
                    }
                } else if (!type.isArrayOfBaseType()) {
                    // 4*18 is offset 72, the array length; elements start at offset 76.
                    int alen = Memories.intMemory[(sbase+4*18) >> 2];
                    int i = alen;
                    while (--i >= 0) {
                        int child = Memories.intMemory[(sbase+76+i*4) >> 2];
                        if (child != 0) {
                            Memories.intMemory[aptr >> 2] = child;
                            aptr += 4;
                            excludedStaticFields++;
                        }
                    }
                }
            }
        }
        // With a start of 2 and three non-null children, 5 is pushed.
        s.push(excludedStaticFields);
    }

    /**
     * Pops a flag and turns on allocation into immortals for this interpreter only when it is 1;
     * nothing is pushed.
     */
    public static void Immortals_switchAllocationIntoImmortals(Interpretor s) {
        int size = s.pop();
        s.allocateImmortals = (size == 1);
    }

    /**
     * Pushes the number of immutable keys known to the loader chosen by getContextOwnerLoader.
     */
    public static void ImmutablesNatives_getNbImmutableKeys(Interpretor s) {
        Loader loader = getContextOwnerLoader(s);

        int nbKeys = loader.getImmutableNbKeys();
        s.push(nbKeys);
    }

    /**
     * Pops a String array and fills it with the loader's immutable keys; the key array comes from
     * native memory and is freed afterwards.
     */
    public static void ImmutablesNatives_fillImmutableKeys(Interpretor s) {
        int array = s.pop();

        Loader loader = getContextOwnerLoader(s);

        int keys = loader.getImmutableKeys();
        // Each store is made with the String class id as the element type.
        ist.s3.load.Class clazzString = (ist.s3.load.Class) NativeInterface.findClass(loader, loader.langStringName());

        // The key count is the int 4 bytes before the native key array; the loop writes that many
        // elements.
        for (int i = 0; i < Memories.intMemory[(keys - 4) >> 2]; i++) {
            NativeInterface.putIntValueIntoArrayAtIndex(array,
                    i,
                    clazzString.id,
                    Memories.intMemory[(keys + i * 4) >> 2]
            );
        }
        SolritroRuntimeSupport.free(keys);
    }

    /**
     * Pops a string, finds the immutable object stored under that key and pushes it; raises
     * NoSuchElementException when no visible loader defines it publicly.
     */
    public static void ImmutablesNatives_get(Interpretor s) {
        int stringId = s.pop();

        Loader loader = getContextOwnerLoader(s);
        int internStringIndex = NativeInterface.getNativeStringSymbolIndex(stringId);
        int internString = loader.getInternStringAdress(internStringIndex);

        // A missing or private key in the context loader gets a second chance only when kernel
        // features are on and the caller one frame up is owned by the Kernel; the lookup is then
        // repeated in that caller's loader.
        if (!loader.isImmutableDefined(internString) || loader.isPrivateImmutable(internString)) {
            if (!S3.INSTANCE.isKfEnabled || s.getCodeOwnerAtDepth(1) != Kernel.getInstance()) {
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/util/NoSuchElementException"), 0);
                return;
            }

            loader = s.getCodeOwnerAtDepth(1).getLoader();
            // The intern address depends on the loader, so it is looked up again in the caller's
            // loader with the same symbol index.
            internString = loader.getInternStringAdress(internStringIndex);

            if (!loader.isImmutableDefined(internString) || loader.isPrivateImmutable(internString)) {
                s.throwNew(loader, SolritroStringSupport.internString("java/util/NoSuchElementException"), 0);
                return;
            }
        }

        int obj = loader.getImmutable(internString);
        s.pushObject(obj);
    }

    /**
     * Interns the native byte array as a string and frees it, so the caller gives up ownership of
     * bytes; the length is the int 4 bytes before the data.
     */
    public static int getNewStringFromIndex(Loader loader, int bytes) {
        int res = loader.internedString___3BII(bytes, 0, Memories.intMemory[(bytes - 4) >> 2]);
        SolritroRuntimeSupport.free(bytes);
        return res;
    }

    /**
     * With kernel features the loader of the current context is used, otherwise the loader of the
     * running code.
     */
    private static Loader getContextOwnerLoader(Interpretor s) {
        return S3.INSTANCE.isKfEnabled ? s.getContextLoader() : s.getLoader();
    }

    /**
     * Pushes the root loader's immutables size.
     */
    public static void ImmutablesNatives_initialImmutableMemory(Interpretor s) {
        s.push(s.getLoader().getRootLoader().getImmutablesSize());
    }

    /**
     * Pops an object and pushes 1 if it is immutable; null raises NullPointerException.
     */
    public static void ImmutablesNatives_isImmutable(Interpretor s) {
        final int ptr = s.pop();

        if (ptr == 0) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        boolean isImmutable = ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(ptr);
        s.push(isImmutable ? 1 : 0);
    }

    /**
     * Asks the scheduler for the running interpreter and pushes its application thread object.
     */
    public static void Thread_currentThread(Interpretor s) {
        Interpretor t = S3Scheduler.currentThread();
        s.push(t.applicationThread);
    }

    /**
     * Pops an application thread and interrupts its interpreter; a thread without one is ignored.
     */
    public static void Thread_interrupt(Interpretor s) {
        int appThread = s.pop();

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * Tests the calling interpreter rather than a popped thread, and pushes 1 or 0.
     */
    public static void Thread_interrupted(Interpretor s) {
        s.push(s.interrupted() ? 1 : 0);
    }

    /**
     * Pops an application thread and pushes 1 if its interpreter reports interrupted; a thread
     * with no interpreter gives 0.
     */
    public static void Thread_isInterrupted(Interpretor s) {
        int appThread = s.pop();

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            s.push(t.isInterrupted() ? 1 : 0);
        } else {
            s.push(0);
        }
    }

    /**
     * Yields the OS thread; the stack is left untouched.
     */
    public static void Thread_yield(Interpretor s) {
        solritro.os.Thread.yield();
    }

    /**
     * Pops a Thread object and starts a new interpreter running its entry method.
     */
    public static void Thread_start(Interpretor s) {
        int javaThread = s.pop();
        int threadStruct = javaThread;
        // The int at offset 88 (4*22) is the same field Thread_getStateNative reads for threads
        // that are not monitored.
        int hasBeenStarted = Memories.intMemory[(threadStruct + 4 * 22) >> 2];

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(javaThread);

        // A thread that already has an interpreter, or whose field is 1, raises
        // IllegalThreadStateException.
        if (t != null || hasBeenStarted == 1) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IllegalThreadStateException"), 0);
            return;
        }

        Type jt = NativeInterface.getTypeFromId(Memories.intMemory[(javaThread + 4) >> 2]);
        // runWrapper()V is preferred and run()V is the fallback; NoSuchMethodError is raised when
        // the type has neither.
        MethodInfo m = NativeInterface.getMethod(jt, InternalSymbols.runWrapper, InternalSymbols._V);
        if (m == null) {
            m = NativeInterface.getMethod(jt, InternalSymbols.run, InternalSymbols._V);
            if (m == null) {
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NoSuchMethodError"), 0);
                return;
            }
        }

        // A false result from startThread raises InternalLimitsError.
        boolean res = s.startThread(threadStruct, m, false);
        if (!res) {
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("ist/support/lang/InternalLimitsError"), 0);
        }
    }

    /**
     * Pushes the user arguments onto this thread's stack and invokes the program's main method.
     */
    public static void Thread_invokeMainThread(Interpretor s) {
        try {
            // A FatalError while pushing the arguments is caught and ignored, and main is still
            // invoked.
            s.pushMainArguments(S3ApplicationMode.optionsManager.userArgs);
        } catch (FatalError fe) {
        }

        // The method address comes from the main method recorded statically on Interpretor.
        long methodAddr = Interpretor.mainMethod.addr;
        s.invokeMethod(methodAddr);
        s.ip -= 8 * 2; // move the instruction pointer back by two slots
    }

    /**
     * Pops the delay as a long and sleeps with the thread marked as blocking, logging the sleep
     * and wake-up when thread logging is on.
     */
    public static void Thread_sleep(Interpretor s) {
        long delta = s.popLong();

        if (EventLogger.NeedThreadsInfo) EventLogger.sleeps(s, delta);

        // The blocking marks surround only the OS sleep, so the thread is flagged as blocked
        // exactly while it waits.
        s.blockingOperationOn();
        int result = solritro.os.Thread.sleep(delta);
        s.blockingOperationOff();

        if (EventLogger.NeedThreadsInfo) EventLogger.wakesUp(s);

        // A result of 1 means the sleep was interrupted; any other value returns normally.
        if (result == 1) {
            throwInterruptedException(s);
        }
    }

    /**
     * Raises InterruptedException in the interpreter unless a pending external exception is
     * delivered instead; every path frees the alloca objects allocated since entry.
     */
    private static void throwInterruptedException(Interpretor s) {
        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        // When setExternalException returns true, the posted exception takes the place of the
        // InterruptedException.
        if (s.setExternalException()) {
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
        } else {
            Type clazz = NativeInterface.findClass(s.getLoader(), JavaSymbols.JavaLangInterruptedException);
            // If the class cannot be found, ClassNotFoundException is raised with the class name
            // as its message.
            if (clazz == null) {
                int chars = solritro.os.Thread.currentThread().allocateArray(new char[] {
                        'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g', '.', 'I', 'n', 't', 'e', 'r', 'r', 'u', 'p', 't', 'e', 'd', 'E', 'x', 'c', 'e', 'p', 't', 'i', 'o', 'n'
                });
                s.throwNew(s.getLoader(),
                        SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                        NativeInterface.newString__List_s3_load_Loader_2_3C(
                                s.getLoader(),
                                chars
                        )
                );
                solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            } else {
                // The exception is built through its own no-argument constructor; a missing one
                // raises IncompatibleClassChangeError.
                MethodInfo m = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
                if (m == null) {
                    s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IncompatibleClassChangeError"), 0);
                    solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                } else {
                    int ex = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                            (ist.s3.load.Class) clazz,
                            m,
                            0,
                            0
                    );
                    // A 0 result returns without setting exceptionObject here.
                    if (ex == 0) {
                        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                        return;
                    } else {
                        // Setting exceptionObject directly makes the new instance the pending
                        // exception.
                        s.exceptionObject = ex;
                    }
                    solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                }
            }
        }
    }

    /**
     * Pushes the number of alive threads counted by the scheduler.
     */
    public static void Thread_activeCount(Interpretor s) {
        int activeCount = S3Scheduler.totalOfAliveThreads();
        s.push(activeCount);
    }

    /**
     * Pops the new priority and the thread, stores the priority at offset 76 (4*19) of the Thread
     * object, and updates the interpreter and scheduler when the thread has an interpreter.
     */
    public static void Thread_setPriority(Interpretor s) {
        int newPriority = s.pop();
        int appThread = s.pop();

        // The field is written even for a thread with no interpreter; only null is skipped.
        if (appThread != 0) {
            Memories.intMemory[(appThread + 4 * 19) >> 2] = newPriority;
        }

        Interpretor t = S3Scheduler.getS3ThreadFromApplicationThread(appThread);

        if (t != null) {
            t.setPriority(newPriority);

            S3Scheduler.Scheduler.setPriority(t, newPriority);
        }
    }

    /**
     * Pops an object and prints its text form with a line break, or "null" for a null reference.
     */
    public static void System_out_println(Interpretor s) {
        int obj = s.pop();

        if (obj == 0) {
            S3Messages.println(SolritroStringSupport.internString("null"));
        } else {
            // printlnFree releases the string made by ObjectInspector after printing it.
            S3Messages.printlnFree(ObjectInspector.toString(obj));
        }
    }

    /**
     * Prints the popped int after the prefix "int : ", so 42 prints as "int : 42".
     */
    public static void System_out_println_int(Interpretor s) {
        S3Messages.printlnFree(new solriTro.lang.StringBuilder()
                .append(SolritroStringSupport.internString("int : "))
                .append(s.pop())
                .toStringAndFree()
        );
    }

    /**
     * Reads one byte from standard input without waiting: when nothing is available it pushes -1.
     */
    public static void System_in_read(Interpretor s) {
        FileInputStream in = new FileInputStream(FileDescriptor.in);
        int available = in.available();
        int charRead = -1;
        if (available > 0) {
            charRead = in.read();
        }

        s.push(charRead);
        // The temporary stream wrapper is disposed after use.
        in.dispose();
    }

    /**
     * Reads its five arguments directly from stack memory instead of popping: length at sp, target
     * offset at sp-4, target at sp-8, source offset at sp-12 and source at sp-16.
     */
    public static void System_arraycopy(Interpretor s) {
        long currentSp = s.sp;

        int length = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int targetOffset = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int target = Memories.intMemory[(int) currentSp >> 2];
        int targetRefInStack = (int) currentSp;
        currentSp -= 4;
        int sourceOffset = Memories.intMemory[(int) currentSp >> 2];
        currentSp -= 4;
        int source = Memories.intMemory[(int) currentSp >> 2];
        int sourceRefInStack = (int) currentSp;
        // currentSp is now 20 bytes below sp, and each exit path stores it back, so all five
        // arguments are dropped whether or not the copy happens.
        currentSp -= 4;

        // A null source or target raises NullPointerException.
        if (source == 0 || target == 0) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        Type sourceType = NativeInterface.getTypeFromId(Memories.intMemory[(source + 4) >> 2]);
        Type targetType = NativeInterface.getTypeFromId(Memories.intMemory[(target + 4) >> 2]);

        // Both references must be arrays, otherwise ArrayStoreException.
        if (!sourceType.isArray() || !targetType.isArray()) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
            return;
        }

        Type stc = ((ArrayS3) sourceType).elementsType();
        Type ttc = ((ArrayS3) targetType).elementsType();

        // When the element base types differ and either side has no element type, as a primitive
        // array does, ArrayStoreException is raised; two reference arrays go on to the reference
        // copy below.
        if (!((ArrayS3) sourceType).hasSameBaseTypeForElements(targetType)) {
            if (stc == null && ttc == null) {
                s.sp = currentSp;
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
                return;
            }
            if (stc == null || ttc == null) {
                s.sp = currentSp;
                s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
                return;
            }
        }

        int sourceLength = NativeInterface.getArrayLength(source);
        int targetLength = NativeInterface.getArrayLength(target);

        // Bounds are tested as offset > length - count, which cannot overflow as offset + count
        // could. With a source of 10 elements, count 4 and offset 7, 7 > 6 raises
        // IndexOutOfBoundsException.
        if (sourceOffset < 0 || targetOffset < 0 || length < 0 || sourceOffset > sourceLength - length || targetOffset > targetLength - length) {
            s.sp = currentSp;
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/IndexOutOfBoundsException"), 0);
        } else {
            boolean sameArray = (source == target);

            s.sp = currentSp;

            int eltstype = ((ArrayS3) sourceType).elementsTypeId;

            // Distinct primitive arrays are moved with one memcpy: ids -8 and -4 use 1 byte per
            // element, -9 and -5 two, -10 and -6 four, -11 and -7 eight. Copying 3 ints from
            // offset 2 moves 12 bytes starting at source + 76 + 8.
            if (!sameArray) {
                int unitSize = -1;
                switch (eltstype) {
                    case -8:      case -4:
                        unitSize = 1;           break;
                    case -9:      case -5:
                        unitSize = 2;           break;
                    case -10:     case -6:
                        unitSize = 4;           break;
                    case -11:     case -7:
                        unitSize = 8;           break;
                }
                // Reference element types leave unitSize at -1 and fall through to the
                // element-by-element switch.
                if (unitSize != -1) {
                    Memories.memcpy(
                            S3Memories.Heap, source+76 + sourceOffset*unitSize,
                            S3Memories.Heap, target+76 + targetOffset*unitSize,
                            length*unitSize
                    );
                    return;
                }
            }

            // Reached for copies within one array and for references. When the source range starts
            // before the target the copy runs backwards, so overlapping elements are read before
            // they are overwritten: copying a[0..3) to a[1..4) writes index 3, then 2, then 1.
            switch (eltstype) {
                case -11:          case -7:
                    if (sourceOffset < targetOffset) {
                        int i = length;
                        while (--i >= 0) {
                            long value = NativeInterface.getLongValueFromArrayAtIndex(source,
                                    i + sourceOffset
                            );
                            NativeInterface.putLongValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    value
                            );
                        }
                    } else {
                        int i = -1;
                        while (++i < length) {
                            long value = NativeInterface.getLongValueFromArrayAtIndex(source,
                                    i + sourceOffset
                            );
                            NativeInterface.putLongValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    value
                            );
                        }
                    }
                    break;
                case -10:          case -6:
                case -9:           case -5:
                case -8:           case -4:
                    if (sourceOffset < targetOffset) {
                        int i = length;
                        while (--i >= 0) {
                            int value = NativeInterface.getIntValueFromArrayAtIndex(source,
                                    i + sourceOffset,
                                    eltstype
                            );
                            NativeInterface.putIntValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    eltstype,
                                    value
                            );
                        }
                    } else {
                        int i = -1;
                        while (++i < length) {
                            int value = NativeInterface.getIntValueFromArrayAtIndex(source,
                                    i + sourceOffset,
                                    eltstype
                            );
                            NativeInterface.putIntValueIntoArrayAtIndex(target,
                                    i + targetOffset,
                                    eltstype,
                                    value
                            );
                        }
                    }
                    break;
                default:
                    // Arrays of references are copied by the interpreter, which receives the
                    // target element type.
                    s.copyOfArrayOfReferences(source, sourceOffset, target, targetOffset, length, eltstype, ttc);
                    break;
            }
        }
    }

    /**
     * Pops a property name string and pushes its value as a new string, or null when the loader
     * has no such property; a null name raises NullPointerException.
     */
    public static void System_getPropertyNative(Interpretor s) {
        int string = s.pop();

        if (string == 0) { //throw NPE if string == null
            s.throwNew(s.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }

        // The Java string is mapped to its intern symbol so the loader can look the property up by
        // index.
        int propertyName = NativeInterface.getInternSymbolFromJavaString(string);

        int property = s.getLoader().getProperty(propertyName);

        if (property == -1) {
            s.push(0);
            return;
        }

        int length = s.symbols().charsLength(property);
        int cchars = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
        s.symbols().chars__I_3C(property, cchars);

        // The method address read from bp + 24 gives, at its offset 20, a class id whose loader
        // creates the returned string.
        long methodAddr = Memories.getLong((int) s.bp + 3 * 8);
        int classId = Memories.intMemory[(((int) methodAddr) + 20) >> 2];
        Loader loader = NativeInterface.getTypeFromId(classId).loader;
        int stringValue = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, cchars);

        // The temporary char buffer is freed after the string is built.
        SolritroRuntimeSupport.free(cchars);
        s.push(stringValue);
    }

    /**
     * Pushes OS time plus the application offset as a long.
     */
    public static void System_currentTimeMillis(Interpretor s) {
        s.push(OSSupport.currentTime() + currentTimeMillisOffset);
    }

    /**
     * Pops a flag and pushes the current time in ms: 1 asks for the raw OS clock, any other value
     * adds the application offset. With an OS time of 10000 and an offset of 500, a flag of 0
     * gives 10500.
     */
    public static void CurrentTime_get(Interpretor s) {
        int size = s.pop();
        boolean system = (size == 1) ? true : false;

        long t = OSSupport.currentTime();
        if (!system) {
            t += currentTimeMillisOffset;
        }

        s.push(t);
    }

    /**
     * Pushes the nanosecond clock from JavaNativeTime; the application offset plays no part.
     */
    public static void CurrentTime_getNanos(Interpretor s) {
        long t = JavaNativeTime.currentTimeNanos();

        s.push(t);
    }

    /**
     * Pops the desired application time and stores its distance to the OS clock: asking for 20000
     * while the OS reads 15000 sets the offset to 5000. Nothing is pushed.
     */
    public static void CurrentTime_set(Interpretor s) {
        final long nowMillis = s.popLong();

        currentTimeMillisOffset = nowMillis - OSSupport.currentTime();
    }

    /**
     * Finds the class named by the loader's output-stream symbol, initializes it when needed and
     * calls its getOutputStream method; any failure after the class is found is a fatal error.
     */
    public static void System_getOutputStream(Interpretor s) {
        Type jt;
        MethodInfo m;

        int i2j_allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();

        Loader loader = s.getLoader();
        int outputStreamName = loader.outputStreamName();

        jt = NativeInterface.findClass(s.getLoader(), outputStreamName);
        // A missing class raises ClassNotFoundException with its name as the message, built from
        // the symbol's chars.
        if (jt == null) {
            SymbolsTable symbols = s.symbols();
            int tmpLength = symbols.charsLength(outputStreamName);
            int tmp = solritro.os.Thread.currentThread().allocateArray(tmpLength, 2);
            symbols.chars__I_3C(outputStreamName, tmp);

            s.throwNew(s.getLoader(),
                    SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                    NativeInterface.newString__List_s3_load_Loader_2_3C(
                            s.getLoader(),
                            tmp
                    )
            );
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        // Initialization runs before the method is looked up; an exception during it is fatal.
        if (!jt.isFullyInitialized()) {
            s.classInitialize(jt);

            if (s.exceptionCheck()) {
                NativeInterface.fatalError(SolritroStringSupport.internString("Error in OutputStream initialization."));
                solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
                return;
            }
        }

        m = NativeInterface.getMethodLocally(jt, InternalSymbols.getOutputStream, loader._OutputStream());
        if (m == null) {
            NativeInterface.fatalError(SolritroStringSupport.internString("Wrong io.FileDescriptor : getOutputStream() is missing."));
            solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        // An exception left pending by the call is fatal as well.
        NativeInterface.callMethod(m.addr);
        if (s.exceptionCheck()) {
            NativeInterface.fatalError(SolritroStringSupport.internString("Error in java.io.FileDescriptor.getOutputStream()."));
        }
        // Alloca objects from this call are released here and on each early return above.
        solritro.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * gcFromNative is true only for the duration of the allocator flip that this call requests.
     */
    static public void System_gc(Interpretor currentS3Thread) {
        Allocator.gcFromNative = true;
        S3.INSTANCE.allocator.flip();
        Allocator.gcFromNative = false;
    }

    /**
     * Pops an object and pushes the hash word stored 8 bytes into its header.
     */
    static public void System_hashcode(Interpretor interpretor) {
        int object = interpretor.pop();
        interpretor.push(Memories.intMemory[object + 8 >> 2]);
    }
    
    /**
     * Pops the receiver, clones it and pushes the clone; with kernel features, a clone of a
     * Kernel-owned object goes to the current context owner, and any other clone keeps the
     * receiver's owner.
     */
    static public void Object_cloneNative(Interpretor interpretor) {
        int receiver = interpretor.popObject();
        int clone = NativeInterface.clone(receiver);
        // A 0 result is pushed unchanged and no owner is set.
        if (S3.INSTANCE.isKfEnabled && clone != 0) {
          Module receiverOwner = ObjectSP.getOwner(receiver);
          if (receiverOwner == Kernel.getInstance()) {
            ObjectSP.setOwner(clone, interpretor.getCurrentContextOwner());
          }
          else {
            ObjectSP.setOwner(clone, receiverOwner);
          }
        }
        interpretor.pushObject(clone);
    }

    /**
     * Replaces the receiver on top of the stack with its hash word, so the stack depth does not
     * change.
     */
    static public void Object_hashCode(Interpretor interpretor) {
        // the hash code is stored in the object header, 8 bytes in
        int hashcode = Memories.intMemory[Memories.intMemory[(int) interpretor.sp >> 2] + 8 >> 2];
        Memories.intMemory[(int) interpretor.sp >> 2] = hashcode;
    }

    static public void Object_getClass(Interpretor interpretor) {
        Object_originalGetClass(interpretor);
    }

    /**
     * Replaces the receiver in the top slot with the Class object of its type, found through the
     * class id at offset 4.
     */
    static public void Object_originalGetClass(Interpretor interpretor) {
        int receiver = Memories.intMemory[(int) interpretor.sp >> 2];
        Type jt = NativeInterface.getTypeFromId(Memories.intMemory[receiver + 4 >> 2]);
        Memories.intMemory[(int) interpretor.sp >> 2] = jt.reifiedJavaType();
    }

    /**
     * Pops the object and notifies its monitor with the all flag false; Object_notifyAll passes
     * true.
     */
    static public void Object_notify(Interpretor interpretor) {
        interpretor.i2j_notify(interpretor.pop(), false);
    }

    static public void Object_notifyAll(Interpretor interpretor) {
        interpretor.i2j_notify(interpretor.pop(), true);
    }

    /**
     * Pops the timeout as a long, then the object, and waits on its monitor with the thread
     * flagged as blocking.
     */
    static public void Object_waitNative(Interpretor interpretor) {
        long delta = interpretor.popLong();
        int receiver = interpretor.pop();

        S3Monitor monitor =
                S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
        if (EventLogger.NeedThreadsInfo) {
          EventLogger.waits(interpretor, monitor);
        }

        // isOnBlockingOp is true only during the wait itself, and waitForGCEnd is called before
        // the result is examined.
        interpretor.isOnBlockingOp = true;
        int result =
                monitor.i2j_wait(
                        interpretor,
                        delta);

        interpretor.isOnBlockingOp = false;
        interpretor.waitForGCEnd();

        if (EventLogger.NeedThreadsInfo) {
            EventLogger.wakesUp(interpretor);
        }

        // A result of 2 raises IllegalMonitorStateException and 1 raises InterruptedException; any
        // other value returns normally.
        if (result == 2) {
            interpretor.throwNew(interpretor.getLoader(),
                SolritroStringSupport.internString(
                      "java/lang/IllegalMonitorStateException"),
                0);
            return;
        }
        else if (result == 1) {
            throwInterruptedException(interpretor);
        }
    }

    /**
     * Replaces the String on top of the stack with the interned String of the same characters; a
     * null string raises NullPointerException.
     */
    static public void System_intern(Interpretor interpretor) {

        int chars, length, underlyingStringFormat, offset, i, array, string, stringSP;

        string = Memories.intMemory[(int) interpretor.sp >> 2];
        if (string == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                   SolritroStringSupport.internString(
                        "java/lang/NullPointerException"),
                   0);
            return;
        }

        stringSP = string;

        // A String keeps its char storage at offset 72, start offset at 76 and length at 80, the
        // layout the other String handlers here read too.
        chars = Memories.intMemory[stringSP + 72 >> 2];
        length = Memories.intMemory[stringSP + 80 >> 2];
        offset = Memories.intMemory[stringSP + 76 >> 2];
        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;
        // The characters are copied out of the storage, in the loader's underlying format, into a
        // plain native char array that internedString takes.
        array = SolritroRuntimeSupport.allocateArrayNoInit(length, 2);
        for (i = -1; ++i < length;) {
            Memories.setChar(
                    array + (i << 1),
                    (char) NativeInterface.getIntValueFromArrayAtIndex(
                            chars,
                            i + offset,
                            underlyingStringFormat));
        }

        string =
                NativeInterface.internedString(
                        interpretor.getLoader(),
                        array,
                        0,
                        length);
        SolritroRuntimeSupport.free(array);
        // A 0 result leaves the original string on the stack.
        if (string == 0) {
            return;
        }
        // Offset 36 of the interned string is set to 0 before it replaces the top slot.
        Memories.intMemory[string + 36 >> 2] = 0;
        Memories.intMemory[(int) interpretor.sp >> 2] = string;
    }

    /**
     * Expects the string at sp-8, the char at sp-4 and the start index at sp; pops the last two
     * and overwrites the string slot with the result.
     */
    static public void String_indexOf(Interpretor interpretor) {
        int stringLength;
        int theStart;
        int theChar;
        int string;
        int stop;
        int offset;
        int j;
        int chars;
        int underlyingStringFormat;

        string = Memories.intMemory[(int) (interpretor.sp - 8) >> 2];

        if (string == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }

        theStart = interpretor.pop();
        theChar = interpretor.pop();
        stringLength = Memories.intMemory[string + 80 >> 2];
        // A start at or past the end finds nothing and gives -1; a negative start is treated as 0.
        if (theStart >= stringLength) {
            Memories.intMemory[(int) interpretor.sp >> 2] = -1;
            return;
        }

        if (theStart < 0) {
            theStart = 0;
        }
        chars = Memories.intMemory[string + 72 >> 2];
        offset = Memories.intMemory[string + 76 >> 2];
        j = theStart;
        j += offset;
        stop = offset + stringLength;
        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;
        // Indices run over the storage from offset + start up to offset + length, and the result
        // subtracts offset again. For "abca" searching 'a' from 1, the scan stops at 3.
        for (; j < stop; j++) {
            if (NativeInterface.getIntValueFromArrayAtIndex(chars,
                                         j,
                                         underlyingStringFormat) == theChar) {
                Memories.intMemory[(int) interpretor.sp >> 2] = (j - offset);
                return;
            }
        }
        Memories.intMemory[(int) interpretor.sp >> 2] = (-1);
    }

    /**
     * Same stack layout as String_indexOf, searching from the start index backwards.
     */
    static public void String_lastIndexOf(Interpretor interpretor) {
        int stringLength;
        int theStart;
        int theChar, j;
        int string;
        int stop;
        int offset;
        int chars;
        int underlyingStringFormat;

        string = Memories.intMemory[(int) (interpretor.sp - 8) >> 2];

        if (string == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }
        theStart = interpretor.pop();
        theChar = interpretor.pop();

        // A negative start gives -1; a start at or past the end is clamped to the last index, so
        // searching 'a' in "abca" from 10 starts at 3 and returns 3.
        if (theStart < 0) {
            Memories.intMemory[(int) interpretor.sp >> 2] = (-1);
            return;
        }
        stringLength = Memories.intMemory[string + 80 >> 2];
        if (theStart >= stringLength) {
            theStart = stringLength - 1;
        }
        chars = Memories.intMemory[string + 72 >> 2];
        offset = Memories.intMemory[string + 76 >> 2];
        stop = offset;
        j = theStart;
        j += offset;
        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;
        for (; j >= stop; j--) {
            if (NativeInterface.getIntValueFromArrayAtIndex(chars,
                                         j,
                                         underlyingStringFormat) == theChar) {
                Memories.intMemory[(int) interpretor.sp >> 2] = (j - offset);
                return;
            }
        }
        Memories.intMemory[(int) interpretor.sp >> 2] = (-1);
    }

    /**
     * Computes the string's hash, caches it at offset 84 and replaces the string on top of the
     * stack with it.
     */
    static public void String_hashCodeNative(Interpretor interpretor) {

        int hashCode, stringSP, string;

        string = Memories.intMemory[(int) interpretor.sp >> 2];
        if (string == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }

        stringSP = string;

        hashCode = Loader.computeHashCode(stringSP);
        Memories.intMemory[stringSP + 84 >> 2] = hashCode;
        Memories.intMemory[(int) interpretor.sp >> 2] = hashCode;
    }

    /**
     * Pops the other object and the receiver string, and pushes 1 only when the other is a String
     * with the same code units.
     */
    static public void String_equals(Interpretor interpretor) {
        Type stringType;
        int chars, otherChars, stringLength, offset, other, otherLength,
                otherOffset, classId, underlyingStringFormat, diff, string;

        other = interpretor.pop();
        string = interpretor.pop();

        if (string == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }

        // A null argument, or one whose type is not String, gives 0 without comparing.
        if (other == 0) {
            interpretor.push(0);
            return;
        }

        classId = Memories.intMemory[other + 4 >> 2];
        stringType = interpretor.getLoader().getTypeFromId(classId);
        if (stringType == null || !stringType.isLangString()) {
            interpretor.push(0);
            return;
        }

        stringLength = Memories.intMemory[string + 80 >> 2];
        otherLength = Memories.intMemory[other + 80 >> 2];
        // Strings of different length cannot be equal, so no characters are read.
        if (stringLength != otherLength) {
            interpretor.push(0);
            return;
        }
        chars = Memories.intMemory[string + 72 >> 2];
        offset = Memories.intMemory[string + 76 >> 2];
        otherChars = Memories.intMemory[other + 72 >> 2];
        otherOffset = Memories.intMemory[other + 76 >> 2];
        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;
        // Characters are compared from each string's own offset; the first difference gives 0.
        while (--stringLength >= 0) {
            diff =
                    NativeInterface.getIntValueFromArrayAtIndex(
                            chars,
                            offset++,
                            underlyingStringFormat)
                            - NativeInterface.getIntValueFromArrayAtIndex(
                                    otherChars,
                                    otherOffset++,
                                    underlyingStringFormat);
            if (diff != 0) {
                interpretor.push(0);
                return;
            }
        }
        interpretor.push(1);
    }

    /**
     * Pops the length, the other start, the other string, the start and the receiver, and pushes 1
     * if the two regions hold the same code units.
     */
    static public void Systools_regionMatches(Interpretor interpretor) {

        int stringLength,
                otherLength,
                offset,
                otherOffset,
                chars,
                otherChars,
                c,
                underlyingStringFormat,
                charsIndex,
                otherCharsIndex,
                len,
                otherStart,
                start,
                other,
                string;

        len = interpretor.pop(); // length
        otherStart = interpretor.pop();
        other = interpretor.pop();
        start = interpretor.pop();
        string = interpretor.pop();

        if (string == 0 || other == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }

        stringLength = Memories.intMemory[string + 80 >> 2];
        offset = Memories.intMemory[string + 76 >> 2];
        otherLength = Memories.intMemory[other + 80 >> 2];
        otherOffset = Memories.intMemory[other + 76 >> 2];

        // Sums are widened to long so a large len cannot wrap and pass the test. A negative len
        // passes these checks and the loop below never runs, so 1 is pushed.
        if (otherStart < 0
                || start < 0
                || (long) start + (long) len > (long) stringLength
                || (long) otherStart + (long) len > (long) otherLength) {
            interpretor.push(0);
            return;
        }

        chars = Memories.intMemory[string + 72 >> 2];
        otherChars = Memories.intMemory[other + 72 >> 2];

        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;

        charsIndex = offset + start;
        otherCharsIndex = otherOffset + otherStart;
        while (--len >= 0) {
            c = NativeInterface.getIntValueFromArrayAtIndex(
                    chars,
                    charsIndex++,
                    underlyingStringFormat);
            if (c
                    != NativeInterface.getIntValueFromArrayAtIndex(
                            otherChars,
                            otherCharsIndex++,
                            underlyingStringFormat)) {
                interpretor.push(0);
                return;
            }
        }
        interpretor.push(1);
    }

    /**
     * Copies len bytes from a byte array into a char array, reading its arguments from stack
     * memory: len at sp, target index at sp-4, target array at sp-8, source index at sp-12, source
     * array at sp-16.
     */
    static public void Systools_byteArrayToCharArray(Interpretor interpretor) {

        int x, from, to, len, b, src, dst;
        // store everything on local variables before updating interpretor.sp
        // pointer for gc and interpretor stack
        int toRefInStack, fromRefInStack, to_h, from_h;
        long current_sp;
        
        current_sp = interpretor.sp;

        len = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        to = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        to_h = Memories.intMemory[(int) current_sp >> 2];
        toRefInStack = (int) current_sp;
        current_sp -= 4;
        from = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        from_h = Memories.intMemory[(int) current_sp >> 2];
        fromRefInStack = (int) current_sp;
        // current_sp is now 20 bytes below sp; it is stored back before any exception or copy, so
        // the arguments are dropped on every path.
        current_sp -= 4;

        if (from_h == 0) {
            interpretor.sp = current_sp;
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }
        if (to_h == 0) {
            interpretor.sp = current_sp;
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }
        b = NativeInterface.getArrayLength(from_h);
        x = NativeInterface.getArrayLength(to_h);

        // Same overflow-free bounds test as System_arraycopy: with 5 bytes, from 3 and len 3, 3 >
        // 2 fails.
        if (from < 0
                || to < 0
                || len < 0
                || from > b - len
                || to > x - len) {
          interpretor.sp = current_sp;
          interpretor.throwNew(interpretor.getLoader(),
                    SolritroStringSupport.internString(
                      "java/lang/IndexOutOfBoundsException"),
                    0);
          return;
        }
        interpretor.sp = current_sp;

        // Elements are copied from last to first, reading type -8 ('B') and writing type -5 ('C').
        for (src = from, dst = to, b = len; --b >= 0;) {
            int value = NativeInterface.getIntValueFromArrayAtIndex(from_h, src + b, -8);
            NativeInterface.putIntValueIntoArrayAtIndex(to_h, dst + b, -5, value);
        }
    }

    /**
     * Reverse of Systools_byteArrayToCharArray, with the same stack layout and checks.
     */
    static public void Systools_charArrayToByteArray(Interpretor interpretor) {

        int x, from, to, len, b, src, dst;
        // store everything on local variables before updating interpretor.sp
        // pointer for gc and interpretor stack
        int toRefInStack, fromRefInStack, to_h, from_h;
        long current_sp;

        current_sp = interpretor.sp;

        len = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        to = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        to_h = Memories.intMemory[(int) current_sp >> 2];
        toRefInStack = (int) current_sp;
        current_sp -= 4;
        from = Memories.intMemory[(int) current_sp >> 2];
        current_sp -= 4;
        from_h = Memories.intMemory[(int) current_sp >> 2];
        fromRefInStack = (int) current_sp;
        current_sp -= 4;

        if (from_h == 0) {
            interpretor.sp = current_sp;
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }
        if (to_h == 0) {
            interpretor.sp = current_sp;
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"),
                      0);
            return;
        }
        b = NativeInterface.getArrayLength(from_h);
        x = NativeInterface.getArrayLength(to_h);

        if (from < 0
                || to < 0
                || len < 0
                || from > b - len
                || to > x - len) {
          interpretor.sp = current_sp;
          interpretor.throwNew(interpretor.getLoader(),
                    SolritroStringSupport.internString(
                      "java/lang/IndexOutOfBoundsException"),
                    0);
          return;
        }
        interpretor.sp = current_sp;

        // Reads chars (type -5) and writes bytes (type -8), from the last element to the first.
        for (src = from, dst = to, b = len; --b >= 0;) {
            int value = NativeInterface.getIntValueFromArrayAtIndex(from_h, src + b, -5);
            NativeInterface.putIntValueIntoArrayAtIndex(to_h, dst + b, -8, value);
        }
    }

    /**
     * Pops the target char array, the radix and the value, writes the digits right-aligned at the
     * end of the array and pushes how many chars were written.
     */
    static public void Systools_appendInteger(Interpretor interpretor) {
        int s, first, buf, value, i, radix;
        boolean negative;

        s = interpretor.pop();
        radix = interpretor.pop();
        i = interpretor.pop();

        negative = i < 0;
        // work on the negative value so that Integer.MIN_VALUE fits
        if (!negative) {
            // Digits are taken from the negative form of the value, because Integer.MIN_VALUE has
            // no positive counterpart.
            i = -i;
        }

        buf = NativeInterface.getArrayLength(s);
        first = buf;

        // Example: -255 in radix 16 gives -255 % 16 = -15, digit 'f', then -15, whose digit is 'f'
        // too, then '-': the array ends with "-ff" and 3 is pushed.
        while (i <= -radix) {
            value = (byte) (- (i % radix));
            value = (char) forDigit((byte) value);
            NativeInterface.putIntValueIntoArrayAtIndex(s, --buf, -5, value);
            i /= radix;
        }
        value = -i;
        value = (char) forDigit((byte) value);
        NativeInterface.putIntValueIntoArrayAtIndex(s, --buf, -5, value);

        if (negative) {
            NativeInterface.putIntValueIntoArrayAtIndex(s, --buf, -5, '-');
        }

        interpretor.push(first - buf);
    }

    /**
     * Maps a digit value to its ASCII byte: 0 to 9 give '0' to '9' and 10 upward give letters from
     * 'a', so 11 gives 'b'; out-of-range values give -1.
     */
    static public byte forDigit(byte digit) {
        if (digit >= 0 && digit <= 9) {
            return (byte) ('0' + digit);
        }
        if (digit >= 10 && digit <= 36) {
            return (byte) ((byte) ('a' + digit) - 10);
        }
        return -1;
    }

    /**
     * Pops an int array of code addresses and pushes a String describing the trace, or null when
     * the array is null.
     */
    static public void System_toStringStackTrace(Interpretor currentProcess) {
        int length;
        int ips;
        int i;
        solriTro.lang.String stringStackTrace;
        int javaIps;
        
        int javaString;
        int ips_h;
        long current_sp;
        
        javaString = 0;
        current_sp = currentProcess.sp;
        
        // The array reference is read from the top slot directly, and sp is lowered past it by 4
        // bytes before either push.
        javaIps = Memories.intMemory[(int) current_sp >> 2];
        ips_h = (int) current_sp;
        current_sp -= 4;
        if (javaIps == 0) {
          currentProcess.sp = current_sp;
          currentProcess.push(javaString);
          return;
        }
        
        currentProcess.sp = current_sp;
        
        length = NativeInterface.getArrayLength(javaIps);
        ips = SolritroRuntimeSupport.allocateArray(length, 8);
        
        for (i = 0; i < length; i++) {
            // Each 32-bit address is zero-extended into a 64-bit slot, so 0x80000000 stays
            // 2147483648 instead of turning negative.
            Memories.setLong(ips + i * 8, NativeInterface.getIntValueFromArrayAtIndex(javaIps, i, -10) & 0xFFFFFFFFL);
        }
        stringStackTrace = currentProcess.toStringStackTrace(ips);
        SolritroRuntimeSupport.free(ips);
		// The trace text is converted to bytes, used to build the Java string, and then both
		// native copies are released.
		int chars = stringStackTrace.toByteArray();
        javaString = NativeInterface.newString__List_s3_load_Loader_2_3B(currentProcess.getLoader(), chars);
        SolritroRuntimeSupport.free(chars);
        stringStackTrace.dispose();
	
        currentProcess.push(javaString);
    }

    /**
     * Pops a code address and pushes the Class object of the method containing it, or null when no
     * method does.
     */
    static public void StackTraceElement_getClass(Interpretor currentProcess)
    {
          MethodInfo m;
          int ip = currentProcess.pop();
          
          m = S3.INSTANCE.getMethodInfoWithIp(ip);
          if (m == null) {
            currentProcess.push(0);
          }
          else {
            currentProcess.push(m.type.reifiedJavaType());
          }
    }
        
    /**
     * Pops a code address and pushes the source file name of the method's type, created in that
     * type's loader; null when no method matches or the type has no source file (-1).
     */
    static public void StackTraceElement_getFileName(Interpretor currentProcess)
    {
        Loader loader;
        MethodInfo m;
        int string;
        int srcFile;
        int ip = currentProcess.pop();
        
        m = S3.INSTANCE.getMethodInfoWithIp(ip);
        if (m == null) {
          currentProcess.push(0);
        }
        else {
          srcFile = m.type.getSourceFile();
          if (srcFile != -1) {
              loader = m.type.loader;
              string = NativeInterface.newString(loader, srcFile);
              currentProcess.push(string);
          }
          else {
            currentProcess.push(0);
          }
        }
    }
    
    /**
     * Pops a code address and pushes its line number, narrowed to an int.
     */
    static public void StackTraceElement_getLineNumber(Interpretor currentProcess)
    {
        int ip = currentProcess.pop();
        currentProcess.push((int) currentProcess.getLineNumerAtIP(ip));
    }
    
    /**
     * Pops a code address and pushes the name of the method containing it, or null.
     */
    static public void StackTraceElement_getMethodName(Interpretor currentProcess)
    {
        int string;
        int ip;
        MethodInfo m;
	Loader loader;

        ip = currentProcess.pop();
        
        m = S3.INSTANCE.getMethodInfoWithIp(ip);
        if (m == null) {
          currentProcess.push(0);
        }
        else {
	  loader = m.type.loader;
          string = NativeInterface.newString(loader, m.name);
          currentProcess.push(string);
        }
    }
    
    /**
     * Prints the stack trace of the Throwable on top of the stack, which is read without being
     * popped; a null throwable raises NullPointerException.
     */
    static public void Throwable_internalError(Interpretor currentProcess) {
        int ips;
        int javaIps, nbIps;
        int allocaPtr;
        int throwable;
        
        allocaPtr = SolritroRuntimeSupport.currentAllocaPtr();
        throwable = Memories.intMemory[(int) currentProcess.sp >> 2];
        
        if (throwable == 0) {
            currentProcess.throwNew(currentProcess.getLoader(),
                      SolritroStringSupport.internString(
                            "java/lang/NullPointerException"), 0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        // The recorded trace is the int array at offset 76 of the Throwable; its 32-bit addresses
        // are widened as in System_toStringStackTrace.
        javaIps = Memories.intMemory[throwable + 76 >> 2];
        ips = 0;

        if (javaIps != 0) {
            nbIps = NativeInterface.getArrayLength(javaIps);
            ips = solritro.os.Thread.currentThread().allocateArray(nbIps, 8);
            for (int i = 0; i < nbIps; i++) {
                Memories.setLong(
                        ips + i * 8,
                        NativeInterface.getIntValueFromArrayAtIndex(javaIps, i, -10)
                                & 0xFFFFFFFFL);
            }
        }
        else if (throwable == currentProcess.getLoader().getOutOfMemoryError()) {
            // When no trace is recorded and the throwable is the loader's shared OutOfMemoryError,
            // the frames saved for it are used instead.
            ips = currentProcess.outOfMemoryErrorFrames;
            nbIps = 0;
            // Frames are counted up to the first 0 or the capacity stored 4 bytes before the
            // buffer; with capacity 8 and frames [a, b, 0, ...] the count is 2.
            while (nbIps < Memories.intMemory[ips - 4 >> 2] && Memories.getLong(ips + nbIps * 8) != 0) {
                nbIps++;
            }
            javaIps = solritro.os.Thread.currentThread().allocateArray(nbIps, 8);
            // Only the counted frames are copied into a temporary array before printing.
            Array.copy64Bits(ips, 0, javaIps, 0, nbIps);
            ips = javaIps;
        }
        // When neither source applies, ips stays 0 and is passed as such.
        currentProcess.printStackTrace(throwable, ips);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Pops an application thread and pushes the stack trace array from its interpreter, or null
     * when the thread has none.
     */
    static public void System_getStackTrace(Interpretor currentProcess) {

        int jthread;
        int ips;
        Interpretor thread;

        jthread = currentProcess.pop();
        thread = S3Scheduler.getS3ThreadFromApplicationThread(jthread);
        if (thread != null) {
            ips = thread.getStackTrace();
            currentProcess.push(ips);
        }
        else {
          currentProcess.push(0);
        }
    }

    /**
     * Counts the frames saved for OutOfMemoryError as in Throwable_internalError and pushes them
     * as a new array built by the interpreter.
     */
    static public void System_stackIpsForOutOfMemoryError(Interpretor currentProcess) {

        int ips;
        int nbIps;
        int array;

        ips = currentProcess.outOfMemoryErrorFrames;
        nbIps = 0;
        while (nbIps < Memories.intMemory[ips - 4 >> 2] && Memories.getLong(ips + (nbIps * 8)) != 0) {
            nbIps++;
        }
        array = currentProcess.allocateAndFillIpTrace(ips, nbIps);

        currentProcess.push(array);

    }


    /**
     * Pops a FileInputStream, closes its native descriptor and marks it -1 so FileDescriptor_valid
     * reports false; a close error raises IOException and leaves the descriptor as it was.
     */
    static public void FileInputStream_close(Interpretor interpretor) {
        int fd;
        int error;
        int receiver; // FileInputStream
        int fileDescriptor;

        receiver = interpretor.pop();
        // The stream holds its FileDescriptor object at offset 72, and that object holds the
        // native descriptor at its own offset 72.
        fileDescriptor = Memories.intMemory[receiver + 72 >> 2];
        fd = Memories.intMemory[fileDescriptor + 72 >> 2];
        error = S3.INSTANCE.fileSystem().close(fd);
        if (error == -1) {
            interpretor.throwNew(interpretor.getLoader(),
                      SolritroStringSupport.internString(
                        "java/io/IOException"),
                      0);
            return;
        }
        else {
		Memories.intMemory[fileDescriptor + 72 >> 2] = -1;
        }
    }
    /**
     * Pops a FileInputStream and pushes the bytes available on its descriptor; -1 from the file
     * system raises IOException.
     */
    public static void FileInputStream_available(Interpretor interpretor) {
        int fileInputStream = interpretor.pop();

        // stream -> FileDescriptor object -> native descriptor
        int fid = fileInputStream + 72;
        int fdid = Memories.intMemory[fid >> 2] + 72;

        FileSystem fs = S3.INSTANCE.fileSystem();
        int fd = Memories.intMemory[fdid >> 2];
        int r = fs.available(fd);
        if (r == -1) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
            return;
        }
        interpretor.push(r);
    }

    /**
     * Pops the descriptor, then the receiver, reads one byte into a 1-byte temporary buffer and
     * pushes it as 0 to 255.
     */
    public static void FileInputStream_readByteNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fdescriptor = interpretor.pop();
        interpretor.pop();

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(1, 1);

        FileSystem fs = S3.INSTANCE.fileSystem();
        int n = fs.fread(fdescriptor, 0, 1, buffer);
        // -2 from fread is an error and raises IOException; -1 is end of file and pushes -1.
        if (n == -2) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
            ctt.freeAllocaObjects(allocabove);
            return;
        }
        if (n == -1) {
            interpretor.push(-1);
            ctt.freeAllocaObjects(allocabove);
            return;
        }

        interpretor.push(Memories.byteMemory[buffer + 0] & 0xFF);
        ctt.freeAllocaObjects(allocabove);
    }

    /**
     * Pops the descriptor, length, offset, array and receiver, reads up to length bytes and copies
     * them into the array at offset; pushes the count read, or -1 at end of file.
     */
    public static void FileInputStream_readNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fdescriptor = interpretor.pop();
        int length = interpretor.pop();
        int off = interpretor.pop();
        int b = interpretor.pop();
        interpretor.pop();

        final int n = NativeInterface.getArrayLength(b);
        // A request reaching the array end is cut to fit: with 10 elements, offset 4 and length 8,
        // only 6 bytes are requested.
        if (off + length >= n) {
            length = n - off;
        }

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(length, 1);

        FileSystem fs = S3.INSTANCE.fileSystem();
        int r = fs.fread(fdescriptor, 0, length, buffer);
        if (r == -2) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
            ctt.freeAllocaObjects(allocabove);
            return;
        }
        // When fread returns -1 nothing is copied and -1 is pushed.
        if (r != -1) {
            int len = -1;
            while (++len < r) {
                NativeInterface.putIntValueIntoArrayAtIndex(b, off + len, -8, Memories.byteMemory[buffer + (len * 1)]);
            }
        }

        interpretor.push(r);
        ctt.freeAllocaObjects(allocabove);
    }

    /**
     * Skips up to n bytes by reading them one at a time and pushes how many were skipped.
     */
    public static void FileInputStream_skip(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        // n is the long on top of the stack: it starts 4 bytes below sp, and sp drops by 8 to
        // remove it.
        long n = Memories.getLong((int) interpretor.sp - 4);
        interpretor.sp -= 8L;
        int fileInputStream = interpretor.pop();

        int fid = fileInputStream + 72;
        int fdid = Memories.intMemory[fid >> 2] + 72;
        int fd = Memories.intMemory[fdid >> 2];

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(1, 1);

        long nread = n;
        while (nread > 0) {
            int r = S3.INSTANCE.fileSystem().fread(fd, 0, 1, buffer);
            if (r == -2) {
                interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
                ctt.freeAllocaObjects(allocabove);
                return;
            }
            // At end of file the count skipped so far is pushed: asking for 5 with 2 bytes left,
            // nread is 3 when the third read fails, so 5 - 3 = 2.
            if (r == -1) {
                nread = n - nread;
                interpretor.push(nread);
                ctt.freeAllocaObjects(allocabove);
                return;
            }
            --nread;
        }

        interpretor.push(n);
        ctt.freeAllocaObjects(allocabove);
    }

    /**
     * Pops the path byte array and the stream, opens the path for reading and stores the
     * descriptor in the stream's FileDescriptor; pushes 0 on success and -1 on failure without
     * raising.
     */
    public static void FileInputStream_openNative(Interpretor interpretor) {
        int filePathName = interpretor.pop();
        int fileInputStream = interpretor.pop();

        final int fileName = NativeInterface.fromJavaByteArrayToCString(filePathName);
        final solriTro.lang.String mode = SolritroStringSupport.internString("r");

        FileSystem fs = S3.INSTANCE.fileSystem();
        final int descriptor = fs.fopen(fileName, mode);
        // The C string is freed right after fopen, whatever its outcome.
        SolritroRuntimeSupport.free(fileName);

        if (descriptor == -1) {
            interpretor.push(-1);
            return;
        }

        int fid = fileInputStream + 72;
        int fdid = Memories.intMemory[fid >> 2] + 72;
        Memories.intMemory[fdid >> 2] = descriptor;

        interpretor.push(0);
    }

    /**
     * Closes like FileInputStream_close, through the same two-step field chain to the descriptor.
     */
    public static void FileOutputStream_close(Interpretor interpretor) {
        int fileOutputStream = interpretor.pop();

        int fid = fileOutputStream + 72;
        int fdid = Memories.intMemory[fid >> 2] + 72;

        FileSystem fs = S3.INSTANCE.fileSystem();
        int fd = Memories.intMemory[fdid >> 2];
        int r = fs.close(fd);
        if (r == -1) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
            return;
        }
        Memories.intMemory[fdid >> 2] = -1;
    }

    /**
     * Pops the append flag, path and stream; 0 opens with mode "w", any other value with mode "a".
     */
    public static void FileOutputStream_openNative(Interpretor interpretor) {
        int doAppend = interpretor.pop();
        int filePathName = interpretor.pop();
        int fileOutputStream = interpretor.pop();

        final int fileName = NativeInterface.fromJavaByteArrayToCString(filePathName);
        final solriTro.lang.String mode;
        if (doAppend == 0) {
            mode = SolritroStringSupport.internString("w");
        } else {
            mode = SolritroStringSupport.internString("a");
        }

        FileSystem fs = S3.INSTANCE.fileSystem();
        final int descriptor = fs.fopen(fileName, mode);
        SolritroRuntimeSupport.free(fileName);

        if (descriptor == -1) {
            interpretor.push(-1);
            return;
        }

        int fid = fileOutputStream + 72;
        int fdid = Memories.intMemory[fid >> 2] + 72;
        Memories.intMemory[fdid >> 2] = descriptor;

        interpretor.push(0);
    }

    /**
     * Pops the descriptor, length, offset, array and receiver, and writes the bytes through a
     * 4096-byte temporary buffer.
     */
    public static void FileOutputStream_writeNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fd = interpretor.pop();
        int length = interpretor.pop();
        int off = interpretor.pop();
        int b = interpretor.pop();
        interpretor.pop();

        final int n = NativeInterface.getArrayLength__List_s3_allocator_ArraySP_2(b);
        int len = length;
        // Same clamping as FileInputStream_readNative: the count is cut to the bytes left after
        // off.
        if (off + length >= n) {
            len = n - off;
        }

        final int BUFFER_SIZE = 4096;
        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(BUFFER_SIZE, 1);

        // array payload starts 76 bytes after the array header
        int p = b + 76 + off;
        // With 10000 bytes the loop copies chunks of 4096, 4096 and 1808.
        while (len > 0) {
            int nread = len < BUFFER_SIZE ? len : BUFFER_SIZE;
            Memories.memcpy(Memories.ram(), p, Memories.ram(), buffer, nread);
            p += nread;
            len -= nread;

            int r = 0;
            // Data for the file system's standard output is printed through SystemOut rather than
            // fwrite; r stays 0 there, so that path never raises.
            if (fd == S3.INSTANCE.fileSystem().out()) {
                SystemOut.printFree(new solriTro.lang.String(buffer, null, 0, nread));
            } else {
                r = S3.INSTANCE.fileSystem().fwrite(buffer, 0, nread, fd);
            }
            if (r == -1) {
                interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
                ctt.freeAllocaObjects(allocabove);
                return;
            }
        }

        interpretor.push(len);
        ctt.freeAllocaObjects(allocabove);
    }

    /**
     * Pops the descriptor, the byte and the receiver, and writes the low 8 bits of the byte.
     */
    public static void FileOutputStream_writeByteNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fd = interpretor.pop();
        int b = interpretor.pop();
        interpretor.pop();

        int r = 0;
        if (fd == S3.INSTANCE.fileSystem().out()) {
            SystemOut.print((char) (b & 0xFF));
        } else {
            solritro.os.Thread ctt = solritro.os.Thread.currentThread();
            int buffer = ctt.allocateArray(1, 1);
            Memories.byteMemory[buffer + 0] = (byte) b;
            r = S3.INSTANCE.fileSystem().fwrite(buffer, 0, 1, fd);
        }
        if (r == -1) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/io/IOException"), 0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
            return;
        }
        solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
    }

    /**
     * Pops the exit code, stores it on S3 and stops the VM from this interpreter.
     */
    public static void Runtime_exit(Interpretor interpretor) {
        S3.INSTANCE.exitCode = interpretor.pop();
        S3.INSTANCE.stop(false, interpretor, null);
    }

    /**
     * Pops the Runtime receiver and pushes the simulated free heap, the maximum minus the
     * simulated use.
     */
    public static void Runtime_freeMemory(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(MemorySimulation.getMaxHeap() - MemorySimulation.SimulatedHeapUsage);
    }

    /**
     * Drops the Runtime receiver, then runs the same collection as System_gc.
     */
    public static void Runtime_gc(Interpretor interpretor) {
        interpretor.pop();
        System_gc(interpretor);
    }

    /**
     * Pops the receiver and pushes the maximum simulated heap size.
     */
    public static void Runtime_totalMemory(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(MemorySimulation.getMaxHeap());
    }

    /**
     * Sets the native descriptors of FileDescriptor's static fields in, out and err to the file
     * system's standard descriptors.
     */
    public static void FileDescriptor_classInitialization(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        Loader loader = interpretor.getLoader();

        Type clazz = NativeInterface.findClass(loader, loader.ioFileDescriptorName());

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        // A 3-char scratch array holds each field name in turn; only its first two chars are used
        // for "in".
        int chars = ctt.allocateArray(3, 2);
        int name;
        FieldInfo f;
        int fid;
        int fdid;

        FileSystem fs = S3.INSTANCE.fileSystem();

        // binds the static fields "in", "out" and "err" to the file system's standard descriptors
        Memories.setChar(chars + (0 * 2), 'i');
        Memories.setChar(chars + (1 * 2), 'n');
        // The name becomes a symbol index so getField can find the static field.
        name = interpretor.symbols().getCharArrayIndex___3CII(chars, 0, 2);
        f = NativeInterface.getField(clazz, name, 0);
        // The field's address holds the FileDescriptor object, and its native descriptor lives at
        // offset 72 of that object.
        fid = (int) f.addr;
        fdid = Memories.intMemory[fid >> 2] + 72;
        Memories.intMemory[fdid >> 2] = fs.in();

        Memories.setChar(chars + (0 * 2), 'o');
        Memories.setChar(chars + (1 * 2), 'u');
        Memories.setChar(chars + (2 * 2), 't');
        name = interpretor.symbols().getCharArrayIndex___3CII(chars, 0, 3);
        f = NativeInterface.getField(clazz, name, 0);
        fid = (int) f.addr;
        fdid = Memories.intMemory[fid >> 2] + 72;
        Memories.intMemory[fdid >> 2] = fs.out();

        Memories.setChar(chars + (0 * 2), 'e');
        Memories.setChar(chars + (1 * 2), 'r');
        Memories.setChar(chars + (2 * 2), 'r');
        name = interpretor.symbols().getCharArrayIndex___3CII(chars, 0, 3);
        f = NativeInterface.getField(clazz, name, 0);
        fid = (int) f.addr;
        fdid = Memories.intMemory[fid >> 2] + 72;
        Memories.intMemory[fdid >> 2] = fs.err();

        ctt.freeAllocaObjects(allocabove);
    }

    /**
     * Replaces the FileDescriptor on top of the stack with 0 if its native descriptor is -1, or 1
     * otherwise.
     */
    public static void FileDescriptor_valid(Interpretor interpretor) {
        int fileDescriptor = Memories.intMemory[(int) interpretor.sp >> 2];

        int fdid = fileDescriptor + 72;

        int fd = Memories.intMemory[fdid >> 2];

        if (fd == -1) {
            Memories.intMemory[(int) interpretor.sp >> 2] = 0;
        } else {
            Memories.intMemory[(int) interpretor.sp >> 2] = 1;
        }
    }

    /**
     * Pops both arguments and pushes 0 without reading any archive; the three other ZipFile
     * handlers do the same with their own argument counts.
     */
    public static void ZipFile_getBytes(Interpretor interpretor) {
        interpretor.pop();
        interpretor.pop();
        interpretor.push(0);
    }

    public static void ZipFile_isValidEntry(Interpretor interpretor) {
        interpretor.pop();
        interpretor.pop();
        interpretor.push(0);
    }

    public static void ZipFile_getEntriesName(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(0);
    }

    public static void ZipFile_size(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(0);
    }

    /**
     * Resolves a type signature to a Class object: one-letter codes give primitive types and
     * longer names are looked up as classes; an empty signature gives null.
     */
    public static void Class_forSignature(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();

        Type jt = NativeInterface.findClass(interpretor.getLoader(), interpretor.getLoader().langClassName());
        // java.lang.Class must be found and must not be an array, else ClassNotFoundException; it
        // is initialized before the signature is popped.
        if (jt == null || jt.isArray()) {
            solritro.os.Thread ctt = solritro.os.Thread.currentThread();
            int chars = ctt.allocateArray(new char[]{'j', 'a', 'v', 'a', '.', 'l', 'a', 'n', 'g',
                    '.', 'C', 'l', 'a', 's', 's'});
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(interpretor.getLoader(), chars);
            interpretor.throwNew(interpretor.getLoader(),
                    SolritroStringSupport.internString("java/lang/ClassNotFoundException"), msgPtr);
            ctt.freeAllocaObjects(allocabove);
            return;
        }
        ist.s3.load.Class clazz = (ist.s3.load.Class) jt;
        if (clazz.needsInitialization()) {
            interpretor.classInitialize(clazz);
            if (interpretor.exceptionObject != 0) {
                solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
                return;
            }
        }

        // A null signature raises NullPointerException.
        int stringSP = interpretor.pop();
        if (stringSP == 0) {
            interpretor.throwNew(interpretor.getLoader(),
                    SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
            return;
        }

        int chars = Memories.intMemory[stringSP + 72 >> 2];
        int offset = Memories.intMemory[stringSP + 76 >> 2];
        int length = Memories.intMemory[stringSP + 80 >> 2];
        if (length == 0) {
            interpretor.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
            return;
        }
        int underlyingStringFormat = interpretor.getLoader().underlyingStringFormat;
        int id;
        // single-character signatures denote primitive types
        int c = 0;
        switch (length) {
            case 1:
                c = NativeInterface.getIntValueFromArrayAtIndex(chars, offset, underlyingStringFormat);
                // Primitive codes map to type ids: I -10, J -11, S -9, B -8, Z -4, D -7, F -6, C
                // -5 and V -12. An unknown single letter gives null instead of a class lookup.
                switch (c) {
                    case 'I':
                        id = -10;
                        break;
                    case 'J':
                        id = -11;
                        break;
                    case 'S':
                        id = -9;
                        break;
                    case 'B':
                        id = -8;
                        break;
                    case 'Z':
                        id = -4;
                        break;
                    case 'D':
                        id = -7;
                        break;
                    case 'F':
                        id = -6;
                        break;
                    case 'C':
                        id = -5;
                        break;
                    case 'V':
                        id = -12;
                        break;
                    default:
                        id = 0;
                        break;
                }
                if (id != 0) {
                    break;
                } else {
                    interpretor.push(0);
                    solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
                    return;
                }
            default:
                id = 0;
                break;
        }
        // A longer signature is copied out of the String storage and resolved as a class; a
        // missing one raises ClassNotFoundException.
        if (id == 0) {
            solritro.os.Thread ctt = solritro.os.Thread.currentThread();
            int c_chars = ctt.allocateArray(length, 2);
            int i = offset;
            int j = 0;
            int stop = offset + length;
            while (i < stop) {
                Memories.setChar(c_chars + (j * 2), (char) NativeInterface.getIntValueFromArrayAtIndex(chars, i, underlyingStringFormat));
                ++i;
                ++j;
            }
            final Type lookedType = NativeInterface.findClass__List_s3_load_Loader_2_3C(interpretor.getLoader(), c_chars);
            if (lookedType == null) {
                interpretor.throwNew(interpretor.getLoader(),
                        SolritroStringSupport.internString("java/lang/ClassNotFoundException"), 0);
                ctt.freeAllocaObjects(allocabove);
                return;
            }
            final int cc = lookedType.id;
            id = cc;
        }
        // A new Class instance is allocated and the type id is stored at its offset 72, where the
        // Class_ handlers read it; a failed allocation pushes null.
        int obj = interpretor.allocateObject(clazz.instanceSize(), clazz.id);
        if (obj == 0) {
            interpretor.push(0);
            solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
            return;
        }
        Memories.intMemory[obj + 72 >> 2] = id;
        interpretor.push(obj);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocabove);
        return;
    }

    /**
     * Copies a String's chars into c_chars and returns false as soon as a '/' appears, so
     * "java/lang/String" is refused while "java.lang.String" is accepted.
     */
    private static boolean clazzNameStringToCharArray(int underlyingStringFormat, int clazzName, int c_chars) {
        int chars = Memories.intMemory[clazzName + 72 >> 2];
        int offset = Memories.intMemory[clazzName + 76 >> 2];
        int length = Memories.intMemory[clazzName + 80 >> 2];

        int i = offset;
        int j = 0;
        int stop = offset + length;
        while (i < stop) {
            char c = (char) NativeInterface.getIntValueFromArrayAtIndex(chars, i, underlyingStringFormat);
            if (c == '/') {
                return false;
            }
            Memories.setChar(c_chars + (j * 2), c);
            ++i;
            ++j;
        }
        return true;
    }

    /**
     * Pops a class name and pushes its Class object after linking the type; null raises
     * NullPointerException, and an empty or unknown name ClassNotFoundException.
     */
    public static void Class_forName(Interpretor interpretor) {
        Loader contextLoader = interpretor.getContextLoader();
        int clazzName = interpretor.pop();
        if (clazzName == 0) {
            interpretor.throwNew(contextLoader, SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
            return;
        }
        int stringSP;
        int length;
        stringSP = clazzName;
        length = Memories.intMemory[stringSP + 80 >> 2];
        if (length == 0) {
            interpretor.throwNew(contextLoader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"), 0);
            return;
        }
        // The context loader is tried first; with kernel features and a code owner whose loader
        // differs, that loader is tried second.
        Type contextLookType = forName0(contextLoader, stringSP);
        Type lookedType;
        if (contextLookType == null) {
            if (S3.INSTANCE.isKfEnabled) {
                Module codeOwner = interpretor.getCodeOwnerAtDepth(0);
                if (contextLoader != codeOwner.getLoader()) {
                    lookedType = forName0(codeOwner.getLoader(), stringSP);
                } else {
                    lookedType = null;
                }
            } else {
                lookedType = null;
            }
        } else {
            lookedType = contextLookType;
        }
        if (lookedType == null) {
            // The original name string is passed as the exception's message.
            interpretor.throwNew(contextLoader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                    clazzName);
            return;
        } else {
            // Linking may raise an exception, in which case nothing is pushed.
            lookedType.link();
            if (interpretor.exceptionCheck()) return;
            interpretor.push(lookedType.reifiedJavaType());
        }
    }

    /**
     * Builds a dotted and a slashed copy of the name: the slashed one is used for lookup and the
     * dotted one for the visibility test. Both buffers are freed in the finally block, also on
     * early returns.
     */
    private static Type forName0(Loader loader, int clazzName) {
        int underlyingStringFormat = loader.underlyingStringFormat;
        int length = Memories.intMemory[clazzName + 80 >> 2];
        int nameWithDots = SolritroRuntimeSupport.allocateArray(length, 2);
        int nameWithSlashes = SolritroRuntimeSupport.allocateArray(length, 2);
        Type jt;
        try {
            if (!clazzNameStringToCharArray(underlyingStringFormat, clazzName, nameWithDots)) {
                return null;
            }
            // the loader looks classes up by their internal, slash-separated name
            Array.copy16Bits(nameWithDots, 0, nameWithSlashes, 0, length);
            // "java.lang.String" becomes "java/lang/String".
            ArrayOfChars.hardReplace(nameWithSlashes, '.', '/');
            jt = NativeInterface.findClass__List_s3_load_Loader_2_3C(loader, nameWithSlashes);
            if (jt == null || !isRequiredTypeForName(loader, jt, nameWithDots)) return null;
        } finally {
            SolritroRuntimeSupport.free(nameWithDots);
            SolritroRuntimeSupport.free(nameWithSlashes);
        }
        return jt;
    }

    /**
     * A type the loader requires is visible; otherwise, only when the VM reports is13Compliance,
     * it is visible if the dotted name is an interned string of the loader.
     */
    private static boolean isRequiredTypeForName(Loader loader, Type jt, int nameWithDots) {
        if (loader.isRequiredType(jt)) {
            return true;
        } else {
            if (loader.vm.is13Compliance()) {
                return loader.isInternString(nameWithDots);
            } else {
                return false;
            }
        }
    }

    public static void Class_getName(Interpretor interpretor) {

        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int this_ = interpretor.pop();

        // the type id of a java.lang.Class instance is stored at offset 72
        Type targetClass = NativeInterface.getTypeFromId(
                Memories.intMemory[(this_ + 72) >> 2]);

        int s_data = targetClass.name();
        int s_length = interpretor.symbols()
                .charsLength(s_data);

        int data = solritro.os.Thread.currentThread()
                .allocateArray(s_length, 2);

        interpretor.symbols()
                .chars__I_3C(s_data, data);

        // "java/lang/String" becomes "java.lang.String".
        for (int j = s_length; --j >= 0; ) {
            if (Memories.getChar(data +
                    j * 2) == '/') {
                Memories.setChar(data + j *
                        2, '.');
            }
        }

        Loader returnLoader = interpretor.getContextLoader();
        boolean loaderVisible = returnLoader.isRequiredType(targetClass)
                || returnLoader.vm.embedAllClassnames();

        // hidden class names are returned in the form "@T:name@"
        if (!loaderVisible) {
            int temp = data;

            // The wrapped buffer is 4 chars longer, three for the prefix and one for the closing
            // mark: "a/B" ends as "@T:a.B@", seven chars.
            data = solritro.os.Thread.currentThread()
                    .allocateArray(s_length + 4, 2);

            Memories.setChar(data + 0 * 2, '@');
            Memories.setChar(data + 1 * 2, 'T');
            Memories.setChar(data + 2 * 2, ':');

            Array.copy16Bits(temp, 0, data, 3, s_length);

            // The last index is the buffer length, stored 4 bytes before the data, minus one.
            Memories.setChar(
                    data +
                            (Memories.intMemory[(data - 4) >> 2] - 1) *
                                    2, '@');

        }

        // The string is created in the loader of the named type.
        int retVal = NativeInterface.newString__List_s3_load_Loader_2_3C(targetClass.loader, data);
        interpretor.push(retVal);


        // Both scratch buffers are released together by returning to the alloca pointer saved on
        // entry.
        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Creates a new object of the class represented by this java.lang.Class object
     * according to JLS spec.
     */
    public static void Class_newInstance(Interpretor interpretor) {

        // Pops the Class object; null raises NullPointerException.
        int this_ = interpretor.pop();
        if (this_ == 0) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/NullPointerException"), 0);
            return;
        }

        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(typeId);

        // A type that is not a class, or an abstract one, raises InstantiationException.
        if (!clazz.isClass() || clazz.isAbstract()) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        // Static initialization runs first; an exception it raises is left pending and nothing is
        // pushed.
        if (clazz.needsInitialization()) {
            interpretor.classInitialize(clazz);
            if (interpretor.exceptionCheck()) {
                return;
            }
        }

        // Only a no-argument constructor declared in the class itself counts; a missing or invalid
        // one raises InstantiationException.
        MethodInfo mi = NativeInterface.getMethodLocally(clazz, InternalSymbols.init, InternalSymbols._V);
        if (mi == null || mi.invalidState) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        // The constructor must be accessible to the calling type, else IllegalAccessException.
        if (!mi.isAccessibleTo(interpretor.currentType())) {
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/IllegalAccessException"), 0);
            return;
        }
        int newInstanceRef = NativeInterface.newObject__List_s3_load_Class_2List_s3_load_MethodInfo_2_3I_3Z(
                (ist.s3.load.Class) clazz, mi, 0, 0);
        // A failed construction has its exception cleared and replaced by InstantiationException.
        if (newInstanceRef == 0) {
            interpretor.exceptionClear();
            interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString
                    ("java/lang/InstantiationException"), 0);
            return;
        }

        // The new object is owned by the class's owner when the current context is the Kernel,
        // otherwise by the current context owner; with no owner nothing is set.
        Module owner = interpretor.getCurrentContextOwner();
        if (owner != null) {
            if (owner.isKernel()) {
                ObjectSP.setOwner(newInstanceRef, clazz.owner);
            } else {
                ObjectSP.setOwner(newInstanceRef, owner);
            }
        }

        // A pending exception at this point prevents the push.
        if (interpretor.exceptionCheck()) {
            return;
        }
        interpretor.push(newInstanceRef);
    }

    /**
     * Determines the  superclass of the class represented by this java.lang.Class object.
     */
    public static void Class_getSuperclass(Interpretor interpretor) {

        // Negative type ids are the primitive ids used by Class_forSignature, which have no
        // superclass; interfaces give null too.
        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isInterface()) {
            interpretor.push(0);
            return;
        }

        // A class with no superclass gives null.
        clazz = clazz.superclass;
        if (clazz == null) {
            interpretor.push(0);
            return;
        }

        interpretor.push(clazz.reifiedJavaType());
    }

    /**
     * Determines if this Class object represents an array class.
     */
    public static void Class_isArray(Interpretor interpretor) {

        // Pushes 1 only for array types; primitive types give 0.
        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isArray()) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Determines if the specified Class object represents an interface type.
     */
    public static void Class_isInterface(Interpretor interpretor) {

        // Pushes 1 only for interface types; primitive types give 0.
        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0);
            return;
        }
        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isInterface()) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Returns the Java language modifiers for the class or interface represented by this class
     * object, as an integer.
     */
    public static void Class_getModifiers(Interpretor interpretor) {

        // Primitive types get 0x0001 | 0x0010, public and final.
        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(0x0001 | 0x0010);
            return;
        }

        Type clazz = NativeInterface.getTypeFromId(typeId);

        if (clazz.isArray()) {
            // The element type is unwrapped through every array level; for int[][] the loop ends
            // on a null element type and pushes public final.
            while (clazz != null && clazz.isArray()) {
                clazz = ((ArrayS3) clazz).elementsType();
            }

            if (clazz == null) {
                interpretor.push(0x0001 | 0x0010);
            } else {

                int accessFlag = clazz.accessFlag();
                // An array of a class adds final to that class's flags, so 0x0001 becomes 0x0011.
                accessFlag |= 0x0010;
                interpretor.push(accessFlag);
            }

        } else {
            int accessFlag = clazz.accessFlag();
            interpretor.push(accessFlag);
        }
    }

    /**
     * Determines if this Class object is primitive.
     */
    public static void Class_isPrimitive(Interpretor interpretor) {

        // Pushes 1 exactly when the type id is negative, the range used for primitive ids.
        int this_ = interpretor.pop();
        int typeId = Memories.intMemory[(this_ + 72) >> 2];
        if (typeId < 0) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Copies the path into a native byte array, loads the resource through the loader chosen by
     * getResourceLoader, and returns it as a new Java byte array, or 0.
     */
    private static int loadResource(Interpretor interpretor, int path, int pathLength) {
        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int arrayName = solritro.os.Thread.currentThread()
                .allocateArrayNoInit(pathLength, 1);
        for (int i = 0; i < pathLength; i++) {
            Memories.byteMemory[arrayName + (i * 1)] = (byte) NativeInterface.getIntValueFromArrayAtIndex(path
                    , i
                    , -8);
        }

        Loader loader = getResourceLoader(interpretor, arrayName);
        int dataArrayRef = loader.loadResource(arrayName);

        if (dataArrayRef != 0) {
            // The Java array gets the length of the loaded data, read 4 bytes before it.
            int javaRetval = NativeInterface.newArray(loader, -8
                    , Memories.intMemory[(dataArrayRef - 4) >> 2]
                    , 0, 1, false);
            if (javaRetval == 0) {
                return SolritroRuntimeSupport.i2j_return(0, esp);
            }

            for (int i = 0; i < Memories.intMemory[(dataArrayRef - 4) >> 2]; i++) {
                NativeInterface.putIntValueIntoArrayAtIndex(javaRetval, i, -8, (Memories.byteMemory[dataArrayRef +
                        (i * 1)]));
            }

            // The native data is freed once its bytes are in the Java array; i2j_return also
            // releases the alloca objects from entry.
            SolritroRuntimeSupport.free(dataArrayRef);
            return SolritroRuntimeSupport.i2j_return(javaRetval, esp);
        }

        return SolritroRuntimeSupport.i2j_return(0, esp);
    }

    /**
     * Chooses the loader that serves a resource: without kernel features, or with no context
     * owner, the running code's loader; otherwise the context owner's loader, except that the
     * Kernel's loader is used when the caller one frame up is the Kernel and only the Kernel owns
     * the resource.
     */
    public static Loader getResourceLoader(Interpretor interpretor, int arrayRef) {

        int s_name = S3.INSTANCE.symbols.getByteArrayIndex___3B(arrayRef);

        if (!S3.INSTANCE.isKfEnabled) {
            return interpretor.getLoader();
        }

        Kernel kernel = Kernel.getInstance();
        Module owner = interpretor.getCurrentContextOwner();
        Module callerOwner = interpretor.getCodeOwnerAtDepth(1);

        Loader loader;
        if (owner == null) {
            loader = interpretor.getLoader();
        } else if (owner.isKernel()) {
            loader = owner.getLoader();
        } else if (callerOwner.isKernel() && owner.ownsResource(s_name)) {
            loader = owner.getLoader();
        } else if (callerOwner.isKernel() && kernel.ownsResource(s_name)) {
            loader = kernel.loader;
        } else {
            loader = owner.getLoader();
        }
        return loader;
    }

    /**
     * Finds  a resource with a given name.
     */
    public static void Class_getResourceData(Interpretor interpretor) {

        // Pops the name byte array and the Class object and pushes the resource bytes, or null.
        int name = interpretor.pop();
        int name_len = NativeInterface.getArrayLength(name);

        int this_ = interpretor.pop();
        NativeInterface.getTypeFromId(Memories.intMemory[(this_ + 72) >> 2]);
        int data = loadResource(interpretor, name, name_len);
        interpretor.push(data);
    }

    /**
     * Determines if the class or interface represented by this Class object is either the same as,
     * or is a superclass or superinterface of, the class or interface represented by the
     * specified Class parameter. It returns true if so; otherwise it returns false.
     */
    public static void Class_isAssignableFrom(Interpretor interpretor) {

        // Pops the argument Class and the receiver Class; pushes 1 when the argument's type equals
        // the receiver's type or has it as an ancestor. A null argument raises
        // NullPointerException.
        int int_param1 = interpretor.pop();
        int this_ = interpretor.pop();
        if (int_param1 == 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/lang/NullPointerException")
                    , 0);
            return;
        }

        int clazzTypeId = Memories.intMemory[(int_param1 + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(clazzTypeId);

        int myClazzTypeId = Memories.intMemory[(this_ + 72) >> 2];
        Type myClazz = NativeInterface.getTypeFromId(myClazzTypeId);

        // When securePtr returns a negative value for the argument, only an identical type id
        // counts.
        if (S3Memories.securePtr(int_param1) < 0) {

            if (myClazz.id == clazz.id) {
                interpretor.push(1);
            } else {
                interpretor.push(0);
            }
            return;
        }

        // For an interface receiver, each class up the argument's superclass chain is tested for
        // being that interface or implementing it.
        if (myClazz.isInterface()) {
            while (clazz != null) {

                if (clazz.id == myClazz.id) {
                    interpretor.push(1);
                    return;
                }

                if (clazz.implements_((Interface) myClazz)) {
                    interpretor.push(1);
                    return;
                }

                clazz = clazz.superclass;
            }
        }

        // Otherwise the superclass chain is walked for an equal id; if the chain ends without one,
        // 0 is pushed.
        while (clazz != null) {

            if (myClazz.id == clazz.id) {
                interpretor.push(1);
                return;
            }

            clazz = clazz.superclass;
        }

        interpretor.push(0);
    }

    /**
     * Determines if the specified Object is assignment-compatible with the object represented by
     * this Class. This method is the dynamic equivalent of the Java language instanceof operator.
     * The method returns true if the specified Object argument is non-null and can be cast to the
     * reference type represented by this Class object without raising a ClassCastException.
     * It returns false otherwise.
     */
    public static void Class_isInstance(Interpretor interpretor) {

        // A null object gives 0; otherwise the object's class is tested with checkcast against the
        // receiver's type.
        int int_param1 = interpretor.pop();
        int this_ = interpretor.pop();
        if (int_param1 == 0) {
            interpretor.push(0);
            return;
        }

        int clazzTypeId = Memories.intMemory[(this_ + 72) >> 2];
        Type clazz = NativeInterface.getTypeFromId(clazzTypeId);

        Type objectClass = NativeInterface.getObjectClass(int_param1);
        if (objectClass.checkcast(clazz)) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Deletes this file or directory.
     */
    public static void File_deleteDirNative(Interpretor interpretor) {
        // Directories are removed the same way as files.
        File_deleteFileNative(interpretor);
    }

    /**
     * Deletes this file or directory.
     */
    public static void File_deleteFileNative(Interpretor interpretor) {
        // Pops the path and the receiver and pushes 1 when remove returns 0, else 0.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int systemReturnValue = S3.INSTANCE.fileSystem().remove(c_string_path);
        SolritroRuntimeSupport.free(c_string_path);

        if (systemReturnValue == 0) {
            interpretor.push(1);
        } else {
            interpretor.push(0);
        }
    }

    /**
     * Determines whether this file or directory does exist.
     */
    public static void File_existsNative(Interpretor interpretor) {
        // Pushes the file system's exists result unchanged.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int result = S3.INSTANCE.fileSystem().exists(c_string_path);
        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Determines the canonical of this file.
     */
    public static void File_getCanonicalNative(Interpretor interpretor) {

        // Pops the path and the receiver and pushes the canonical path as a byte array, built in a
        // 512-byte buffer; a length of 0 or less raises IOException.
        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int MAX_PATH_LEN = 512;

        int c_string_canonical_path = solritro.os.Thread.currentThread()
                .allocateArray(MAX_PATH_LEN, 1);

        int c_result_len = S3.INSTANCE.fileSystem().canonicalPath(c_string_path,
                c_string_canonical_path);

        if (c_result_len <= 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/io/IOException")
                    , 0);
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int javaResultArrayRef = NativeInterface.newArray(interpretor.getLoader()
                , -8
                , c_result_len
                , 0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        // Only the returned length is copied, so no terminator is included.
        int i = -1;
        while (++i < c_result_len) {
            NativeInterface.putIntValueIntoArrayAtIndex(javaResultArrayRef, i, -8, Memories.byteMemory
                    [c_string_canonical_path + i * 1]);
        }

        SolritroRuntimeSupport.free(c_string_path);

        interpretor.push(javaResultArrayRef);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Runs one of the different tests on this file.
     */
    public static void File_testNative(Interpretor interpretor) {
        // Pops the test selector, the path and the receiver: 0 tests for a file, 1 a directory, 2
        // hidden, 3 read-only, 4 write-only, and any other selector pushes 0.
        int int_param1 = interpretor.pop();
        int int_param2 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param2);
        int retval = 0;
        switch (int_param1) {
            case 0:

                retval = S3.INSTANCE.fileSystem().isFile(c_path);
                break;
            case 1:

                retval = S3.INSTANCE.fileSystem().isDirectory(c_path);
                break;
            case 2:
                retval = S3.INSTANCE.fileSystem().isHidden(c_path);
                break;
            case 3:

                retval = S3.INSTANCE.fileSystem().isReadOnly(c_path);
                break;
            case 4:

                retval = S3.INSTANCE.fileSystem().isWriteOnly(c_path);
                break;
            default:
                break;
        }

        SolritroRuntimeSupport.free(c_path);
        interpretor.push(retval);
    }

    /**
     * Returns the time that the file denoted by this abstract pathname was last modified.
     */
    public static void File_lastModifiedNative(Interpretor interpretor) {
        // Pushes the modification time as a long.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        long time = S3.INSTANCE.fileSystem().lastModified(c_path);
        SolritroRuntimeSupport.free(c_path);
        interpretor.push(time);
    }

    /**
     * Returns the length of the file denoted by this abstract pathname.
     */
    public static void File_lengthNative(Interpretor interpretor) {
        // Pushes the file length as a long.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        long length = S3.INSTANCE.fileSystem().length(c_path);
        SolritroRuntimeSupport.free(c_path);
        interpretor.push(length);
    }

    /**
     * Returns an array of strings naming the files and directories in the directory denoted by this
     * abstract pathname.
     */
    public static void File_listNative(Interpretor interpretor) {

        // Pops the path and pushes a byte[][] holding the names of the directory's entries.
        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        int NAME_MAX = 256;

        int int_param1 = interpretor.pop();
        int c_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        // The entry count sizes an array of pointers to 256-byte name buffers that scandir fills.
        int elements_nr = S3.INSTANCE.fileSystem().dirLength(c_path);

        int data = solritro.os.Thread.currentThread()
                .allocateArrayMultiDim(
                        new int[]{elements_nr}, 1, 1, 0);
        for (int iterator = elements_nr; --iterator >= 0; ) {
            Memories.intMemory[data + iterator * 4 >> 2] = solritro.os.Thread.currentThread()
                    .allocateArray(NAME_MAX, 1);
        }

        S3.INSTANCE.fileSystem().scandir(c_path, data);

        SolritroRuntimeSupport.free(c_path);
        Loader loader = interpretor.getLoader();

        int byteType = loader.lookForArrayClass(-8).id;

        // The outer array's element type is the byte-array class, found from the byte element
        // class.
        int bytearrays = NativeInterface.newArray(loader,
                loader.lookForArrayClass(byteType).id,
                elements_nr,
                0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        // The outer array is pinned because each inner allocation may move it; every store reads
        // its current address from the pin.
        int id = NativeInterface.pin(bytearrays);

        for (int i = elements_nr; --i >= 0; ) {

            int entry = Memories.intMemory[data + i * 4 >> 2];
            int len = 0;

            // A name ends at its first zero byte or after 256 bytes.
            for (int j = -1; ++j < NAME_MAX && Memories.byteMemory
                    [entry + j * 1] != 0; ) {
                len++;
            }

            int arrayref = NativeInterface.newArray(loader, -8, len, 0);
            if (interpretor.exceptionCheck()) {
                solritro.os.Thread.currentThread()
                        .freeAllocaObjects(esp);
                return;
            }
            for (int y = len; --y >= 0; ) {
                // Bytes are masked to 0 to 255 before they are stored.
                int result = Memories.byteMemory[entry + y * 1] & 0xFF;
                NativeInterface.putIntValueIntoArrayAtIndex(arrayref, y, -8, result);
            }

            NativeInterface.putIntValueIntoArrayAtIndex(NativeInterface.pinnedObject(id), i, byteType, arrayref);
        }

        // The final address is read from the pin before it is released.
        bytearrays = NativeInterface.pinnedObject(id);
        NativeInterface.releasePin(id);
        interpretor.push(bytearrays);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Lists the available filesystem roots.
     */
    public static void File_listRootsNative(Interpretor interpretor) {

        // Pops the receiver and pushes a char array of root characters from a 26-char buffer; a
        // count of 0 or less raises IOException.
        int esp = SolritroRuntimeSupport.currentAllocaPtr();

        interpretor.pop();

        int MAX_PATH_LEN = 26;
        int roots_obj = solritro.os.Thread.currentThread()
                .allocateArray(MAX_PATH_LEN, 2);

        int result_len = FileSystem.listRoots(roots_obj);

        if (result_len <= 0) {
            interpretor.throwNew(interpretor.getLoader()
                    , SolritroStringSupport.internString("java/io/IOException")
                    , 0);
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int javaResultArrayRef = NativeInterface.newArray(interpretor.getLoader()
                , -5
                , result_len
                , 0);
        if (interpretor.exceptionCheck()) {
            solritro.os.Thread.currentThread()
                    .freeAllocaObjects(esp);
            return;
        }

        int i = -1;
        while (++i < result_len) {
            NativeInterface.putIntValueIntoArrayAtIndex(javaResultArrayRef, i, -5, Memories.getChar
                    (roots_obj + i * 2));
        }

        interpretor.push(javaResultArrayRef);

        solritro.os.Thread.currentThread()
                .freeAllocaObjects(esp);
    }

    /**
     * Creates the directory named by this abstract pathname.
     */
    public static void File_mkdirNative(Interpretor interpretor) {
        // Pushes the file system's mkdir result as returned.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().mkdir(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Creates the file named by this abstract pathname.
     */
    public static void File_touchNative(Interpretor interpretor) {
        // Pushes the file system's touch result as returned.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().touch(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Renames the file denoted by this abstract pathname.
     */
    public static void File_renameToNative(Interpretor interpretor) {
        // The destination path is popped before the source, since it was pushed last.
        int int_param1 = interpretor.pop();
        int int_param2 = interpretor.pop();
        interpretor.pop();

        int c_string_path_dest = NativeInterface.fromJavaByteArrayToCString(int_param1);
        int c_string_path_source = NativeInterface.fromJavaByteArrayToCString(int_param2);

        int result = S3.INSTANCE.fileSystem().rename(c_string_path_source, c_string_path_dest);

        SolritroRuntimeSupport.free(c_string_path_dest);
        SolritroRuntimeSupport.free(c_string_path_source);

        interpretor.push(result);
    }

    /**
     * Sets the last-modified time of the file or directory named by this abstract pathname.
     */
    public static void File_setLastModifiedNative(Interpretor interpretor) {
        // The time is a long that starts 4 bytes below sp; sp drops by 8 before the path and
        // receiver are popped.
        long long_param1 = Memories.getLong((int) interpretor.sp - 4);
        interpretor.sp -= 8L;
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().setLastModified(c_string_path, long_param1);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Marks this file or directory so that only read operations are allowed.
     */
    public static void File_setReadOnlyNative(Interpretor interpretor) {
        // Pushes the setReadOnly result as returned.
        int int_param1 = interpretor.pop();
        interpretor.pop();

        int c_string_path = NativeInterface.fromJavaByteArrayToCString(int_param1);

        int result = S3.INSTANCE.fileSystem().setReadOnly(c_string_path);

        SolritroRuntimeSupport.free(c_string_path);
        interpretor.push(result);
    }

    /**
     * Returns the natural logarithm (base e) of the specified number.
     */
    public static void XMath_log(Interpretor interpretor) {

        // The processor computes on the operand on top of the stack, so the handler itself does
        // not adjust sp.
        interpretor.processor()
                .log();
    }

    /**
     * Returns the double nearest to this value that is greater than or equal to the argument and
     * is equal to a mathematical integer.
     */
    public static void Math_ceil(Interpretor interpretor) {

        // Like the other one-operand functions, ceil replaces the operand with its result without
        // any sp change here.
        interpretor.processor()
                .ceil();
    }

    /**
     * Returns the cosine of an angle, where the angle measure is in radians.
     */
    public static void Math_cos(Interpretor interpretor) {

        interpretor.processor()
                .cos();
    }

    /**
     * Returns the exponential.
     */
    public static void XMath_exp(Interpretor interpretor) {

        interpretor.processor()
                .exp();
    }

    /**
     * Computes the largest (closest to positive infinity) value that is less than or equal to the
     * argument and is equal to a mathematical integer.
     */
    public static void Math_floor(Interpretor interpretor) {

        interpretor.processor()
                .floor();
    }

    /**
     * Computes the remainder operation on two arguments as prescribed by the IEEE 754 standard (rounding)
     */
    public static void Math_IEEEremainder(Interpretor interpretor) {

        interpretor.processor()
                .IEEEremainder();
        // The processor leaves the result in place; lowering sp by 8 drops the second double, so
        // two operands become one result.
        interpretor.sp -= 8;
    }

    /**
     * Returns the value of the first argument raised to the power of the second argument.
     */
    public static void XMath_pow(Interpretor interpretor) {

        interpretor.processor()
                .pow();
        // Same 8-byte adjustment as IEEEremainder: base and exponent become one result.
        interpretor.sp -= 8;
    }

    /**
     * Returns the double closest to this argument and equal to a mathematical integer.
     */
    public static void Math_rint(Interpretor interpretor) {

        interpretor.processor()
                .rint();
    }

    /**
     * Returns the sine of an angle, where the angle measure is in radians.
     */
    public static void Math_sin(Interpretor interpretor) {

        interpretor.processor()
                .sin();
    }

    /**
     * Returns the correctly rounded positive square root of a double value.
     */
    public static void Math_sqrt(Interpretor interpretor) {

        interpretor.processor()
                .sqrt();
    }

    /**
     * Returns the tangent of an angle, where the angle measure is in radians.
     */
    public static void Math_tan(Interpretor interpretor) {

        interpretor.processor()
                .tan();
    }

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_max(Interpretor interpretor) {
		// Pops b, then a, since a was pushed first, and pushes the larger: max(3, 7) gives 7.
		int b = interpretor.pop();
        int a = interpretor.pop();
        interpretor.push((a > b) ? a : b);
	}

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_min(Interpretor interpretor) {
		// Pushes the smaller of the two ints.
		int b = interpretor.pop();
        int a = interpretor.pop();
        interpretor.push((a < b) ? a : b);
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_abs(Interpretor interpretor) {
		int a = interpretor.pop();
		//-Integer.MIN_VALUE is still Integer.MIN_VALUE (and negative),
		//so Integer.MIN_VALUE is returned unchanged.
		interpretor.push((a < 0 && a > Integer.MIN_VALUE) ? -a : a);
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_acos(Interpretor interpretor) {
		// One operand; the processor replaces it with the result.
		interpretor.processor().acos();
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_asin(Interpretor interpretor) {
		interpretor.processor().asin();
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_atan(Interpretor interpretor) {
		interpretor.processor().atan();
	}

	/**
	 * SP -4
	 * SP -2
	 * @param interpretor
	 */
	public static void XMath_atan2(Interpretor interpretor) {
		// atan2 takes two doubles; sp drops 8 bytes after the processor leaves the result.
		interpretor.processor().atan2();
		interpretor.sp -= 8L;
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_copySignD(Interpretor interpretor) {
		// The sign operand was pushed last, so it is popped first; both are reinterpreted from
		// long bits and the result is pushed back as bits.
		double sign = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double magnitude = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().copySignD(sign, magnitude);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_copySignF(Interpretor interpretor) {
		// Same as Math_copySignD with floats in single int slots.
		float sign = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float magnitude = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().copySignF(sign, magnitude);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_nextAfterD(Interpretor interpretor) {
		// direction is popped before start; the result is pushed as long bits.
		double direction = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double start = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().nextAfterD(start, direction);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}
	
	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_nextAfterF(Interpretor interpretor) {
		// The direction is a double taken with popLong, and the start a float in one int slot.
		double direction = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		float start = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().nextAfterF(start, direction);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Math_scalbD(Interpretor interpretor) {
		// The int scale factor is on top, above the double.
		int scaleFactor = interpretor.pop();
		double d = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		double res = interpretor.processor().scalbD(d, scaleFactor);
		interpretor.push(solriTro.lang.Double.doubleToLongBits(res));
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Math_scalbF(Interpretor interpretor) {
		// Float version: both operands are single slots.
		int scaleFactor = interpretor.pop();
		float f = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		float res = interpretor.processor().scalbF(f, scaleFactor);
		interpretor.push(solriTro.lang.Float.floatToIntBits(res));
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Double_longBitsToDouble(Interpretor interpretor) {}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Double_doubleToLongBits(Interpretor interpretor) {
		// The long on top of the stack starts 4 bytes below sp; a NaN of any payload is replaced
		// in place by the canonical NaN, and other values stay as they are.
		long l = Memories.getLong((int)interpretor.sp - 4);
		if (interpretor.processor().isAnyDoubleNaN(l)) {
			Memories.setLong((int)interpretor.sp - 4, interpretor.processor().getCanonicalDoubleNan());
			return; 
		}
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Double_doubleToRawLongBits(Interpretor interpretor) {}

	/**
	 * SP -2 
	 * @param interpretor
	 */
	public static void Float_intBitsToFloat(Interpretor interpretor) {}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Float_floatToIntBits(Interpretor interpretor) {
		// Float version, working on the single top slot.
		int integer = Memories.intMemory[((int)interpretor.sp)>>2];
		if (interpretor.processor().isAnyFloatNaN(integer)) { 
			Memories.intMemory[((int)interpretor.sp)>>2] = interpretor.processor().getCanonicalFloatNan();
			return; 
		}
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void Float_floatToRawIntBits(Interpretor interpretor) {}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Reference_initReferenceNative(Interpretor interpretor) {
		// Pops the referent and the Reference and stores the referent at offset 72; a null
		// Reference raises NullPointerException.
		int obj = interpretor.pop();
		int receiver = interpretor.pop();
		if (receiver == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		Memories.intMemory[(receiver + 72)>>2] = obj;
	}

	/**
	 * SP -2
	 * @param interpretor
	 */
	public static void SoftReference_getTimestamp(Interpretor interpretor) {
		// Pushes the raw OS time; the application offset is not applied.
		interpretor.push(OSSupport.currentTime());
	}
	
	/**
	 * Returns the resource id of a bound server socket, or -2 when it cannot be created or bound;
	 * a socket that fails to bind is disposed first.
	 */
	protected static int createServerSocket(int endPointAddress, int port) {
		ServerSocket server = networkSystem.newServerSocket(endPointAddress, port);
		if (server == null) {
			return -2;
		}
		if(server.bind()<0) {
			ServerSocket.dispose(server);
			return -2;
		}
		return server.rid;
	}

	/**
	 * Pops the server's resource id and waits for a client with the thread flagged as blocking;
	 * pushes the client's resource id, or -1.
	 */
	public static void NetworkDriver_accept(Interpretor interpretor) {
		ServerSocket server = (ServerSocket) Resource.get(interpretor.pop());
		interpretor.blockingOperationOn();
		ClientSocket socket = server.accept();
		interpretor.blockingOperationOff();
		interpretor.push(socket == null ? -1 : socket.rid);
	}

	/**
	 * Pops a socket id and pushes its available byte count.
	 */
	public static void NetworkDriver_available(Interpretor interpretor) {
		interpretor.push(((ClientSocket) Resource.get(interpretor.pop())).available());
	}

	/** blocks until at least one byte is read */
	public static void NetworkDriver_read(Interpretor interpretor) {
		// Pops the length, offset, byte array and socket id.
		int length = interpretor.pop();
		int offset = interpretor.pop();
		// The destination array is pinned across the blocking read and reread from the pin
		// afterwards.
		int bytesPin = NativeInterface.pin(interpretor.pop());
		ClientSocket socket = (ClientSocket) Resource.get(interpretor.pop());
		// The read goes into a native buffer of length bytes, which is copied into the array at
		// offset and then freed.
		int buffer = SolritroRuntimeSupport.allocateArray(length, 1);
		interpretor.blockingOperationOn();
		int n = socket.read___3BIIZ(buffer, 0, length, true);
		interpretor.blockingOperationOff();
		int bytes = NativeInterface.pinnedObject(bytesPin); // the array may have moved meanwhile
		// A negative count skips the copy and is pushed as is.
		for (int i = 0; i < n; i++) {
			NativeInterface.putIntValueIntoArrayAtIndex(bytes, offset + i, -8, Memories.byteMemory[buffer + i]);
		}
		NativeInterface.releasePin(bytesPin);
		SolritroRuntimeSupport.free(buffer);
		interpretor.push(n);
	}

	/**
	 * Pops the length, offset, array and socket id and pushes the socket's write result.
	 */
	public static void NetworkDriver_write(Interpretor interpretor) {
		int length = interpretor.pop();
		int offset = interpretor.pop();
		int bytes = interpretor.pop();
		// array payload starts 76 bytes after the array header
		interpretor.push(((ClientSocket) Resource.get(interpretor.pop())).write___3BIIZ(bytes + 76, offset, length, true));
	}

	/**
	 * Pops a socket id and pushes the flush result.
	 */
	public static void NetworkDriver_flush(Interpretor interpretor) {
		interpretor.push(((ClientSocket) Resource.get(interpretor.pop())).flush());
	}

	/** closeServer and closeSocketNative */
	public static void NetworkDriver_close(Interpretor interpretor) {
		// Looks up the resource by the popped id and disposes it; servers and client sockets share
		// this path.
		Resource.dispose(Resource.get(interpretor.pop()));
	}

	//keeps a reference to the native resource implementation package
	public static void entryPointResource () {
		new NewResource();
	}

	/**
	 * SP +4
	 * @param interpretor
	 */
	public static void Object_thisContext(Interpretor interpretor) {
		// Reads the frame base and pushes the stack-frame address that ConventionCallSP derives
		// from it.
		int bp = (int)interpretor.bp; 
		int checkedObjectSP = ConventionCallSP.getS3StackFrameSP(bp);  //get the receiver address (that is now in the stack as a param)
		interpretor.push(checkedObjectSP);
	}
	
	/**
	 * SP -2
	 * SP +2
	 * @param interpretor
	 */
	public static void Object_getAOPStub(Interpretor interpretor) {
		// Pops the Class object and the receiver; a null Class raises NullPointerException.
		int classSP = interpretor.pop();
		int rec = interpretor.pop();
		if (classSP == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		// The type id at offset 72 of the Class object selects the stub; a 0 stub is pushed as 0.
		int aopStub = ObjectSP.getAOPStub(rec, Memories.intMemory[(classSP + 72)>>2]);
		interpretor.push((aopStub == 0)? 0 : aopStub);
	}
	
	public static void System_trace(Interpretor interpretor) {
		// Pops the datagram array, trace type and family id, copies the bytes into a native buffer
		// and sends them with command 1 and flag 2 through the JTWP manager when one exists; the
		// buffer is freed either way.
		int datagramPtr = interpretor.pop();
		int traceType = interpretor.pop();
		int familyId = interpretor.pop();
		int flag = 2;
		int cmdId = 1;
		
		int datagramLength = NativeInterface.getArrayLength(datagramPtr);
		int datagram = SolritroRuntimeSupport.allocateArray(datagramLength, 1);
		NativeInterface.getBytesFromArray(datagramPtr, 0, datagram, 0, datagramLength);

		JTWPManager jtwpManager = S3.INSTANCE.jtwpManager;
		if (jtwpManager != null) {
			int threadId = interpretor.uuid;
			long time = OSSupport.currentTime();
			jtwpManager.sendJTWPQuery(cmdId, flag, threadId, time, familyId, traceType, datagram);
		}

		SolritroRuntimeSupport.free(datagram);
	}

	/**
	 * SP -4
	 * @param interpretor
	 */
	public static void Hashtable_getIndexOfKey0(Interpretor interpretor) {
		// Pushes -2 without popping anything.
		interpretor.push(-2);
	}

	/**
	 * Same contract as ComIs2tToolsArrayTools_createNewArrayFromType.
	 */
	public static void Util_newArray(Interpretor interpretor) {
		ComIs2tToolsArrayTools_createNewArrayFromType(interpretor);
	}

	/**
	 * Pops the length and a Class object describing an array type, and pushes a new array of that
	 * type's elements; a null Class raises NullPointerException.
	 */
	public static void ComIs2tToolsArrayTools_createNewArrayFromType(Interpretor interpretor) {
		int newLength = interpretor.pop();
		int typeId = interpretor.pop();
		if (typeId == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		// The type id at offset 72 of the Class object must denote an array type, else
		// ArrayStoreException.
		Type arrayType = NativeInterface.getTypeFromId(Memories.intMemory[(typeId + 72) >>2]);
		if (!arrayType.isArray()) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/ArrayStoreException"), 0);
			return;
		}
		Type elementType = ((ArrayS3) arrayType).elementsType();
		int type;
		// Arrays of objects pass their element class id; arrays with no element type pass
		// elementsTypeId instead.
		if (elementType != null) 
			type = elementType.id;
		else 
			type = ((ArrayS3) arrayType).elementsTypeId;
		// The array is created in the array type's loader.
		int result = NativeInterface.newArray(arrayType.loader, type, newLength, 0);
		interpretor.push(result);
	}

	/**
	 * Raises InvalidConstantError and, when throwNew returns 0, copies the error code, name and
	 * value into the exception at offsets 88, 92 and 96.
	 */
	private static void throwInvalidConstantError(Interpretor interpretor, int errorCode, int name, int value) {
		int result = interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("com/is2t/bon/InvalidConstantError"), 0);
		if (result == 0) {
			int sp = interpretor.exceptionObject; 
			Memories.intMemory[(sp + 88)>>2] = errorCode;
			Memories.intMemory[(sp + 92)>>2] = name;
			Memories.intMemory[(sp + 96)>>2] = value;
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getBoolean(Interpretor interpretor) {
		// The loader belongs to the module owning the running code and is found before the name is
		// popped.
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			boolean result = Constants.getConstantBoolean(loader, name);
			// true is pushed as 1 and false as 0.
			interpretor.push(result ? 1 : 0);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getByte(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			// Bytes, chars and shorts are pushed as ints.
			byte result = Constants.getConstantByte(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {   
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getChar(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			char result = Constants.getConstantChar(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getShort(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop();

		try  {
			short result = Constants.getConstantShort(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getInt(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			int result = Constants.getConstantInt(loader, name);
			interpretor.push(result);
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getLong(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			long result = Constants.getConstantLong(loader, name);
			interpretor.push(result); 
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +2
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getFloat(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			float result = Constants.getConstantFloat(loader, name);
			// The float is pushed as its int bits.
			interpretor.push(solriTro.lang.Float.floatToIntBits(result));
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP +4
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getDouble(Interpretor interpretor) {
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop();
		try  {
			double result = Constants.getConstantDouble(loader, name);
			// The double is pushed as its long bits, taking two slots.
			interpretor.push(solriTro.lang.Double.doubleToLongBits(result));
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * SP 
	 * SP -2
	 * 
	 * @param interpretor
	 */
	public static void Constants_getString(Interpretor interpretor) {
		// Reads a string constant as native chars, interns it in the loader and pushes it; the
		// native chars are freed whether interning succeeds or throws.
		Loader loader = getConstantLoader(interpretor);
		int name = interpretor.pop(); 
		try  {
			int result = Constants.getConstantString(loader, name);
			try  {
				int str = loader.internedString___3CII(result, 0, Memories.intMemory[(result - 4)>>2]);
				// When interning returns 0, nothing is pushed.
				if (str != 0) {
					interpretor.pushObject(str);
				}
			}
			finally {
				SolritroRuntimeSupport.free(result); 
			}
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * Reads a string constant naming a class, resolves it and pushes its Class object; an unknown
	 * name raises InvalidConstantError with code 12.
	 */
	public static void Constants_getClass(Interpretor interpretor) {
		int name = interpretor.pop();
		try {
			Loader loader = getConstantLoader(interpretor);
			int result = Constants.getConstantString(loader, name);
			try  {
				// The name is rewritten in place from dots to slashes before lookup: "a.b.C"
				// becomes "a/b/C".
				ArrayOfChars.hardReplace(result, '.', '/');
				int index = loader.symbols.getCharArrayIndex___3C(result);
				Type clazz = loader.lookForTypeNamed(index, 0, true); 
				if (clazz != null) {
					int reifiedJavaType = clazz.getReifiedJavaType();
					// A type whose reified Class is 0 pushes nothing.
					if (reifiedJavaType != 0)
						interpretor.pushObject(reifiedJavaType);
					return;  
				}
		        //No type has the name given by the constant.
				throw Constants.newInvalidConstantError(loader, 12, name, result);     
			}
			finally {
				SolritroRuntimeSupport.free(result);
			}
		}
		catch (InvalidConstantError e) {
			throwInvalidConstantError(interpretor, e.errorCode, e.name, e.value);
		}
	}

	/**
	 * Uses the code owner at depth 0, the module whose code is running.
	 */
	private static Loader getConstantLoader(Interpretor interpretor) {
		Module owner = interpretor.getCodeOwnerAtDepth(0);
		return owner.getLoader();
	}
	
	private static void NativeResource_getOwner(Interpretor interpretor) {
		// Pops a NativeResource object and pushes its owner as reported by the manager.
		int nativeResource = interpretor.popObject();	
		int owner = S3.INSTANCE.nativeResourceManager.getOwner(interpretor, nativeResource);
		interpretor.pushObject(owner);
	}

	private static void NativeResource_getNativeResource(Interpretor interpretor) {
		// Pops the close function and the resource, both longs, and pushes the matching
		// NativeResource object.
		long closeFunction = interpretor.popLong();
		long resource = interpretor.popLong();
		int nativeResource = S3.INSTANCE.nativeResourceManager.getNativeResource(closeFunction, resource);
		interpretor.pushObject(nativeResource);
	}

	private static void NativeResource_getDescription(Interpretor interpretor) {
		// Pops the buffer, then the resource; the manager writes the description into the buffer
		// and nothing is pushed.
		int buffer = interpretor.popObject();
		int nativeResource = interpretor.popObject();
		S3.INSTANCE.nativeResourceManager.getNativeResourceDescription(nativeResource, buffer);
	}

	private static void NativeResource_getRegisteredNativeResourcesCount(Interpretor interpretor) {
		// Pushes the manager's count of registered native resources.
		int count = S3.INSTANCE.nativeResourceManager.getRegisteredNativeResourcesCount();
		interpretor.push(count);
	}
	
	/**
	 * SP -4
	 * SP -1
	 * @param interpretor
	 */
	public static void SupportNumber_toStringDouble (Interpretor interpretor) {
		// Pops the double's long bits, formats the value, and pushes a new String; the native
		// string is disposed afterwards.
		double value = solriTro.lang.Double.longBitsToDouble(interpretor.popLong());
		solriTro.lang.String string = SupportNumber.toString(value);
		int result = NativeInterface.newString(interpretor.getLoader(), string);
		string.dispose();
		interpretor.push(result);

	}
	
	/**
	 * SP-2
	 * SP-1
	 * SP+2
	 * @param interpretor
	 */
	public static void SupportNumber_parseDoubleNative (Interpretor interpretor) {
		// Pops a string and pushes the parsed double's bits; null raises NullPointerException and
		// a bad number NumberFormatException. The native copy is disposed on both parse paths.
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		try {
			double d = SupportNumber.parseDouble(str);
			interpretor.push(solriTro.lang.Double.doubleToLongBits(d));			
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NumberFormatException"), 0);
		}
		str.dispose();
	}
	
	/**
	 * SP-1
	 * SP-1
	 * @param interpretor
	 */
	public static void SupportNumber_toStringFloat (Interpretor interpretor) {
		// Pops the float's int bits and pushes its text as a new String.
		float value = solriTro.lang.Float.intBitsToFloat(interpretor.pop());
		solriTro.lang.String string = SupportNumber.toString(value);
		int result = NativeInterface.newString(interpretor.getLoader(), string);
		string.dispose();
		interpretor.push(result);

	}
	
	/**
	 * SP-1
	 * SP-1
	 * SP+1
	 * @param interpretor
	 */
	public static void SupportNumber_parseFloatNative (Interpretor interpretor) {
		// Float counterpart of SupportNumber_parseDoubleNative, pushing int bits.
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		try {
			float f = SupportNumber.parseFloat(str);
			interpretor.push(solriTro.lang.Float.floatToIntBits(f));
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NumberFormatException"), 0);
		}
		str.dispose();
	}
	
	/**
	 * SP-1
	 * SP -1
	 *
	 * @param interpretor
	 */
	public static void SupportNumber_parseInt (Interpretor interpretor) {
		// Same pattern as the other parse handlers, pushing the parsed int.
		int strPtr = interpretor.pop();
		if (strPtr == 0) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NullPointerException"), 0);
			return;
		}
		solriTro.lang.String str = NativeInterface.javaStringToNativeString(strPtr);
		try {
			int result = solriTro.lang.Integer.parseInt(str);
			interpretor.push(result);
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(), SolritroStringSupport.internString("java/lang/NumberFormatException"), 0);
		}
		str.dispose();
	}

	/**
	 * SP-1
	 * SP-2
	 * SP-4
	 * @param interpretor
	 */
	public static void SupportNumber_toStringLongNative(Interpretor interpretor) {
		// Pops the destination char array, the radix and the value, writes the digits
		// right-aligned in a field of 21 chars for radix above 9 or 65 otherwise, and pushes the
		// digit count. For 255 in radix 16, "ff" lands at indices 19 and 20 and 2 is pushed.
		int dest_bytes = interpretor.pop();
		int radix = interpretor.pop();
		long val = interpretor.popLong();
		int length = (radix > 9) ? 21 : 65;
		solriTro.lang.String string= SupportNumber.toString(val, radix);
		int offset = length - string.length;
		for (int i=0; i<string.length; i++)
			NativeInterface.putIntValueIntoArrayAtIndex(dest_bytes, i+offset, -5 ,string.charAt(i));
		interpretor.push(string.length);
		string.dispose();
	}
	
	/**
	 * SP -1 
	 * SP -3
	 * SP+2
	 * @param interpretor
	 */
	public static void SupportNumber_parseLong(Interpretor interpretor) {
		// Pops the radix, length, offset and char array, converts that region to bytes and pushes
		// the parsed long; the byte copy is freed on both paths.
		int radix = interpretor.pop();
		int length = interpretor.pop();
		int offset = interpretor.pop();
		int chars = interpretor.pop();
		if (chars == 0){
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NullPointerException"),0);
			return;
		}
		int bytes = NativeInterface.javaStringToByteArray(chars, offset, length, -5);
		try {
			long result = SupportNumber.parseLong(bytes, length, radix);
			interpretor.push(result);
		}
		catch (NumberFormatException e) {
			interpretor.throwNew(interpretor.getLoader(),SolritroStringSupport.internString("java/lang/NumberFormatException"),0);
		}
		SolritroRuntimeSupport.free(bytes);
	}
	
	/**
	 * SP +0
	 */
	public static void i2j_clinitCall() {
		// Opens the network system used by createServerSocket and zeroes the time offset used by
		// the clock handlers.
		networkSystem = new S3NetworkSystem();
		networkSystem.openNetworkSystem();		
		currentTimeMillisOffset = 0;			
	}
}
