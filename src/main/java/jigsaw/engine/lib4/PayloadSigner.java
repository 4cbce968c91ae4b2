/*
 * Turns a string into a salted, XOR-scrambled, URL-safe Base64 token. sign pads the text into
 * 16-char blocks and seeds a key state from a fixed key XORed with a random salt. For each block
 * it XORs the block with the SHA-1 of the key state, appends the result to output that begins with
 * the salt, and folds the block back into the key state. The private helpers provide the XOR,
 * salt, padding, hex, Base64 and character-mapping steps.
 */
package jigsaw.engine.lib4;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PayloadSigner {
    public static String sign(String content) {
        String str;
        // Appends one fixed control character, then NUL-pads to a multiple of 16; for example, 20
        // chars become 21, then 32 after 11 NULs, giving two blocks.
        String padded = content + (char) 19;
        int length = padded.length();
        if (length % 16 != 0) {
            padded += nulPadding(16 - (length % 16));
        }
        // The salt seeds the key state and also forms the first 16 output bytes, so every block
        // depends on it.
        byte[] randomSalt = randomSalt().getBytes();
        byte[] xor = xor("ciF6e+7Fd^21sd|0".getBytes(), randomSalt);
        byte[] xord = xor.length > 512 ? new byte[512] : xor;
        if (xor.length > 512) {
            for (int i2 = 0; i2 < 512; i2++) {
                xord[i2] = xor[i2];
            }
        }
        // length is taken before padding, but offset steps by 16, so the loop still runs once per
        // padded block.
        int offset = 0;
        while (offset < length) {
            // Each block's key is the 20-byte SHA-1 of the current key state, cycled over the
            // block by xor.
            byte[] roundKey = hexToBytes(sha1Hex(xord));
            try {
                str = padded.substring(offset, offset + 16);
            } catch (Exception e) {
                str = padded.substring(offset);
            }
            byte[] encrypted = xor(str.getBytes(), roundKey);
            // Output so far plus this block; the 20-char example ends with 16 + 16 + 16 = 48
            // bytes.
            byte[] bytes = new byte[(encrypted.length + randomSalt.length)];
            for (int i4 = 0; i4 < randomSalt.length; i4++) {
                bytes[i4] = randomSalt[i4];
            }
            for (int i5 = 0; i5 < encrypted.length; i5++) {
                bytes[randomSalt.length + i5] = encrypted[i5];
            }
            // The next key state puts this encrypted block before the old state, capped at 512
            // bytes, then is XORed again with the fixed key.
            byte[] concat = new byte[(encrypted.length + xord.length)];
            for (int i6 = 0; i6 < encrypted.length; i6++) {
                concat[i6] = encrypted[i6];
            }
            for (int i7 = 0; i7 < xord.length; i7++) {
                concat[encrypted.length + i7] = xord[i7];
            }
            if (concat.length > 512) {
                xord = new byte[512];
                for (int i8 = 0; i8 < 512; i8++) {
                    xord[i8] = concat[i8];
                }
            } else {
                xord = concat;
            }
            randomSalt = bytes;
            xord = xor("ciF6e+7Fd^21sd|0".getBytes(), xord);
            offset += 16;
        }
        // In the example, 48 bytes become 64 Base64 chars; +, / and = map to -, _ and ~.
        return translate(base64Encode(randomSalt), "+/=", "-_~");
    }

    /**
     * XORs each byte with the key byte at index modulo key length, so a short key repeats.
     */
    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * Picks 16 chars via Math.random from the 62-char alphanumeric alphabet; n stays in 0..61.
     */
    private static String randomSalt() {
        String output = "";
        for (int i = 0; i < 16; i++) {
            int n = (int) (Math.random() * 62.0d);
            output += "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(n, n + 1);
        }
        return output;
    }

    private static String nulPadding(int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append('\0');
        }
        return sb.toString();
    }

    private static String sha1Hex(byte[] data) {
        byte[] digest;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
        }
        try {
            digest = md.digest(data);
        } catch (Exception e2) {
            return "";
        }
        String output = "";
        int i = 0;
        while (i < digest.length) {
            // Adding 256 forces three hex digits, and substring drops the first: 0x0a gives 10a,
            // then 0a.
            String h = Integer.toString((digest[i] & 255) + 256, 16).substring(1);
            i++;
            output = String.valueOf(output) + h;
        }
        return output;
    }

    /**
     * The buffer starts at one byte and grows by one on each overflowing write, so 40 hex digits
     * yield 20 bytes.
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] buf = new byte[1];
        int i = 0;
        while (i < Math.ceil(len / 2)) {
            String mid;
            try {
                mid = hex.substring(i * 2, (i * 2) + 2);
            } catch (Exception e) {
                mid = String.valueOf(hex.substring(i * 2, (i * 2) + 1)) + "0";
            }
            byte val = (byte) Integer.parseInt(mid, 16);
            try {
                buf[i] = val;
            } catch (Exception e2) {
                byte[] tmp = new byte[(buf.length + 1)];
                for (int i2 = 0; i2 < buf.length; i2++) {
                    tmp[i2] = buf[i2];
                }
                tmp[tmp.length - 1] = val;
                buf = tmp;
            }
            i++;
        }
        return buf;
    }

    /**
     * Replaces each char found in map with the char at the same index in replaceBy, drops it if
     * replaceBy is shorter, and returns data unchanged when nothing matched.
     */
    private static String translate(String data, String map, String replaceBy) {
        boolean replaced = false;
        if (data == null || data.length() == 0 || map == null || map.length() == 0) {
            return data;
        }
        if (replaceBy == null) {
            replaceBy = "";
        }
        int replaceLen = replaceBy.length();
        int len = data.length();
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c = data.charAt(i);
            int pos = map.indexOf(c);
            if (pos >= 0) {
                replaced = true;
                if (pos < replaceLen) {
                    buf.append(replaceBy.charAt(pos));
                }
            } else {
                buf.append(c);
            }
        }
        if (replaced) {
            return buf.toString();
        }
        return data;
    }

    private static String base64Encode(byte[] data) {
        String resultStr = "";
        int modLen = data.length % 3;
        int add = modLen == 0 ? 0 : 3 - modLen;
        byte[] valid = new byte[(data.length + add)];
        System.arraycopy(data, 0, valid, 0, data.length);
        for (int i = 0; i < valid.length; i += 3) {
            int number = ((valid[i] & 255) << 16) + ((valid[i + 1] & 255) << 8) + (valid[i + 2] & 255);
            resultStr = String.valueOf(resultStr) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt((number >> 18) & 63) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt((number >> 12) & 63) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt((number >> 6) & 63) + "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".charAt(number & 63);
        }
        // Swaps the chars produced by zero padding for =; for example, 4 bytes give add 2, encode
        // to 8 chars, and the last 2 become ==.
        return String.valueOf(resultStr.substring(0, resultStr.length() - add)) + "==".substring(0, add);
    }
}
