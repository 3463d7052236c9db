/*
 * Stores a non-negative integer as decimal blocks of 18 digits in a long array. The most
 * significant block is at index 0 and the least significant at maxSize-1, and lastFilled marks the
 * highest block in use. multiplyByXExpY, add, sub and divideByTen change the blocks in place and
 * move lastFilled. The fill methods write decimal digits right to left into a caller's char array
 * from a copy, so the number is left unchanged.
 */
package ist.s3.lang.support;

/**
 * Multi-precision arithmetic.
 */
public class BigInt {

	final static int defaultMaxSize = 10;
	final static long tenExpEighteen = 1000000000000000000L;
	final static long tenExpSeventeen = 100000000000000000L;

	int maxSize;
	long[] value;
	/**
	 * Index of the most significant block in use; most loops here start at it and skip the blocks
	 * above.
	 */
	public int lastFilled;
	
	/**
	 * Right-aligns val: a 3-element val with the default size of 10 fills blocks 7 to 9 and sets
	 * lastFilled to 7.
	 */
	public BigInt(long[] val) {
		this.maxSize = defaultMaxSize;
		this.value = new long[maxSize];
		boolean isNull = (val == null);
		System.arraycopy(val, 0, this.value, maxSize - val.length, val.length);
		lastFilled = maxSize - val.length;
	}

	public BigInt(int capacity, long[] val) {
		this.maxSize = capacity;
		this.value = new long[maxSize];
		boolean isNull = (val == null);
		System.arraycopy(val, 0, this.value, maxSize - val.length, val.length);
		lastFilled = maxSize - val.length;
	}

    public BigInt(int value) {
        this.maxSize = defaultMaxSize;
        this.lastFilled = maxSize - 1;
        this.value = new long[maxSize];
        this.value[maxSize - 1] = value;
    }

	public BigInt(int capacity, int value) {
		this.maxSize = capacity;
		this.lastFilled = maxSize - 1;
		this.value = new long[maxSize];
		this.value[maxSize - 1] = value;
	}
	
	public BigInt(long value) {
        this.maxSize = defaultMaxSize;
        this.lastFilled = maxSize - 1;
        this.value = new long[maxSize];
        this.value[maxSize - 1] = value;
    }
	
	public BigInt(int capacity, long value) {
		this.maxSize = capacity;
		this.lastFilled = maxSize - 1;
		this.value = new long[maxSize];
		this.value[maxSize - 1] = value;
	}
	
	/**
	 * Multiplies by x, y times, walking the used blocks from most to least significant and
	 * carrying the part at or above 10^18 into the block above. Example: x=2 on a block of 6e17
	 * gives 1.2e18, so 1 goes up and 2e17 stays, and lastFilled drops if this was the top block. A
	 * negative product means the long overflowed, and a carry out of block 0 means the array is
	 * full.
	 */
	public void multiplyByXExpY(long x, long y) 
	throws BigIntOverFlowException, BigIntInternalOverFlowException {
		long res;
		long[] localVal = value;
		int localLastFilled = lastFilled;
		for (int i = 0; i < y; i++) {
			for (int j = localLastFilled; j < maxSize; j++) {
				res = localVal[j] * x;
				if (res < 0L) {
					throw new BigIntInternalOverFlowException("BigInt::multiplyByTwo(): Error internal overflow");
				}
				if (res >= tenExpEighteen) {
					if (j == 0) {
						throw new BigIntOverFlowException("BigInt::multiplyByTwo(): Error, the BigInt is full!");
					}
					localVal[j - 1] += (res / tenExpEighteen);
					localVal[j] = res % tenExpEighteen;
					if (j == localLastFilled) {
						localLastFilled--;
					}
				} else {
					localVal[j] = res;
				}
			}
		}
		lastFilled = localLastFilled;
	}

