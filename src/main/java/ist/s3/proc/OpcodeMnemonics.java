package ist.s3.proc;

/**
 * Marker of the classes that work on opcodes; names and sizes are in OpcodesConstantes.
 */
public interface OpcodeMnemonics {
}
