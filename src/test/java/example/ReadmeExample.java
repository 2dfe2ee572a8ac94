/*
 * Writes a three-entry zip as an APK and prints the hashes of its entries. It then installs a
 * package into Robolectric's package manager, prints that package's JSON description, and prints
 * an empty histogram. Nothing is asserted, so the printed output is the result.
 */
package example;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apkinfo.ApkScanResult;
import app.packagescan.AppPackageInspector;
import app.support.MultiTaskHolder;

import static org.robolectric.Shadows.shadowOf;

/** The README's example: run it with mvn -B test -Dtest=ReadmeExample. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {
    @Test
    public void run() throws Exception {
        File apk = File.createTempFile("example", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Each entry gets different text, so each one gets its own hash.
            for (String name : new String[]{"AndroidManifest.xml", "classes.dex", "lib/arm64-v8a/libexample.so"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("contents of " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        ApkScanResult scan = AppPackageInspector.hashZipEntries(apk.getPath());
        System.out.println("hashZipEntries: " + scan.hashes + ", files " + scan.fileCount);

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.versionName = "2.1";
        info.setLongVersionCode(21);
        // The signature, requested permission, label and target SDK all go into the package JSON
        // printed below.
        info.signatures = new Signature[]{new Signature("0a0b0c")};
        info.requestedPermissions = new String[]{"android.permission.READ_SMS"};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.targetSdkVersion = 34;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Both installer fields name the Play Store package.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(info.packageName, "com.android.vending", "com.android.vending");
        System.out.println("packageInfoJson: "
            + AppPackageInspector.packageInfoJson(app, info.packageName, app.getPackageManager()).toString(2));

        // Prints {"bin":[10,20],"data":[0,0,0]}, as the histogram test asserts.
        System.out.println("histogram: " + new MultiTaskHolder(new int[]{10, 20}).toJson());
    }
}
