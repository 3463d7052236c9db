/*
 * Carries out the arithmetic, comparison, conversion and math bytecodes of an interpreter whose
 * operand stack lives in raw memory reached through Memories. Each stack operation gets the
 * current thread's Interpretor from S3Scheduler, reads its sp and reads operands at fixed byte
 * offsets below it. It then writes the result over the lowest operand's slot without changing sp.
 * A 4-byte value on top sits at sp with the next one at sp-4, while an 8-byte value on top starts
 * at sp-4 with the next one at sp-12. Thin per-opcode methods pass an operator or function code to
 * shared dispatchers, and the unsigned extensions use a 32-bit mask or BigInteger values built by
 * fromLongToByteArray. Integer division and remainder check the divisor first and raise an
 * ArithmeticException through throwNew on the current thread.
 */
package ist.s3.proc;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;

import ist.s3.S3Constants_I2J;
import ist.s3.threads.S3Scheduler;

import java.math.BigInteger;

/**
 * Has no instance fields, only static constants, so one instance can serve any thread; all state
 * read or written is the current interpreter's stack memory.
 */
public class Processor extends S3Constants_I2J {
    /**
     * Exact bit patterns of the canonical NaN, signed zeros and infinities; dneg and fneg match
     * raw bits against these so that zero and infinity signs flip without going through float
     * arithmetic.
     */
    public static final int NaNf = 0x7fc00000;
    public static final long NaNd = 0x7ff8000000000000L;
    public static final int PlusZerof = 0x00000000;
    public static final int MinusZerof = 0x80000000;
    public static final long PlusZerod = 0x0000000000000000L;
    public static final long MinusZerod = 0x8000000000000000L;
    public static final int PlusInfinityf = 0x7F800000;
    public static final long PlusInfinityd = 0x7FF0000000000000L;
    public static final int MinusInfinityf = 0xFF800000;
    public static final long MinusInfinityd = 0xFFF0000000000000L;

    /**
     * Operator codes understood by doubleBinary, floatBinary, the integer helpers, longBinary and
     * longIntBinary; the shift and bitwise codes have cases only in the integer and long helpers.
     */
    public static final int add = 1;
    public static final int sub = 2;
    public static final int mul = 3;
    public static final int div = 4;
    public static final int rem = 5;

    public static final int shr = 6;
    public static final int shl = 7;
    public static final int ushr = 8;

    public static final int xor = 9;
    public static final int or = 10;
    public static final int and = 11;

    /**
     * Function codes for doubleMath, numbered apart from the operator codes, so log and add are
     * both 1 and a code means something only to the dispatcher it is passed to.
     */
    public static final int log = 1;
    public static final int acos = 2;
    public static final int asin = 3;
    public static final int atan = 4;
    public static final int ceil = 5;
    public static final int cos = 6;
    public static final int exp = 7;
    public static final int floor = 8;
    public static final int rint = 9;
    public static final int sin = 10;
    public static final int sqrt = 11;
    public static final int tan = 12;
    public static final int IEEEremainder = 13;
    public static final int pow = 14;
    public static final int atan2 = 15;

    public Processor() {
    }

    /**
     * Like the other one-line math wrappers, passes its function code to doubleMath, which
     * replaces the double on top of the stack with the result.
     */
    public void acos() {
        doubleMath(acos);
    }

    public void asin() {
        doubleMath(asin);
    }

    public void atan() {
        doubleMath(atan);
    }

    public void atan2() {
        doubleMath(atan2);
    }

    public void ceil() {
        doubleMath(ceil);
    }

    public void cos() {
        doubleMath(cos);
    }

