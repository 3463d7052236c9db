/*
 * Frame for an array object: it records the length at construction and visits up to MAX reference
 * elements when computed. When printed, it lists those elements or, for primitive arrays, every
 * value in rows of up to 100. It builds a Java-style type name by walking element types down to
 * the innermost one. Values are formatted by ObjectInspector's shared int and long formatters.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.ArrayS3;
import ist.s3.load.Type;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

public class ObjectInspectorArrayFrame extends ObjectInspectorFrame {

	/**
	 * Caps the child frames visited for a reference array; primitive arrays print all their values
	 * regardless.
	 */
	public static final int	MAX = 50;

	public int length;
	public ObjectInspectorFrame[] elements;
	public ArrayS3 type;
	/**
	 * Set when elements were cut to MAX, so toString can say so.
	 */
	private boolean partial = false;

	public ObjectInspectorArrayFrame( final int addr, final ArrayS3 clazz) {
		super(addr);
		type = clazz;
		length = NativeInterface.getArrayLength(addr);
	}

	public solriTro.lang.String className() {
		final SymbolsTable symbols = S3.INSTANCE.symbols;
		
		// count the dimensions down to the innermost element type
		int size = 0;
		Type current = type;
		// Each turn adds one dimension. The loop stops when the element type is null, leaving
		// current as an array named by its primitive id, or when it is not an array, leaving
		// current as that class. For example, String[] stops at String with size 1 and prints as
		// String[].
		while( true){
			++size;
			
			final Type ncurrent = ((ArrayS3) current).elementsType();
			if( ncurrent == null) break;
			
			current = ncurrent;
			if( !ncurrent.isArray()) break;
		}

		final solriTro.lang.StringBuilder stream = new solriTro.lang.StringBuilder();
		// end of array
		if( current.isArray()){
			switch( ((ArrayS3)current).elementsTypeId) {
				case -4 :  stream.append( SolritroStringSupport.internString( "boolean")); break;
				case -8 :  stream.append( SolritroStringSupport.internString( "byte")); break; 
				case -9 :  stream.append( SolritroStringSupport.internString( "short")); break;
				case -5 :  stream.append( SolritroStringSupport.internString( "char")); break;
				case -10 : stream.append( SolritroStringSupport.internString( "int")); break; 
				case -11 : stream.append( SolritroStringSupport.internString( "long")); break;
				case -7 :  stream.append( SolritroStringSupport.internString( "double")); break;
				case -6 :  stream.append( SolritroStringSupport.internString( "float")); break; 
				default :  stream.append( SolritroStringSupport.internString( "unknownBaseType")); break;
			}
		}
		else {
			final int length = symbols.charsLength( current.name);
			// Buffer with 2-byte elements that receives the name's chars.
			final int chars = SolritroRuntimeSupport.allocateArray( length, 2);
			symbols.chars__I_3C( current.name, chars);
			int i = -1;
			while( ++i < length) stream.append( Memories.getChar( chars + (i << 1)));
		}

		// print the []
		while( --size >= 0) stream.append( SolritroStringSupport.internString( "[]"));

		return stream.i2j_toString();
	}

	public void computeFrames(final ObjectInspector inspector) {
		super.computeFrames(inspector);

		// base type arrays hold no references to visit
		if( type.isArrayOfBaseType()) return;
		
		// compute the number of elements to visit
		final int elementsLength;
		if( length > MAX){
			elementsLength = MAX;
			partial = true;
		}
		else elementsLength = length;

		elements = new ObjectInspectorFrame[ elementsLength];
		for( int i = 0 ; i < elementsLength ; i++) {
			// Reading the element as an int (-10) gives the referenced address; 0 leaves a null
			// entry.
			final int eltPtr = NativeInterface.getIntValueFromArrayAtIndex( addr, i, -10);
			if( eltPtr != 0) elements[ i] = inspector.frameFor( eltPtr);
		}
	}

	public void toString( final solriTro.lang.StringBuilder stream, final int tab) {
		stream.append( SolritroStringSupport.internString( " (length="));
		stream.append( length);
		stream.append( SolritroStringSupport.internString( ")"));
		if( hasSubFrames){
			if( partial) {
				stream.append( SolritroStringSupport.internString( " (only print first "));
				stream.append( MAX);
				stream.append( SolritroStringSupport.internString( " items)"));
			}

			// base type arrays print all values, others only the visited elements
			final int theLength;
			if( type.isArrayOfBaseType()) theLength = length;
			else theLength = elements.length;

			toString( stream, tab, 0, theLength);
		}
		else stream.append( SolritroStringSupport.internString( "...."));
	}

	private void toString( final solriTro.lang.StringBuilder stream, final int tab, final int start, final int stop) {
		final int elementsTypeId = type.elementsTypeId;
		final boolean basetype = type.isArrayOfBaseType();
		// Double (-7) and long (-11) elements are read as 64 bits.
		final boolean longOrDouble = basetype && (elementsTypeId == -7 || elementsTypeId == -11);

		for( int index = start ; index < stop ; index++) {
			if( basetype){
				// Starts a new line every 100 values with the index range; length 250 gives
				// [0...99], [100...199] and [200...249]. The other values are comma-separated.
				if( (index - start) % 100 == 0) {
					crtab(tab, stream);
					stream.append(SolritroStringSupport.internString("["));
					stream.append( index);
					stream.append(SolritroStringSupport.internString("..."));
					if( index + 100 > stop) stream.append( stop - 1);
					else stream.append( index + 99);
					stream.append(SolritroStringSupport.internString("]-->"));
				}
				else stream.append(SolritroStringSupport.internString(","));
			}
			else {
				crtab(tab, stream);
				stream.append(index);
				stream.append(SolritroStringSupport.internString(" : "));
			}
			
			if( longOrDouble){
				final long bits = NativeInterface.getLongValueFromArrayAtIndex( addr, index);
				ObjectInspector.longValueToString( stream, elementsTypeId, bits);
			}
			else {
				final int bits = NativeInterface.getIntValueFromArrayAtIndex( addr, index, elementsTypeId);
				// elements is null for primitive arrays, but their type ids never reach the
				// reference branch of intValueToString, so the null frame is never used.
				ObjectInspector.intValueToString( stream, tab, elementsTypeId, bits, elements == null ? null : elements[ index], this.index);
			}
		}
	}
}
