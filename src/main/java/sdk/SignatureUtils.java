/*
 * Builds the signature fingerprints of an installed package. Each signature's bytes get a hex
 * SHA-256 digest and an Object hash code, and each list is joined with commas into a
 * SignatureHashes.
 */
package sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.packagescan.AppPackageInspector;
import signing.SignatureHashes;

public final class SignatureUtils {
    private SignatureUtils() {}

    /** The hashes of a package's signatures, several joined with ",". An unknown package throws. */
    public static SignatureHashes signatureHashes(Context context, String packageName) throws Exception {
        Signature[] signatures = context.getPackageManager()
            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        List<String> sha256 = new ArrayList<>();
        List<String> hash = new ArrayList<>();
        for (Signature signature : signatures) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The signature 0102 is the two bytes 1 and 2, so its entry is the hex digest of those
            // two bytes.
            sha256.add(AppPackageInspector.toHex(md.digest(signature.toByteArray())));
            // The hash code of the Signature object itself, written in decimal.
            hash.add(String.valueOf(signature.hashCode()));
        }
        SignatureHashes result = new SignatureHashes();
        // Two signatures give a value of the form a,b, and one gives a value with no comma.
        result.sha256 = String.join(",", sha256);
        result.hash = String.join(",", hash);
        return result;
    }
}
