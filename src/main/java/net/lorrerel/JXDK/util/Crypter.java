package net.lorrerel.JXDK.util;

/**
 * Interface for encryption implementations. Decryption is the inverse of encryption.
 */
public interface Crypter {
    /**
     * Takes the given data and encrypts it.
     * @param data The data to encrypt
     * @param key The encryption key
     * @return the encrypted data
     */
    public abstract String encrypt(String data, String key);

    /**
     * Takes the given data and decrypts it.
     * @param data The data to decrypt
     * @param key The encryption key
     * @return the decrypted data
     */
    public abstract String decrypt(String data,String key);
    
    /**
     * Get the unique ID for this implementation.
     * @return the ID of the implementation
     */
    String getId();
}