	public boolean isZero() {
		int i;
		int localLastFilled = lastFilled;
		long[] localVal = value;
		for (i = maxSize - 1; i >= localLastFilled; i--) {
			if (localVal[i] != 0L) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 10^18 is a multiple of ten, so the number's lowest digit is the last block's lowest digit.
	 */
	public long getValModuloTen() {
		return value[maxSize - 1] % 10L;
	 }

	/**
	 * The last block is divided first, then each higher block pushes its remainder digit, times
	 * 10^17, into the block below. A divided block is under 10^17, so it stays under 10^18.
	 * Example: blocks [1][0] become [0][1e17]. Returns the digit removed.
	 */
	public long divideByTen() {
		long[] localVal = value;
		int localLastFilled = lastFilled;
		final long modulo = localVal[maxSize - 1] % 10L;
		localVal[maxSize - 1] = localVal[maxSize - 1] / 10L;

		for (int i = maxSize - 2; i >= localLastFilled; i--) {
			localVal[i + 1] += (localVal[i] % 10L) * tenExpSeventeen;
			localVal[i] /= 10L;
		}

		// Dividing by ten can empty only the top block, so one step of lastFilled is enough.
		if (localVal[localLastFilled] == 0L && localLastFilled < maxSize - 1) {
			localLastFilled++;
		}
		lastFilled = localLastFilled;

		return modulo;
	}

	/**
	 * Adds to the last block and ripples any carry upward, each full block losing 10^18 and adding
	 * one above. A negative last block throws instead of borrowing.
	 */
	public void add(int val) 
	throws BigIntInternalOverFlowException {
		long[] localVal = value;
		int localLastFilled = lastFilled;
		localVal[maxSize - 1] += val;
		int i = 0;

		if (localVal[maxSize - 1] >= tenExpEighteen) {
			localVal[maxSize - 1] -= tenExpEighteen;
			i = maxSize - 2;
			localVal[i] += 1L;
			while (localVal[i] >= tenExpEighteen) {
				localVal[i] -= tenExpEighteen;
				i--;
				localVal[i] += 1L;
			}
			if (localLastFilled > i) {
				lastFilled = i;
			}
		} else if (localVal[maxSize - 1] < 0L) {
			throw new BigIntInternalOverFlowException("");
		}
	}

	/**
	 * Borrows when the last block is smaller than val: the shortfall is taken from 10^18, zero
	 * blocks above become 10^18-1, and the first non-zero block loses one. Example: [1][5] minus 7
	 * gives [0][10^18-2]. Running past block 0 means the result would be negative.
	 */
	public void sub(int val) throws BigIntInternalOverFlowException, BigIntOverFlowException {
		long[] localVal = value;
		int localLastFilled = lastFilled;
		if (localVal[maxSize - 1] >= val) {
			localVal[maxSize - 1] -= val;
		} else {
			long rest = val - localVal[maxSize - 1];
			localVal[maxSize - 1] = tenExpEighteen - rest;
			int i = maxSize - 2;
			try {
				while (localVal[i] == 0L) {
					localVal[i] = tenExpEighteen - 1;
					i--;
				}
				localVal[i] -= 1;
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new BigIntOverFlowException("Substraction made a negative integer");
			}
		}
	}

	/**
	 * Zero is skipped because its last digit is always 0 and the loop would never end; 1200
	 * becomes 12 and returns 2.
	 */
	public int removeTrailingZeros() {
		int nbZeros = 0;
		if (!this.isZero()) {
			long[] localVal = value;
			while (localVal[maxSize - 1] % 10L == 0L) {
				nbZeros++;
				this.divideByTen();
			}
		}
		return nbZeros;
	}

	/**
	 * Returns the unused part of atMost: 1200 with atMost 5 becomes 12 and returns 3.
	 */
	public int removeTrailingZeros(int atMost) {
		if (!this.isZero()) {
			long[] localVal = value;
			while ((localVal[maxSize - 1] % 10L == 0L) && (atMost > 0)) {
				this.divideByTen();
				atMost--;
			}
		}
		return atMost;
	}

	/**
	 * Prints the top block unpadded and later blocks padded to 18 digits, with each followed by
	 * '|'; 10^18+5 prints as |1|000000000000000005|.
	 */
	public String toString() {
		int i,j;
		StringBuilder sb = new StringBuilder("|");
		sb.append(Long.toString(value[lastFilled])).append('|');
		String s;
		for (i = lastFilled + 1; i < maxSize; i++) {
			s = Long.toString(value[i]);
			if (i != lastFilled) {
				for (j = 0; j < (18 - s.length()); j++) {
					sb.append('0');
				}
			}
			sb.append(s).append('|');
		}
		return sb.toString();
	}

	public int getMaxNbDigits() {
		return 18 * (maxSize - lastFilled);
	}

	public int fillWithValue(char[] chars, int position) {
		return fillWithValueWithoutLast(0, chars, position);
	}

	/**
	 * Writes the digits without the nbRemove lowest ones, ending at position, and returns the
	 * index just left of the last char written. Lower blocks are zero-padded and the top block is
	 * not, so a zero top block writes nothing.
	 */
	public int fillWithValueWithoutLast(int nbRemove, final char[] chars, int position) {
		int i = 0;
		int curBlock;
        int localLastFilled = lastFilled;
		long[] valueCopy = new long[maxSize];
		System.arraycopy(value, 0, valueCopy, 0, maxSize);
		// we first use the first blocks that are entirely used
		int lastBlock = maxSize - 1 - (nbRemove / 18);
		int nbRemoveBlock = nbRemove % 18;
		for (i = nbRemoveBlock; i > 0; i--) {
			valueCopy[lastBlock] /= 10;
		}
		for (curBlock = lastBlock; curBlock > localLastFilled; curBlock--) {
			int nbDigits = 18 - nbRemoveBlock;
			while (valueCopy[curBlock] != 0L) {
				chars[position] = (char) (valueCopy[curBlock]%10L + (long)'0');
				position--;
				nbDigits--;
				valueCopy[curBlock] /= 10L;
			}
			while (nbDigits > 0) {
				chars[position] = '0';
				position--;
				nbDigits--;
			}
			nbRemoveBlock = 0;
		}
		// then the first block that might not be used entirely
		if (curBlock >= localLastFilled) {
			while (valueCopy[localLastFilled] != 0L) {
				chars[position] = (char) (valueCopy[localLastFilled]%10L + (long)'0');
				position--;
				valueCopy[localLastFilled] /= 10L;
			}
		}
		return position;
	}

	/**
	 * Writes only the nbDigits lowest digits from position leftward, then sets every slot from
	 * there down to index 0 to '0'.
	 */
	public void fillWithLast(int nbDigits, final char[] chars, int position) 
	throws ArrayIndexOutOfBoundsException {
		int curBlock;
		int localLastFilled = lastFilled;
		long[] valueCopy = new long[maxSize];
		System.arraycopy(value, 0, valueCopy, 0, maxSize);
		for (curBlock = valueCopy.length - 1; ( (nbDigits > 0) && (curBlock > localLastFilled) ); curBlock--) {
			int remainingDigits = 18;
			while ((nbDigits > 0) && (valueCopy[curBlock] != 0L)) {
				chars[position] = (char) (valueCopy[curBlock]%10L + (long)'0');
				position--;
				remainingDigits--;
				nbDigits--;
				valueCopy[curBlock] /= 10L;
			}
			while ((nbDigits > 0) && (remainingDigits > 0)) {
				chars[position] = '0';
				position--;
				nbDigits--;
				remainingDigits--;
			}
		}
		while ((nbDigits > 0) && (valueCopy[localLastFilled] != 0L)) {
			chars[position] = (char) (valueCopy[localLastFilled]%10L + (long)'0');
			position--;
			nbDigits--;
			valueCopy[localLastFilled] /= 10L;
		}
		try {
			while (position >= 0) {
				chars[position--] = '0';
			}
		} catch (ArrayIndexOutOfBoundsException e) {}
	}

}
