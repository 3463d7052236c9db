/*
 * Models an XML element named method with four attributes, descriptor, codesize, stacksize and
 * loader. Each attribute is held as an int address of a string in Memories, and 0 means absent.
 * getAttributeValue turns each set address into name = "value" text in that order, and freeFields
 * releases the same addresses. getOptionalAttributes and getAttributeNameAt share one index from 0
 * to 3, and only loader is flagged optional.
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementMethod extends XmlTag {
/**
 * Address of the descriptor string, or 0 when the attribute was not given.
 */
public  int descriptor=0;
public  int codesize=0;
public  int stacksize=0;
public  int loader=0;
public  int descriptorStart; public int descriptorStop;public  int codesizeStart; public int codesizeStop;public  int stacksizeStart; public int stacksizeStop;public  int loaderStart; public int loaderStop;public XmlElementMethod(int set, int start) {
		super(set, start);
	}

@Override
public solriTro.lang.String getName() {
	return SolritroStringSupport.internString("method");
}

@Override
protected solriTro.lang.String getAttributeValue() {
	solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
if(descriptor!=0){	sb=sb.append(SolritroStringSupport.internString("descriptor = \""));
	// Reads the length from the int word just before the string, at intMemory[(descriptor-4)>>2].
	// It then appends chars spaced two bytes apart: for address 2000 and length 3 it reads 2000,
	// 2002 and 2004.
	for(int i=-1,l=Memories.intMemory[descriptor-4>>2];++i<l;) sb=sb.append(Memories.getChar(descriptor+(i<<1)));
	
	// Each pair ends with a quote and a space, so two set attributes give descriptor = "x"
	// codesize = "y" with a trailing space.
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(codesize!=0){	sb=sb.append(SolritroStringSupport.internString("codesize = \""));
	for(int i=-1,l=Memories.intMemory[codesize-4>>2];++i<l;) sb=sb.append(Memories.getChar(codesize+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(stacksize!=0){	sb=sb.append(SolritroStringSupport.internString("stacksize = \""));
	for(int i=-1,l=Memories.intMemory[stacksize-4>>2];++i<l;) sb=sb.append(Memories.getChar(stacksize+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(loader!=0){	sb=sb.append(SolritroStringSupport.internString("loader = \""));
	for(int i=-1,l=Memories.intMemory[loader-4>>2];++i<l;) sb=sb.append(Memories.getChar(loader+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
	return sb.toStringAndFree();
}
@Override
protected void freeFields() {
// Releases the attributes in the reverse of declaration order, and a zero address is skipped.
if(loader!=0){SolritroRuntimeSupport.free( loader);}if(stacksize!=0){SolritroRuntimeSupport.free( stacksize);}if(codesize!=0){SolritroRuntimeSupport.free( codesize);}if(descriptor!=0){SolritroRuntimeSupport.free( descriptor);}
}
@Override
public int getOptionalAttributes() {
// Four flags, indexed like getAttributeNameAt; index 3 (loader) is the only true one.
return SolritroRuntimeSupport.allocateArray(new boolean[]{false,false,false,true,}
);
}
@Override
public solriTro.lang.String getAttributeNameAt(int id){
// Ids 0 to 3 follow the declaration order of the fields; any other id goes to the default branch.
switch(id){
case 0:return SolritroStringSupport.internString("descriptor");
case 1:return SolritroStringSupport.internString("codesize");
case 2:return SolritroStringSupport.internString("stacksize");
case 3:return SolritroStringSupport.internString("loader");
default:return SolritroStringSupport.internString("");
}
}

}
