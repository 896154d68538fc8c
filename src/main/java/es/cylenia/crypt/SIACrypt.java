package es.cylenia.crypt;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;




public class SIACrypt {

    private Cipher ecipher;
    private Cipher dcipher;
    private javax.crypto.SecretKey desKey;

    public SIACrypt(byte[] passPhrase) throws Exception {
        try {
            java.security.Security.addProvider(new com.sun.crypto.provider.SunJCE());

            byte[] salt = { (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 };
            int iterationCount = 1;

            KeySpec keySpec = new DESedeKeySpec(passPhrase);
            desKey = SecretKeyFactory.getInstance("DESede").generateSecret(keySpec);
            ecipher = Cipher.getInstance(desKey.getAlgorithm());
            dcipher = Cipher.getInstance(desKey.getAlgorithm());

            AlgorithmParameterSpec paramSpec = new IvParameterSpec(salt);

            ecipher.init(Cipher.ENCRYPT_MODE, desKey);
            dcipher.init(Cipher.DECRYPT_MODE, desKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] cifradoDatos(byte[] clearTex) throws Exception {
        try {
            byte[] utf8 = clearTex;

            byte[] enc = ecipher.doFinal(utf8);

            return org.apache.commons.codec.binary.Base64.encodeBase64(enc);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public byte[] descifradoDatos(byte[] codecText) throws Exception {
        try {
            byte[] dec = org.apache.commons.codec.binary.Base64.decodeBase64(codecText);

            byte[] utf8 = dcipher.doFinal(dec);

            return utf8;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
