/*
 * Stands in for the JTWP viewer, outside code that is not in the repository: the tool that users
 * connect to S3's JTWP server (S3 options -enableJTWP, -jtwpConnection [addr:]port, default
 * 127.0.0.1:8002). It connects, does the handshake and prints each trace frame it receives, decoded,
 * until S3 closes the connection. Frames (big-endian, see ist.s3.monitoring.jtwp.tools.ByteReadWrite):
 * u4 length, u1 command, u1 flag, then length bytes; a trace (command 1, flag 2) holds u4 thread id
 * (-1 = VM), u8 time gap, u1 family, u1 type, then for family 0 (VM) u8 timestamp and the payload.
 * Usage: java com.fenreren.jtwp.viewer.JTWPViewer [host [port]]
 */
package com.fenreren.jtwp.viewer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class JTWPViewer {

  static final String HANDSHAKE = "JTWP-Handshake";

  static final String[] TYPES = { "THREAD_START", "THREAD_STOP", "GC_START", "GC_STOP", "GC_FREE_SPACE", "VM_END",
      "ALIVE_THREADS", "SCHEDULE", "THREADS_ACTIVITY", "THREAD_ACTIVITY", "ACQUIRE_MONITOR", "RELEASE_MONITOR",
      "MONITOR_ENTER", "MONITOR_EXIT", "SLEEP", "WAIT", "NOTIFY", "MEMORY", "HEAPS_SIZE", "LOAD_TYPE",
      "MARK_IMMORTAL" };

  public static void main(String[] args) throws IOException, InterruptedException {
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8002;
    Socket socket = null;
    // S3 may not listen yet: retry for 30 s
    for (int i = 0; socket == null; i++) {
      try {
        socket = new Socket(host, port);
      } catch (IOException e) {
        if (i == 300) {
          throw e;
        }
        Thread.sleep(100);
      }
    }
    try {
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      byte[] handshake = HANDSHAKE.getBytes(StandardCharsets.ISO_8859_1);
      out.writeInt(handshake.length);
      out.writeByte(0);
      out.writeByte(0);
      out.write(handshake);
      out.flush();
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      while (true) {
        int length;
        try {
          length = in.readInt();
        } catch (EOFException e) {
          break;
        }
        int command = in.readUnsignedByte();
        int flag = in.readUnsignedByte();
        byte[] data = new byte[length];
        in.readFully(data);
        System.out.println(decode(command, flag, ByteBuffer.wrap(data)));
      }
    } catch (IOException e) {
      // connection reset at the end of the VM
    } finally {
      socket.close();
    }
    System.out.println("CONNECTION_CLOSED");
  }

  static String decode(int command, int flag, ByteBuffer f) {
    if (command == 0) {
      return "HANDSHAKE flag=" + flag + " " + new String(f.array(), StandardCharsets.ISO_8859_1);
    }
    if (command != 1 || flag != 2) {
      return "COMMAND " + command + " flag=" + flag + " length=" + f.remaining();
    }
    int thread = f.getInt();
    long gap = f.getLong();
    int family = f.get() & 0xFF;
    int type = f.get() & 0xFF;
    StringBuilder sb = new StringBuilder().append(gap).append(thread == -1 ? " vm" : " thread " + thread);
    if (family != 0) {
      sb.append(" TRACE family=").append(family).append(" type=").append(type).append(" data=");
      while (f.hasRemaining()) {
        sb.append(String.format("%02x", f.get()));
      }
      return sb.toString();
    }
    f.getLong(); // timestamp, -1
    sb.append(' ').append(type < TYPES.length ? TYPES[type] : "TYPE_" + type);
    switch (type) {
    case 0: // thread start
    case 12: // monitor enter
    case 13: // monitor exit
    case 15: // wait
      sb.append(' ').append(string(f));
      break;
    case 3: // GC stop
      sb.append(" heap=").append(f.getLong()).append(" stack=").append(f.getLong());
      break;
    case 5: // VM end
      sb.append(" exit=").append(f.getInt());
      break;
    case 6: // alive threads
      sb.append(" alive=").append(f.getInt()).append(" max=").append(f.getInt()).append(" total=").append(f.getInt());
      while (f.hasRemaining()) {
        sb.append(" {").append(f.getInt());
        f.get(); // native flag
        byte[] state = new byte[f.get() & 0xFF];
        f.get(state);
        sb.append(' ').append(new String(state, StandardCharsets.ISO_8859_1)).append(" objects=").append(f.getLong())
            .append(" bytes=").append(f.getLong()).append(" stack=").append(f.getInt()).append('/').append(f.getInt())
            .append('}');
      }
      break;
    case 7: // schedule
    case 14: // sleep
      sb.append(' ').append(f.getLong());
      break;
    case 8: // threads activity
      sb.append(" alive=").append(f.getInt());
      for (int n = f.getInt(); --n >= 0;) {
        sb.append(" {").append(f.getInt()).append(" running=").append(f.getLong()).append(" waiting=")
            .append(f.getLong()).append(" queueing=").append(f.getLong()).append('}');
      }
      break;
    case 9: // thread activity
      sb.append(" running=").append(f.getLong()).append(" waiting=").append(f.getLong()).append(" queueing=")
          .append(f.getLong());
      break;
    case 10: // acquire monitor
      sb.append(' ').append(string(f)).append(" queue=");
      for (int n = f.getInt(); --n >= 0;) {
        sb.append(' ').append(f.getInt());
      }
      break;
    case 16: // notify
      sb.append(' ').append(string(f)).append(" all=").append(f.getShort() != 0);
      break;
    case 17: // memory
      sb.append(" heap=").append(f.getLong()).append(" immortals=").append(f.getLong());
      for (int n = f.getInt(); --n >= 0;) {
        String name = string(f);
        sb.append(" {").append(name).append(" allocated=").append(f.getInt()).append(" alive=").append(f.getInt());
        if (name.startsWith("[")) {
          sb.append(" size=").append(f.getLong());
        }
        sb.append('}');
      }
      break;
    case 18: // heaps size
      sb.append(" heap=").append(f.getLong()).append(" immortals=").append(f.getLong());
      break;
    case 19: // load type
      sb.append(' ').append(string(f)).append(" size=").append(f.getInt());
      break;
    case 20: // mark immortal
      String name = string(f);
      sb.append(' ').append(name);
      if (name.startsWith("[")) {
        sb.append(" size=").append(f.getLong());
      }
      break;
    default: // thread stop, GC start, release monitor: no payload
    }
    return sb.toString();
  }

  /** u4 length, then the bytes. */
  static String string(ByteBuffer f) {
    byte[] bytes = new byte[f.getInt()];
    f.get(bytes);
    return new String(bytes, StandardCharsets.ISO_8859_1);
  }

}
