package com.drameria.gisengine;

/**
 * table[k][b] = S(b) in byte k of a little-endian word (the key schedule's SubWord). Also holds the
 * FIPS-197 GF(2^8) arithmetic the other AES tables are built from.
 */
final class AesDecryptTables {

    static final int[] SBOX = new int[256];
    static final int[] INV_SBOX = new int[256];
    static final long[][] table;

    static {
        for (int b = 0; b < 256; b++) {
            int inv = 0;
            // Brute-force search for the inverse; 0 has none, so it keeps inv 0, as the standard
            // requires.
            while (b != 0 && gmul(b, inv) != 1) {
                inv++;
            }
            int s = inv;
            for (int r = 1; r <= 4; r++) {
                // Affine step: inv XOR-ed with itself rotated left by 1 to 4 bits within the byte.
                s ^= ((inv << r) | (inv >> (8 - r))) & 0xff;
            }
            // Adds the FIPS-197 affine constant.
            SBOX[b] = s ^ 0x63;
            // Filling the inverse this way relies on SBOX being a permutation of 0 to 255.
            INV_SBOX[SBOX[b]] = b;
        }
        table = spread(SBOX);
    }

    /** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    static int gmul(int a, int b) {
        int p = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                p ^= a;
            }
            // When the top bit shifts out, XOR-ing 0x11b reduces modulo the field polynomial and
            // keeps a within 8 bits.
            a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0);
        }
        return p;
    }

    /** table[k][b] = values[b] << 8k. */
    static long[][] spread(int[] values) {
        long[][] t = new long[4][256];
        for (int k = 0; k < 4; k++) {
            for (int b = 0; b < 256; b++) {
                // In table[3] a value reaches bit 31; the long keeps it positive.
                t[k][b] = (long) values[b] << (8 * k);
            }
        }
        return t;
    }

    /**
     * InvMixColumns by table: table[k][b] is the column made by byte k holding values[b], i.e.
     * byte r = values[b] * {0e,0b,0d,09}[(k - r) & 3].
     */
    static long[][] invMix(int[] values) {
        int[] c = {0x0e, 0x0b, 0x0d, 0x09};
        long[][] t = new long[4][256];
        for (int k = 0; k < 4; k++) {
            for (int b = 0; b < 256; b++) {
                for (int r = 0; r < 4; r++) {
                    // & 3 wraps negative differences: k 0 and r 1 gives index 3, so the factor is
                    // 0x09.
                    t[k][b] |= (long) gmul(values[b], c[(k - r) & 3]) << (8 * r);
                }
            }
        }
        return t;
    }
}
