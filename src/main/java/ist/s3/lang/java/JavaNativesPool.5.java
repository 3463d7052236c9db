package ist.s3.lang.java;
import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.load.Type;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;

public class JavaNativesPool
        extends NativesPool
        implements JavaNativesPoolConstants {

    static public void System_gc(Interpretor currentS3Thread) {
        Allocator.gcFromNative = true;
        S3.INSTANCE.allocator.flip();
        Allocator.gcFromNative = false;
    }

    static public void System_hashcode(Interpretor interpretor) {
        int object = interpretor.pop();
        interpretor.push(Memories.intMemory[object + 8 >> 2]);
    }
    
    static public void Object_cloneNative(Interpretor interpretor) {
        int receiver = interpretor.popObject();
        int clone = NativeInterface.clone(receiver);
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

    static public void Object_hashCode(Interpretor interpretor) {
        // the hash code is stored in the object header, 8 bytes in
        int hashcode = Memories.intMemory[Memories.intMemory[(int) interpretor.sp >> 2] + 8 >> 2];
        Memories.intMemory[(int) interpretor.sp >> 2] = hashcode;
    }

    static public void Object_getClass(Interpretor interpretor) {
        Object_originalGetClass(interpretor);
    }

    static public void Object_originalGetClass(Interpretor interpretor) {
        int receiver = Memories.intMemory[(int) interpretor.sp >> 2];
        Type jt = NativeInterface.getTypeFromId(Memories.intMemory[receiver + 4 >> 2]);
        Memories.intMemory[(int) interpretor.sp >> 2] = jt.reifiedJavaType();
    }

    static public void Object_notify(Interpretor interpretor) {
        interpretor.i2j_notify(interpretor.pop(), false);
    }

    static public void Object_notifyAll(Interpretor interpretor) {
        interpretor.i2j_notify(interpretor.pop(), true);
    }

    static public void Object_waitNative(Interpretor interpretor) {
        long delta = interpretor.popLong();
        int receiver = interpretor.pop();

        S3Monitor monitor =
                S3Scheduler.getS3MonitorFromApplicationMonitor(receiver);
        if (EventLogger.NeedThreadsInfo) {
          EventLogger.waits(interpretor, monitor);
        }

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

        chars = Memories.intMemory[stringSP + 72 >> 2];
        length = Memories.intMemory[stringSP + 80 >> 2];
        offset = Memories.intMemory[stringSP + 76 >> 2];
        underlyingStringFormat =
                interpretor.getLoader().underlyingStringFormat;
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
        if (string == 0) {
            return;
        }
        Memories.intMemory[string + 36 >> 2] = 0;
        Memories.intMemory[(int) interpretor.sp >> 2] = string;
    }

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

        for (src = from, dst = to, b = len; --b >= 0;) {
            int value = NativeInterface.getIntValueFromArrayAtIndex(from_h, src + b, -8);
            NativeInterface.putIntValueIntoArrayAtIndex(to_h, dst + b, -5, value);
        }
    }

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

        for (src = from, dst = to, b = len; --b >= 0;) {
            int value = NativeInterface.getIntValueFromArrayAtIndex(from_h, src + b, -5);
            NativeInterface.putIntValueIntoArrayAtIndex(to_h, dst + b, -8, value);
        }
    }

    static public void Systools_appendInteger(Interpretor interpretor) {
        int s, first, buf, value, i, radix;
        boolean negative;

        s = interpretor.pop();
        radix = interpretor.pop();
        i = interpretor.pop();

        negative = i < 0;
        // work on the negative value so that Integer.MIN_VALUE fits
        if (!negative) {
            i = -i;
        }

        buf = NativeInterface.getArrayLength(s);
        first = buf;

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

    static public byte forDigit(byte digit) {
        if (digit >= 0 && digit <= 9) {
            return (byte) ('0' + digit);
        }
        if (digit >= 10 && digit <= 36) {
            return (byte) ((byte) ('a' + digit) - 10);
        }
        return -1;
    }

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
            Memories.setLong(ips + i * 8, NativeInterface.getIntValueFromArrayAtIndex(javaIps, i, -10) & 0xFFFFFFFFL);
        }
        stringStackTrace = currentProcess.toStringStackTrace(ips);
        SolritroRuntimeSupport.free(ips);
		int chars = stringStackTrace.toByteArray();
        javaString = NativeInterface.newString__List_s3_load_Loader_2_3B(currentProcess.getLoader(), chars);
        SolritroRuntimeSupport.free(chars);
        stringStackTrace.dispose();
	
        currentProcess.push(javaString);
    }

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
    
    static public void StackTraceElement_getLineNumber(Interpretor currentProcess)
    {
        int ip = currentProcess.pop();
        currentProcess.push((int) currentProcess.getLineNumerAtIP(ip));
    }
    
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
            ips = currentProcess.outOfMemoryErrorFrames;
            nbIps = 0;
            while (nbIps < Memories.intMemory[ips - 4 >> 2] && Memories.getLong(ips + nbIps * 8) != 0) {
                nbIps++;
            }
            javaIps = solritro.os.Thread.currentThread().allocateArray(nbIps, 8);
            Array.copy64Bits(ips, 0, javaIps, 0, nbIps);
            ips = javaIps;
        }
        currentProcess.printStackTrace(throwable, ips);
        solritro.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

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


    static public void FileInputStream_close(Interpretor interpretor) {
        int fd;
        int error;
        int receiver; // FileInputStream
        int fileDescriptor;

        receiver = interpretor.pop();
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
}
