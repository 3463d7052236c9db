/*
 * Frame for a non-array object. When computed, it creates child frames for the words at offsets 24
 * and 28 and for every non-zero reference field, using the inspector's cached flattened field
 * list. Printing lists those two stubs and then every field, with names padded or truncated to one
 * width. Fields of category 2 go through the long formatter, all others through the int formatter.
 * Objects of the language string type print as their quoted characters instead.
 */
package ist.s3.tool;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.s3.S3;
import ist.s3.load.FieldInfo;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;

public class ObjectInspectorClassFrame extends ObjectInspectorFrame {

	/**
	 * Parallel to fields: a child frame per non-null reference field, and null for primitives or
	 * null references.
	 */
	public ObjectInspectorFrame[]	objectFields;
	public FieldInfo[]				fields;
	public ObjectInspectorFrame		nextAOPStub;
	public ObjectInspectorFrame		aopStub;

	public ist.s3.load.Class type;

	public ObjectInspectorClassFrame( final int addr, final ist.s3.load.Class clazz) {
		super(addr);
		type = clazz;
	}

	public solriTro.lang.String className() {
		final SymbolsTable symbols = S3.INSTANCE.symbols;
		final int length = symbols.charsLength( type.name);
		final int bytes = SolritroRuntimeSupport.allocateArray( length, 1);
		symbols.bytes__I_3B( type.name, bytes);
		// Buffer with 1-byte elements holding the name's bytes.
		return new solriTro.lang.String( bytes, null);
	}

	public void computeFrames(final ObjectInspector inspector) {
		super.computeFrames(inspector);
		final int object = addr;

		// frames
		if( Memories.intMemory[object + 24 >> 2] != 0)
			aopStub = inspector.frameFor(Memories.intMemory[object + 24 >> 2]);
		if( Memories.intMemory[object + 28 >> 2] != 0)
			nextAOPStub = inspector.frameFor(Memories.intMemory[object + 28 >> 2]);

		// fields
		fields = inspector.allNonStaticField( type);
		
		final int length = fields.length;
		objectFields = new ObjectInspectorFrame[length];
		for (int i = 0; i < length; i++) {
			final FieldInfo fi = fields[i];
			if (fi.isReference) {
				// The field's addr is its byte offset within the object.
				final int ptr = Memories.intMemory[addr + (int) fi.addr >> 2];
				if( ptr != 0)
					objectFields[i] = inspector.frameFor(ptr);
			}
		}
	}

	public void toString( final solriTro.lang.StringBuilder stream, final int tab) {
		// While this is false, a string prints only its characters and returns.
		boolean printStringImplementation = false;
		// not evaluated enough
		if( !hasSubFrames){
			stream.append( SolritroStringSupport.internString( "..."));
			return;
		}

		// special case if the object is a string
		if ( type.isLangString()) {
			toStringString( stream, tab, !printStringImplementation);
			if( !printStringImplementation)   return;
		}

		crtab( tab, stream);
		stream.append( SolritroStringSupport.internString( "aopStub: "));
		toStringRef( stream, tab, aopStub);
		crtab( tab, stream);
		stream.append( SolritroStringSupport.internString( "nextAopStub: "));
		toStringRef( stream, tab, nextAOPStub);

		// regular object
		final SymbolsTable symbols = S3.INSTANCE.symbols;
		
		final int length = fields.length;
		final solriTro.lang.String[] fieldNames = new solriTro.lang.String[ length];
		int maxLength = 0;
		for( int i = 0 ; i < length ; i++) {
			final FieldInfo f = fields[i];
			final int alength = symbols.charsLength(f.name);
			final int bytes = SolritroRuntimeSupport.allocateArray( alength, 1);
			symbols.bytes__I_3B( f.name, bytes);
			fieldNames[i] = new solriTro.lang.String( bytes, null);
			
			if( alength > maxLength) maxLength = alength;
		}

		// truncate or pad the field names to a common width
		final int SIZE = maxLength > 20 ? 20 : maxLength;
		for (int i = 0; i < length; i++) {
			solriTro.lang.String name = fieldNames[i];
			int nameLength = name.length();
			if( nameLength > SIZE) name = new solriTro.lang.StringBuilder().append( name.substring( 0, SIZE - 2)).append( SolritroStringSupport.internString( "...")).toStringAndFree();
			else { while( nameLength <= SIZE){ name = new solriTro.lang.StringBuilder().append( name).append( SolritroStringSupport.internString( " ")).toStringAndFree(); nameLength++; } }
			fieldNames[i] = name;
		}

		for (int i = 0; i < length; i++) {
			crtab(tab, stream);
			stream.append(fieldNames[i]);
			stream.append(SolritroStringSupport.internString(" : "));
			final FieldInfo f = fields[i];
			// Category 2 fields take two words and are read with getLong.
			if (f.category == 2) {
				final long bits = Memories.getLong(addr + (int) f.addr);
				ObjectInspector.longValueToString( stream, f.descriptorId(), bits);
			} else {
				final int bits = Memories.intMemory[addr + (int) f.addr >> 2];
				ObjectInspector.intValueToString( stream, tab, f.descriptorId(), bits, objectFields[ i], index);
			}
		}
	}

	private void toStringRef( final solriTro.lang.StringBuilder stream, final int tab, final ObjectInspectorFrame frame) {
		if( frame == null){ stream.append( SolritroStringSupport.internString( "null")); return; }
		else {
			stream.append( SolritroStringSupport.internString( "("));
			stream.append(frame.addr);
			stream.append(SolritroStringSupport.internString(") "));
			stream.append(frame.name());
			// Same rule as intValueToString: expand only frames discovered after this one.
			if( frame.index > index)
				frame.toString(stream, tab + 1);
		}
	}

	/**
	 * prints the characters (chars, offset, length) held by this string object
	 * 
	 * @param stream
	 *            the string builder to fill
	 */
	private void toStringString( final solriTro.lang.StringBuilder stream, final int tab, final boolean crtab){
		final int stringSP = addr;
		// Offsets 72, 76 and 80 hold the char array, start offset and count. Elements are read
		// with the loader's format id, and chars from offset to offset+length-1 are printed.
		final int chars = Memories.intMemory[ stringSP + 72 >> 2];
		final int offset = Memories.intMemory[ stringSP + 76 >> 2];
		final int length = Memories.intMemory[ stringSP + 80 >> 2];
		final int underlyingStringFormat = type.loader.underlyingStringFormat;
		if( crtab) crtab( tab, stream);
    	stream.append( SolritroStringSupport.internString( "\""));
    	final int stop = offset + length;
    	for( int i = offset ; i < stop ; ++i){
    		final int c = NativeInterface.getIntValueFromArrayAtIndex( chars, i, underlyingStringFormat);
    		stream.append( (char)c);
    	}
    	stream.append( SolritroStringSupport.internString( "\""));
    }
}
