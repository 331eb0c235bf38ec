/*
 * Encrypts or decrypts one byte at a time with the ARC4 keystream: the constructor scrambles a
 * 256-entry permutation using the key, and cipher advances that permutation for each byte.
 */
package com.renrevia.util.crypto;

/**
 * ARC4 stream cipher.
 *
 */
public class ARCFOUR {
	private int[] state = new int[256];

	private int x;

	private int y;

	public ARCFOUR(byte[] key) {
		for (int i = 0; i < 256; i++) {
			state[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// Key bytes are reused cyclically.
			int k = key[(i % key.length)] & 0xFF;
			j = (k + state[i] + j) % 256;
			int t = state[i];
			state[i] = state[j];
			state[j] = t;
		}
	}

	public byte cipher(byte b) {
		int bval = b & 0xFF;
		x = (x + 1) & 0xFF;
		y = (y + state[x]) & 0xFF;
		int xval = state[x];
		int yval = state[y];
		state[x] = yval;
		state[y] = xval;
		return (byte) (state[(xval + yval) & 0xFF] ^ bval);
	}
}
