/*
 * Models an XML element named property with two attributes, name and value. Each attribute is a
 * Memories string address, and 0 marks it unset. getAttributeValue renders each set attribute as
 * name = "text", and freeFields releases the addresses. The flag array and getAttributeNameAt both
 * use index 0 for name and 1 for value.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementProperty extends XmlTag {
/**
 * Memories address of the name string; 0 means absent and is neither printed nor freed.
 */
public  int name=0;
public  int value=0;
public  int nameStart; public int nameStop;public  int valueStart; public int valueStop;public XmlElementProperty(int set, int start) {
		super(set, start);
	}
@Override
public solriTro.lang.String getName() {
	return SolritroStringSupport.internString("property");
}
@Override
protected solriTro.lang.String getAttributeValue() {
	solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
if(name!=0){	sb=sb.append(SolritroStringSupport.internString("name = \""));
	// The length is the int stored at (name-4)>>2. With name at 400 that is intMemory[99], and
	// characters are read at 400, 402 and on, up to length-1 steps.
	for(int i=-1,l=Memories.intMemory[name-4>>2];++i<l;) sb=sb.append(Memories.getChar(name+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(value!=0){	sb=sb.append(SolritroStringSupport.internString("value = \""));
	for(int i=-1,l=Memories.intMemory[value-4>>2];++i<l;) sb=sb.append(Memories.getChar(value+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
	return sb.toStringAndFree();
}

@Override
protected void freeFields() {
// Value is freed before name, and each free happens only when the address is nonzero.
if(value!=0){SolritroRuntimeSupport.free( value);}if(name!=0){SolritroRuntimeSupport.free( name);}
}

@Override
public int getOptionalAttributes() {
// Both flags are false, so neither name nor value is marked optional.
return SolritroRuntimeSupport.allocateArray(new boolean[]{false,false,}
);
}
@Override
public solriTro.lang.String getAttributeNameAt(int id){
switch(id){
case 0:return SolritroStringSupport.internString("name");
case 1:return SolritroStringSupport.internString("value");
default:return SolritroStringSupport.internString("");
}
}

}
