package br.com.calsalix.files;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class FileHasher {
    private Placeholder marker;

    public FileHasher() {
        this.marker = new Placeholder();
    }

    /**
     * Returns SHA-1 as 40 lowercase hex characters, or an empty string if opening, reading or
     * hashing fails.
     */
    public static String sha1OfFile(File paramFile) {
        String str = "";
        StringBuffer localStringBuffer = new StringBuffer("");
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("SHA1");
            FileInputStream localFileInputStream = new FileInputStream(paramFile);
            byte[] arrayOfByte = new byte[1024];
            int k;
            // Reads 1 KB at a time and hashes only the k bytes actually read.
            while ((k = localFileInputStream.read(arrayOfByte)) != -1)
                localMessageDigest.update(arrayOfByte, 0, k);
            arrayOfByte = localMessageDigest.digest();
            for (int i = 0; i < arrayOfByte.length; ++i) {
                int j = arrayOfByte[i] & 0xff;
                // Adding 256 and dropping the first digit pads each byte to two digits, e.g. 0x0a
                // gives "10a", then "0a".
                localStringBuffer.append(Integer.toString(j + 256, 16).substring(1));
            }
            localFileInputStream.close();
            str = localStringBuffer.toString();
            return str;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return str;
    }

    public static String sha1OfPath(String paramString) {
        return sha1OfFile(new File(paramString));
    }
}
