/*
 * Holds the comma-joined hash strings that signatureHashes fills in.
 */
package signing;

public class SignatureHashes {
    public String sha256;
    public String hash;
}
