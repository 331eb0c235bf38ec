/*
 * Computes MD5 digests incrementally. Each update call feeds bytes one by one into a 64-entry
 * block, and every full block is mixed into the four chaining words A to D. The first value call
 * appends the padding and the bit length, then caches the 16-byte digest. reset restores the
 * starting state so the instance can hash a new message. main hashes each named file, then shows
 * that split updates and a reset instance both give the digest of "hello".
 */
package com.renrevia.util.crypto;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

/**
 * MD5 Message Digest implementation.
 *
 */
public class MD5 {

	static {
		String s =
		  "$Id: MD5.java 42649 2012-06-18 16:26:55Z builder@vcs.example $";
	}

    /**
     * Default constructor.
     */
    public MD5() {
    }

    /**
     * Reset after calculating a digest.
     */
    public void reset() {
		// These are the same constants as the field initializers, so a reset instance hashes like
		// a new one; clearing result makes value compute a fresh digest.
		A = 0x67452301;
		B = 0xefcdab89;
		C = 0x98badcfe;
		D = 0x10325476;

		block = new int[64];
		result = null;
		length = 0;
		count = 0;
    }

    /**
     * Each of the four step helpers mixes b, c and d through its own boolean function, adds the
     * message word x and the constant t, rotates left by s and adds b; with s = 7 the rotation is
     * (a << 7) | (a >>> 25).
     */
    private static int round1(int a, int b, int c, int d, int x, int s,
      int t) {
		a += (b & c) | (~b & d);
		a += x;
		a += t;
		return b + ((a << s) | (a >>> (32 - s)));
    }

    private static int round2(int a, int b, int c, int d, int x, int s,
      int t) {
		a += (b & d) | (c & ~d);
		a += x;
		a += t;
		return b + ((a << s) | (a >>> (32 - s)));
    }

    private static int round3(int a, int b, int c, int d, int x, int s,
      int t) {
		a += b ^ c ^ d;
		a += x;
		a += t;
		return b + ((a << s) | (a >>> (32 - s)));
    }

    private static int round4(int a, int b, int c, int d, int x, int s,
      int t) {
		a += c ^ (b | ~d);
		a += x;
		a += t;
		return b + ((a << s) | (a >>> (32 - s)));
    }

