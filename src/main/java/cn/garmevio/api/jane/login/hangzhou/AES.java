package cn.garmevio.api.jane.login.hangzhou;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解开账号接口返回的加密手机号（com.elnenor.beautyaccount.PhoneEncryptor 的逆运算：
 * AES，密钥为 key 的 MD5，密文为 Base64 文本）。解不开时返回 null。
 */
public class AES {

    public static String Decrypt(String text, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
