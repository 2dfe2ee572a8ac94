/*
 * A plain result object that the APK scan fills in and hands back.
 */
package apkinfo;

import java.util.Map;

/** What AppPackageInspector.hashZipEntries found in an APK. */
public class ApkScanResult {
    /** Entry name, or "lib" for all native libraries together, to lowercase hex SHA-256. */
    public Map<String, String> hashes;
    /**
     * Counts file entries only, not folders: a zip of six entries, one of them res/, gives 5. A
     * path that cannot be read gives 0.
     */
    public int fileCount;
}
