package ist.s3.proc;

import solriTro.lang.Array;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import ist.s3.threads.S3InterpretedThread;

public class Interpretor extends S3InterpretedThread {
      
    private void fastCastBytecodes(long ip,int opcodesStack, int opcodesDependence, int stackPtr, int opcodesVisitedLocal, int opcodesVisitedGlobal, long offset){
        boolean stopOnNextFastCast=false;
        while(true){
            if(stackPtr+3>=Memories.intMemory[(opcodesStack-4)>>2]){
                int length=Memories.intMemory[(opcodesStack-4)>>2];
                int oldOpcodesStack=opcodesStack;
                int oldOpcodesDependence=opcodesDependence;
                Array.copy32Bits(oldOpcodesStack, 0, opcodesStack=SolritroRuntimeSupport.allocateArray(length*2, 4), 0, length);
                Array.copy32Bits(oldOpcodesDependence, 0, opcodesDependence=SolritroRuntimeSupport.allocateArray(length*2, 4), 0, length);
                SolritroRuntimeSupport.free(oldOpcodesStack);
                SolritroRuntimeSupport.free(oldOpcodesDependence);
            }
            if(Memories.byteMemory[opcodesVisitedLocal+ (int)(ip-(offset&0xffffffffl))*1]!=0){
                return;
            }
            if(Memories.byteMemory[opcodesVisitedGlobal+ (int)(ip-(offset&0xffffffffl))*1]!=0){
                stopOnNextFastCast=true;
            }
            if(stopOnNextFastCast && stackPtr==0){
                return;
            }
            Memories.byteMemory[opcodesVisitedLocal+ (int)(ip-(offset&0xffffffffl))*1]++;
            Memories.byteMemory[opcodesVisitedGlobal+ (int)(ip-(offset&0xffffffffl))*1]++;
            int opcode = Memories.intMemory[(int)ip>>2];
            switch(opcode){
                case 9:
                case 10:
                case 14:
                case 15:
                case 20:
                case 22:
                case 24:
                case 30:
                case 31:
                case 32:
                case 33:
                case 38:
                case 39:
                case 40:
                case 41:
                case 258:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 23:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 34:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 45:
                case 178:
                case 187:
                case 263:
                case 266:
                case 267:
                case 276:
                case 277:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 46:
                case 48:
                case 50:
                case 51:
                case 52:
                case 53:
                case 98:
                case 102:
                case 106:
                case 110:
                case 114:
                case 149:
                case 150:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 47:
                case 49:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 54:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 67:
                case 68:
                case 69:
                case 70:
                case 75:
                case 76:
                case 77:
                case 78:
                case 87:
                case 179:
                case 181:
                case 194:
                case 195:
                case 256:
                case 274:
                case 275:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    break;
                case 55:
                case 57:
                case 64:
                case 65:
                case 66:
                case 71:
                case 72:
                case 73:
                case 74:
                case 257:
                case 259:
                case 261:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    break;
                case 79:
                case 81:
                case 83:
                case 84:
                case 85:
                case 86:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,3);
                    break;
                case 80:
                case 82:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,4);
                    break;
                case 88:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    break;
                case 89:{
                    int stackPtrOrig=stackPtr;
                    int tmpPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    while(tmpPtr<stackPtrOrig){
                        Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    break;
                }
                case 90:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1=stackPtr-tmpPtrVal1;
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1;
                    while(--stackPtrOrig>=tmpPtrVal2){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal1+=sizeOfValue1;
                    while(tmpPtrVal1<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                    
                }
                case 91:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1=stackPtr-tmpPtrVal1;
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1;
                    while(--stackPtrOrig>=tmpPtrVal3){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal1+=sizeOfValue1;
                    while(tmpPtrVal1<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal3*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal3++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                }
                case 92:{
                    int stackPtrOrig=stackPtr;
                    int tmpPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    while(tmpPtr<stackPtrOrig){
                        Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    break;
                }
                case 93:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1and2=stackPtr-tmpPtrVal2;
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1and2;
                    while(--stackPtrOrig>=tmpPtrVal3){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal2+=sizeOfValue1and2;
                    while(tmpPtrVal2<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal3*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal3++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2];
                    }
                    break;
                }
                case 94:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtrVal2=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int sizeOfValue1and2=stackPtr-tmpPtrVal2;
                    int tmpPtrVal3=fastCastPop__I_3I_3II(tmpPtrVal2,opcodesStack,opcodesDependence,1); 
                    int tmpPtrVal4=fastCastPop__I_3I_3II(tmpPtrVal3,opcodesStack,opcodesDependence,1);
                    int stackPtrOrig=stackPtr;
                    stackPtr+=sizeOfValue1and2;
                    while(--stackPtrOrig>=tmpPtrVal4){
                        Memories.intMemory[(opcodesDependence+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesDependence+stackPtrOrig*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrOrig+sizeOfValue1and2)*4)>>2] = Memories.intMemory[(opcodesStack+stackPtrOrig*4)>>2];
                    }
                    tmpPtrVal2+=sizeOfValue1and2;
                    while(tmpPtrVal2<stackPtr){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal4*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal4++)*4)>>2] =Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] ;
                    }
                    break;
                }
                case 95:{
                    int tmpPtrVal1=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int tmpPtr;
                    int tmpPtrVal2=tmpPtr=fastCastPop__I_3I_3II(tmpPtrVal1,opcodesStack,opcodesDependence,1);
                    int stackPtrTmp=stackPtr;
                    while(tmpPtr<tmpPtrVal1){
                        Memories.intMemory[(opcodesDependence+stackPtrTmp*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2];
                        Memories.intMemory[(opcodesStack+(stackPtrTmp++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtr++)*4)>>2];
                    }
                    while(tmpPtrVal1<stackPtrTmp){
                        Memories.intMemory[(opcodesDependence+tmpPtrVal2*4)>>2] = Memories.intMemory[(opcodesDependence+tmpPtrVal1*4)>>2];
                        Memories.intMemory[(opcodesStack+(tmpPtrVal2++)*4)>>2] = Memories.intMemory[(opcodesStack+(tmpPtrVal1++)*4)>>2];
                    }
                    break;
                }
                case 96:
                case 100:
                case 104:
                case 108:
                case 112:
                case 120:
                case 122:
                case 124:
                case 126:
                case 128:
                case 130:
                case 223:
                case 225:{
                    if(Memories.intMemory[(int)ip+4>>2]!=0){
                        int tmpPtr=stackPtr;
                        boolean allFastCasted=true;
                        while(--tmpPtr>=0 && allFastCasted){
                            if(Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]!=-1 && 
                                    (Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==96
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==100
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==104
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==108
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==112
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==225
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==120
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==122
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==124
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==126
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==128
                                    || Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]>>2]==130)
                                    && Memories.intMemory[Memories.intMemory[(opcodesStack+tmpPtr*4)>>2]+4>>2]==0){
                                allFastCasted=false;
                            }
                        }
                        if(allFastCasted){
                            return;
                        }
                    }
                    if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                        if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                            Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                        } else {
                            Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                        }
                    } else {
                        int tmpPtr=fastCastPop__I_3I_3II(stackPtr+1,opcodesStack,opcodesDependence,1);
                        if(Memories.intMemory[(opcodesStack+(--tmpPtr)*4)>>2]==-1){
                            while(tmpPtr<stackPtr){
                                Memories.intMemory[(opcodesDependence+tmpPtr*4)>>2] = Memories.intMemory[(opcodesDependence+(tmpPtr+1)*4)>>2];
                                Memories.intMemory[(opcodesStack+(tmpPtr)*4)>>2] = Memories.intMemory[(opcodesStack+(++tmpPtr)*4)>>2];
                            }
                            Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                        } else {
                            Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                            Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 2;
                        }
                    }
                    break;
                }
                case 97:
                case 99:
                case 101:
                case 103:
                case 105:
                case 107:
                case 109:
                case 111:
                case 113:
                case 115:
                case 127:
                case 129:
                case 131:
                case 148:
                case 151:
                case 152:
                case 222:
                case 224:
                case 226:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                case 121:
                case 123:
                case 125:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,3);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    // 148, 151 and 152 push a single slot, the others two
                    if(opcode!=148 && opcode!=152 && opcode!=151){
                        Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    }
                    break;
                case 116:{
                    if(Memories.intMemory[(opcodesStack+(--stackPtr)*4)>>2]==-1){
                        Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = (int)ip;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    } else {
                        Memories.intMemory[(opcodesStack+(++stackPtr)*4)>>2] = (int)ip;
                        Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 1;
                    }
                    break;
                }
                case 117:
                case 119:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,2);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 118:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 133:
                case 135:
                case 140:
                case 141:
                case 213:
                case 216:
                case 218:
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 136:
                case 137:
                case 142:
                case 144:
                case 214:
                case 219:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    break;
                case 159:
                case 160:
                case 161:
                case 162:
                case 163:
                case 164:
                case 165:
                case 166:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                case 153:
                case 154:
                case 155:
                case 156:
                case 157:
                case 158:
                case 198:
                case 199:
                case 227:
                case 228:
                case 268:
                case 269:
                case 270:
                case 271:
                case 272:
                case 273:{
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    // explore the branch target on copies of the current state
                    int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesStack-4)>>2], 4);
                    int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesDependence-4)>>2], 4);
                    int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesVisitedLocal-4)>>2], 1);
                    Array.copy32Bits(opcodesStack,0, newOpcodesStack, 0, stackPtr);
                    Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence,0, stackPtr);
                    Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0, Memories.intMemory[(opcodesVisitedLocal-4)>>2]);
                    fastCastBytecodes(Memories.intMemory[((int)ip+4)>>2],newOpcodesStack,newOpcodesDependence,stackPtr,newOpcodesVisitedLocal,opcodesVisitedGlobal,offset);
                    SolritroRuntimeSupport.free(newOpcodesStack);
                    SolritroRuntimeSupport.free(newOpcodesDependence);
                    SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
                    break;
                }
                case 167:
                case 237:
                    ip=Memories.intMemory[((int)ip+4)>>2];
                    ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                    break;
                case 168:{
                    Memories.intMemory[((opcodesStack+(stackPtr)*4))>>2] = -1;
                    Memories.intMemory[((opcodesDependence+(stackPtr++)*4))>>2] = 0;
                    int newOpcodesStack = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesStack-4)>>2], 4);
                    int newOpcodesDependence = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesDependence-4)>>2], 4);
                    int newOpcodesVisitedLocal = SolritroRuntimeSupport.allocateArrayNoInit(Memories.intMemory[(opcodesVisitedLocal-4)>>2], 1);
                    Array.copy32Bits(opcodesStack,0, newOpcodesStack, 0, stackPtr);
                    Array.copy32Bits(opcodesDependence, 0, newOpcodesDependence,0, stackPtr);
                    Array.copy8Bits(opcodesVisitedLocal, 0, newOpcodesVisitedLocal, 0, Memories.intMemory[(opcodesVisitedLocal-4)>>2]);
                    fastCastBytecodes(Memories.intMemory[((int)ip+4)>>2],newOpcodesStack,newOpcodesDependence,stackPtr,newOpcodesVisitedLocal,opcodesVisitedGlobal,offset);
                    SolritroRuntimeSupport.free(newOpcodesStack);
                    SolritroRuntimeSupport.free(newOpcodesDependence);
                    SolritroRuntimeSupport.free(newOpcodesVisitedLocal);
                    break;
                }
                case 169:
                case 172:
                case 173:
                case 174:
                case 175:
                case 176:
                case 177:
                case 191:
                    return;
                case 170:{
                    stackPtr = fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                    int low =4;
                    int hig =Memories.intMemory[((int)ip+3*4)>>2]-Memories.intMemory[((int)ip+2*4)>>2];
                    fastCastSwitch(ip+low*4, ip+hig*4, opcodesStack, opcodesDependence, stackPtr,opcodesVisitedLocal,opcodesVisitedGlobal, offset);
                    ip=Memories.intMemory[((int)ip+4)>>2];
                    ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                    break;
                }
                case 171:{
                   stackPtr = fastCastPop__I_3I_3II(stackPtr,opcodesStack,opcodesDependence,1);
                   int npairs=Memories.intMemory[((int)ip+2*4)>>2];
                   int low =npairs+3;
                   int hig =npairs+npairs+2;
                   fastCastSwitch(ip+low*4, ip+hig*4, opcodesStack, opcodesDependence, stackPtr,opcodesVisitedLocal,opcodesVisitedGlobal, offset);
                   ip=Memories.intMemory[((int)ip+4)>>2];
                   ip-=OpcodesConstantes.internalOperandSize(opcode)*4;
                   break;
                }
                case 182:
                case 183:
                case 184:
                case 185:{
                    int methodAddress=Memories.intMemory[((int)ip+4)>>2];
                    stackPtr = fastCastInvoke(methodAddress, opcodesStack, opcodesDependence, stackPtr);
                    break;
                }
                case 188:
                case 189:
                case 190:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack, opcodesDependence,1);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 197:
                    stackPtr=fastCastPop__I_3I_3II(stackPtr,opcodesStack, opcodesDependence,Memories.intMemory[((int)ip+2*4)>>2]);
                    Memories.intMemory[(opcodesStack+stackPtr*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                case 238:
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,1);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 239:
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,3);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 240:
                    stackPtr = fastCastPop__I_3I_3III(stackPtr, opcodesStack, opcodesDependence,1,2);
                    if(stopOnNextFastCast){
                        return;
                    }
                    Memories.intMemory[(opcodesDependence+stackPtr*4)>>2] = 0;
                    Memories.intMemory[(opcodesStack+(stackPtr++)*4)>>2] = -1;
                    break;
                case 260:
                    Memories.intMemory[(opcodesStack+(stackPtr)*4)>>2] = -1;
                    Memories.intMemory[(opcodesDependence+(stackPtr++)*4)>>2] = 0;
                    break;
                default:
                    break;
            }
            ip+= OpcodesConstantes.internalOperandSize(opcode)*4;
        }
    }
    
}
