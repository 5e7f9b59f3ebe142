/*
 * Trims an op code to its first nine characters at most; for example, "SYNCHRONIZE" becomes
 * "SYNCHRONI", and shorter strings pass through unchanged.
 */
package net.lorrerel.io.nxntp;

public class NxNTPCommand {
    public static final String makeOpCode(String opCode) {
        return opCode.substring(0, Math.min(opCode.length(), 9));
    }
}
