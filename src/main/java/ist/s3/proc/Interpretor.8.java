package ist.s3.proc;
import solriTro.lang.Memories;
import solriTro.lang.support.SolritroStringSupport;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.codeCover.MethodCoverInfo;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.threads.S3InterpretedThread;

/**
 * Bytecode interpreter working directly upon memory.
 * Registers: ip (instruction pointer), bp (local variables pointer), sp (stack pointer).
 */
public class Interpretor extends S3InterpretedThread {
	public int max_locals;
	public int exceptionObject;

	public long ip;
	public long bp;
	public long sp;

	private static int ERROR_DIV;

		public void run() {
			Processor processor = processor();

			if (ip < 0) {
				NativeInterface.fatalError(SolritroStringSupport.internString("negative ip ?"));
			}
			int nbOpcodes = 0;
			
			int i = S3ApplicationMode.optionsManager.speedRatio; // 0 for normal speed
			boolean slowMode = 	(i > 0) || 
								(S3ApplicationMode.optionsManager.codeCover) || 
								(S3.debugIface != null) || 
								(S3ApplicationMode.optionsManager.boardCompliance && S3ApplicationMode.optionsManager.schedulingPolicy != 0) ||
								EventLogger.NeedThreadsInfo;

			int stack = this.stack;
			int methods = S3Memories.Methods;
			
			while (!S3.INSTANCE.isStopping) {
				if (slowMode) {
					if (i > 0 && !isSystemThread()) {
						int k = i;
						// busy wait every 5 opcodes to slow down execution
						if (++nbOpcodes >= 5) {
							while (--k >= 0);	
							nbOpcodes = 0;
						}
					}

					waitDuringSuspend();
					if (codeCoverageEnabled()) {
						MethodCoverInfo m = lastMethodOnTheStack();
						if (m != null)
							m.ithOpcodeWasExecuted((int)(ip - m.ip));
					}
					if (EventLogger.NeedThreadsInfo) 
						EventLogger.schedule(this);				
				}			

				// execute instruction depending on opcode
				switch (Memories.intMemory[(int) ip >> 2]) {

				// comparisons
				case 148:
					lcmp();
					ip += 4;
					continue;
				case 149:
					processor.fcmpl();
					sp -= 4;
					ip += 4;
					continue;
				case 150:
					processor.fcmpg();
					sp -= 4;
					ip += 4;
					continue;
				case 151:
					processor.dcmpl();
					sp -= 12;
					ip += 4;
					continue;
				case 152:
					processor.dcmpg();
					sp -= 12;
					ip += 4;
					continue;					

				// arithmetic
				case 96:
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] += Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 97: 
					{
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l += Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 98:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) + 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 99: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) + 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 100: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] -= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 101:
					{
						sp -= 8;
						long l = Memories.getLong(((int) sp - 4));
						l -= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 102:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) - 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 103:
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) - 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 104: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] *= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 105: 
					{
						sp -= 8;
						long l = Memories.getLong(((int) sp - 4));
						l *= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
						continue;
					}
				case 106:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) * 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 107: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) * 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 108: 
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),	ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 4;
						Memories.intMemory[(int) sp >> 2] /= Memories.intMemory[((int) sp + 4) >> 2];
						ip += 8;
					}
					continue;
				case 109: 
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(),	ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l /= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
					}
					continue;
				case 110:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) / 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 111: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) / 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 112: 
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 4;
						Memories.intMemory[(int) sp >> 2] %= Memories.intMemory[((int) sp + 4) >> 2];
						ip += 8;
					}
					continue;
				case 113: 
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						sp -= 8;
						long l = Memories.getLong((int) sp - 4);
						l %= Memories.getLong((int) sp + 4);
						Memories.setLong((int) sp - 4, l);
						ip += 4;
					}
					continue;
				case 114:
					Memories.intMemory[((int) sp - 4) >> 2] = 
					solriTro.lang.Float.floatToIntBits(
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[((int) sp - 4) >> 2]) % 
						solriTro.lang.Float.intBitsToFloat(Memories.intMemory[(int) sp >> 2]));
					sp -= 4;
					ip += 4;
					continue;
				case 115: 
					Memories.setLong(((int) sp - 12), solriTro.lang.Double.doubleToLongBits(
						solriTro.lang.Double.longBitsToDouble(Memories.getLong(((int) sp - 12))) % 
						solriTro.lang.Double.longBitsToDouble(Memories.getLong((int) sp - 4))));
					sp -= 8;
					ip += 4;
					continue;
				case 116: 
					Memories.intMemory[(int) sp >> 2] = -Memories.intMemory[(int) sp >> 2];
					ip += 8;
					continue;
				case 117: 
					Memories.setLong(((int) sp - 4), -Memories.getLong((int) sp - 4));
					ip += 4;
					continue;
				case 118: { // beware des NaN
					int fl = Memories.intMemory[(int) sp >> 2];
					switch (fl) {
					case -2147483648: // -0.0f
						fl = 0;
						break;
					case -8388608: // negative infinity
						fl = 2139095040;
						break;
					case 0: // +0.0f
						fl = Integer.MIN_VALUE;
						break;
					case 2139095040: // positive infinity
						fl = -8388608;
						break;
					case 2143289344: // NaN is kept
						break;
					default:
						fl = solriTro.lang.Float.floatToIntBits(- 
								solriTro.lang.Float.intBitsToFloat(fl));
					}
					Memories.intMemory[(int) sp >> 2] = fl;
					ip += 4;
					continue;
				}
				case 119: { // beware des NaN
					long lo = Memories.getLong(((int) sp - 4));
					if (lo != 9221120237041090560L) {
						if (lo == 0L)
							lo = Long.MIN_VALUE;
						else if (lo == Long.MIN_VALUE)
							lo = 0L;
						else if (lo == 9218868437227405312L)
							lo = -4503599627370496L;
						else if (lo == -4503599627370496L)
							lo = 9218868437227405312L;
						else
							lo = solriTro.lang.Double.doubleToLongBits(-
								solriTro.lang.Double.longBitsToDouble(lo));
						Memories.setLong(((int) sp - 4), lo);
					}
					ip += 4;
					continue;
				}
					
				// bit manipulation
				case 120: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] <<= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 121: 
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) << Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 122: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] >>= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 123:
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) >> Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 124: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] >>>= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 125:
					Memories.setLong(((int) sp - 8), Memories.getLong((int) sp - 8) >>> Memories.intMemory[(int) sp >> 2]);
					sp -= 4;
					ip += 4;
					continue;
				case 126: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] &= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 127: 
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) & Memories.getLong((int) sp + 4));
					ip += 4;
					continue;
				case 128: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] |= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 129:
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) | Memories.getLong((int) sp + 4));
					ip += 4;
					continue;
				case 130: 
					sp -= 4;
					Memories.intMemory[(int) sp >> 2] ^= Memories.intMemory[((int) sp + 4) >> 2];
					ip += 8;
					continue;
				case 131: 
					sp -= 8;
					Memories.setLong(((int) sp - 4), Memories.getLong((int) sp - 4) ^ Memories.getLong((int) sp + 4));
					ip += 4;
					continue;

				// local variable increment
				case 132: {
					int addr = (int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4;
					Memories.intMemory[addr >> 2] = Memories.intMemory[((int) ip + 8) >> 2] + Memories.intMemory[addr >> 2];
					ip += 20;
					continue;
				}

				// conversions
				case 133: 
					i2l();
					ip += 4;
					continue;
				case 134: 
					processor.i2f();
					ip += 4;
					continue;
				case 135: 
					processor.i2d();
					sp += 4;
					ip += 4;
					continue;
				case 136:
					l2i();
					ip += 4;
					continue;
				case 137:
					processor.l2f();
					sp -= 4;
					ip += 4;
					continue;
				case 138:
					processor.l2d();
					ip += 4;
					continue;
				case 139:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.intMemory[(int) sp >> 2] = 0;
					else
						processor.f2i();
					ip += 4;
					continue;
				case 140:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.setLong((int) sp, 0L);
					else
						processor.f2l();
					sp += 4;
					ip += 4;
					continue;
				case 141:
					processor.f2d();
					sp += 4;
					ip += 4;
					continue;
				case 142:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.intMemory[((int) sp - 4) >> 2] = 0;
					else
						processor.d2i();
					sp -= 4;
					ip += 4;
					continue;
				case 143:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.setLong(((int) sp - 4), 0L);
					else
						processor.d2l();
					ip += 4;
					continue;
				case 144:
					processor.d2f();
					sp -= 4;
					ip += 4;
					continue;
				case 145:
				case 238:
					i2b();
					ip += 4;
					continue;
				case 146:
				case 239:
					i2c();
					ip += 4;
					continue;
				case 147:
				case 240:
					i2s();
					ip += 4;
					continue;

				// comparison
				case 153:
				case 198:
					if (Memories.intMemory[(int) sp >> 2] == 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 154:
				case 199:
					if (Memories.intMemory[(int) sp >> 2] != 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 155:
					if (Memories.intMemory[(int) sp >> 2] < 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 156:
					if (Memories.intMemory[(int) sp >> 2] >= 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 157:
					if (Memories.intMemory[(int) sp >> 2] > 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 158:
					if (Memories.intMemory[(int) sp >> 2] <= 0)
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 4;
					continue;
				case 159:
				case 165:
					if (Memories.intMemory[(int) sp >> 2] == Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 160:
				case 166:
					if (Memories.intMemory[(int) sp >> 2] != Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 161:
					if (Memories.intMemory[(int) sp >> 2] > Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 162:
					if (Memories.intMemory[(int) sp >> 2] <= Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 163:
					if (Memories.intMemory[(int) sp >> 2] < Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;
				case 164:
					if (Memories.intMemory[(int) sp >> 2] >= Memories.intMemory[((int) sp - 4) >> 2])
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					else
						ip += 8;
					sp -= 8;
					continue;

				// branching
				case 167:
					ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					continue;
				case 168: {
					int objectClassID = getLoader().getRootClassId();
					int jsr = allocateObject(getLoader().langObjectClass().size, objectClassID);
					if (exceptionObject != 0) {
						throwJavaException();
						if (bp <= 0) return;
						continue;
					}
					// the return address is kept in the allocated object
					Memories.intMemory[(jsr + 8) >> 2] = (int) ip + 8;
					push(jsr);
					ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
					continue;
				}
				case 169: {
					int jsr = Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2];
					ip = S3Memories.securePtr(Memories.intMemory[(jsr + 8) >> 2]);
					continue;
				}
				case 170:
					tableswitch();
					continue;
				case 171:
					lookupswitch();
					continue;

				// stack manipulation
				case 87: 
					sp -= 4;
					ip += 4;
					continue;
				case 88: 
					sp -= 8;
					ip += 4;
					continue;
				case 89: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 90: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[(int) sp >> 2];
					ip += 4;
					continue;
				case 91: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[(int) sp >> 2];
					ip += 4;
					continue;
				case 92: 
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					sp += 4;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					ip += 4;
					continue;
				case 93: 
					sp += 8;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 16) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[(int) sp >> 2];
					Memories.intMemory[((int) sp - 16) >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 94:
					sp += 8;
					Memories.intMemory[(int) sp >> 2] = Memories.intMemory[((int) sp - 8) >> 2];
					Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[((int) sp - 12) >> 2];
					Memories.intMemory[((int) sp - 8) >> 2] = Memories.intMemory[((int) sp - 16) >> 2];
					Memories.intMemory[((int) sp - 12) >> 2] = Memories.intMemory[((int) sp - 20) >> 2];
					Memories.intMemory[((int) sp - 16) >> 2] = Memories.intMemory[(int) sp >> 2];
					Memories.intMemory[((int) sp - 20) >> 2] = Memories.intMemory[((int) sp - 4) >> 2];
					ip += 4;
					continue;
				case 95:
					{
						int sp_n = Memories.intMemory[((int) sp - 4) >> 2];
						Memories.intMemory[((int) sp - 4) >> 2] = Memories.intMemory[(int) sp >> 2];
						Memories.intMemory[(int) sp >> 2] = sp_n;
						ip += 4;
						continue;
					}
					
				// local variables write
				case 54:
				case 56:
					Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2] 
											= Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 16;
					continue;
				case 55:
				case 57:
					Memories.setLong(((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4), Memories.getLong((int) sp - 4));
					sp -= 8;
					ip += 16;
					continue;
				case 58:
					Memories.intMemory[((int) bp + (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2] 
											= Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 8;
					continue;
				case 59:
				case 67:
					Memories.intMemory[((int) bp - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 60:
				case 68:
					Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 61:
				case 69:
					Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 62:
				case 70:
					Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 12;
					continue;
				case 63:
				case 71:
					Memories.setLong(((int) bp - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 64:
				case 72:
					Memories.setLong(((int) bp + 4 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 65:
				case 73:
					Memories.setLong(((int) bp + 8 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 66:
				case 74:
					Memories.setLong(((int) bp + 12 - max_locals * 4), Memories.getLong((int) sp - 4));					
					sp -= 8;
					ip += 12;
					continue;
				case 75:
					Memories.intMemory[((int) bp - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 76:
					Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 77:
					Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;
				case 78:
					Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2] = Memories.intMemory[(int) sp >> 2];
					sp -= 4;
					ip += 4;
					continue;

				// local variables read
				case 21:
				case 23:
				case 25:
					push(Memories.intMemory[((int) bp
							+ (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4) >> 2]);
					ip += 8;
					continue;
				case 22:
				case 24:
					push(Memories.getLong((int) bp
							+ (Memories.intMemory[((int) ip + 4) >> 2] - max_locals) * 4));
					ip += 8;
					continue;
				case 26:
				case 34:
				case 42:
					push(Memories.intMemory[((int) bp - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 27:
				case 35:
				case 43:
					push(Memories.intMemory[((int) bp + 4 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 28:
				case 36:
				case 44:
					push(Memories.intMemory[((int) bp + 8 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 29:
				case 37:
				case 45:
					push(Memories.intMemory[((int) bp + 12 - max_locals * 4) >> 2]);
					ip += 4;
					continue;
				case 30:
				case 38:
					push(Memories.getLong((int) bp - max_locals * 4));
					ip += 4;
					continue;
				case 31:
				case 39:
					push(Memories.getLong((int) bp + 4 - max_locals * 4));
					ip += 4;
					continue;
				case 32:
				case 40:
					push(Memories.getLong((int) bp + 8 - max_locals * 4));
					ip += 4;
					continue;
				case 33:
				case 41:
					push(Memories.getLong((int) bp + 12 - max_locals * 4));
					ip += 4;
					continue;

				// arrays
				case 51:
					baload();
					if (bp <= 0) return;
					continue;
				case 52:
					caload();
					if (bp <= 0) return;
					continue;
				case 53:
					saload();
					if (bp <= 0) return;
					continue;
				case 46:
				case 48:
				case 50:
					iaload();
					if (bp <= 0) return;
					continue;
				case 47:
				case 49:
					laload();
					if (bp <= 0) return;
					continue;
				case 79:
				case 81:
					iastore();
					if (bp <= 0) return;
					continue;
				case 80:
				case 82:
					lastore();
					if (bp <= 0) return;
					continue;
				case 83:
					aastore();
					if (bp <= 0) return;
					continue;
				case 84:
					bastore();
					if (bp <= 0) return;
					continue;
				case 85:
				case 86:
					sastore();
					if (bp <= 0) return;
					continue;	

				// constants
				case 0:
					ip += 4;
					continue;
				case 1:
					push(0);
					ip += 4;
					continue;
				case 2:
					push(-1);
					ip += 4;
					continue;
				case 3:
					push(0);
					ip += 4;
					continue;
				case 4:
					push(1);
					ip += 4;
					continue;
				case 5:
					push(2);
					ip += 4;
					continue;
				case 6:
					push(3);
					ip += 4;
					continue;
				case 7:
					push(4);
					ip += 4;
					continue;
				case 8:
					push(5);
					ip += 4;
					continue;
				case 9:
					push(((long) 0));
					ip += 4;
					continue;
				case 10:
					push(((long) 1));
					ip += 4;
					continue;
				case 11:
					push(0);
					ip += 4;
					continue;
				case 12: // 1.0f
					push(1065353216);
					ip += 4;
					continue;
				case 13: // 2.0f
					push(1073741824);
					ip += 4;
					continue;
				case 14:
					push(0L);
					ip += 4;
					continue;
				case 15: // 1.0d
					push(4607182418800017408L);
					ip += 4;
					continue;
				case 16:
				case 17:
				case 18:
				case 19:
				case 266:
				case 267:
					push(Memories.intMemory[((int) ip + 4) >> 2]);
					ip += 8;
					continue;
				case 20:
					push(Memories.getLong((int) ip + 4));
					ip += 12;
					continue;

				// functions
				case 172:
				case 174:
				case 176:
					synchronizationPoint();
					return_(max_locals * 4, 4);
					if (bp <= 0) return;
					continue;
				case 173:
				case 175:
					synchronizationPoint();
					return_(max_locals * 4, 8);
					if (bp <= 0) return;
					continue;
				case 177:
					synchronizationPoint();
					return_(max_locals * 4, 0);
					if (bp <= 0) return;
					continue;
				case 182:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokevirtual();
					if (bp <= 0)
						return;
					continue;
				case 183:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokespecial();
					if (bp <= 0)
						return;
					continue;
				case 184:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokestatic();
					if (bp <= 0)
						return;
					continue;
				case 185:
					synchronizationPoint();
					if (!throwExternalException()) 
						invokeinterface();
					if (bp <= 0)
						return;
					continue;

				// objects
				case 187:
					synchronizationPoint();
					new_();
					if (bp <= 0) return;
					continue;
				case 188:
				case 189:
					synchronizationPoint();
					anewarray();
					if (bp <= 0) return;
					continue;
				case 190:
					arraylength();
					if (bp <= 0) return;
					continue;
				case 191:
					athrow();
					if (bp <= 0) return;
					continue;
				case 192:
					checkcast();
					if (bp <= 0) return;
					continue;
				case 193:
					instanceof_();
					if (bp <= 0) return;
					continue;
				case 194:
					synchronizationPoint();
					if (!throwExternalException()) 
						monitorenter();
					if (bp <= 0)
						return;
					continue;
				case 195:
					monitorexit();
					if (bp <= 0)
						return;
					throwExternalException();
					if (bp <= 0)
						return;
					continue;
				case 197:
					synchronizationPoint();
					multianewarray();
					if (bp <= 0) return;
					continue;
				case 202:
					breakpoint();
					if (bp <= 0) return;
					continue;

				// getters and putters
				case 179:
				case 275:
					synchronizationPoint();
					putstatic(false);
					if (bp <= 0) return;
					continue;
				case 178:
				case 263:
					synchronizationPoint();
					getstatic(false);
					if (bp <= 0) return;
					continue;
				case 180:
				case 262:
					getfield(4);
					if (bp <= 0) return;
					continue;
				case 181:
				case 274:
					putfield(4);
					if (bp <= 0) return;
					continue;	
				case 260:
					getfield(8);
					if (bp <= 0) return;
					continue;
				case 261:
					putfield(8);
					if (bp <= 0) return;
					continue;
				case 258:
					synchronizationPoint();
					getstatic(true);
					if (bp <= 0) return;
					continue;
				case 259:
					synchronizationPoint();
					putstatic(true);
					if (bp <= 0) return;
					continue;
				case 256:
					put_ranged_field();
					if (bp <= 0) return;
					continue;
				case 257:
					put_ranged_field2();				
					if (bp <= 0) return;
					continue;	

				// unsigned operations
				case 211:
					i2ub();
					ip += 4;
					continue;
				case 212:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.intMemory[(int) sp >> 2] = 0;
					else
						processor.f2ui();
					ip += 4;
					continue;
				case 213:
					if (Memories.intMemory[(int) sp >> 2] == 2143289344)
						Memories.setLong((int) sp, 0L);
					else
						processor.f2ul();
					sp += 4;
					ip += 4;
					continue;
				case 214:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.intMemory[((int) sp - 4) >> 2] = 0;
					else
						processor.d2ui();
					sp -= 4;
					ip += 4;
					continue;
				case 215:
					if (Memories.intMemory[(int) sp >> 2] == 0
							&& Memories.intMemory[((int) sp - 4) >> 2] == 2146959360)
						Memories.setLong(((int) sp - 4), 0L);
					else
						processor.d2ul();
					ip += 4;
					continue;
				case 216:
					ui2l();
					ip += 4;
					continue;
				case 217:
					processor.ui2f();
					ip += 4;
					continue;
				case 218:
					processor.ui2d();
					sp += 4;
					ip += 4;
					continue;
				case 219:
					processor.ul2f();
					sp -= 4;
					ip += 4;
					continue;
				case 220:
					processor.ul2d();
					ip += 4;
					continue;
				case 221:
					uicmp();
					ip += 4;
					continue;
				case 222:
					ulcmp();
					ip += 4;
					continue;
				case 223:
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.uidiv(Memories.intMemory[((int) ip + 4) >> 2]);
						sp -= 4;
						ip += 8;
					}
					continue;
				case 224:
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.uldiv();
						sp -= 8;
						ip += 4;
					}
					continue;
				case 225:
					if (Memories.intMemory[(int) sp >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.uirem(Memories.intMemory[((int) ip + 4) >> 2]);
						sp -= 4;
						ip += 8;
					}
					continue;
				case 226:
					if (Memories.intMemory[(int) sp >> 2] == 0 
							&& Memories.intMemory[((int) sp - 4) >> 2] == 0) {
						int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(getLoader(), ERROR_DIV);
						throwNew(getLoader(), SolritroStringSupport.internString("java/lang/ArithmeticException"), msgPtr);
						throwJavaException();
						if (bp <= 0)
							return;
					} else {
						processor.ulrem();
						sp -= 8;
						ip += 4;
					}
					continue;

				// branches with a synchronization point
				case 227:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] > 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 228:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] <= 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 229:
				case 230:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] == Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 231:
				case 232:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] != Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 233:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] > Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 234:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] <= Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 235:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] < Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 236:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] >= Memories.intMemory[((int) sp - 4) >> 2])
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 8;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 237:
					synchronizationPoint();
					if (!throwExternalException()) {
						ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 268:
				case 269:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] == 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 270:
				case 271:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] != 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 272:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] < 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;
				case 273:
					synchronizationPoint();
					if (!throwExternalException()) {
						if (Memories.intMemory[(int) sp >> 2] >= 0)
							ip = S3Memories.securePtr(Memories.intMemory[((int) ip + 4) >> 2]);
						else
							ip += 12;
						sp -= 4;
						continue;
					}
					if (bp <= 0)
						return;
					continue;

				// pushes the value referenced by the reified java type pointer
				case 276:
				case 277: {
					int reifiedJavaTypePtr = Memories.intMemory[((int) ip + 4) >> 2];
					push(Memories.intMemory[reifiedJavaTypePtr >> 2]);
					ip += 8;
					continue;
				}

				default:
					undefinedOPcode(Memories.intMemory[(int) ip >> 2]);
					if (bp <= 0) return;
					continue;
				}
			}
		}
}
