/*
 * Models an XML element named init with three attributes, rank, descriptor and loader. Each
 * attribute is held as an int address of a string in Memories, and 0 means the attribute is
 * absent. getAttributeValue reads each set address back into text, and freeFields releases those
 * same addresses. getOptionalAttributes and getAttributeNameAt share one index (0 rank, 1
 * descriptor, 2 loader).
 */
package ist.s3.soar.parser;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

public class XmlElementInit extends XmlTag {
/**
 * Address of the rank string in Memories, or 0 while unset; a nonzero value is released by
 * freeFields.
 */
public  int rank=0;
public  int descriptor=0;
public  int loader=0;
public  int rankStart; public int rankStop;public XmlElementInit(int set, int start) {
		super(set, start);
	}
public  int descriptorStart; public int descriptorStop;public  int loaderStart; public int loaderStop;
@Override
public solriTro.lang.String getName() {
	return SolritroStringSupport.internString("init");
}
@Override
protected solriTro.lang.String getAttributeValue() {
	solriTro.lang.StringBuilder sb=new solriTro.lang.StringBuilder();
if(rank!=0){	sb=sb.append(SolritroStringSupport.internString("rank = \""));
	// The length is the int word 4 bytes before the address, because subtraction binds tighter
	// than the shift: for rank 1000 it is intMemory[249], and the chars follow at 1000, 1002,
	// 1004, two bytes apart. Starting i at -1 with a pre-increment runs i from 0 to l-1, so a
	// length of 0 appends nothing.
	for(int i=-1,l=Memories.intMemory[rank-4>>2];++i<l;) sb=sb.append(Memories.getChar(rank+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(descriptor!=0){	sb=sb.append(SolritroStringSupport.internString("descriptor = \""));
	for(int i=-1,l=Memories.intMemory[descriptor-4>>2];++i<l;) sb=sb.append(Memories.getChar(descriptor+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
if(loader!=0){	sb=sb.append(SolritroStringSupport.internString("loader = \""));
	for(int i=-1,l=Memories.intMemory[loader-4>>2];++i<l;) sb=sb.append(Memories.getChar(loader+(i<<1)));
	
	sb=sb.append(SolritroStringSupport.internString("\" ")); }
	return sb.toStringAndFree();
}

@Override
protected void freeFields() {
// Frees in the reverse of declaration order and skips zero addresses, so an element with no
// attributes set frees nothing.
if(loader!=0){SolritroRuntimeSupport.free( loader);}
if(descriptor!=0){SolritroRuntimeSupport.free( descriptor);}
if(rank!=0){SolritroRuntimeSupport.free( rank);}
}

@Override
public int getOptionalAttributes() {
// Flags line up with getAttributeNameAt: only loader, index 2, is true. The result is the address
// of a newly allocated array.
return SolritroRuntimeSupport.allocateArray(new boolean[]{false,false,true,}
);
}
@Override
public solriTro.lang.String getAttributeNameAt(int id){
switch(id){
case 0:return SolritroStringSupport.internString("rank");
case 1:return SolritroStringSupport.internString("descriptor");
case 2:return SolritroStringSupport.internString("loader");
default:return SolritroStringSupport.internString("");
}
}

}
