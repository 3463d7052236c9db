package ist.s3.monitoring.jtwp.tools;

import com.fenreren.drivers.network.ClientSocket;

import solriTro.lang.Array;
import solriTro.lang.Memories;

import ist.s3.monitoring.jtwp.JTWPException;

/**
 * Reads and writes the values of the JTWP frames. All values are unsigned and
 * big-endian (network byte order): u1, u2, u4, u8.
 */
public class ByteReadWrite extends solriTro.lang.Object {

	public static int readU1(ClientSocket socket) {
		int read = socket.read(true);
		if (read < 0) {
			throw JTWPException.JTWPException;
		}
		return read;
	}

	public static int readU4(ClientSocket socket) {
		int u4 = readU1(socket) << 24;
		u4 |= readU1(socket) << 16;
		u4 |= readU1(socket) << 8;
		return u4 | readU1(socket);
	}

	/**
	 * Reads exactly length bytes into the byte array bytes, from offset.
	 */
	public static void read(ClientSocket socket, int bytes, int offset, int length) {
		int nbRead = 0;
		while (nbRead < length) {
			int nb = socket.read___3BIIZ(bytes, offset + nbRead, length - nbRead, true);
			if (nb < 0) {
				throw JTWPException.JTWPException;
			}
			nbRead += nb;
		}
	}

	public static void writeU1(int bytes, int offset, int u1) {
		Memories.byteMemory[bytes + offset] = (byte) u1;
	}

	public static void writeU2(int bytes, int offset, int u2) {
		Memories.byteMemory[bytes + offset++] = (byte) (u2 >>> 8);
		Memories.byteMemory[bytes + offset] = (byte) u2;
	}

	public static void writeU4(int bytes, int offset, int u4) {
		writeU2(bytes, offset, u4 >>> 16);
		writeU2(bytes, offset + 2, u4);
	}

	public static void writeU8(int bytes, int offset, long u8) {
		writeU4(bytes, offset, (int) (u8 >>> 32));
		writeU4(bytes, offset + 4, (int) u8);
	}

	/**
	 * Copies the byte array src into the byte array bytes, from offset, as far
	 * as bytes holds it (the handshake echoes the whole receive buffer).
	 */
	public static void writeBytes___3BI_3B(int bytes, int offset, int src) {
		int length = Memories.intMemory[(src - 4) >> 2];
		int room = Memories.intMemory[(bytes - 4) >> 2] - offset;
		Array.copy8Bits(src, 0, bytes, offset, length < room ? length : room);
	}

	public static void writeBytes___3BILiceTea_lang_String_2(int bytes, int offset, solriTro.lang.String string) {
		int length = string.length();
		for (int i = 0; i < length; i++) {
			Memories.byteMemory[bytes + offset + i] = string.charAt(i);
		}
	}

}
