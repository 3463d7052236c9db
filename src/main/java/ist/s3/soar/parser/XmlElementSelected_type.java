/*
 * Models an XML element named selected_type with a single attribute nb. The attribute is stored as
 * a Memories string address, and 0 means it is absent. getAttributeValue prints it as nb = "text"
 * when set, and freeFields releases it. Both the flag array and getAttributeNameAt have one entry
 * at index 0.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementSelected_type extends XmlTag {
public  int nb=0;
public  int nbStart; public int nbStop;public XmlElementSelected_type(int set, int start) {
		super(set, start);
	}
@Override
public solriTro.lang.String getName() {
	return SolritroStringSupport.internString("selected_type");
}
@Override
protected solriTro.lang.String getAttributeValue() {
	solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
if(nb!=0){	sb=sb.append(SolritroStringSupport.internString("nb = \""));
	// The length sits in the int word 4 bytes below nb, and chars are read two bytes apart. With
	// length 1 only the char at nb itself is appended.
	for(int i=-1,l=Memories.intMemory[nb-4>>2];++i<l;) sb=sb.append(Memories.getChar(nb+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
	return sb.toStringAndFree();
}

@Override
protected void freeFields() {
if(nb!=0){SolritroRuntimeSupport.free( nb);}
}

@Override
public int getOptionalAttributes() {
// One false flag: nb is not optional.
return SolritroRuntimeSupport.allocateArray(new boolean[]{false,}
);
}
@Override
public solriTro.lang.String getAttributeNameAt(int id){
switch(id){
case 0:return SolritroStringSupport.internString("nb");
default:return SolritroStringSupport.internString("");
}
}

}