    /**
     * Saves the chaining words, folds the 64 buffered bytes into 16 little-endian words, runs 64
     * steps, then adds the saved values back.
     */
    private void processBlock() {
		final int A2 = A;
		final int B2 = B;
		final int C2 = C;
		final int D2 = D;

		// block holds sign-extended byte values, so each entry is masked with 0xFF before
		// shifting; bytes 01 02 03 04 become the word 0x04030201.
		int[] myblock =
		  {
		  block[0] & 0xFF | (block[1] & 0xFF) << 8 |
		  (block[2] & 0xFF) << 16 | (block[3] & 0xFF) << 24,

		  block[4] & 0xFF | (block[5] & 0xFF) << 8 |
		  (block[6] & 0xFF) << 16 |  (block[7] & 0xFF) << 24,

		  block[8] & 0xFF | (block[9] & 0xFF) << 8 |
		  (block[10] & 0xFF) << 16 | (block[11] & 0xFF) << 24,

		  block[12] & 0xFF | (block[13] & 0xFF) << 8 |
		  (block[14] & 0xFF) << 16 | (block[15] & 0xFF) << 24,

		  block[16] & 0xFF | (block[17] & 0xFF) << 8 |
		  (block[18] & 0xFF) << 16 | (block[19] & 0xFF) << 24,

		  block[20] & 0xFF | (block[21] & 0xFF) << 8 |
		  (block[22] & 0xFF) << 16 | (block[23] & 0xFF) << 24,

		  block[24] & 0xFF | (block[25] & 0xFF) << 8 |
		  (block[26] & 0xFF) << 16 | (block[27] & 0xFF) << 24,

		  block[28] & 0xFF | (block[29] & 0xFF) << 8 |
		  (block[30] & 0xFF) << 16 | (block[31] & 0xFF) << 24,

		  block[32] & 0xFF | (block[33] & 0xFF) << 8 |
		  (block[34] & 0xFF) << 16 | (block[35] & 0xFF) << 24,

		  block[36] & 0xFF | (block[37] & 0xFF) << 8 |
		  (block[38] & 0xFF) << 16 | (block[39] & 0xFF) << 24,

		  block[40] & 0xFF | (block[41] & 0xFF) << 8 |
		  (block[42] & 0xFF) << 16 | (block[43] & 0xFF) << 24,

		  block[44] & 0xFF | (block[45] & 0xFF) << 8 |
		  (block[46] & 0xFF) << 16 | (block[47] & 0xFF) << 24,

		  block[48] & 0xFF | (block[49] & 0xFF) << 8 |
		  (block[50] & 0xFF) << 16 | (block[51] & 0xFF) << 24,

		  block[52] & 0xFF | (block[53] & 0xFF) << 8 |
		  (block[54] & 0xFF) << 16 | (block[55] & 0xFF) << 24,

		  block[56] & 0xFF | (block[57] & 0xFF) << 8 |
		  (block[58] & 0xFF) << 16 | (block[59] & 0xFF) << 24,

		  block[60] & 0xFF | (block[61] & 0xFF) << 8 |
		  (block[62] & 0xFF) << 16 | (block[63] & 0xFF) << 24,
		  };

		// Steps rotate the roles A, D, C, B, and round one reads the words in order 0 to 15.
		A = round1(A, B, C, D,  myblock[ 0],  7, 0xd76aa478);
		D = round1(D, A, B, C,  myblock[ 1], 12, 0xe8c7b756);
		C = round1(C, D, A, B,  myblock[ 2], 17, 0x242070db);
		B = round1(B, C, D, A,  myblock[ 3], 22, 0xc1bdceee);
		A = round1(A, B, C, D,  myblock[ 4],  7, 0xf57c0faf);
		D = round1(D, A, B, C,  myblock[ 5], 12, 0x4787c62a);
		C = round1(C, D, A, B,  myblock[ 6], 17, 0xa8304613);
		B = round1(B, C, D, A,  myblock[ 7], 22, 0xfd469501);
		A = round1(A, B, C, D,  myblock[ 8],  7, 0x698098d8);
		D = round1(D, A, B, C,  myblock[ 9], 12, 0x8b44f7af);
		C = round1(C, D, A, B,  myblock[10], 17, 0xffff5bb1);
		B = round1(B, C, D, A,  myblock[11], 22, 0x895cd7be);
		A = round1(A, B, C, D,  myblock[12],  7, 0x6b901122);
		D = round1(D, A, B, C,  myblock[13], 12, 0xfd987193);
		C = round1(C, D, A, B,  myblock[14], 17, 0xa679438e);
		B = round1(B, C, D, A,  myblock[15], 22, 0x49b40821);
		// Round two reads word (1 + 5i) mod 16: 1, 6, 11, 0, 5 and so on.
		A = round2(A, B, C, D,  myblock[ 1],  5, 0xf61e2562);
		D = round2(D, A, B, C,  myblock[ 6],  9, 0xc040b340);
		C = round2(C, D, A, B,  myblock[11], 14, 0x265e5a51);
		B = round2(B, C, D, A,  myblock[ 0], 20, 0xe9b6c7aa);
		A = round2(A, B, C, D,  myblock[ 5],  5, 0xd62f105d);
		D = round2(D, A, B, C,  myblock[10],  9, 0x02441453);
		C = round2(C, D, A, B,  myblock[15], 14, 0xd8a1e681);
		B = round2(B, C, D, A,  myblock[ 4], 20, 0xe7d3fbc8);
		A = round2(A, B, C, D,  myblock[ 9],  5, 0x21e1cde6);
		D = round2(D, A, B, C,  myblock[14],  9, 0xc33707d6);
		C = round2(C, D, A, B,  myblock[ 3], 14, 0xf4d50d87);
		B = round2(B, C, D, A,  myblock[ 8], 20, 0x455a14ed);
		A = round2(A, B, C, D,  myblock[13],  5, 0xa9e3e905);
		D = round2(D, A, B, C,  myblock[ 2],  9, 0xfcefa3f8);
		C = round2(C, D, A, B,  myblock[ 7], 14, 0x676f02d9);
		B = round2(B, C, D, A,  myblock[12], 20, 0x8d2a4c8a);
		// Round three reads word (5 + 3i) mod 16: 5, 8, 11, 14, 1 and so on.
		A = round3(A, B, C, D,  myblock[ 5],  4, 0xfffa3942);
		D = round3(D, A, B, C,  myblock[ 8], 11, 0x8771f681);
		C = round3(C, D, A, B,  myblock[11], 16, 0x6d9d6122);
		B = round3(B, C, D, A,  myblock[14], 23, 0xfde5380c);
		A = round3(A, B, C, D,  myblock[ 1],  4, 0xa4beea44);
		D = round3(D, A, B, C,  myblock[ 4], 11, 0x4bdecfa9);
		C = round3(C, D, A, B,  myblock[ 7], 16, 0xf6bb4b60);
		B = round3(B, C, D, A,  myblock[10], 23, 0xbebfbc70);
		A = round3(A, B, C, D,  myblock[13],  4, 0x289b7ec6);
		D = round3(D, A, B, C,  myblock[ 0], 11, 0xeaa127fa);
		C = round3(C, D, A, B,  myblock[ 3], 16, 0xd4ef3085);
		B = round3(B, C, D, A,  myblock[ 6], 23, 0x04881d05);
		A = round3(A, B, C, D,  myblock[ 9],  4, 0xd9d4d039);
		D = round3(D, A, B, C,  myblock[12], 11, 0xe6db99e5);
		C = round3(C, D, A, B,  myblock[15], 16, 0x1fa27cf8);
		B = round3(B, C, D, A,  myblock[ 2], 23, 0xc4ac5665);
		// Round four reads word 7i mod 16: 0, 7, 14, 5 and so on.
		A = round4(A, B, C, D,  myblock[ 0],  6, 0xf4292244);
		D = round4(D, A, B, C,  myblock[ 7], 10, 0x432aff97);
		C = round4(C, D, A, B,  myblock[14], 15, 0xab9423a7);
		B = round4(B, C, D, A,  myblock[ 5], 21, 0xfc93a039);
		A = round4(A, B, C, D,  myblock[12],  6, 0x655b59c3);
		D = round4(D, A, B, C,  myblock[ 3], 10, 0x8f0ccc92);
		C = round4(C, D, A, B,  myblock[10], 15, 0xffeff47d);
		B = round4(B, C, D, A,  myblock[ 1], 21, 0x85845dd1);
		A = round4(A, B, C, D,  myblock[ 8],  6, 0x6fa87e4f);
		D = round4(D, A, B, C,  myblock[15], 10, 0xfe2ce6e0);
		C = round4(C, D, A, B,  myblock[ 6], 15, 0xa3014314);
		B = round4(B, C, D, A,  myblock[13], 21, 0x4e0811a1);
		A = round4(A, B, C, D,  myblock[ 4],  6, 0xf7537e82);
		D = round4(D, A, B, C,  myblock[11], 10, 0xbd3af235);
		C = round4(C, D, A, B,  myblock[ 2], 15, 0x2ad7d2bb);
		B = round4(B, C, D, A,  myblock[ 9], 21, 0xeb86d391);

		// int addition wraps modulo 2^32, which is the arithmetic the digest uses.
		A += A2;
		B += B2;
		C += C2;
		D += D2;
    }

