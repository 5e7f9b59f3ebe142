package net.lorrerel.JXDK.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Crypter using the Tiny Encryption Algorithm (64 bit blocks, 128 bit key, 32 cycles). The key is
 * the UTF-8 form of the key string, cut or padded with zeros to 16 bytes; the data is the UTF-8
 * form padded with zeros to whole blocks. The encrypted data is written as upper case hex digits.
 */
class TEACrypter implements Crypter {
    private static final int DELTA = 0x9E3779B9;

    public String getId() {
        return "TEA";
    }

    public String encrypt(String data, String key) {
        byte[] plain = data.getBytes(StandardCharsets.UTF_8);
        // Pads with zeros to a multiple of 8 bytes: 13 bytes become 16, 16 stay 16, and an empty
        // string gives empty output.
        byte[] bytes = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        int[] k = key(key);
        for (int i = 0; i < bytes.length; i += 8) {
            // Each 8-byte block is read as two big-endian ints, and the sum starts again at 0 for
            // every block.
            int v0 = readInt(bytes, i), v1 = readInt(bytes, i + 4), sum = 0;
            for (int n = 0; n < 32; n++) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            }
            writeInt(bytes, i, v0);
            writeInt(bytes, i + 4, v1);
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask undoes the sign extension of negative bytes, so each byte gives exactly two
            // digits.
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
               .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }

    /**
     * @throws IllegalArgumentException if the data are no whole blocks of hex digits
     */
    public String decrypt(String data, String key) {
        // Sixteen hex digits make one 8-byte block.
        if (data.length() % 16 != 0) {
            throw new IllegalArgumentException("not encrypted data: " + data);
        }
        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair of non-hex digits throws NumberFormatException, which is an
            // IllegalArgumentException.
            bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
        }
        int[] k = key(key);
        for (int i = 0; i < bytes.length; i += 8) {
            // DELTA * 32 wraps the same way as the 32 additions in encrypt, so decryption starts
            // from the sum that encryption ended with.
            int v0 = readInt(bytes, i), v1 = readInt(bytes, i + 4), sum = DELTA * 32;
            for (int n = 0; n < 32; n++) {
                // Undoes the steps of encrypt in reverse order: v1 first, then v0, then the sum.
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            }
            writeInt(bytes, i, v0);
            writeInt(bytes, i + 4, v1);
        }
        int length = bytes.length;
        // Strips the zero padding. A plain text that itself ends in NUL characters loses them too.
        while (length > 0 && bytes[length - 1] == 0) {
            length--;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    private static int[] key(String key) {
        // Keys longer than 16 UTF-8 bytes are cut, so keys that agree in their first 16 bytes
        // encrypt alike.
        byte[] bytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        return new int[] { readInt(bytes, 0), readInt(bytes, 4), readInt(bytes, 8), readInt(bytes, 12) };
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
    }

    private static void writeInt(byte[] b, int i, int v) {
        b[i] = (byte) (v >>> 24);
        b[i + 1] = (byte) (v >>> 16);
        b[i + 2] = (byte) (v >>> 8);
        b[i + 3] = (byte) v;
    }
}
