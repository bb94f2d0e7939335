package com.drameria.gisengine;

/** InvMixColumns of b in byte k: turns round keys into those of the equivalent inverse cipher. */
final class AesEncryptTables {
    static final long[][] table;

    static {
        int[] identity = new int[256];
        for (int b = 0; b < 256; b++) {
            identity[b] = b;
        }
        // Identity values give InvMixColumns of the raw byte, with no InvS.
        table = AesDecryptTables.invMix(identity);
    }
}
