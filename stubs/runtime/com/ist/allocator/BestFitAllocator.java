// Stands in for com.ist.allocator.BestFitAllocator, the heap allocator of the translator's support
// runtime, which is not available.
package com.ist.allocator;

import solriTro.lang.Memories;
import solriTro.lang.support.AllocationOutOfMemory;

/**
 * Best-fit allocator over the simulated memory, with boundary tags kept in its int view.
 * A chunk at c has the header word size|INUSE|PINUSE and gives the caller c+4; a free chunk
 * holds its list links at c+4 and c+8 and its size again in its last word. Chunks below 512
 * bytes go to exact-size bins, bigger ones to one bin per power of two. The chunk at top
 * reaches the end of memory and is not in any bin.
 */
public final class BestFitAllocator {

    private static final int INUSE = 1, PINUSE = 2, MIN_CHUNK = 16, SMALL = 512;
    private static final int NBINS = SMALL / 4 + 23;
    private static final int BASE = 16;
    private static final int[] bins = new int[NBINS];
    private static int top = -1, topSize;
    /** Number and bytes of the chunks in use. */
    public static int usedChunks, usedBytes;

    private BestFitAllocator() {
    }

    private static int binOf(int size) {
        return size < SMALL ? size >> 2 : SMALL / 4 + 22 - Integer.numberOfLeadingZeros(size);
    }

    private static void link(int c, int size) {
        int[] m = Memories.intMemory;
        m[c >> 2] = size | PINUSE;
        m[(c + size - 4) >> 2] = size;
        int b = binOf(size), first = bins[b];
        m[(c + 4) >> 2] = first;
        m[(c + 8) >> 2] = 0;
        if (first != 0) {
            m[(first + 8) >> 2] = c;
        }
        bins[b] = c;
    }

    private static void unlink(int c, int size) {
        int[] m = Memories.intMemory;
        int next = m[(c + 4) >> 2], prev = m[(c + 8) >> 2];
        if (prev == 0) {
            bins[binOf(size)] = next;
        } else {
            m[(prev + 4) >> 2] = next;
        }
        if (next != 0) {
            m[(next + 8) >> 2] = prev;
        }
    }

    /** Returns a 4-aligned block of at least bytes bytes, never 0. */
    public static synchronized int malloc(int bytes, int callerAddress) {
        int[] m = Memories.intMemory;
        if (top < 0) {
            top = BASE;
            topSize = (m.length << 2) - BASE;
            m[top >> 2] = topSize | PINUSE;
        }
        if (bytes < 0 || bytes > 0x7FFFFFF0) {
            throw new AllocationOutOfMemory("malloc " + bytes);
        }
        int need = (bytes + 7) & ~3;
        if (need < MIN_CHUNK) {
            need = MIN_CHUNK;
        }
        int c = 0, size = 0;
        for (int b = binOf(need); b < NBINS && c == 0; b++) {
            // a small bin holds a single size; a large one is searched for its best fit
            for (int p = bins[b]; p != 0; p = m[(p + 4) >> 2]) {
                int s = m[p >> 2] & ~3;
                if (s >= need && (c == 0 || s < size)) {
                    c = p;
                    size = s;
                    if (s == need || b < SMALL / 4) {
                        break;
                    }
                }
            }
        }
        if (c != 0) {
            unlink(c, size);
            if (size - need >= MIN_CHUNK) {
                link(c + need, size - need);
                size = need;
            } else {
                m[(c + size) >> 2] |= PINUSE;
            }
        } else {
            if (topSize - need < MIN_CHUNK) {
                throw new AllocationOutOfMemory("heap full: " + bytes + " bytes asked, " + usedBytes + " in use");
            }
            c = top;
            size = need;
            top += need;
            topSize -= need;
            m[top >> 2] = topSize | PINUSE;
        }
        m[c >> 2] = size | INUSE | (m[c >> 2] & PINUSE);
        usedChunks++;
        usedBytes += size;
        return c + 4;
    }

    /** Gives back a block returned by malloc. */
    public static synchronized void free(int ptr) {
        int[] m = Memories.intMemory;
        int c = ptr - 4, head = m[c >> 2], size = head & ~3;
        usedChunks--;
        usedBytes -= size;
        if ((head & PINUSE) == 0) {
            int prevSize = m[(c - 4) >> 2];
            c -= prevSize;
            unlink(c, prevSize);
            size += prevSize;
        }
        int next = c + size;
        if (next == top) {
            top = c;
            topSize += size;
            m[c >> 2] = topSize | PINUSE;
            return;
        }
        int nextHead = m[next >> 2];
        if ((nextHead & INUSE) == 0) {
            unlink(next, nextHead & ~3);
            size += nextHead & ~3;
        } else {
            m[next >> 2] = nextHead & ~PINUSE;
        }
        link(c, size);
    }
}