    /**
     * Reads the 8-byte double starting at sp-4, narrows it by Java's float rounding, and writes
     * the 4-byte float at sp-4, the start of the slot the double used.
     */
    public void d2f() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l = Memories.getLong(sp - 4);
        double d = (double) Double.longBitsToDouble(l);
        float f = (float) d;
        Memories.setInt(sp - 4, Float.floatToIntBits(f));
    }

    /**
     * Java's (int) cast does the work: NaN becomes 0, fractions truncate toward zero and
     * out-of-range values saturate, so 3.0e10 gives 2147483647.
     */
    public void d2i() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l = Memories.getLong(sp - 4);
        double d = Double.longBitsToDouble(l);
        Memories.setInt(sp - 4, (int) d);
    }

    /**
     * Same rules as d2i with a long result, written back over the same 8 bytes at sp-4; 1.0e30
     * gives Long.MAX_VALUE.
     */
    public void d2l() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l = Memories.getLong(sp - 4);
        double d = Double.longBitsToDouble(l);
        Memories.setLong(sp - 4, (long) d);
    }

    /**
     * NaN patterns have every exponent bit set and a nonzero fraction; read as a signed int the
     * positive ones lie above PlusInfinityf up to Integer.MAX_VALUE and the negative ones run from
     * 0xFF800001 to 0xFFFFFFFF (-1). Example: 0x7FC00000 falls in the first range, while
     * 0x7F800000 itself is infinity and fails both.
     */
    public boolean isAnyFloatNaN(int f) {
        return (f >= PlusInfinityf + 1 && f <= Integer.MAX_VALUE) ||
               (f >= MinusInfinityf + 1 && f <= -1);
    }

    /**
     * Same two-range test as isAnyFloatNaN on 64-bit patterns: above PlusInfinityd for positive
     * sign, between MinusInfinityd+1 and -1 for negative sign.
     */
    public boolean isAnyDoubleNaN(long d) {
        return (d >= PlusInfinityd + 1 && d <= Long.MAX_VALUE) ||
               (d >= MinusInfinityd + 1 && d <= -1);
    }

    /**
     * Returns the same pattern that Float.floatToIntBits produces for any NaN.
     */
    public int getCanonicalFloatNan() {
        return NaNf;
    }

    public long getCanonicalDoubleNan() {
        return NaNd;
    }

    /**
     * Compares the double at sp-12 (left) with the one at sp-4 (right) and writes -1, 0 or 1 as an
     * int at sp-12; a NaN on either side gives 1. Example: 2.0 and 3.0 give -1.
     */
    public void dcmpg() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long a = Memories.getLong(sp - 12);
        long b = Memories.getLong(sp - 4);

        // The NaN test runs on raw bits first because every comparison with NaN is false, which
        // would otherwise fall through to 0.
        if (isAnyDoubleNaN(a) || isAnyDoubleNaN(b)) {
            Memories.setInt(sp - 12, 1);
        }
        else {
            double x = Double.longBitsToDouble(a);
            double y = Double.longBitsToDouble(b);

            if (x > y)
                Memories.setInt(sp - 12, 1);
            else if (x < y)
                Memories.setInt(sp - 12, -1);
            else Memories.setInt(sp - 12, 0);
        }
    }

    /**
     * Differs from dcmpg only in the NaN result, which is -1 here.
     */
    public void dcmpl() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long a = Memories.getLong(sp - 12);
        long b = Memories.getLong(sp - 4);

        if (isAnyDoubleNaN(a) || isAnyDoubleNaN(b)) {
            Memories.setInt(sp - 12, -1);
        }
        else {
            double x = Double.longBitsToDouble(a);
            double y = Double.longBitsToDouble(b);

            if (x > y)
                Memories.setInt(sp - 12, 1);
            else if (x < y)
                Memories.setInt(sp - 12, -1);
            else Memories.setInt(sp - 12, 0);
        }
    }

    public void ddiv() {
        doubleBinary(div);
    }

    public void dmul() {
        doubleBinary(mul);
    }

    /**
     * Handles zero and infinity by exact pattern, so +0.0 (all zero bits) becomes
     * 0x8000000000000000. Other NaN patterns reach the general branch, where doubleToLongBits
     * turns them into NaNd.
     */
    public void dneg() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l = Memories.getLong(sp - 4);

        // Returning here skips the write, so the stack slot keeps its original bits.
        if (l == NaNd)
            return;

        if (l == PlusZerod)
            l = MinusZerod;
        else if (l == MinusZerod)
            l = PlusZerod;
        else if (l == PlusInfinityd)
            l = MinusInfinityd;
        else if (l == MinusInfinityd)
            l = PlusInfinityd;
        else {
            double d = -Double.longBitsToDouble(l);
            l = Double.doubleToLongBits(d);
        }
        Memories.setLong(sp - 4, l);
    }

    /**
     * Left operand at sp-12, right at sp-4, result written over the left slot; a code with no case
     * stores 0.0. Example: sub with 5.0 and 2.0 leaves 3.0 at sp-12, and rem uses Java's
     * truncating %, so -5.0 % 3.0 gives -2.0.
     */
    private void doubleBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;

        long l1 = Memories.getLong(sp - 12);
        long l2 = Memories.getLong(sp - 4);

        double d1 = Double.longBitsToDouble(l1);
        double d2 = Double.longBitsToDouble(l2);

        double result = 0;
        switch (operator) {
            case add:
                result = d1 + d2;
                break;
            case sub:
                result = d1 - d2;
                break;
            case mul:
                result = d1 * d2;
                break;
            case div:
                result = d1 / d2;
                break;
            case rem:
                result = d1 % d2;
                break;
        }
        long l = Double.doubleToLongBits(result);
        Memories.setLong(sp - 12, l);
    }

    /**
     * One-argument functions read the double at sp-4 and overwrite it. The three two-argument
     * functions also read the double below it at sp-12 and put the result there. A code with no
     * case stores 0.0.
     */
    private void doubleMath(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        // Counts 4-byte slots below sp for the result address: 1 gives sp-4, and 3 gives sp-12 for
        // the two-operand functions.
        int offset = 1;
        long l = Memories.getLong(sp - 4);

        double d = Double.longBitsToDouble(l);
        double result = 0;
        switch (operator) {
            case log:
                result = Math.log(d);
                break;
            case acos:
                result = Math.acos(d);
                break;
            case asin:
                result = Math.asin(d);
                break;
            case atan:
                result = Math.atan(d);
                break;
            case ceil:
                result = Math.ceil(d);
                break;
            case cos:
                result = Math.cos(d);
                break;
            case exp:
                result = Math.exp(d);
                break;
            case floor:
                result = Math.floor(d);
                break;
            case rint:
                result = Math.rint(d);
                break;
            case sin:
                result = Math.sin(d);
                break;
            case sqrt:
                result = Math.sqrt(d);
                break;
            case tan:
                result = Math.tan(d);
                break;
            case IEEEremainder:
            case pow:
            case atan2:
                // The deeper operand is the first argument: with 2.0 pushed before 10.0, pow
                // computes Math.pow(2.0, 10.0) = 1024.0 and atan2 computes Math.atan2(2.0, 10.0).
                offset = 3;
                // need to pop another double
                long l2 = Memories.getLong(sp - 12);
                double d2 = Double.longBitsToDouble(l2);
                switch (operator) {
                    case IEEEremainder:
                        result = Math.IEEEremainder(d2, d);
                        break;
                    case pow:
                        result = Math.pow(d2, d);
                        break;
                    case atan2:
                        result = Math.atan2(d2, d);
                        break;
                }
                break;
        }
        l = Double.doubleToLongBits(result);
        Memories.setLong(sp - offset * 4, l);
    }

    public void drem() {
        doubleBinary(rem);
    }

    public void dsub() {
        doubleBinary(sub);
    }

    public void exp() {
        doubleMath(exp);
    }

    /**
     * Widening is exact; the double's 8 bytes are written starting at sp, the float's own address,
     * and so extend to sp+7.
     */
    public void f2d() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int j = Memories.getInt(sp);
        long l = Double.doubleToLongBits((double) Float.intBitsToFloat(j));
        Memories.setLong(sp, l);
    }

    /**
     * Java's (int) cast: NaN becomes 0, values truncate toward zero and saturate, so -2.7f gives
     * -2 and 1e20f gives Integer.MAX_VALUE.
     */
    public void f2i() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int j = Memories.getInt(sp);
        Memories.setInt(sp, (int) Float.intBitsToFloat(j));

    }

    /**
     * Same cast rules with a long result, whose 8 bytes are written starting at sp like f2d.
     */
    public void f2l() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int j = Memories.getInt(sp);
        long l = (long) Float.intBitsToFloat(j);
        Memories.setLong(sp, l);
    }

    public void fadd() {
        floatBinary(add);
    }

    /**
     * Left float at sp-4, right at sp, and the -1/0/1 result goes to sp-4; a NaN on either side
     * gives 1.
     */
    public void fcmpg() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i1 = Memories.getInt(sp - 4);
        int i2 = Memories.getInt(sp);
        if (isAnyFloatNaN(i1) || isAnyFloatNaN(i2))
            Memories.setInt(sp - 4, 1);
        else {
            float x = Float.intBitsToFloat(i1);
            float y = Float.intBitsToFloat(i2);

            if (x > y)
                Memories.setInt(sp - 4, 1);
            else if (x < y)
                Memories.setInt(sp - 4, -1);
            else Memories.setInt(sp - 4, 0);
        }
    }

    /**
     * Same as fcmpg except that a NaN gives -1.
     */
    public void fcmpl() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i1 = Memories.getInt(sp - 4);
        int i2 = Memories.getInt(sp);
        if (isAnyFloatNaN(i1) || isAnyFloatNaN(i2))
            Memories.setInt(sp - 4, -1);
        else {
            float x = Float.intBitsToFloat(i1);
            float y = Float.intBitsToFloat(i2);

            if (x > y)
                Memories.setInt(sp - 4, 1);
            else if (x < y)
                Memories.setInt(sp - 4, -1);
            else Memories.setInt(sp - 4, 0);
        }
    }


    public void fdiv() {
        floatBinary(div);
    }


    /**
     * Left float at sp-4, right at sp, and the result bits are written to sp-4. A code with no
     * case leaves f1 unchanged, so the left operand is written back as it was. rem follows Java's
     * float %, so 7.5f % 2f gives 1.5f.
     */
    private void floatBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;

        float f1 = Float.intBitsToFloat(Memories.getInt(sp - 4));
        float f2 = Float.intBitsToFloat(Memories.getInt(sp));

        switch (operator) {
            case add:
                f1 += f2;
                break;
            case sub:
                f1 -= f2;
                break;
            case mul:
                f1 *= f2;
                break;
            case div:
                f1 /= f2;
                break;
            case rem:
                f1 %= f2;
                break;
        }

        Memories.setInt(sp - 4, Float.floatToIntBits(f1));
    }

    public void floor() {
        doubleMath(floor);
    }

    public void fmul() {
        floatBinary(mul);
    }


    /**
     * Switches on raw bits so that the signed zeros and infinities swap directly. The default
     * branch negates, so 1.0f (0x3F800000) becomes 0xBF800000. Any NaN pattern reaching it comes
     * back as NaNf through floatToIntBits.
     */
    public void fneg() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        switch (i) {
            case PlusZerof:
                i = MinusZerof;
                break;
            case MinusZerof:
                i = PlusZerof;
                break;
            case PlusInfinityf:
                i = MinusInfinityf;
                break;
            case MinusInfinityf:
                i = PlusInfinityf;
                break;
            case NaNf:
                break;
            default:
                float f = -Float.intBitsToFloat(i);
                i = Float.floatToIntBits(f);
        }
        Memories.setInt(sp, i);
    }

    public void frem() {
        floatBinary(rem);
    }

    public void fsub() {
        floatBinary(sub);
    }

    /**
     * Every int fits exactly in a double; the 8-byte result is written starting at sp.
     */
    public void i2d() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        double d = i;
        long l = Double.doubleToLongBits(d);
        Memories.setLong(sp, l);
    }


    public void i2f() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        // the int is widened to float before taking its bits
        i = Float.floatToIntBits(i);
        Memories.setInt(sp, i);
    }

    /**
     * Like the other int-family wrappers, cast picks the width through baseTypeBinary: 1 byte, 2
     * short, 3 char, anything else int.
     */
    public void iadd(int cast) {
        baseTypeBinary(add, cast);
    }

    public void iand(int cast) {
        baseTypeBinary(and, cast);
    }

    /**
     * Tests the full int at sp for zero before dividing and passes 0 to throwNew where the
     * unsigned variants pass a message string. Otherwise Java rules apply: -7 / 2 gives -3, and
     * Integer.MIN_VALUE / -1 gives Integer.MIN_VALUE.
     */
    public void idiv(int cast) {
        Interpretor interpretor = S3Scheduler.currentThread();
        if (Memories.getInt((int) interpretor.sp) == 0) {
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException,
                                                 0);
        }
        else
            baseTypeBinary(div, cast);
    }

    public void IEEEremainder() {
        doubleMath(IEEEremainder);
    }

    /**
     * adr goes straight to Memories as an address, not as an offset from sp, and the sum wraps, so
     * Integer.MAX_VALUE plus 1 stores Integer.MIN_VALUE.
     */
    public void iinc(int adr, int value) {
        S3Scheduler.currentThread();
        Memories.setInt(adr, value + Memories.getInt(adr));
    }

    public void imul(int cast) {
        baseTypeBinary(mul, cast);
    }

    /**
     * Narrows the operand, negates it and narrows the result again, so a byte -128 negates to 128
     * and narrows back to -128. A char 1 becomes 65535, and an int Integer.MIN_VALUE stays the
     * same.
     */
    public void ineg(int cast) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        switch (cast) {
            case 1:
                Memories.setInt(sp, (byte) (-(byte) Memories.getInt(sp)));
                break;
            case 2:
                Memories.setInt(sp, (short) (-(short) Memories.getInt(sp)));
                break;
            case 3:
                Memories.setInt(sp, (char) (-(char) Memories.getInt(sp)));
                break;
            default:
                Memories.setInt(sp, -Memories.getInt(sp));
                break;
        }
    }

    /**
     * Routes by cast code to the width-specific helper; 0 and every code other than 1, 2 or 3 go
     * to intBinary.
     */
    public void baseTypeBinary(int operator, int cast) {
        switch (cast) {
            case 1:
                byteBinary(operator);
                break;
            case 2:
                shortBinary(operator);
                break;
            case 3:
                charBinary(operator);
                break;
            default:
                intBinary(operator);
        }
    }

    /**
     * Left int at sp-4, right at sp, result at sp-4, with two's-complement wrap on overflow.
     * Shifts use only the low five bits of the distance by Java's rule, so 1 << 33 gives 2. An
     * unknown code falls back to addition.
     */
    public void intBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int result;
        switch (operator) {
            case and:
                result = Memories.getInt(sp - 4) & Memories.getInt(sp);
                break;
            case mul:
                result = Memories.getInt(sp - 4) * Memories.getInt(sp);
                break;
            case add:
                result = Memories.getInt(sp - 4) + Memories.getInt(sp);
                break;
            case div:
                // idiv and irem test the divisor for zero before calling down to here.
                result = Memories.getInt(sp - 4) / Memories.getInt(sp);
                break;
            case or:
                result = Memories.getInt(sp - 4) | Memories.getInt(sp);
                break;
            case rem:
                result = Memories.getInt(sp - 4) % Memories.getInt(sp);
                break;
            case sub:
                result = Memories.getInt(sp - 4) - Memories.getInt(sp);
                break;
            case shr:
                result = Memories.getInt(sp - 4) >> Memories.getInt(sp);
                break;
            case shl:
                result = Memories.getInt(sp - 4) << Memories.getInt(sp);
                break;
            case ushr:
                result = Memories.getInt(sp - 4) >>> Memories.getInt(sp);
                break;
            case xor:
                result = Memories.getInt(sp - 4) ^ Memories.getInt(sp);
                break;
            default:
                result = Memories.getInt(sp - 4) + Memories.getInt(sp);
        }
        Memories.setInt(sp - 4, result);
    }

    /**
     * Both operands are first narrowed to a signed byte, then the operation runs in int
     * arithmetic, and the result is stored without narrowing back. Example: 0x17F and 1 read as
     * 127 and 1, so add stores 128. Shift distances also come from the narrowed byte, and an
     * unknown code adds.
     */
    public void byteBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int result;
        switch (operator) {
            case and:
                result = (byte) Memories.getInt(sp - 4) & (byte) Memories.getInt(sp);
                break;
            case mul:
                result = (byte) Memories.getInt(sp - 4) * (byte) Memories.getInt(sp);
                break;
            case add:
                result = (byte) Memories.getInt(sp - 4) + (byte) Memories.getInt(sp);
                break;
            case div:
                result = (byte) Memories.getInt(sp - 4) / (byte) Memories.getInt(sp);
                break;
            case or:
                result = (byte) Memories.getInt(sp - 4) | (byte) Memories.getInt(sp);
                break;
            case rem:
                result = (byte) Memories.getInt(sp - 4) % (byte) Memories.getInt(sp);
                break;
            case sub:
                result = (byte) Memories.getInt(sp - 4) - (byte) Memories.getInt(sp);
                break;
            case shr:
                result = (byte) Memories.getInt(sp - 4) >> (byte) Memories.getInt(sp);
                break;
            case shl:
                result = (byte) Memories.getInt(sp - 4) << (byte) Memories.getInt(sp);
                break;
            case ushr:
                result = (byte) Memories.getInt(sp - 4) >>> (byte) Memories.getInt(sp);
                break;
            case xor:
                result = (byte) Memories.getInt(sp - 4) ^ (byte) Memories.getInt(sp);
                break;
            default:
                result = (byte) Memories.getInt(sp - 4) + (byte) Memories.getInt(sp);
        }
        Memories.setInt(sp - 4, result);
    }

    /**
     * Operands are narrowed to unsigned 16-bit chars, so -1 reads as 65535. The int result is
     * stored as is, so adding 65535 and 1 stores 65536. An unknown code adds.
     */
    public void charBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int result;
        switch (operator) {
            case and:
                result = (char) Memories.getInt(sp - 4) & (char) Memories.getInt(sp);
                break;
            case mul:
                result = (char) Memories.getInt(sp - 4) * (char) Memories.getInt(sp);
                break;
            case add:
                result = (char) Memories.getInt(sp - 4) + (char) Memories.getInt(sp);
                break;
            case div:
                result = (char) Memories.getInt(sp - 4) / (char) Memories.getInt(sp);
                break;
            case or:
                result = (char) Memories.getInt(sp - 4) | (char) Memories.getInt(sp);
                break;
            case rem:
                result = (char) Memories.getInt(sp - 4) % (char) Memories.getInt(sp);
                break;
            case sub:
                result = (char) Memories.getInt(sp - 4) - (char) Memories.getInt(sp);
                break;
            case shr:
                result = (char) Memories.getInt(sp - 4) >> (char) Memories.getInt(sp);
                break;
            case shl:
                result = (char) Memories.getInt(sp - 4) << (char) Memories.getInt(sp);
                break;
            case ushr:
                result = (char) Memories.getInt(sp - 4) >>> (char) Memories.getInt(sp);
                break;
            case xor:
                result = (char) Memories.getInt(sp - 4) ^ (char) Memories.getInt(sp);
                break;
            default:
                result = (char) Memories.getInt(sp - 4) + (char) Memories.getInt(sp);
        }
        Memories.setInt(sp - 4, result);
    }

    /**
     * Operands are narrowed to signed 16-bit shorts, so 0x18000 reads as -32768. The int result is
     * stored without narrowing back, and an unknown code adds.
     */
    public void shortBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int result;
        switch (operator) {
            case and:
                result = (short) Memories.getInt(sp - 4) & (short) Memories.getInt(sp);
                break;
            case mul:
                result = (short) Memories.getInt(sp - 4) * (short) Memories.getInt(sp);
                break;
            case add:
                result = (short) Memories.getInt(sp - 4) + (short) Memories.getInt(sp);
                break;
            case div:
                result = (short) Memories.getInt(sp - 4) / (short) Memories.getInt(sp);
                break;
            case or:
                result = (short) Memories.getInt(sp - 4) | (short) Memories.getInt(sp);
                break;
            case rem:
                result = (short) Memories.getInt(sp - 4) % (short) Memories.getInt(sp);
                break;
            case sub:
                result = (short) Memories.getInt(sp - 4) - (short) Memories.getInt(sp);
                break;
            case shr:
                result = (short) Memories.getInt(sp - 4) >> (short) Memories.getInt(sp);
                break;
            case shl:
                result = (short) Memories.getInt(sp - 4) << (short) Memories.getInt(sp);
                break;
            case ushr:
                result = (short) Memories.getInt(sp - 4) >>> (short) Memories.getInt(sp);
                break;
            case xor:
                result = (short) Memories.getInt(sp - 4) ^ (short) Memories.getInt(sp);
                break;
            default:
                result = (short) Memories.getInt(sp - 4) + (short) Memories.getInt(sp);
        }
        Memories.setInt(sp - 4, result);
    }


    public void ior(int cast) {
        baseTypeBinary(or, cast);
    }

    /**
     * Same zero test as idiv. Java's remainder takes the sign of the dividend, so -7 % 3 gives -1.
     */
    public void irem(int cast) {
        Interpretor interpretor = S3Scheduler.currentThread();
        if (Memories.getInt((int) interpretor.sp) == 0) {
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException,
                                                 0);
        }
        else
            baseTypeBinary(rem, cast);
    }

    public void ishl(int cast) {
        baseTypeBinary(shl, cast);
    }

    public void ishr(int cast) {
        baseTypeBinary(shr, cast);
    }

    public void isub(int cast) {
        baseTypeBinary(sub, cast);
    }


    public void iushr(int cast) {
        baseTypeBinary(ushr, cast);
    }

    public void ixor(int cast) {
        baseTypeBinary(xor, cast);
    }

    /**
     * Rounds the long at sp-4 to the nearest double and overwrites the same 8 bytes; 2^53 + 1
     * becomes 2^53.
     */
    public void l2d() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long j = Memories.getLong(sp - 4);
        j = Double.doubleToLongBits((double) j);
        Memories.setLong(sp - 4, j);
    }

    /**
     * Rounds the long at sp-4 to float and writes the 4-byte result at sp-4.
     */
    public void l2f() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long j = Memories.getLong(sp - 4);
        Memories.setInt(sp - 4, Float.floatToIntBits(j));
    }

    public void ladd() {
        longBinary(add);
    }

    public void land() {
        longBinary(and);
    }

    /**
     * The long divisor starting at sp-4 spans the two ints at sp-4 and sp, so it is zero only when
     * both halves are zero.
     */
    public void ldiv() {
        Interpretor interpretor = S3Scheduler.currentThread();
        if (Memories.getInt((int) interpretor.sp) == 0 && Memories.getInt((int) interpretor.sp - 4) == 0) {
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException,
                                                 0);
        }
        else
            longBinary(div);
    }

    public void lmul() {
        longBinary(mul);
    }

    /**
     * Two's-complement negation of the long at sp-4, so Long.MIN_VALUE stays Long.MIN_VALUE.
     */
    public void lneg() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l1 = Memories.getLong(sp - 4);
        l1 = -l1;
        Memories.setLong(sp - 4, l1);
    }

    public void log() {
        doubleMath(log);
    }

    /**
     * Left long at sp-12, right at sp-4, result at sp-12. Shifts are not handled here but in
     * longIntBinary, and an unknown code stores 0.
     */
    public void longBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l1 = Memories.getLong((sp - 12));
        long l2 = Memories.getLong((sp - 4));
        long result;
        switch (operator) {
            case and:
                result = l1 & l2;
                break;
            case mul:
                result = l1 * l2;
                break;
            case add:
                result = l1 + l2;
                break;
            case div:
                result = l1 / l2;
                break;
            case or:
                result = l1 | l2;
                break;
            case rem:
                result = l1 % l2;
                break;
            case sub:
                result = l1 - l2;
                break;

            case xor:
                result = l1 ^ l2;
                break;
            default:
                result = 0;
        }
        Memories.setLong(sp - 12, result);
    }

    /**
     * The long being shifted occupies sp-8 to sp-1 and the int distance sits at sp; the result
     * overwrites the long. Java uses only the low six bits of the distance, so shifting by 65 acts
     * like shifting by 1, and a non-shift code stores 0.
     */
    public void longIntBinary(int operator) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        long l1 = Memories.getLong(sp - 8);
        long i2 = Memories.getInt(sp);
        long result;
        switch (operator) {
            case shr:
                result = l1 >> i2;
                break;
            case shl:
                result = l1 << i2;
                break;
            case ushr:
                result = l1 >>> i2;
                break;
            default:
                result = 0;
        }
        Memories.setLong(sp - 8, result);

    }

    public void lor() {
        longBinary(or);
    }

    /**
     * Tests the whole 8-byte divisor at sp-4 against zero before taking the remainder.
     */
    public void lrem() {
        Interpretor interpretor = S3Scheduler.currentThread();
        if (Memories.getLong((int) interpretor.sp - 4) == 0) {
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException,
                                                 0);
        }
        else
            longBinary(rem);
    }

    public void lshl() {
        longIntBinary(shl);
    }

    public void lshr() {
        longIntBinary(shr);
    }

    public void lsub() {
        longBinary(sub);
    }

    public void lushr() {
        longIntBinary(ushr);
    }

    public void lxor() {
        longBinary(xor);
    }


    public void pow() {
        doubleMath(pow);
    }

    public void rint() {
        doubleMath(rint);
    }

    public void sin() {
        doubleMath(sin);
    }

    public void sqrt() {
        doubleMath(sqrt);
    }

    public void tan() {
        doubleMath(tan);
    }

    /* --------------------------- NatJa extensions --------------------------------- */
    /*------------------- 32 bits ----------------------*/

    private static final long MAX_UINT = 0X00000000FFFFFFFFL;

    // 32 bits
    public void f2ui() {
        // Truncates the float at sp to a long (NaN gives 0), clamps it to 0 through 2^32-1, and
        // stores the low 32 bits. Example: 3.0e9f is stored as the bits of -1294967296, which read
        // unsigned are 3000000000; -5f gives 0 and 5e9f gives 0xFFFFFFFF.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        long l = (long)Float.intBitsToFloat(i);
        if (l > MAX_UINT)
            l = MAX_UINT;
        else if (l < 0)
            l = 0;
        Memories.setInt(sp, (int) l);
    }

    // 32 bits
    public void d2ui() {
        // Same clamping as f2ui, but the double is read from sp-4 and the 32-bit result is written
        // at sp-4.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp - 4;
        long l = Memories.getLong(sp);
        l = (long) Double.longBitsToDouble(l);
        if (l > MAX_UINT)
            l = MAX_UINT;
        else if (l < 0)
            l = 0;
        Memories.setInt(sp, (int) l);
    }

    // 32 bits
    public void ui2d() {
        // The mask widens the int to a long between 0 and 2^32-1, so the sign bit counts as 2^31:
        // -1 becomes 4294967295.0. The double's 8 bytes are written starting at sp.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        long l = Double.doubleToLongBits(i & MAX_UINT);
        Memories.setLong(sp, l);
    }

    // 32 bits
    public void ui2f() {
        // The masked long is rounded to float, so 0xFFFFFFFF gives 4.2949673E9 (2^32), because a
        // float keeps only 24 significant bits.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        i = Float.floatToIntBits(i & MAX_UINT);
        Memories.setInt(sp, i);
    }

    // 64 bits
    public void ul2d() {
        // BigInteger with signum 1 reads the 8 big-endian bytes as an unsigned magnitude, so -1
        // converts to about 1.8446744073709552E19 instead of -1.0.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp - 4;
        long l = Memories.getLong(sp);
        l = Double.doubleToLongBits(new BigInteger(1, fromLongToByteArray(l)).doubleValue());
        Memories.setLong(sp, l);
    }

    // 64 bits
    public void ul2f() {
        // Same unsigned reading as ul2d; the rounded float is written as 4 bytes at sp-4.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp - 4;
        long l = Memories.getLong(sp);
        int i = Float.floatToIntBits(new BigInteger(1, fromLongToByteArray(l)).floatValue());
        Memories.setInt(sp, i);
    }

    // 32 bits
    public void uidiv(int cast) {
        // On a zero divisor at sp, builds a message string and throws with it. Otherwise divides
        // both ints as unsigned values, so 0xFFFFFFFF / 2 gives 2147483647.
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        if (Memories.getInt(sp) == 0) {
            int chars = createDivisionByZeroChars();
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(interpretor.getLoader(), chars);
            // The char array is released only after newString has been given it.
            SolritroRuntimeSupport.free(chars);
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException, msgPtr);
        }
        else {
            long i1 = Memories.getInt(sp - 4) & MAX_UINT;
            long i2 = Memories.getInt(sp) & MAX_UINT;
            int value = (int) (i1 / i2);
            Memories.setInt(sp - 4, value);
        }
    }

    /**
     * The divisor at sp-4 is tested as a whole long. The division runs on unsigned BigIntegers, so
     * -1 / 2 gives 0x7FFFFFFFFFFFFFFF. longValue keeps the low 64 bits, and the quotient never
     * exceeds the dividend, so it fits.
     */
    public void uldiv() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        if (Memories.getLong(sp - 4) == 0) {
            int chars = createDivisionByZeroChars();
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(interpretor.getLoader(), chars);
            SolritroRuntimeSupport.free(chars);
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException, msgPtr);
        }
        else {
            long l1 = Memories.getLong(sp - 12);
            long l2 = Memories.getLong(sp - 4);
            byte[] byteArrayL1 = fromLongToByteArray(l1);
            byte[] byteArrayL2 = fromLongToByteArray(l2);
            BigInteger bigInt1 = new BigInteger(1, byteArrayL1);
            BigInteger bigInt2 = new BigInteger(1, byteArrayL2);
            BigInteger resultBigInt = bigInt1.divide(bigInt2);
            long result = resultBigInt.longValue();
            Memories.setLong(sp - 12, result);
        }
    }

    /**
     * Unsigned 32-bit remainder with the same zero handling as uidiv; 0xFFFFFFFF % 10 is
     * 4294967295 % 10, which gives 5.
     */
    public void uirem(int cast) {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        if (Memories.getInt(sp) == 0) {
            int chars = createDivisionByZeroChars();
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(interpretor.getLoader(), chars);
            SolritroRuntimeSupport.free(chars);
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException, msgPtr);
        }
        else {
            long i1 = Memories.getInt(sp - 4) & MAX_UINT;
            long i2 = Memories.getInt(sp) & MAX_UINT;
            int value = (int) (i1 % i2);
            Memories.setInt(sp - 4, value);
        }
    }

    /**
     * Returns the handle that allocateArray gives for the message characters; each caller frees it
     * with SolritroRuntimeSupport.free once the string is built.
     */
    private int createDivisionByZeroChars() {
        char[] msg = { 'D', 'i', 'v', 'i', 's', 'i', 'o', 'n', ' ', 'b', 'y', ' ', 'z', 'e', 'r', 'o' };
        return SolritroRuntimeSupport.allocateArray(msg);
    }

    /**
     * Unsigned 64-bit remainder through BigInteger, with the same zero handling as uldiv; -1 % 10
     * is (2^64-1) % 10, which gives 5.
     */
    public void ulrem() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        if (Memories.getLong(sp - 4) == 0) {
            int chars = createDivisionByZeroChars();
            int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(interpretor.getLoader(), chars);
            SolritroRuntimeSupport.free(chars);
            S3Scheduler.currentThread().throwNew(interpretor.getLoader(), NameOfArithmeticException, msgPtr);
        }
        else {
            long l1 = Memories.getLong(sp - 12);
            long l2 = Memories.getLong(sp - 4);
            byte[] byteArrayL1 = fromLongToByteArray(l1);
            byte[] byteArrayL2 = fromLongToByteArray(l2);
            BigInteger bigInt1 = new BigInteger(1, byteArrayL1);
            BigInteger bigInt2 = new BigInteger(1, byteArrayL2);
            BigInteger resultBigInt = bigInt1.remainder(bigInt2);
            long result = resultBigInt.longValue();
            Memories.setLong(sp - 12, result);
        }
    }

    /**
     * Returns BigInteger.compareTo of the two values read as unsigned, which is -1, 0 or 1:
     * ulcmp(-1, 1) gives 1 because -1 reads as 2^64-1.
     */
    public int ulcmp(long l1, long l2) {
        byte[] byteArrayL1 = fromLongToByteArray(l1);
        byte[] byteArrayL2 = fromLongToByteArray(l2);
        BigInteger bigInt1 = new BigInteger(1, byteArrayL1);
        BigInteger bigInt2 = new BigInteger(1, byteArrayL2);
        return bigInt1.compareTo(bigInt2);
    }

    /*---------------------- Unsigned version of long to get its real value----------------------*/
    private static final BigInteger MAX_ULONG;

    static {
        // The all-ones pattern read as unsigned gives 2^64-1, the clamp used by f2ul and d2ul.
        long l = 0xFFFFFFFFFFFFFFFFL;
        byte[] byteArrayL = fromLongToByteArray(l);
        MAX_ULONG = new BigInteger(1, byteArrayL);
    }

    /**
     * Big-endian, most significant byte first, which is the order BigInteger(int, byte[]) expects:
     * 0x0102030405060708L gives bytes 1 through 8.
     */
    private static byte[] fromLongToByteArray(final long l) {
        final byte[] byteArray = new byte[8];
        byteArray[0] = (byte) (l >>> 56);
        byteArray[1] = (byte) (l >>> 48);
        byteArray[2] = (byte) (l >>> 40);
        byteArray[3] = (byte) (l >>> 32);
        byteArray[4] = (byte) (l >>> 24);
        byteArray[5] = (byte) (l >>> 16);
        byteArray[6] = (byte) (l >>> 8);
        byteArray[7] = (byte) l;
        return byteArray;
    }

    /**
     * Clamps the float at sp into the unsigned 64-bit range and writes the 8-byte result starting
     * at sp. NaN fails all three comparisons and reaches the last branch, where (long) NaN gives
     * 0.
     */
    public void f2ul() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp;
        int i = Memories.getInt(sp);
        float d = Float.intBitsToFloat(i);

        BigInteger numberBitInt;
        // this maximum is super big
        if (d > MAX_ULONG.floatValue())
            numberBitInt = MAX_ULONG;
        else if (d < 0.0f)
            numberBitInt = BigInteger.ZERO;
        else if (d >= Long.MAX_VALUE) {
            d -= Long.MAX_VALUE;
            numberBitInt = BigInteger.valueOf((long) d);
            numberBitInt = numberBitInt.add(BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE));
        } else {
            numberBitInt = BigInteger.valueOf((long) d);
        }

        // longValue keeps the low 64 bits, so results of 2^63 and above read as negative signed
        // longs while their bits hold the unsigned value.
        Memories.setLong(sp, numberBitInt.longValue());
    }


    /**
     * Same clamping as f2ul for the double at sp-4, with the result written back over the same 8
     * bytes.
     */
    public void d2ul() {
        Interpretor interpretor = S3Scheduler.currentThread();
        int sp = (int) interpretor.sp - 4;
        long l = Memories.getLong(sp);
        double d = Double.longBitsToDouble(l);

        BigInteger numberBitInt;
        // this maximum is super big
        if (d > MAX_ULONG.doubleValue())
            numberBitInt = MAX_ULONG;
        else if (d < 0.0)
            numberBitInt = BigInteger.ZERO;
        else if (d >= Long.MAX_VALUE) {
            d -= Long.MAX_VALUE;
            numberBitInt = BigInteger.valueOf((long) d);
            numberBitInt = numberBitInt.add(BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.ONE));
        } else {
            numberBitInt = BigInteger.valueOf((long) d);
        }

        Memories.setLong(sp, numberBitInt.longValue());
    }

    /**
     * Takes the sign source first, the reverse of Math.copySign's order, so copySignD(-1.0, 3.0)
     * gives -3.0.
     */
    public double copySignD(double sign, double magnitude) {
        return Math.copySign(magnitude, sign);
    }

    public float copySignF(float sign, float magnitude) {
        return Math.copySign(magnitude, sign);
    }

    /**
     * Returns the neighbouring double from start toward direction: nextAfterD(1.0, 2.0) gives
     * 1.0000000000000002.
     */
    public double nextAfterD(double start, double direction) {
        return Math.nextAfter(start, direction);
    }

    /**
     * A float start with a double direction, matching Math.nextAfter(float, double).
     */
    public float nextAfterF(float start, double direction) {
        return Math.nextAfter(start, direction);
    }

    /**
     * Computes d times 2 to the scaleFactor with a single rounding, so scalbD(3.0, 2) gives 12.0.
     */
    public double scalbD(double d, int scaleFactor) {
        return Math.scalb(d, scaleFactor);
    }

    public float scalbF(float f, int scaleFactor) {
        return Math.scalb(f, scaleFactor);
    }

}