    /**
     * Compresses the block as soon as the 64th byte arrives and restarts the count; length is left
     * alone here, so padding added by finish is not counted as message data.
     */
    private void add(int b) {
		block[count++] = b;
		if (count == 64) {
			processBlock();
			count = 0;
		}
    }

    /**
     * Add input bytes to the digest.
     * Behaviour when adding more bytes after retrieving the value is undefined.
     * @param input the input bytes.
     * @param idx offset.
     * @param bytes number of bytes.
     */
    public void update(byte[] input, int idx, int bytes) {
		for (int i = 0; i < bytes; i++) {
			add(input[idx++]);
		}
		length += bytes;
    }

    /**
     * Add the UTF-8 bytes of a string to the digest.
     * Behaviour when adding more bytes after retrieving the value is undefined.
     * @param input the input string.
     */
    public void update(String input) {
		try {
			byte[] bytes = input.getBytes("UTF-8");
			update(bytes, 0, bytes.length);
		} catch (UnsupportedEncodingException ex) {
			// This will never happen .
			throw new RuntimeException(ex);
		}
    }

    /**
     * Finish the digest.
     */
    private void finish() {
		// pad is the number of bytes from 0x80 up to the point where 8 bytes remain in a block.
		// For length 3, pad is 53, and 3 + 53 + 8 = 64. For length 56, pad becomes 64 and the
		// message spans two blocks, since 56 + 64 + 8 = 128.
		int pad = 56 - (int)(length % 64);
		if (pad <= 0) {
			pad = pad + 64;
		}
		add(0x80);
		for (int i = 1; i < pad; i++) {
			add(0);
		}
		// The bit length is appended low byte first, and its last byte completes a block, so count
		// returns to 0.
		long bitcount = length * 8;
		for (int i = 0; i < 8; i++) {
			add((int)((bitcount >> (8 * i)) & 0xff));
		}
		// The digest is A, B, C and then D, each written low byte first.
		result = new byte[16];
		int idx = 0;
		for (int i = 0; i < 4; i++) {
			result[idx++] = (byte)((A >> (8 * i)) & 0xff);
		}
		for (int i = 0; i < 4; i++) {
			result[idx++] = (byte)((B >> (8 * i)) & 0xff);
		}
		for (int i = 0; i < 4; i++) {
			result[idx++] = (byte)((C >> (8 * i)) & 0xff);
		}
		for (int i = 0; i < 4; i++) {
			result[idx++] = (byte)((D >> (8 * i)) & 0xff);
		}
    }

