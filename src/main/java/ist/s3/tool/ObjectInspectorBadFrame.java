package ist.s3.tool;

import solriTro.lang.support.SolritroStringSupport;

/**
 * Frame of an address that is not a valid object.
 */
public class ObjectInspectorBadFrame extends ObjectInspectorFrame {

	public ObjectInspectorBadFrame(final int addr) {
		super(addr);
	}

	public solriTro.lang.String className() {
		return SolritroStringSupport.internString("<invalid object address>");
	}

	public void computeFrames(final ObjectInspector inspector) {
		// refers to nothing
	}

	public void toString(final solriTro.lang.StringBuilder stream, final int tab) {
	}
}
