package net.lorrerel.JXDK.util;

public class CrypterAccessor {
    /**
     * Create the crypter this system uses.
     * @return a crypter instance.
     */
    protected static final Crypter createCrypter() {
        // Every caller gets a new TEACrypter instance.
        return new TEACrypter();
    }
}
