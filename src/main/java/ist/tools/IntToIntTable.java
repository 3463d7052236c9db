/*
 * Maps int keys to int values in a chained hash table kept in raw memory words, where each address
 * is a byte offset into Memories.intMemory and >>2 turns it into a word index. entries points to
 * one bucket array per hash slot. Word 0 of each bucket holds its count of used words, and
 * key/value pairs follow it. The at, atPut and keys methods all walk buckets with this layout, and
 * dispose frees every bucket before the table itself.
 */
package ist.tools;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

public class IntToIntTable extends solriTro.lang.Object {
        
    /**
     * Initial bucket size in words: slot 0 plus ten pairs; buckets grow by Threshold-1, so 20
     * words or ten pairs at a time.
     */
    private final static int Threshold=21;//arrays = {size,k1,v1,k2,v2..}
    
    private int entries;
    /**
     * Bucket count, used as the hash modulus; clear rebuilds the table with the same count.
     */
    private int entriesLength;

    public IntToIntTable(){
        this(50);
    }

    public IntToIntTable(int size){
        entries=SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{size},4,1,0);
        int i=entriesLength=size;
        while(--i>=0){
            Memories.intMemory[entries+i*4>>2]=SolritroRuntimeSupport.allocateArray(Threshold,4);
            // Used count starts at 1 so the first key lands at index 1.
            Memories.intMemory[Memories.intMemory[entries+i*4>>2]+0>>2]=1;
        }
    }

    public int at(int key){
        int hash=(key & 0x7fffffff)%entriesLength,values,i;
        // Scans pairs backwards: with used count 5, it tests key index 3 (value at 4), then key
        // index 1 (value at 2); a missing key yields 0.
        for(i=Memories.intMemory[(values=Memories.intMemory[entries+hash*4>>2])+0>>2];--i>=1;)if(Memories.intMemory[values+(--i)*4>>2]==key)return Memories.intMemory[values+(i+1)*4>>2];
        return 0;
    }
    
    public void atPut(int key,int value){
        int hash=(key & 0x7fffffff)%entriesLength;
        int values=Memories.intMemory[entries+hash*4>>2];
        int length;
        for(int i=length=Memories.intMemory[values+0>>2];--i>=1;)if(Memories.intMemory[values+(--i)*4>>2]==key){Memories.intMemory[values+(i+1)*4>>2]=value;return;}
        // A new key with value 0 is not stored, since at already returns 0 for absent keys.
        if(value==0)return;
        // The word before the bucket holds its capacity; used counts and capacities stay odd, so a
        // pair fits whenever they differ.
        if(length==Memories.intMemory[values-4>>2]){
            int newValues=SolritroRuntimeSupport.allocateArray(length+(Threshold-1),4);
            Array.copy32Bits(values,0,newValues,0,length);
            SolritroRuntimeSupport.free(values);
            Memories.intMemory[entries+hash*4>>2]=values=newValues;
        }
        Memories.intMemory[values+length*4>>2]=key;
        Memories.intMemory[values+(length+1)*4>>2]=value;
        Memories.intMemory[values+0>>2]=length+2;
    }

    public int keys(){
        int keysLength=100;
        int keys=SolritroRuntimeSupport.allocateArray(keysLength,4);
        int keyPtr=0;
        for(int i=Memories.intMemory[entries-4>>2];--i>=0;){
            int values=Memories.intMemory[entries+i*4>>2];
            // The extra j-- skips each value so only keys are read.
            for(int j=Memories.intMemory[values+0>>2];--j>=1;j--){
                if(keysLength==keyPtr){
                    int newKeys=SolritroRuntimeSupport.allocateArray(keysLength=keyPtr+keyPtr,4);
                    Array.copy32Bits(keys,0,newKeys,0,keyPtr);
                    SolritroRuntimeSupport.free(keys);
                    keys=newKeys;
                }
                Memories.intMemory[keys+keyPtr++*4>>2]=Memories.intMemory[values+(j-1)*4>>2];
            }
        }
        // Trims the result to exactly keyPtr entries.
        int newKeys=SolritroRuntimeSupport.allocateArray(keyPtr,4);
        Array.copy32Bits(keys,0,newKeys,0,keyPtr);
        SolritroRuntimeSupport.free(keys);
        return newKeys;
    }

    @Override
    public void dispose(){
        for(int i=Memories.intMemory[entries-4>>2];--i>=0;) SolritroRuntimeSupport.free(Memories.intMemory[entries+i*4>>2]);
        SolritroRuntimeSupport.free(entries);
    }

    public void clear(){
        dispose();
        int i=entriesLength;
        entries=SolritroRuntimeSupport.allocateArrayMultiDim(new int[]{i},4,1,0);
        while(--i>=0){
            Memories.intMemory[entries+i*4>>2]=SolritroRuntimeSupport.allocateArray(Threshold,4);
            Memories.intMemory[Memories.intMemory[entries+i*4>>2]+0>>2]=1;
        }
    }
    
}
