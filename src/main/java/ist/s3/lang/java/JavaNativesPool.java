package ist.s3.lang.java;

import com.fenreren.drivers.network.NetworkSystem;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.symbols.InternalSymbols;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
    public static long currentTimeMillisOffset;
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
        int name = m.name;

        int typeName = m.type.name();

        if (typeName == JavaSymbols.JavaLangObject) {

            if (name == InternalSymbols.cloneNative) {
                return -2;
            }

            if (name == InternalSymbols.getClass) {
                return -5;
            }

            if (name == InternalSymbols.waitNative) {
                return -6;
            }

            if (name == InternalSymbols.notify) {
                return -7;
            }

            if (name == InternalSymbols.notifyAll) {
                return -8;
            }

            if (name == InternalSymbols.thisContext) {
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

                if (name == InternalSymbols.max) {
                    return -209;
                }

                if (name == InternalSymbols.min) {
                    return -210;
                }

                if (name == InternalSymbols.abs) {
                    return -211;
                }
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

                if (name == InternalSymbols.println) {
                    return -29;
                }

                if (name == InternalSymbols.println_int) {
                    return -30;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangSystem_in) {

                if (name == InternalSymbols.read) {
                    return -31;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangSystem) {

                if (name == InternalSymbols.arraycopy) {
                    return -32;
                }

                if (name == InternalSymbols.getPropertyNative) {
                    return -35;
                }

                if (name == InternalSymbols.gc) {
                    return -36;
                }

                if (name == InternalSymbols.getOutputStream) {
                    return -37;
                }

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

                if (name == InternalSymbols.stackIpsForOutOfMemoryError) {
                    return -418;
                }

                if (name == InternalSymbols.currentTimeMillis) {
                    return -34;
                }

                if (name == InternalSymbols.nanoTime) {
                    return -325;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.JavaLangStackTraceElement) {

                if (name == InternalSymbols.getClass) {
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
                    return -33;
                }

                return unknown(m);
            } else if (typeName == JavaSymbols.JavaLangRuntime) {

                if (name == InternalSymbols.exit0) {
                    return -334;
                }

                if (name == InternalSymbols.exit) {
                    return -38;
                }

                if (name == InternalSymbols.freeMemory) {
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

                if (name == InternalSymbols.indexOf) {
                    return -42;
                }

                if (name == InternalSymbols.lastIndexOf) {
                    return -43;
                }

                if (name == InternalSymbols.hashCodeNative) {
                    return -45;
                }

                if (name == InternalSymbols.equals) {
                    return -279;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFileDescriptor) {

                if (name == InternalSymbols.classInitialization) {
                    return -51;
                }

                if (name == InternalSymbols.valid) {
                    return -52;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFileInputStream) {

                if (name == InternalSymbols.close) {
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
                    return -61;
                }

                if (name == InternalSymbols.writeByteNative) {
                    return -62;
                }

                return unknown(m);

            } else if (typeName == JavaSymbols.ComIs2tS3IoFile) {

                if (name == JavaSymbols.deleteDirNative) {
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
                    return -68;
                }

                if (name == InternalSymbols.interrupted) {
                    return -315;
                }

                if (name == InternalSymbols.isInterrupted) {
                    return -316;
                }

                if (name == InternalSymbols.sleepNative) {
                    return -69;
                }

                if (name == InternalSymbols.activeCount) {
                    return -70;
                }

                if (name == InternalSymbols.start) {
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
                    return -318;
                }

                if (name == InternalSymbols.getStateNative) {
                    return -326;
                }

                if (name == InternalSymbols.getId) {
                    return -327;
                }

                if (name == InternalSymbols.enumerate) {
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
                        return -88;
                    }

                    if (name == InternalSymbols.forName) {
                        return -89;
                    }

                    if (name == InternalSymbols.getName) {
                        return -90;
                    }

                    if (name == InternalSymbols.newInstance) {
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
                        return -97;
                    }
                    if (name == InternalSymbols.isAssignableFrom) {
                        return -98;
                    }

                    if (name == InternalSymbols.isInstance) {
                        return -213;
                    }

                    return unknown(m);

                }

                else if (typeName == JavaSymbols.JavaLangRefSoftReference) {
                    if (name == InternalSymbols.getTimestamp) {
                        return -335;

                    }
                    return unknown(m);
                } else
                    /*********************************************/
                    /* Layer: java.lang.Double, java.lang.Float */
                    /*********************************************/
                    if (typeName == JavaSymbols.JavaLangDouble) {

                        if (name == InternalSymbols.longBitsToDouble) {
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
                                return -251;
                            }

                            if (name == JavaSymbols.freeMemoryNative) {
                                return -201;
                            }

                            if (name == JavaSymbols.immortalNative) {
                                return -202;
                            }

                            if (name == JavaSymbols.switchAllocationIntoImmortals) {
                                return -219;
                            }
                            return unknown(m);
                        }
                        // byte array support for immortals
                        else if (typeName == JavaSymbols.ejBonByteArray) {

                            if (name == JavaSymbols.isBigEndian) {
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
                                return -382;
                            } else if (name == JavaSymbols.set) {
                                return -383;
                            }
                            return unknown(m);

                        }
                        else if (typeName == JavaSymbols.ejBonResourceBuffer) {
                            if (name == JavaSymbols.open) {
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
                                return -419;
                            }
                            if (name == JavaSymbols.getNativeResource) {
                                return -420;
                            }
                            if (name == JavaSymbols.getOwner) {
                                return -421;
                            }
                            if (name == JavaSymbols.getRegisteredNativeResourcesCount) {
                                return -435;
                            }
                            return unknown(m);

                        }

                        else
                        // object graph browser support
                        if (typeName == JavaSymbols.comIs2tCldcSupportObjectGraphBrowser) {
                            if (name == JavaSymbols.getNbChildrenReferences) {
                                return -217;
                            } else if (name == JavaSymbols.fillArrayWithChildrenReferences) {
                                return -218;
                            }
                            return unknown(m);
                        }

                        else if (typeName == JavaSymbols.comIs2tBonImmutablesNatives) {
                            if (name == JavaSymbols.getNbImmutableKeys) {
                                return -203;
                            }

                            else if (name == JavaSymbols.fillImmutableKeys) {
                                return -204;
                            }
                            else if (name == JavaSymbols.get) {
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
                                return -220;
                            } else {
                                return unknown(m);
                            }
                        }

                        else
                        if (typeName == JavaSymbols.ejReflectThreadInfo) {
                            if (name == JavaSymbols.getPeakThreadCount) {
                                return -196;
                            } else if (name == JavaSymbols.resetPeakThreadCount) {
                                return -197;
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
                                return -270;
                            } else {
                                return unknown(m);
                            }
                        } else
                        // current date and time
                        if (typeName == JavaSymbols.EjBonCurrentTime) {
                            if (name == InternalSymbols.get) {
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
                                return -272;
                            } else {
                                return unknown(m);
                            }
                        }

                        else if (typeName == JavaSymbols.ComIs2tToolsArrayTools) {
                            if (name == JavaSymbols.createNewArrayFromType) {
                                return -312;
                            } else {
                                return unknown(m);
                            }
                        }

                        else if (typeName == JavaSymbols.ComIs2tVmSupportLangSupportNumber) {
                            if (name == JavaSymbols.toStringDouble) {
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
                         else {
                            return unknown(m);
                        }
    }
}
