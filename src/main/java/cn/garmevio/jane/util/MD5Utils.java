/*
 * Computes MD5, SHA-1 and SHA-256 digests of streams, files, assets, byte arrays and strings and
 * renders them as hex text. Hashing of streams, assets, path streams, bytes and strings ends in
 * toHexString and gives uppercase hex. md5OfFile and md5OfPath format through BigInteger and give
 * lowercase, so the same content yields differently cased strings depending on the entry point.
 * I/O and algorithm-lookup failures yield null instead of an exception.
 */
package cn.garmevio.jane.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String toHexString(byte[] b)
    {
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        int len = b.length;
        // Allocates two output characters per byte, so an empty array gives an empty string.
        char[] out = new char[len << 1];

        int i, var;
        for(i = 0, var = 0; i < len; ++i) {
            // Java bytes are signed, so the shift sign-extends; masking with 0x0F keeps only the
            // high nibble. For example, byte −1 (0xFF) shifts to 0x0FFFFFFF and masks to 15,
            // giving 'F'.
            out[var++] = hex[(b[i] >>> 4) & 0x0F];
            out[var++] = hex[b[i]& 0x0F];
        }

        return new String(out);
    }

    /**
     *
     * @param is  InputStream, closed afterwards
     * @param bufferSize  read buffer size
     * @return   upper case hex string, or null on failure
     */
    public static String md5OfStream(InputStream is, int bufferSize) {

        String ret = null;

        if(is != null) {

            DigestInputStream dis = null;

            try {

                MessageDigest md5 = MessageDigest.getInstance("MD5");

                dis = new DigestInputStream(is, md5);

                byte[] b = new byte[bufferSize];
                // Reading through the DigestInputStream feeds every byte into md5 and discards the
                // data. A bufferSize of 0 makes read return 0 at once, so the loop ends before any
                // bytes are hashed.
                while(dis.read(b) > 0)
                    ;

                MessageDigest di = dis.getMessageDigest();
                byte data[] = di.digest();

                ret = toHexString(data);

            }catch (NoSuchAlgorithmException e) {
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                // Both streams are closed here whether or not hashing succeeded. Each close has
                // its own catch, so a failure on one still attempts the other.
                try {
                    dis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return ret;

    }

    public static String md5OfPathStream(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file leaves fis null, which md5OfStream turns into a null result; 256 << 10 is
        // a 262,144-byte buffer.
        return md5OfStream(fis, 256 << 10);
    }

    public static String md5OfAsset(String filename, Context context) {
        AssetManager am = context.getResources().getAssets();
        InputStream  is = null;
        try {
            is = am.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An asset that fails to open takes the same null path.
        return md5OfStream(is, 256 << 10);
    }

    public static String md5OfFile(File file) {

        String cs = null;

        // Directories and missing paths return null without opening anything.
        if (file.exists() && file.isFile()) {

            byte[] buf = new byte[1024];

            MessageDigest md;
            FileInputStream fis = null;
            try {

                md = MessageDigest.getInstance("MD5");

                fis = new FileInputStream(file);

                int len;
                while ((len = fis.read(buf, 0, 1024)) != -1) { // update MessageDigest with the bytes in the file
                    md.update(buf, 0, len);
                }
                fis.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing MD5 provider or a read error, returns null
                // before the digest is taken.
                return cs;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Unlike toHexString, this gives lowercase hex.
            BigInteger bi = new BigInteger(1, md.digest());
            // %032x restores the leading zeros that BigInteger drops, so the text is always 32
            // characters.
            cs = String.format("%032x", bi);

        }

        return cs;

    }

    public static String md5OfPath(String path) {
        File file = new File(path);
        return md5OfFile(file);
    }

    /**
     * Returns the uppercase hex MD5 of the whole array, or null if MD5 is unavailable.
     */
    public static String md5OfBytes(byte[] bytes) {
        MessageDigest md = null;
        String ret = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] raw = md.digest();
            ret = toHexString(raw);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String md5OfString(String str) {
        // getBytes uses the platform default charset, so non-ASCII text is hashed in that
        // encoding.
        return md5OfBytes(str.getBytes());
    }

    /**
     * Hashes the bytes of a string with the given algorithm (MD5 if null or empty).
     *
     * @return upper case hex string, or null if the algorithm is unavailable
     */
    public static String digestString(String str, String algo) {
        // Uses the same default-charset encoding as md5OfString, so this method with MD5 gives
        // identical text for the same string.
        byte[] input = str.getBytes();
        MessageDigest md = null;
        String result = null;
        if (algo == null || algo.equals(""))
            algo = "MD5";

        try {
            md = MessageDigest.getInstance(algo);
            md.update(input);
            byte[] raw = md.digest();
            result = toHexString(raw);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.");
        }
        return result;
    }

    public static String sha1OfString(String str) {
        // Yields 40 uppercase hex characters.
        return digestString(str, "SHA-1");
    }

    public static String sha256OfString(String str) {
        // Yields 64 uppercase hex characters.
        return digestString(str, "SHA-256");
    }

}
