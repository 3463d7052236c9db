package ist.s3.lang.java;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.SystemOut;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.io.fs.FileSystem;
import ist.s3.kf.Module;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.tools.ArrayOfChars;

public class JavaNativesPool extends NativesPool implements JavaNativesPoolConstants {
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

    public static void FileInputStream_readByteNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fdescriptor = interpretor.pop();
        interpretor.pop();

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(1, 1);

        FileSystem fs = S3.INSTANCE.fileSystem();
        int n = fs.fread(fdescriptor, 0, 1, buffer);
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

        interpretor.push(Memories.byteMemory[buffer + 0]);
        ctt.freeAllocaObjects(allocabove);
    }

    public static void FileInputStream_readNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fdescriptor = interpretor.pop();
        int length = interpretor.pop();
        int off = interpretor.pop();
        int b = interpretor.pop();
        interpretor.pop();

        final int n = NativeInterface.getArrayLength(b);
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
        if (r != -1) {
            int len = -1;
            while (++len < r) {
                NativeInterface.putIntValueIntoArrayAtIndex(b, off + len, -8, Memories.byteMemory[buffer + (len * 1)]);
            }
        }

        interpretor.push(r);
        ctt.freeAllocaObjects(allocabove);
    }

    public static void FileInputStream_skip(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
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

    public static void FileInputStream_openNative(Interpretor interpretor) {
        int filePathName = interpretor.pop();
        int fileInputStream = interpretor.pop();

        final int fileName = NativeInterface.fromJavaByteArrayToCString(filePathName);
        final int mode = SolritroStringSupport.internString("r");

        FileSystem fs = S3.INSTANCE.fileSystem();
        final int descriptor = fs.fopen(fileName, mode);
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

    public static void FileOutputStream_openNative(Interpretor interpretor) {
        int doAppend = interpretor.pop();
        int filePathName = interpretor.pop();
        int fileOutputStream = interpretor.pop();

        final int fileName = NativeInterface.fromJavaByteArrayToCString(filePathName);
        final int mode;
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

    public static void FileOutputStream_writeNative(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        int fd = interpretor.pop();
        int length = interpretor.pop();
        int off = interpretor.pop();
        int b = interpretor.pop();
        interpretor.pop();

        final int n = NativeInterface.getArrayLength__List_s3_allocator_ArraySP_2(b);
        int len = length;
        if (off + length >= n) {
            len = n - off;
        }

        final int BUFFER_SIZE = 4096;
        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        final int buffer = ctt.allocateArray(BUFFER_SIZE, 1);

        // array payload starts 76 bytes after the array header
        int p = b + 76 + off;
        while (len > 0) {
            int nread = len < BUFFER_SIZE ? len : BUFFER_SIZE;
            Memories.memcpy(Memories.ram(), p, Memories.ram(), buffer, nread);
            p += nread;
            len -= nread;

            int r = 0;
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

    public static void Runtime_exit(Interpretor interpretor) {
        S3.INSTANCE.exitCode = interpretor.pop();
        S3.INSTANCE.stop(false, interpretor, null);
    }

    public static void Runtime_freeMemory(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(MemorySimulation.getMaxHeap() - MemorySimulation.SimulatedHeapUsage);
    }

    public static void Runtime_gc(Interpretor interpretor) {
        interpretor.pop();
        System_gc(interpretor);
    }

    public static void Runtime_totalMemory(Interpretor interpretor) {
        interpretor.pop();
        interpretor.push(MemorySimulation.getMaxHeap());
    }

    public static void FileDescriptor_classInitialization(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();
        Loader loader = interpretor.getLoader();

        Type clazz = NativeInterface.findClass(loader, loader.ioFileDescriptorName());

        solritro.os.Thread ctt = solritro.os.Thread.currentThread();
        int chars = ctt.allocateArray(3, 2);
        int name;
        FieldInfo f;
        int fid;
        int fdid;

        FileSystem fs = S3.INSTANCE.fileSystem();

        // binds the static fields "in", "out" and "err" to the file system's standard descriptors
        Memories.setChar(chars + (0 * 2), 'i');
        Memories.setChar(chars + (1 * 2), 'n');
        name = interpretor.symbols().getCharArrayIndex___3CII(chars, 0, 2);
        f = NativeInterface.getField(clazz, name, 0);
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

    public static void Class_forSignature(Interpretor interpretor) {
        int allocabove = SolritroRuntimeSupport.currentAllocaPtr();

        Type jt = NativeInterface.findClass(interpretor.getLoader(), interpretor.getLoader().langClassName());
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
            interpretor.throwNew(contextLoader, SolritroStringSupport.internString("java/lang/ClassNotFoundException"),
                    clazzName);
            return;
        } else {
            lookedType.link();
            if (interpretor.exceptionCheck()) return;
            interpretor.push(lookedType.reifiedJavaType());
        }
    }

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
            ArrayOfChars.hardReplace(nameWithSlashes, '.', '/');
            jt = NativeInterface.findClass__List_s3_load_Loader_2_3C(loader, nameWithSlashes);
            if (jt == null || !isRequiredTypeForName(loader, jt, nameWithDots)) return null;
        } finally {
            SolritroRuntimeSupport.free(nameWithDots);
            SolritroRuntimeSupport.free(nameWithSlashes);
        }
        return jt;
    }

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
}
