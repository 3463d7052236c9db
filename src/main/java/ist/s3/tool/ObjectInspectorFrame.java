package ist.s3.tool;

import solriTro.lang.support.SolritroStringSupport;

/**
 * One object of the graph that an {@link ObjectInspector} prints.
 */
public abstract class ObjectInspectorFrame extends solriTro.lang.Object {

	/** Address of the object. */
	public int addr;

	/** Index of this frame in {@link ObjectInspector#visited}. */
	public int index;

	/** True once the frames of the objects this one refers to are computed. */
	public boolean hasSubFrames;

	public ObjectInspectorFrame(final int addr) {
		this.addr = addr;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public abstract solriTro.lang.String className();

	public solriTro.lang.String name() {
		return className();
	}

	/**
	 * Computes the frames of the objects this one refers to.
	 */
	public void computeFrames(final ObjectInspector inspector) {
		hasSubFrames = true;
	}

	/**
	 * Appends the content of the object, indented by tab.
	 */
	public abstract void toString(final solriTro.lang.StringBuilder stream, final int tab);

	/**
	 * Starts a new line indented by tab.
	 */
	public void crtab(final int tab, final solriTro.lang.StringBuilder stream) {
		stream.append(SolritroStringSupport.internString("\n"));
		for (int i = tab; --i >= 0;) stream.append(SolritroStringSupport.internString("\t"));
	}
}