    /**
     * Retrieve the digest value.
     * @return the digest.
     */
    public byte[] value() {
		// finish runs only once; later calls return the same cached array.
		if (result == null) {
			finish();
		}
		return result;
    }

    /**
     * Lowercase hex digits, indexed by nibble value.
     */
    char hexChars[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
		'e', 'f'};

    /**
     * Retrieve the digest value as a printable string.
     * @return the digest.
     */
    public String valueString() {
		StringBuffer sb = new StringBuffer();
		byte[] value = value();
		for (int i = 0; i < value.length; i++) {
			// High nibble first; >> sign-extends negative bytes, so & 0xf keeps only four bits.
			// The byte 0xAB (-85) gives 'a' and then 'b'.
			sb.append(hexChars[((value[i] >> 4) & 0xf)]);
			sb.append(hexChars[(value[i] & 0xf)]);
		}
		return sb.toString();
    }

    /**
     * Dump MD5 results for the files on the command line.
     */
    public static void main(String[] args) throws Exception {
		// i advances only after a file has been hashed and closed.
		for (int i = 0; i < args.length; ) {
			FileInputStream fis = new FileInputStream(args[i]);
			byte[] buffer = new byte[4096];
			MD5 md5 = new MD5();
			// read returns -1 at end of file; every chunk passes only the n bytes actually read.
			for (int n; (n = fis.read(buffer)) != -1; ) {
				md5.update(buffer, 0, n);
			}
			System.out.println(md5.valueString() + "  " + args[i]);
			fis.close();
			i++;
		}
		// Two updates, "he" and "llo", hash the same as "hello", and after reset the same digest
		// prints again.
		MD5 md5 = new MD5();
		md5.update("he");
		md5.update("llo");
		System.out.println("hello -> " + md5.valueString());
		md5.reset();
		md5.update("he");
		md5.update("llo");
		System.out.println("hello -> " + md5.valueString());
	}

    /**
     * Chaining words, updated by every processed block; they start at the same constants that
     * reset sets.
     */
    private int A = 0x67452301;

    private int B = 0xefcdab89;

    private int C = 0x98badcfe;

    private int D = 0x10325476;

    /**
     * Bytes of the current, partly filled 64-byte chunk.
     */
    private int[] block = new int[64];

    /**
     * Cached digest; it stays null until value is called.
     */
    private byte[] result;

    /**
     * Total number of bytes passed to update, excluding padding.
     */
    private long length;

    /**
     * Number of filled entries in block, from 0 to 63 between calls.
     */
    private int count;
}
