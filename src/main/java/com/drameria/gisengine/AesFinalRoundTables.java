package com.drameria.gisengine;

/** table[k][b] = InvS(b) in byte k: the last decryption round. */
final class AesFinalRoundTables {
    /**
     * No InvMixColumns here, because the last decryption round leaves it out.
     */
    static final long[][] table = AesDecryptTables.spread(AesDecryptTables.INV_SBOX);
}
