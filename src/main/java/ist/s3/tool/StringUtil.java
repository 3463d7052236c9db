/*
 * Turns compacted strings from a resource buffer into Java strings for the current thread's
 * loader. A header byte holds a UTF-8 flag in bit 7, a short-length flag in bit 6 and six length
 * bits. The body is then either copied byte by byte as ASCII or decoded from UTF-8 into the
 * string's chars.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.bon.ByteArray;
import ist.s3.bon.ResourceBufferSP;
import ist.s3.load.Loader;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

public class StringUtil extends solriTro.lang.Object {
    /**
     * Mask for the six length bits of the header, which is also the largest short length.
     */
    private final static int MAX_TINY_LENGTH = 63;
    private final static int FLAG_TINY_LENGTH = 1 << 6;
    private final static int FLAG_IS_UTF8     = 1 << 7;

    // A compacted string is encoded either in ASCII or in UTF-8
    public static int decodeDecompactedString(int compactedString) {
        boolean isUtf8 = isUtf8(compactedString);
        int stringLength = readCompactedStringLength(compactedString);
        if (isUtf8) {
            return utf8ToJavaString(compactedString, stringLength);
        }
        return asciiToJavaString(compactedString, stringLength);
    }

    public static int asciiToJavaString(int asciiStringStart, int stringLength) {
        int sp = SolritroRuntimeSupport.currentAllocaPtr();
        Loader loader = S3Scheduler.currentThread().getLoader();
        ByteArray array = new ByteArray(ResourceBufferSP.absolutePtr(asciiStringStart));
        // One byte per char, copied without change.
        int bytes = solritro.os.Thread.currentThread().allocateArrayNoInit(stringLength, 1);
        for (int i=0; i<stringLength; i++) {
            Memories.byteMemory[bytes + i*1] = array.readByte();
        }
        return SolritroRuntimeSupport.i2j_return(NativeInterface.newString__List_s3_load_Loader_2_3B(loader, bytes), sp);
    }

    public static int utf8ToJavaString(int utf8StringStart, int stringLength) {

        Loader loader = S3Scheduler.currentThread().getLoader();
        // The source is pinned across the string allocation and its address is re-read from the
        // pin afterwards, so decoding uses the address the pin reports after allocating.
        int utf8StringStartHandle = NativeInterface.pin__List_s3_allocator_ObjectSP_2(utf8StringStart);
        int javaString = NativeInterface.newStringOfLength(loader, stringLength);
        utf8StringStart = NativeInterface.pinnedObject(utf8StringStartHandle);
        NativeInterface.releasePin(utf8StringStartHandle);
        // A zero string from newStringOfLength is returned as is, with nothing decoded.
        if (javaString == 0) {
            return javaString;
        }
        int destCharPtr = getFisrtCharPointer(javaString);
        decodeUtf8(utf8StringStart, destCharPtr, stringLength);
        return javaString;
    }

    public static void decodeUtf8(int srcPtr, int destPtr, int nbChars) {
        while (--nbChars >= 0) {
            char decodedChar = decodeUTF8Character(srcPtr);
            Memories.setChar(destPtr, decodedChar);
            destPtr += 2;
        }
    }

    /**
     * Decodes one UTF-8 sequence into a single 16-bit char, reading the lead byte and any
     * continuation bytes through successive getU8 calls on the same resource. E2 82 AC gives
     * (2<<12)|(2<<6)|0x2C = 0x20AC, and C3 A9 gives (3<<6)|0x29 = 0xE9.
     */
    public static char decodeUTF8Character(int resource) {
        // Correct handling of UTF-8 decoding
        // Except this nasty trick :
        //  - return L'DEFAULT_ERROR_CHAR' when character is outside BMP
        //  - return L'DEFAULT_ERROR_CHAR' when illegal sequence is detected
        final byte DEFAULT_ERROR_CHAR = (byte)0xFD;
        final int b1 =ResourceBufferSP.getU8(resource);
        int decodedChar;
        // The masks overlap, so the tests go from the longest lead pattern down: 0xF0 before 0xE0
        // before 0xC0. The error byte 0xFD is sign-extended to -3, which the final char cast turns
        // into 0xFFFD.
        if ((b1 & 0xF0) == 0xF0) {
            // We know that *(p-1) & 0x80 == 1
            decodedChar = DEFAULT_ERROR_CHAR; // FIXME : handle higher diagnostics
        } else if ((b1 & 0x80) == 0 ) {
            // We know that *(p-1) & 0x80 == 0
            decodedChar = b1;
        } else if ((b1 & 0xE0) == 0xE0) {
            // We know that *(p-1)& 0xF0 == 0xE0
            final int b2 = ResourceBufferSP.getU8(resource);
            final int b3 = ResourceBufferSP.getU8(resource);
            if ((b2 & 0xC0) == 0x80 && (b3 & 0xC0) == 0x80) {
                // We know here the sequence is sane
                // FIXME: Check that if (decodedChar & 0xF800) != 0 then the decodedChar is valid
                int u16Char = (b1 & 0x0F) << 12 | (b2 & 0x3F) << 6 | (b3 & 0x3F);
                decodedChar = u16Char;
            } else {
                decodedChar = DEFAULT_ERROR_CHAR;
            }
        } else if ((b1 & 0xC0) == 0xC0) {
            // We know that *(p-1)& 0xE0 == 0xC0
            final int b2 = ResourceBufferSP.getU8(resource) & 0xFF;
            if ((b2 & 0xC0) != 0x80) {
                decodedChar = DEFAULT_ERROR_CHAR;
            } else {
                // We know here the sequence is sane
                decodedChar = (b1 & 0x1F) << 6 | (b2 & 0x3F);
            }
        } else {
            // We know that *(p-1)& 0xC0 == 0x80
            decodedChar = DEFAULT_ERROR_CHAR;
        }
        return (char)decodedChar;
    }

    /**
     * Reads an array address at offset 72 of the string and an int at offset 76. It returns the
     * array address plus 76 plus twice that int, since chars take two bytes each.
     */
    public static int getFisrtCharPointer(int javaString) {
        int javaArray = Memories.intMemory[javaString + 72 >> 2];
        return javaArray + 76 + Memories.intMemory[javaString + 76 >> 2] * 2;
    }

    public static boolean isUtf8(int compactedString) {
        // Peeks at the header through an absolute pointer rather than through getU8.
        int header =  ByteArray.readByte(ResourceBufferSP.absolutePtr(compactedString)) & 0xFF;
        return (header & FLAG_IS_UTF8) != 0;
    }

    /**
     * With bit 6 set, the low six bits are the whole length, so header 0x45 gives 5. Otherwise
     * they are the high bits above a second byte, so 0x01 followed by 0x2C gives 256 + 44 = 300.
     */
    public static int readCompactedStringLength(int compactedString) {
        final int header =  ResourceBufferSP.getU8(compactedString);
        final int lengthInHeader = (header & MAX_TINY_LENGTH);
        if ((header & FLAG_TINY_LENGTH) != 0) {
            return lengthInHeader;
        }
        final int lengthLowestBits =  ResourceBufferSP.getU8(compactedString);
        return (lengthInHeader << 8) | lengthLowestBits;
    }
}
