/*
 * Builds a textual dump of an object graph in raw memory, starting from one object address and
 * following references breadth-first up to a level limit. The constructor runs computeFrames,
 * which gets one frame per distinct address from frameFor. Frames are stored in visited from index
 * 1 in discovery order, and previous maps each address to its index, so a shared or cyclic
 * reference reuses its frame. Printing starts at the root frame and expands a referenced frame
 * only when its index is higher than the referrer's. Static helpers format primitive bits by type
 * id and dump raw header words or link chains.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroArraySupport;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3Memories;
import ist.s3.heapDump.FileStringBuilder;
import ist.s3.load.ArrayS3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.tools.IntToIntTable;
import ist.tools.ObjectToArrayTable;

public class ObjectInspector extends solriTro.lang.Object {

	/**
	 * Per Type, the address of its flattened non-static field array, filled lazily by
	 * allNonStaticField.
	 */
	private ObjectToArrayTable fieldsCache;

	/**
	 * Maps an object address to its frame's index in visited.
	 */
	public IntToIntTable previous;

	public int							visitedPtr;
	/**
	 * Frames in discovery order; slot 0 is never written because frameFor pre-increments
	 * visitedPtr, so index 1 always holds the root.
	 */
	public ObjectInspectorFrame[]		visited;

	public int							depth;
	public int							root;
	
	public Loader loader;
	

	public ObjectInspector( final int rootObject) { this( rootObject, 10); }

	/**
	 * The type id stored in the object's second header word, at offset 4, selects the loader.
	 */
	public ObjectInspector( final int rootObject, final int nbLevels) {
		// use the loader for the root object to inspect
		this(
			rootObject,
			nbLevels,
			NativeInterface.getLoaderFromId(Memories.intMemory[rootObject + 4 >> 2])
		);
	}

	public ObjectInspector( final int rootObject, final int depth, final Loader loader) {
		this.loader = loader;
		
		root = rootObject;
		this.depth = depth;
		
		visited = new ObjectInspectorFrame[ 50];
		visitedPtr = 0;
		
		previous = new IntToIntTable();
		
		fieldsCache = new ObjectToArrayTable();
		
		// compute the objects
		computeFrames();
	}
	
	/**
	 * The first pass counts non-static fields across jt and every superclass, and the second fills
	 * the array from its end. The result therefore lists the farthest ancestor first, with each
	 * class's fields in their array order; e.g. Super{a,b} and Sub{c} give [a,b,c].
	 */
	public FieldInfo[] allNonStaticField( Type jt) {
		final FieldInfo[] result = (FieldInfo[]) (FieldInfo[]) SolritroArraySupport.getObjectAt( fieldsCache.at( jt));
		if( result != null) return result;
		
		Type current = jt;
		int length = 0;
		while( current != null) {
			final FieldInfo[] infos = current.fields;
			int i = infos.length;
			while( --i >= 0){
				final FieldInfo info = infos[ i];
				if( !info.isStatic()) length++;
			}
			current = current.superclass;
		}
		
		final FieldInfo[] fields = new FieldInfo[ length];
		int ptr = length;
		current = jt;
		while( current != null) {
			final FieldInfo[] infos = current.fields;
			int i = infos.length;
			while( --i >= 0){
				final FieldInfo info = infos[ i];
				if( !info.isStatic()){
					ptr--;
					fields[ ptr] = info;
				}
			}
			current = current.superclass;
		}
		
		// Caching the address lets later calls for the same type skip both passes.
		fieldsCache.atPut( jt, SolritroArraySupport.getAddress( fields));
		
		return fields;
	}

	// compute the object frames, level by level
	public void computeFrames() {
		// original object
		frameFor( root);
		// original level
		int currentLevel = 0;
		
		// current pointer inside the visited object
		int currentPtr = 1;
		
		// Each pass computes the frames of one level, from start to stop. Frames they create land
		// past stop and form the next level. With depth 10, levels 0 to 10 are computed, and
		// frames found by level 10 stay uncomputed.
		while (currentLevel <= depth && currentPtr <= visitedPtr) {
			final int start = currentPtr;
			final int stop = visitedPtr;

			for (int i = start; i <= stop; i++)
				visited[i].computeFrames(this);

			currentPtr = stop + 1;
			currentLevel++;
		}
	}

	public ObjectInspectorFrame frameFor( final int addr) {
		ObjectInspectorFrame frame = previouslyVisited( addr);
		if( frame != null) return frame;

		// An object is accepted only if its start, the word at offset 72 and its last word (start
		// plus the size header at offset 0, minus 4) are valid addresses and its type id resolves.
		// Otherwise it gets a bad frame, which is still recorded, so the address is not tried
		// again.
		if( S3Memories.isValidObjectAddress( addr)
		&& S3Memories.isValidObjectAddress( addr + 72)) {
			final int end = addr + Memories.intMemory[ addr + 0 >> 2];
			if( S3Memories.isValidObjectAddress( end - 4)){

				final Type jt = getType( addr);
				if( jt != null){
					if( jt.isArray())
						frame = new ObjectInspectorArrayFrame( addr, (ArrayS3) jt);
					else
						frame = new ObjectInspectorClassFrame( addr, (ist.s3.load.Class) jt);
				}
			}
		}
		if( frame == null) frame = new ObjectInspectorBadFrame( addr);

		// The array grows before the pre-increment: with 50 slots and visitedPtr 49, the write
		// would hit index 50, so the array first grows to 100.
		if( visitedPtr + 1 == visited.length) {
			final ObjectInspectorFrame[] newVisited = new ObjectInspectorFrame[ visited.length + 50];
			System.arraycopy( visited, 0, newVisited, 0, visited.length);
			SolritroRuntimeSupport.free( visited);
			visited = newVisited;
		}
		visited[++visitedPtr] = frame;
		frame.setIndex( visitedPtr);
		previous.atPut( addr, visitedPtr);

		return frame;
	}

	public Type getType(final int obj) {
		final int id = Memories.intMemory[obj + 4 >> 2];

		return loader.getTypeFromIdOrNull(id);
	}

	/**
	 * Formats a 32-bit value by type id; any id not listed below is treated as a reference
	 * address.
	 */
	public static void intValueToString( final solriTro.lang.StringBuilder stream, final int tab, final int elementsTypeId, final int bits, final ObjectInspectorFrame frame, final int currentIndex) {
		switch (elementsTypeId) {
		case -8:
			// Sign-extends a byte, e.g. 200 becomes -56.
			int value = bits;
			if( value > 127) value |= 0xffffff00;
			stream.append( value);
			break;
		case -4:
			if( bits == 1) stream.append( SolritroStringSupport.internString( "true"));
			else stream.append( SolritroStringSupport.internString( "false"));
			break;
		case -9:
			int internal = bits; 
			// Sign-extends a short, e.g. 40000 becomes -25536.
			if( internal > Short.MAX_VALUE) internal |= 0xffff0000;
			stream.append(internal);
			break;
		case -6:
            FileStringBuilder.append(stream, solriTro.lang.Float.intBitsToFloat(bits));
			break;
		case -5:
			stream.append( SolritroStringSupport.internString( "'"));
			stream.append( (char) bits);
			stream.append( SolritroStringSupport.internString( "'"));
			break;
		case -10:
			stream.append(bits);
			break;
		default:
			if( bits == 0) 
				stream.append(SolritroStringSupport.internString("null"));
			else {
				stream.append(SolritroStringSupport.internString("("));
				stream.append(bits);
				stream.append(SolritroStringSupport.internString(") "));
				if( frame == null){
					stream.append(SolritroStringSupport.internString("??nullframe??"));
				}
				else {
					stream.append(frame.name());
					// Only frames discovered after the printing frame are expanded, so indices
					// rise strictly along every printed path and a cycle stops after one mention.
					if (frame.index > currentIndex)
						frame.toString(stream, tab + 1);
				}
			}
			break;
		}
	}

	/**
	 * Id -11 prints as a long; any other id prints the bits as a double.
	 */
	public static void longValueToString( final solriTro.lang.StringBuilder stream, final int elementsTypeId, final long bits) {
		switch (elementsTypeId) {
		case -11:
			stream.append( bits);
			break;
		default:
			FileStringBuilder.append(stream, solriTro.lang.Double.longBitsToDouble(bits));
			break;
		}
	}

	public ObjectInspectorFrame previouslyVisited( final int addr) {
		// Slot 0 is null, so an index of 0 yields null, which frameFor reads as not yet visited.
		return visited[previous.at( addr)];
	}

	public ObjectInspectorFrame rootFrame() {
		return visited[1];
	}

	public solriTro.lang.String toStringPtr( final int root) {
		final solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
		// root must be an address frameFor has already recorded.
		final ObjectInspectorFrame frame = previouslyVisited( root);
		stream.append( SolritroStringSupport.internString( "("));
		stream.append( frame.addr);
		stream.append( SolritroStringSupport.internString( ") "));
		stream.append( frame.name());
		frame.toString(stream, 1);
		return stream.toStringAndFree();
	}

	public String toString() {
		return SolritroStringSupport.toStringAndFree( i2j_toString());
	}
	public solriTro.lang.String i2j_toString() {
		final solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
		final ObjectInspectorFrame frame = rootFrame();
		stream.append( SolritroStringSupport.internString( "("));
		stream.append( frame.addr);
		stream.append( SolritroStringSupport.internString( ") "));
		stream.append( frame.name());
		frame.toString(stream, 1);
		return stream.toStringAndFree();
	}

	// helper method to create the tool finder and get the toString
	public static solriTro.lang.String toString( final int obj) {
		final ObjectInspector oi = new ObjectInspector( obj);
		solriTro.lang.String str = oi.i2j_toString();
		// The inspector is freed once its text has been produced.
		oi.i2j_free();
		return str;
	}
	
	public static solriTro.lang.String toStringMemory( final int obj) {
		final solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		// The first header word is the size in bytes; zero or a negative size is reported as an
		// invalid pointer.
		final int length = Memories.intMemory[ obj + 0 >> 2];
		if( length <= 0){
			sb.append( obj);
			sb.append( SolritroStringSupport.internString( ":\t"));
			sb.append( length);
			sb.append( SolritroStringSupport.internString( "\tLength"));
			sb.append( SolritroStringSupport.internString( "\ninvalid object pointer"));
			return sb.i2j_toString();
		}
		int ptr = obj;
		// Rounds the byte size up to whole words, e.g. 10 bytes gives 3 words.
		int i = (length + 3) >> 2;
		while( --i >= 0){
			sb.append( ptr);
			sb.append( SolritroStringSupport.internString( ":\t"));
			sb.append( Memories.intMemory[ ptr >> 2]);
			if( ptr == obj + 0) sb.append( SolritroStringSupport.internString( "\tSize"));
			else if( ptr == obj + 4) sb.append( SolritroStringSupport.internString( "\tClass"));
			else if( ptr == obj + 8) sb.append( SolritroStringSupport.internString( "\tHashcode"));

			ptr += 4;
			sb.append( SolritroStringSupport.internString( "\n"));
		}
		return sb.i2j_toString();
	}
	
	public static solriTro.lang.String toString( final int obj, final int nbLevels){
		final ObjectInspector oi = new ObjectInspector( obj, nbLevels);
		return oi.i2j_toString();
	}

	public static solriTro.lang.String allocaList( final int obj) {
		final solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		int ptr = obj;
		sb.append( ptr);
	    int m = 0;
	    while( ptr != 0){
			sb.append( SolritroStringSupport.internString( "->"));
			// Follows the word at offset 16. The walk stops at 0, which is printed, or after 16
			// hops with "...".
			ptr = Memories.intMemory[ ptr + 16 >> 2];
			sb.append( ptr);
			if( ++m > 15){
				sb.append( SolritroStringSupport.internString( "..."));
				break;
			}
		}
		return sb.i2j_toString();
	}
}
