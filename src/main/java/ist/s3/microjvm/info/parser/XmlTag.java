/*
 * Keeps a parsed XML tree as first-child and next-brother links. Each tag's text is held as a raw
 * char array address in data. addChild appends children in order. disposeSubTree frees a tag, its
 * descendants and its later brothers without recursion, and toString renders that same set with
 * one tab per depth.
 */
package ist.s3.microjvm.info.parser;

public abstract class XmlTag extends solriTro.lang.Object {
	public int id;
	public int startPosition, stopPosition;
	/**
	 * Address of the tag's char data, 0 when it has none; dispose frees it and resets it to 0.
	 */
	public int data;
	public XmlTag father;
	public XmlTag firstChild;
	public XmlTag lastChild;
	public XmlTag nextBrother;

	public XmlTag(
			int id,
			int startPosition) {
		super();
		this.id = id;
		this.startPosition = startPosition;
		// Stays -1 until an end position is stored.
		stopPosition = -1;
	}

	@Override
	public void dispose() {
		freeFields();
		if (data != 0) {
			solriTro.lang.support.SolritroRuntimeSupport.free(data);
			data = 0;
		}
	}

	// Iterative depth-first walk using a growable explicit stack
	public void disposeSubTree() {
		// Each pass pops a tag, pushes its first child and then its next brother, and only then
		// disposes the tag, so its links are read before it is freed. The popped slot always
		// leaves room for the child, so only the brother push can fill the array, which then
		// doubles (1, 2, 4).
		XmlTag[] list = new XmlTag[1]; int currentPtr = 0; list[currentPtr] = this; while (currentPtr >= 0) { final XmlTag tag = list[currentPtr]; list[currentPtr] = null; currentPtr--;
				if (tag.firstChild != null) {
					currentPtr++;
					list[currentPtr] = tag.firstChild;
				}
				if (tag.nextBrother != null) {
					currentPtr++;
					if (currentPtr == list.length) {
						XmlTag[] newList = new XmlTag[list.length * 2];
						System.arraycopy(list, 0, newList, 0, list.length);
						solriTro.lang.support.SolritroRuntimeSupport.free(list);
						list = newList;
					}
					list[currentPtr] = tag.nextBrother;
				}
				tag.dispose(); }
		solriTro.lang.support.SolritroRuntimeSupport.free(list);
	}

	public void addChild(final XmlTag tag) {
		if (firstChild == null) {
			firstChild = tag;
		} else {
			lastChild.nextBrother = tag;
		}
		lastChild = tag;
		tag.father = this;
		// Cleared so a reused tag does not drag brothers from an earlier list into this one.
		tag.nextBrother = null;
	}

	public abstract solriTro.lang.String getName();

	protected abstract solriTro.lang.String getAttributeValue();

	protected abstract void freeFields();

	public abstract int getOptionalAttributes();

	public abstract solriTro.lang.String getAttributeNameAt(int i);

	public solriTro.lang.String toString(
		int nbTabs) {
		solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder();
		{
			int i = nbTabs;
			while(--i >= 0) {
				sb = sb.append('\t');
			}
		}
		sb = sb.append(getName()).append(' ');
		if (data != 0) {
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("data = \""));
			{
				// the char count is stored in the int just before the char data
				final int length = solriTro.lang.Memories.intMemory[(data - 4) >> 2];
				// Chars are 2 bytes wide, so char k is at data + 2k.
				for (int k = -1, base = data; ++k < length;) {
					sb = sb.append(solriTro.lang.Memories.getChar(base + k * 2));
				}
			}
			sb = sb.append(solriTro.lang.support.SolritroStringSupport.internString("\" "));
		}
		solriTro.lang.String text = getAttributeValue();
		sb = sb.append(text).append(' ').append('\n');
		// The attribute text belongs to this method and is freed once appended.
		text.dispose();
		if (firstChild != null) {
			text = firstChild.toString(nbTabs + 1);
			sb = sb.append(text);
			text.dispose();
		}
		if (nextBrother != null) {
			// Brothers are rendered at the same indentation, so calling this on a tag also prints
			// every brother after it.
			text = nextBrother.toString(nbTabs);
			sb = sb.append(text);
			text.dispose();
		}
		return sb.toStringAndFree();
	}
}
