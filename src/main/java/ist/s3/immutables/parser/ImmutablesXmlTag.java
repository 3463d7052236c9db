package ist.s3.immutables.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

/**
 * Tags form a tree through father, firstChild and lastChild, and a singly linked list of brothers
 * through nextBrother.
 */
abstract public class ImmutablesXmlTag extends solriTro.lang.Object {
		public int id;
		public int startPosition;
		public int stopPosition;
		public int data; //Data between start and end tag when there is any
  	
	  public ImmutablesXmlTag father, nextBrother, firstChild, lastChild;
	  
		public ImmutablesXmlTag(int id,int startPosition) {
			this.id = id;
			this.startPosition = startPosition;
			// stopPosition is -1 until something outside the constructor sets it.
			this.stopPosition = -1;
		}
		/**
		 * data is reset to 0 so that a second dispose does not free it again.
		 */
		public void dispose() {
			freeFields();
			if (data != 0) {
				SolritroRuntimeSupport.free(data);
				data = 0;
			}
		}
		/**
		 * This method is used to dispose elements in the immutables tree.
		 * The tree is walked with an explicit stack to avoid recursion.
		 */
		public void disposeSubTree() {
			// The stack starts with one slot. Popping and then pushing firstChild never goes past
			// the previous top, so only the nextBrother push can overflow. Example: root popped
			// (ptr -1), firstChild at 0, nextBrother at 1, and the array doubles to 2.
			ImmutablesXmlTag tags[] = new ImmutablesXmlTag[1];
			int currentPtr = 0;
			tags[currentPtr] = this;
			while (currentPtr >= 0) {
				//Pop element from stack
				ImmutablesXmlTag tag = tags[currentPtr];
				tags[currentPtr] = null;
				currentPtr--;
				//Push children
				if (tag.firstChild != null) {currentPtr++;tags[currentPtr] = tag.firstChild;}
				// The brothers of this tag are disposed as well, not just its descendants.
				if (tag.nextBrother != null) {currentPtr++;
						if (currentPtr == tags.length) {
							ImmutablesXmlTag newTags[] = new ImmutablesXmlTag[tags.length * 2];
							System.arraycopy(tags, 0, newTags, 0, tags.length);
							SolritroRuntimeSupport.free(tags);
							tags = newTags;
						}
						tags[currentPtr] = tag.nextBrother;
				}
				// The links are read before dispose runs.
				tag.dispose();
			}
			SolritroRuntimeSupport.free(tags);
		}
		/**
		 * Appends a child at the end of the children of this tag.
		 * @param child2Append
		 */
		public void addChild(ImmutablesXmlTag child2Append) {	
			// lastChild is only read once firstChild is set, so the two must be set together.
			if (firstChild == null) {
				firstChild = child2Append;
			}
			else  {
				lastChild.nextBrother = child2Append;
			}
			lastChild = child2Append;
			child2Append.father = this;
			// The child always ends this list, so any brothers it had before are not carried over.
			child2Append.nextBrother = null;
		}

		public abstract solriTro.lang.String getName(); 
		protected abstract solriTro.lang.String getAttributeValue(); 
		protected abstract void freeFields();
		
		public abstract int getOptionalAttributes(); 
		public abstract solriTro.lang.String getAttributeNameAt(int index); 
		
		/**
		 * Builds a textual dump of this tag, its children and its following brothers.
		 *
		 * @param nbTabs indentation level
		 *
		 * @return the textual dump
		 */
		public solriTro.lang.String toString(int nbTabs) {
			solriTro.lang.StringBuilder ret = new solriTro.lang.StringBuilder();
			// One tab per level, so nbTabs 2 gives two leading tabs.
			for (int i = nbTabs; --i >= 0;) {
				ret = ret.append('\t');
			}
			ret = ret.append(getName()).append(' ');
			if (data != 0) {
				ret = ret.append(SolritroStringSupport.internString("data = \""));
				int iceteaarraylength = Memories.intMemory[(data-4) >> 2];
				int iceteapointer = data;
				int i2j_index = -1;
				while (++i2j_index < iceteaarraylength) {
					ret = ret.append(Memories.getChar(iceteapointer + i2j_index * 2));
				}
				ret = ret.append(SolritroStringSupport.internString("\" "));
			}
			solriTro.lang.String s = getAttributeValue();
			
			ret = ret.append(s).append(' ').append('\n');
			// Every string returned by getAttributeValue and by the recursive calls is disposed
			// right after it is appended.
			s.dispose();

			if (firstChild != null) {
				s = firstChild.toString(nbTabs + 1);
				ret = ret.append(s);
				s.dispose();
			}
			if (nextBrother != null) {
				// Brothers are dumped by recursion at the same indent, so stack depth grows with
				// the number of brothers.
				s = nextBrother.toString(nbTabs);
				ret = ret.append(s);
				s.dispose();
			}
			return ret.toStringAndFree();
		}
	}
