package com.drameria.gisengine;

/** InvMixColumns of InvS(b) in byte k: one inner decryption round. */
final class AesInverseTables {
    /**
     * Reading INV_SBOX first runs AesDecryptTables' static block, which fills it.
     */
    static final long[][] table = AesDecryptTables.invMix(AesDecryptTables.INV_SBOX);
}
