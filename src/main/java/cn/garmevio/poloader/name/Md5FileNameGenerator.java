package cn.garmevio.poloader.name;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Generates a file name from the MD5 digest of a string.
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final String ALGORITHM = "MD5";
    private static final int RADIX = 36;

    @Override
    public String generate(String url) {
        byte[] md5 = digest(url.getBytes());
        // BigInteger reads the digest as signed, so abs() keeps a minus sign out of the name.
        // Leading zeros are dropped, so name lengths vary.
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(RADIX);
    }

    /**
     * Calculates and returns the MD5 digest of the data.
     */
    private byte[] digest(final byte[] data) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(ALGORITHM);
            md.update(data);
            digest = md.digest();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // Null if MD5 is unavailable, which makes generate throw.
        return digest;
    }
}
