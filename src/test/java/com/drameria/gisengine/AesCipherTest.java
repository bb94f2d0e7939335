/*
 * Tests that AesCipher.processBlocks turns known ciphertext back into its plaintext for 16-, 24-
 * and 32-byte keys, passes a short trailing remainder through unchanged, and handles wider
 * Rijndael blocks. Each case builds a fresh cipher from a key and a block size, then compares
 * whole int arrays.
 */
package com.drameria.gisengine;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class AesCipherTest {

    /**
     * Turns a hex string into one int per two digits, each 0 to 255, so "0a0b" gives {10, 11}; an
     * odd final digit is dropped by the integer division.
     */
    private static int[] hex(String s) {
        int[] bytes = new int[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Prefixes of 32 and 48 hex digits give the 16- and 24-byte keys.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";

    /** FIPS-197 appendix C.1, C.2 and C.3. */
    @Test
    public void decryptsFips197Vectors() {
        int[] plain = hex("00112233445566778899aabbccddeeff");
        assertArrayEquals(plain, new AesCipher(hex(KEY.substring(0, 32)), 16).processBlocks(hex("69c4e0d86a7b0430d8cdb78070b4c55a")));
        assertArrayEquals(plain, new AesCipher(hex(KEY.substring(0, 48)), 16).processBlocks(hex("dda97ca4864cdfe06eaf70a0ec0d7191")));
        assertArrayEquals(plain, new AesCipher(hex(KEY), 16).processBlocks(hex("8ea2b7ca516745bfeafc49904b496089")));
    }

    /** A tail shorter than a block is kept as it is, not lost. */
    @Test
    public void keepsATailShorterThanABlock() {
        assertArrayEquals(hex("00112233445566778899aabbccddeeff0a0b0c"),
                new AesCipher(hex(KEY.substring(0, 32)), 16).processBlocks(hex("69c4e0d86a7b0430d8cdb78070b4c55a0a0b0c")));
    }

    /** Rijndael with 24- and 32-byte blocks; the default constructor uses a zero 24-byte key. */
    @Test
    public void decryptsWiderBlocks() {
        assertArrayEquals(hex(KEY), new AesCipher(hex(KEY), 32).processBlocks(
                hex("623d2bd4ca3796dc3d02ecf2f37fb637fd3da58509cebb67ab9265b04db51e7d")));
        // new int[24] holds 24 zeros, one block for the default cipher.
        assertArrayEquals(new int[24], new AesCipher().processBlocks(hex("c6348be20007bac4a8bd62890c8147a2432e760e9a9f9ab8")));
    }
}
