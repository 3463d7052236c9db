package ist.s3.hil;

/**
 * The HIL protocol between S3 (server) and the mock engines (clients). Its
 * constants are inlined where used. A frame is u1 type (| 0x80 for a reply),
 * u2 id, u4 content length, then the content; all little-endian. A type or
 * method the mock engine does not know is answered with the uid 0xFFFF.
 */
public interface ProtocolConstants {
}
