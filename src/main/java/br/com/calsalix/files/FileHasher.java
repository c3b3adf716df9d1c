/*
 * Computes the SHA-1 digest of a file as a lowercase hex string, from either a File or a path
 * string. On any failure the result is an empty string. The constructor only creates a Placeholder
 * and is not needed by the static methods.
 */
package br.com.calsalix.files;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class FileHasher {
    private Placeholder marker;

    public FileHasher() {
        this.marker = new Placeholder();
    }

    public static String sha1OfFile(File file) {
        String hash = "";
        StringBuffer hex = new StringBuffer("");
        try {
            // "SHA1" is an accepted alias for SHA-1 in the standard providers.
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            FileInputStream input = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int k;
            // Reads 1 KB at a time, so large files are never held in memory; only the k bytes
            // actually read go into the digest.
            while ((k = input.read(bytes)) != -1)
                digest.update(bytes, 0, k);
            bytes = digest.digest();
            for (int i = 0; i < bytes.length; ++i) {
                int j = bytes[i] & 0xff;
                // Adding 256 forces three hex digits, and the first is dropped: byte 0x0a gives
                // 266, "10a", then "0a", keeping the leading zero.
                hex.append(Integer.toString(j + 256, 16).substring(1));
            }
            input.close();
            hash = hex.toString();
            return hash;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String sha1OfPath(String path) {
        return sha1OfFile(new File(path));
    }
}
