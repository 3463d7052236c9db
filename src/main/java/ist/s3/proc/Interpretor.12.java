package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3Memories;
import ist.s3.threads.S3InterpretedThread;

/**
 * The core of the interpreter: executes the bytecodes.
 * <p> Many bytecodes are just environment calls (new, putfield...) or locks/unlocks (monitorenter, monitorexit).
 */
public class Interpretor extends S3InterpretedThread {

    public int max_locals, exceptionObject;
    public long ip,sp,bp;

    private static int ERROR_DIV;

    private void breakpointSwitch(int targetip) {
        Processor processor=processor();
        int methods=S3Memories.Methods;

         switch (targetip) {
         case 0: ip+=4; break;
         case 1: push(0); ip+=4; break;
         case 2: push(-1); ip+=4; break;

         case 3: push(0); ip+=4; break;
         case 4: push(1); ip+=4; break;
         case 5: push(2); ip+=4; break;
         case 6: push(3); ip+=4; break;
         case 7: push(4); ip+=4; break;
         case 8: push(5); ip+=4; break;

         case 9: push(0L); ip+=4; break;
         case 10: push(1L); ip+=4; break;

         // float constants as raw bits: 0.0f, 1.0f, 2.0f
         case 11: push(0); ip+=4; break;
         case 12: push(0x3F800000); ip+=4; break;
         case 13: push(0x40000000); ip+=4; break;

         // double constants as raw bits: 0.0, 1.0
         case 14: push(0L);  ip+=4; break;
         case 15: push(0x3FF0000000000000L);  ip+=4; break;

         case 16:
         case 17:
         case 18:
         case 19: push(Memories.intMemory[((int)ip+4)>>2]); ip+=8; break;
         case 266:
         case 267: push(Memories.intMemory[((int)ip+4)>>2]); ip+=8; break;
         case 20: push(Memories.getLong((int)ip+4)); ip+=12; break;
         case 21: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;
         case 22: push(Memories.getLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)); ip+=8; break;
         case 23: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;
         case 24: push(Memories.getLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)); ip+=8; break;
         case 25: push(Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]); ip+=8; break;

         case 28:
         case 36:
         case 44: push(Memories.intMemory[((int)bp+8-max_locals*4)>>2]); ip+=4; break;
         case 29:
         case 37:
         case 45: push(Memories.intMemory[((int)bp+12-max_locals*4)>>2]); ip+=4; break;
         case 30:
         case 38: push(Memories.getLong((int)bp-max_locals*4)); ip+=4; break;
         case 31:
         case 39: push(Memories.getLong((int)bp+4-max_locals*4)); ip+=4; break;
         case 32:
         case 40: push(Memories.getLong((int)bp+8-max_locals*4)); ip+=4; break;
         case 33:
         case 41: push(Memories.getLong((int)bp+12-max_locals*4)); ip+=4; break;

         case 26:
         case 34:
         case 42: push(Memories.intMemory[((int)bp-max_locals*4)>>2]); ip+=4; break;
         case 27:
         case 35:
         case 43: push(Memories.intMemory[((int)bp+4-max_locals*4)>>2]); ip+=4; break;

         case 46:
         case 48:
         case 50: iaload(); if(bp<=0)return; break;
         case 47:
         case 49: laload(); if(bp<=0)return; break;
         case 51: baload(); if(bp<=0)return; break;
         case 52: caload(); if(bp<=0)return; break;
         case 53: saload(); if(bp<=0)return; break;
         case 54:
         case 56: Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=16; break;
         case 55:
         case 57: Memories.setLong((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4,Memories.getLong((int)sp-4)); sp-=8; ip+=16;break;
         case 58: Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=8; break;
         case 59:
         case 67: Memories.intMemory[((int)bp-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 60:
         case 68: Memories.intMemory[((int)bp+4-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 61:
         case 69: Memories.intMemory[((int)bp+8-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 62:
         case 70: Memories.intMemory[((int)bp+12-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=12; break;
         case 63:
         case 71: Memories.setLong((int)bp-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 64:
         case 72: Memories.setLong((int)bp+4-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 65:
         case 73: Memories.setLong((int)bp+8-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 66:
         case 74: Memories.setLong((int)bp+12-max_locals*4, Memories.getLong((int)sp-4)); sp-=8; ip+=12; break;
         case 75: Memories.intMemory[((int)bp-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 76: Memories.intMemory[((int)bp+4-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 77: Memories.intMemory[((int)bp+8-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 78: Memories.intMemory[((int)bp+12-max_locals*4)>>2]=Memories.intMemory[((int)sp)>>2]; sp-=4; ip+=4; break;
         case 79:
         case 81:  iastore(); if(bp<=0) return; break;
         case 80:
         case 82: lastore(); if(bp<=0) return; break;
         case 83: aastore(); if(bp<=0) return; break;
         case 84: bastore(); if(bp<=0) return; break;
         case 85:
         case 86: sastore(); if(bp<=0) return; break;
         case 87:  sp-=4; ip+=4; break;
         case 88:  sp-=8; ip+=4; break;

         case 89: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 90: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(8)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)>>2]; ip+=4; break;
         case 91: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(8)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)>>2]; ip+=4; break;
         case 92: sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; sp+=4; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; ip+=4; break;
         case 93: sp+=8; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(16)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)>>2]; Memories.intMemory[((int)sp)-(16)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 94: sp+=8; Memories.intMemory[((int)sp)>>2]=Memories.intMemory[((int)sp)-8>>2]; Memories.intMemory[((int)sp)-(4)>>2]=Memories.intMemory[((int)sp)-(12)>>2]; Memories.intMemory[((int)sp)-(8)>>2]=Memories.intMemory[((int)sp)-(16)>>2]; Memories.intMemory[((int)sp)-(12)>>2]=Memories.intMemory[((int)sp)-(20)>>2]; Memories.intMemory[((int)sp)-(16)>>2]=Memories.intMemory[((int)sp)>>2]; Memories.intMemory[((int)sp)-(20)>>2]=Memories.intMemory[((int)sp)-(4)>>2]; ip+=4; break;
         case 95: {int swp=Memories.intMemory[((int)sp)-4>>2];Memories.intMemory[((int)sp)-4>>2]=Memories.intMemory[((int)sp)>>2];Memories.intMemory[((int)sp)>>2]=swp;} ip+=4; break;

         case 96: sp-=4; Memories.intMemory[((int)sp)>>2]+=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 97: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)+Memories.getLong((int)sp+4)); ip+=4; break;
         case 98: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])+solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 99: Memories.setLong((int)sp-12, solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))+solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 100: sp-=4; Memories.intMemory[((int)sp)>>2]-=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 101: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)-Memories.getLong((int)sp+4)); ip+=4; break;
         case 102: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])- solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 103: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))-solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 104: sp-=4; Memories.intMemory[((int)sp)>>2]*=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 105: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)*Memories.getLong((int)sp+4)); ip+=4; break;
         case 106: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])*solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 107: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))*solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 108: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=4; Memories.intMemory[((int)sp)>>2]/=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 109: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)/Memories.getLong((int)sp+4)); ip+=4; break;
         case 110: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])/solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 111: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))/solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 112: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=4; Memories.intMemory[((int)sp)>>2]%=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 113: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)%Memories.getLong((int)sp+4)); ip+=4; break;
         case 114: Memories.intMemory[((int)sp)-(4)>>2]=solriTro.lang.Float.floatToIntBits(solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)-(4)>>2])%solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int)sp)>>2])); sp-=4; ip+=4; break;
         case 115: Memories.setLong((int)sp-12,solriTro.lang.Double.doubleToLongBits(solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-12))%solriTro.lang.Double.longBitsToDouble(Memories.getLong((int)sp-4)))); sp-=8; ip+=4; break;
         case 116: Memories.intMemory[((int)sp)>>2]=-Memories.intMemory[((int)sp)>>2]; ip+=8; break;
         case 117: Memories.setLong((int)sp-4,-Memories.getLong((int)sp-4)); ip+=4; break;
         
         case 118: {
            // float bits: zeros and infinities swap sign directly, the canonical NaN stays as is
            int x=Memories.intMemory[((int)sp)>>2];
            switch(x){
               case 0: x=0x80000000;break;
               case 0x80000000: x=0;break;
               case 0x7F800000: x=0xFF800000;break;
               case 0xFF800000: x=0x7F800000;break;
               case 0x7FC00000: break;
               default: x=solriTro.lang.Float.floatToIntBits(-solriTro.lang.Float.intBitsToFloat(x));
            }
            Memories.intMemory[((int)sp)>>2]=x;
         } ip+=4; break;
         
         case 119: {
            // double bits: zeros and infinities swap sign directly, the canonical NaN stays as is
            int spHi=(int)sp-4;
            long y=Memories.getLong(spHi);
            if( y != 0x7FF8000000000000L ) {
                if(y==0) y=Long.MIN_VALUE;
                else if(y==Long.MIN_VALUE) y=0;
                else if(y==0x7FF0000000000000L) y=0xFFF0000000000000L;
                else if(y==0xFFF0000000000000L) y=0x7FF0000000000000L;
                else  y=solriTro.lang.Double.doubleToLongBits(-solriTro.lang.Double.longBitsToDouble(y));
                Memories.setLong(spHi,y);
            }
            ip+=4;
         }  break;
         
         case 120: sp-=4; Memories.intMemory[((int)sp)>>2]<<=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 121: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)<<Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 122: sp-=4; Memories.intMemory[((int)sp)>>2]>>=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 123: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)>>Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 124: sp-=4; Memories.intMemory[((int)sp)>>2]>>>=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 125: Memories.setLong((int)sp-8,Memories.getLong((int)sp-8)>>>Memories.intMemory[((int)sp)>>2]); sp-=4; ip+=4; break;
         case 126: sp-=4; Memories.intMemory[((int)sp)>>2]&=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 127: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)&Memories.getLong((int)sp+4)); ip+=4; break;
         case 128: sp-=4; Memories.intMemory[((int)sp)>>2]|=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 129: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)|Memories.getLong((int)sp+4)); ip+=4; break;
         case 130: sp-=4; Memories.intMemory[((int)sp)>>2]^=Memories.intMemory[((int)sp)+(4)>>2]; ip+=8; break;
         case 131: sp-=8; Memories.setLong((int)sp-4,Memories.getLong((int)sp-4)^Memories.getLong((int)sp+4)); ip+=4; break;
         case 132: {
            int stackPtr=((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4);
            Memories.intMemory[stackPtr>>2]+=Memories.intMemory[((int)ip+8)>>2];
            ip+=20;
         }  break;
         case 133: i2l(); ip+=4; break;
         case 134: processor.i2f(); ip+=4; break;
         case 135: processor.i2d(); sp+=4; ip+=4; break;
         case 136: l2i(); ip+=4; break;
         case 137: processor.l2f(); sp-=4; ip+=4; break;
         case 138: processor.l2d(); ip+=4; break;
         case 139: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.intMemory[((int)sp)>>2]=0; else processor.f2i();} ip+=4; break;
         case 140: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.setLong((int)sp,0L); else processor.f2l();} sp+=4; ip+=4; break;
         case 141: processor.f2d(); sp+=4; ip+=4; break;
         case 142: {int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.intMemory[spHi>>2]=0; else processor.d2i();} sp-=4; ip+=4; break;
         case 143: {int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.setLong((int)sp-4,0L); else processor.d2l();} ip+=4; break;
         case 144: processor.d2f(); sp-=4; ip+=4; break;
         case 145:
         case 238: i2b(); ip+=4; break;
         case 146:
         case 239: i2c(); ip+=4; break;
         case 147:
         case 240: i2s(); ip+=4; break;
         case 148: lcmp(); ip+=4; break;
         case 149: processor.fcmpl(); sp-=4; ip+=4; break;
         case 150: processor.fcmpg(); sp-=4; ip+=4; break;
         case 151: processor.dcmpl(); sp-=12; ip+=4; break;
         case 152: processor.dcmpg(); sp-=12; ip+=4; break;
         case 153: 
         case 198: if(Memories.intMemory[((int)sp)>>2]==0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 154: 
         case 199: if(Memories.intMemory[((int)sp)>>2]!=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 155: if(Memories.intMemory[((int)sp)>>2]<0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 156: if(Memories.intMemory[((int)sp)>>2]>=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 157: if(Memories.intMemory[((int)sp)>>2]>0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 158: if(Memories.intMemory[((int)sp)>>2]<=0){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=4; break;
         case 159: 
         case 165: if(Memories.intMemory[((int)sp)>>2]==Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 160: 
         case 166: if(Memories.intMemory[((int)sp)>>2]!=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 161: if(Memories.intMemory[((int)sp)>>2]>Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 162: if(Memories.intMemory[((int)sp)>>2]<=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 163: if(Memories.intMemory[((int)sp)>>2]<Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 164: if(Memories.intMemory[((int)sp)>>2]>=Memories.intMemory[((int)sp)-4>>2]){ ip = S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); } else ip+=8; sp-=8; break;
         case 167: ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]); break;
         case 168 : {  //jsr
            int objectClassID=getLoader().getRootClassId();
            int javaObjPtr= allocateObject( getLoader().langObjectClass().size, objectClassID);
            if(exceptionObject!=0){throwJavaException(); if(bp<=0)return; break;}
            Memories.intMemory[javaObjPtr+8>>2]=(int)ip+8;
            push(javaObjPtr);
            ip=S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]);
         } break;
         case 169 : {  //ret
            int javaObjPtr=Memories.intMemory[((int)bp+ (Memories.intMemory[((int)ip+4)>>2]-max_locals)*4)>>2];
            ip= S3Memories.securePtr(Memories.intMemory[javaObjPtr+8>>2]);
         } break;
         case 170:  tableswitch(); break;
         case 171:  lookupswitch(); break;
         case 172:
         case 174:
         case 176:  //[ireturn,areturn]
               synchronizationPoint(); 
               return_(max_locals*4,4); if(bp<=0)return; break;
         case 173:
         case 175:    //[lreturn,dreturn]
               synchronizationPoint(); 
               return_(max_locals*4,8); if(bp<=0)return; break;
         case 177:  synchronizationPoint();  return_(max_locals*4,0); if(bp<=0)return; break; //[return]
               
         case 178:
         case 263: synchronizationPoint();  getstatic(false); if(bp<=0)return; break;
         case 179: 
         case 275: synchronizationPoint();  putstatic(false);  if(bp<=0)return;  break;
         case 180:
         case 262: getfield(4);  if(bp<=0)return; break;
         case 181: 
         case 274: putfield(4);  if(bp<=0)return; break;
         case 182: synchronizationPoint(); if(!throwExternalException()) invokevirtual();   if(bp<=0)return;  break;
         case 183: synchronizationPoint(); if(!throwExternalException()) invokespecial();   if(bp<=0)return;  break;
         case 184: synchronizationPoint(); if(!throwExternalException()) invokestatic();    if(bp<=0)return;  break;
         case 185: synchronizationPoint(); if(!throwExternalException()) invokeinterface(); if(bp<=0)return;  break;
         case 187: synchronizationPoint();   new_();  if(bp<=0)return;  break;
         case 188:
         case 189:synchronizationPoint();  anewarray();  if(bp<=0)return;  break;
         case 190: arraylength();    if(bp<=0)return;  break;
         case 191: athrow(); if(bp<=0)return; break;
         case 192: checkcast();   if(bp<=0)return; break;
         case 193: instanceof_(); if(bp<=0)return; break;
         case 194: synchronizationPoint(); if(!throwExternalException()) monitorenter(); if(bp<=0)return; break;
         case 195: monitorexit();  if(bp<=0)return; throwExternalException(); if(bp<=0)return; break;
         case 197: synchronizationPoint();  multianewarray();  if(bp<=0)return;  break;
         case 202: breakpoint();  if(bp<=0)return; break;
         case 211: i2ub(); ip+=4;  break;
         case 212: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.intMemory[((int)sp)>>2]=0; else processor.f2ui();} ip+=4;  break;
         case 213: {int x=Memories.intMemory[((int)sp)>>2]; if(x==0x7FC00000) Memories.setLong((int)sp,0L); else processor.f2ul();} sp+=4; ip+=4; break;
         case 214:{int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.intMemory[spHi>>2]=0; else processor.d2ui();} sp-=4; ip+=4;  break;
         case 215:{int x=Memories.intMemory[((int)sp)>>2]; int spHi=((int)sp)-4; if(x==0 && Memories.intMemory[spHi>>2]==0x7FF80000) Memories.setLong((int)sp-4,0L); else processor.d2ul();} ip+=4;  break;
         case 216: ui2l();  ip+=4;  break;
         case 217: processor.ui2f();  ip+=4;  break;
         case 218: processor.ui2d();  sp+=4; ip+=4;  break;
         case 219: processor.ul2f();  sp-=4; ip+=4;  break;
         case 220: processor.ul2d();  ip+=4;  break;
         case 221: uicmp();  ip+=4;  break;
         case 222: ulcmp();  ip+=4;  break;
         case 223: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.uidiv(Memories.intMemory[((int)ip+4)>>2]); sp-=4; ip+=8; break;
         case 224: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.uldiv(); sp-=8; ip+=4; break;
         case 225: if(Memories.intMemory[((int)sp)>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr);  throwJavaException(); if(bp<=0) return; break;} processor.uirem(Memories.intMemory[((int)ip+4)>>2]); sp-=4; ip+=8;  break;
         case 226: if(Memories.intMemory[((int)sp)>>2]==0&&Memories.intMemory[((int)sp)-4>>2]==0){int msgPtr=NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),ERROR_DIV); throwNew(getLoader(),SolritroStringSupport.internString("java/lang/ArithmeticException"),msgPtr); throwJavaException(); if(bp<=0)return; break;} processor.ulrem(); sp-=8; ip+=4;  break;
         case 227: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break; } if(bp<=0) return; break;
         case 228: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break; } if(bp<=0) return; break;
         case 229: 
         case 230: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]==Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break; } if(bp<=0) return; break;
         case 231: 
         case 232: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]!=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 233: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 234: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 235: synchronizationPoint(); if(!throwExternalException()) {if(Memories.intMemory[((int)sp)>>2]<Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 236: synchronizationPoint(); if(!throwExternalException()) {if(Memories.intMemory[((int)sp)>>2]>=Memories.intMemory[((int)sp)-4>>2]) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=8; break;} if(bp<=0) return; break;
         case 237 :  synchronizationPoint(); if(!throwExternalException()) { ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; break; } if(bp<=0) return; break; //goto2
         case 256: put_ranged_field();  if(bp<=0)return; break;
         case 257: put_ranged_field2();  if(bp<=0)return; break;
         case 258: synchronizationPoint();  getstatic(true); if(bp<=0)return; break;
         case 259: synchronizationPoint();  putstatic(true);  if(bp<=0)return;  break;
         case 260: getfield(8);  if(bp<=0)return; break;
         case 261: putfield(8);  if(bp<=0)return; break;
         case 268: 
         case 269: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]==0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 270: 
         case 271: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]!=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 272: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]<0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 273: synchronizationPoint(); if(!throwExternalException()) { if(Memories.intMemory[((int)sp)>>2]>=0) ip= S3Memories.securePtr(Memories.intMemory[((int)ip+4)>>2]) ; else ip+=12; sp-=4; break;} if(bp<=0) return; break;
         case 276: 
         case 277: {
            int reifiedJavaTypePtr=Memories.intMemory[((int)ip+4)>>2];
            push(Memories.intMemory[reifiedJavaTypePtr>>2]);
            ip+=8;
         }  break;
          default: undefinedOPcode((Memories.intMemory[((int)ip)>>2]));
          if(bp<=0)return;
          return;
     }//switch
  }

}
