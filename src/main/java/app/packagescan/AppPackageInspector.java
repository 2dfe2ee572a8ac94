/*
 * Inspects installed Android apps and APK files and reports what it finds through callbacks.
 * Static helpers copy package metadata from PackageManager into JSONObject maps, hash APK zip
 * entries with SHA-256, and parse binary XML manifests through readIntLE and readManifestString.
 * Instance methods depend on the shared target field, and each expects a different type in it: a
 * HashSet of permission names for the untrusted-package check, an EventSink for the report methods
 * and a ResultContinuation for the Volley response callback. collectPackagesJson ties the pieces
 * together by filtering a package list through isUntrustedPackage and serializing each match with
 * packageInfoJson.
 */
package app.packagescan;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import com.android.volley.Response.Listener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

import apkinfo.ApkScanResult;
import callbacks.ResultContinuation;
import events.EventSink;
import sdk.ContextHolder;
import sdk.DebugUtils;
import sdk.ScriptSession;
import sdk.SdkRegistry;
import sdk.SignatureUtils;
import signing.SignatureHashes;
import warnings.WarningKind;

public final class AppPackageInspector implements Listener {

    /**
     * Holds whatever the constructor set up. Each instance method casts it to the type it needs,
     * so calling a method whose cast does not match, such as reportSession on an inspector built
     * with a permission set, throws ClassCastException.
     */
    public Object target;

    /**
     * Only this constructor can supply the EventSink that the report methods need or the
     * ResultContinuation that onResponse needs.
     */
    public AppPackageInspector(Object target) {
        this.target = target;
    }

    /**
     * Kind 4 yields an empty ConcurrentLinkedQueue and any other kind yields the permission set.
     * With kind 4, the permission stage of isUntrustedPackage throws a caught ClassCastException,
     * so only the signature and install checks decide.
     */
    public AppPackageInspector(int kind) {
        switch (kind) {
            case 4:
                target = new ConcurrentLinkedQueue<>();
                break;
            default:
                // Requested permissions that mark a package as untrusted.
                target = new HashSet<>(Arrays.asList(new String[]{"android.permission.BIND_ACCESSIBILITY_SERVICE",
                        "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.READ_LOGS",
                        "android.permission.READ_PHONE_STATE", "android.permission.READ_SMS",
                        "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
                        "android.permission.BIND_INPUT_METHOD", "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
                        "android.permission.MANAGE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.PACKAGE_USAGE_STATS",
                        "android.permission.DELETE_PACKAGES", "android.permission.QUERY_ALL_PACKAGES",
                        "android.permission.INSTALL_PACKAGES", "android.permission.READ_PHONE_NUMBERS",
                        "android.permission.RECEIVE_MMS", "android.permission.ANSWER_PHONE_CALLS",
                        "android.permission.GET_ACCOUNTS"}));
                break;
        }
    }

    /**
     * Leaves target null, so no permission set, sink or continuation is available to the instance
     * methods.
     */
    public AppPackageInspector() {}

    /**
     * Reads four bytes at offset as a little-endian int, e.g. bytes 78 56 34 12 give 0x12345678.
     * When fewer than four bytes remain, it reads the last four bytes of the array instead, so a
     * length-10 array read at offset 7 uses bytes 6 to 9. Arrays shorter than four bytes still
     * throw ArrayIndexOutOfBoundsException.
     */
    public static int readIntLE(int offset, byte[] data) {
        int pos = offset;
        if (pos + 3 >= data.length) {
            pos = data.length - 4;
        }
        return (data[pos + 3] << 24) & 0xFF000000
            | (data[pos + 2] << 16) & 0x00FF0000
            | (data[pos + 1] << 8) & 0x0000FF00
            | data[pos] & 0x000000FF;
    }

    /** Hashes the manifest, dex files and native libraries of an APK and counts its files. */
    public static ApkScanResult hashZipEntries(String path) {
        // Manifest and .dex entries are hashed one by one under their entry names. All lib/
        // entries are folded into one combined hash under the key "lib", and other entries are
        // only counted.
        ApkScanResult result = new ApkScanResult();
        result.hashes = new HashMap<>();
        TreeMap<String, String> libHashes = new TreeMap<>();
        try (ZipFile zf = new ZipFile(path)) {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            // One buffer is shared by every sha256Entry call for this zip, so the loop must stay
            // single-threaded.
            byte[] buf = new byte[4096];
            while (entries.hasMoreElements()) {
                // A failure on one entry is swallowed, so the remaining entries are still counted
                // and hashed.
                try {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) result.fileCount++;
                    String name = entry.getName();
                    // Trims a trailing slash so directory entries compare by bare name; "lib/"
                    // itself becomes "lib" and is then neither hashed nor stored.
                    if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                    if (name.startsWith("lib/")) {
                        // The TreeMap keeps lib names sorted, which makes the combined hash
                        // independent of the entry order inside the zip.
                        libHashes.put(name, sha256Entry(zf, entry, buf));
                    } else if (name.equals("AndroidManifest.xml") || name.endsWith(".dex")) {
                        String value = sha256Entry(zf, entry, buf);
                        result.hashes.put(name, value);
                    }
                } catch (Exception ignored) {}
            }
            // digestMap returns an empty string on failure, and in that case no "lib" key is
            // written.
            if (!libHashes.isEmpty()) {
                String libHash = digestMap(libHashes);
                if (!libHash.isEmpty()) result.hashes.put("lib", libHash);
            }
        } catch (Exception ignored) {}
        // If the zip cannot be opened, hashes stays the empty map created above.
        return result;
    }

    /**
     * Joins the sorted entries as key:value; and hashes that text with SHA-256, e.g. {lib/a.so=ab,
     * lib/b.so=cd} hashes "lib/a.so:ab;lib/b.so:cd;". Returns an empty string if anything throws.
     */
    public static String digestMap(TreeMap<String, String> map) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> en : map.entrySet()) {
                sb.append(en.getKey()).append(":").append(en.getValue()).append(";");
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(sb.toString().getBytes(StandardCharsets.UTF_8));
            return toHex(md.digest());
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Streams the entry through buf in chunks of at most buf.length bytes and returns the
     * lowercase hex SHA-256. buf is overwritten on each call.
     */
    public static String sha256Entry(ZipFile zf, ZipEntry entry, byte[] buf)
        throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (InputStream in = zf.getInputStream(entry)) {
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
        }
        return toHex(md.digest());
    }

    /**
     * Tries the label resource, then nonLocalizedLabel, then the last segment of packageName. It
     * returns "noname" only when all three fail or when manager or appInfo is null.
     */
    public static String getAppLabel(PackageManager manager, ApplicationInfo appInfo, String packageName) {
        if (manager == null || appInfo == null) return "noname";
        String appName = "noname";
        try {
            int labelRes = appInfo.labelRes;
            if (labelRes != 0) {
                // Any exception here, including a ClassCastException for a label that is not a
                // plain String, skips the nonLocalizedLabel step and falls through to the
                // package-name fallback.
                appName = (String) manager.getText(packageName, labelRes, appInfo);
                if (appName == null) {
                    appName = "noname";
                }
            }
            if (appName.equals("noname")) {
                appName = (String) appInfo.nonLocalizedLabel;
            }
        } catch (Exception ignored) { }
        if (appName == null) appName = "noname";
        try {
            if (appName.equals("noname")) {
                // For com.example.notes this yields notes. A name without dots is used whole, and
                // a null packageName leaves "noname" because the NullPointerException is caught.
                int lastDotPos = packageName.lastIndexOf('.');
                appName = (lastDotPos != -1) ? packageName.substring(lastDotPos + 1) : packageName;
            }
        } catch (Exception ignored) { }
        return (appName != null) ? appName : "noname";
    }

    /**
     * Formats each byte as two lowercase hex digits. Formatter treats a negative byte as unsigned,
     * so -1 becomes ff and a 32-byte digest becomes 64 characters.
     */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Reads a string from the binary XML string pool, keeping the low byte of each UTF-16 unit. */
    public static String readManifestString(byte[] data, int strPoolOff, int strIdx) {
        // Looks up the string's offset in the table that starts at byte 36 and adds it to
        // strPoolOff. A negative index, or an offset or character past the array end, yields an
        // empty string.
        if (strIdx < 0) return "";
        int offset = strPoolOff + readIntLE(36 + strIdx * 4, data);
        int pos = offset + 1;
        if (pos >= data.length) return "";
        // The length is a little-endian 16-bit character count, so bytes 03 00 61 00 62 00 63 00
        // decode as "abc".
        int strLen = (data[pos] << 8) & 0x0000FF00 | data[offset] & 0x000000FF;
        byte[] tmpStr = new byte[strLen];
        for (int i = 0; i < strLen; ++i) {
            int charPos = offset + 1 + 1 + i * 2;
            if (charPos >= data.length) return "";
            tmpStr[i] = data[charPos];
        }
        // new String(byte[]) decodes with the platform default charset.
        return new String(tmpStr);
    }

    /** Collects the attribute values of "package" elements in a binary XML manifest. */
    public static LinkedHashSet<String> readManifestPackages(AppPackageInspector scanner, byte[] data) {
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        int tagNameIdx;
        // The string data starts after the offset table: 36 bytes, plus four bytes for each table
        // entry, with the entry count read from byte 16.
        int strPoolOff = readIntLE(16, data) * 4 + 36;
        // Starts from the position stored at byte 12, which stays the start point if the scan
        // below finds no 0x00100102 word.
        int offset = readIntLE(12, data);
        int pos = offset;
        int nodeType;
        int i = pos;
        // Scans in 4-byte steps for the first word equal to 0x00100102 and begins record parsing
        // there.
        while (i < data.length - 4) {
            nodeType = readIntLE(i, data);
            if (nodeType == 0x00100102) {
                offset = i;
                break;
            }
            i += 4;
        }
        pos = offset;
        // Walks consecutive records. 0x00100102 records are read along with their attributes,
        // 0x00100103 records are skipped as 24 bytes, and any other value ends the loop.
        while (pos < data.length) {
            nodeType = readIntLE(pos, data);
            tagNameIdx =  readIntLE(pos + 20, data);
            if (nodeType != 0x00100102) {
                if (nodeType == 0x00100103) {
                    pos += 24;
                    continue;
                }
                break;
            }
            // A 0x00100102 record has its tag-name index at +20 and its attribute count at +28,
            // followed after a 36-byte header by 20-byte attributes.
            int attrCount = readIntLE(pos + 28, data);
            pos += 36;
            String tagName = readManifestString(data, strPoolOff, tagNameIdx);
            for (int i2 = 0; i2 < attrCount; ++i2) {
                int attrNameIdx = readIntLE(pos + 8, data);
                int attrValueStringIdx = readIntLE(pos + 16, data);
                pos += 20;
                // An attribute with name index -1 is labelled with the hex of its value-string
                // index instead, e.g. index 31 becomes "resourceID 0x1f".
                String attrName = ((attrNameIdx != -1) ? readManifestString(data, strPoolOff, attrNameIdx)
                    : ("resourceID 0x" + Integer.toHexString(attrValueStringIdx)));
                // Only attributes of elements whose tag name is package are kept; the
                // LinkedHashSet drops repeats and keeps first-seen order.
                if (tagName.equals("package")) {
                    packages.add(attrName);
                }
            }
        }
        return packages;
    }

    /**
     * A category of -2 means none is known and leaves the key out. put failures are swallowed, so
     * the object may be only partly filled.
     */
    public static JSONObject buildEntryJson(int category, String name, String sha256, String hash) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("name", name);
            entry.put("sha256", sha256);
            entry.put("hash", hash);
            if (category != -2) {
                entry.put("category", category);
            }
        } catch (Exception ignored) {}
        return entry;
    }

    /**
     * Each field is read in its own try block, so one failing lookup drops only that key, and the
     * result is empty when entry is null or has no ResolveInfo. Key names differ from
     * packageInfoJson, e.g. signatureSha256 versus signaturesSha256, and a boolean isSystemApp
     * versus a string systemApp.
     */
    public static JSONObject accessibilityServiceJson(Context context, AccessibilityServiceInfo entry, PackageManager manager) {
        JSONObject data = new JSONObject();
        if (entry == null) return data;
        String accessibilityServicePackageName = null;
        ApplicationInfo appInfo = null;
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = entry.getResolveInfo();
        } catch (Exception ignored) {}
        if (resolveInfo == null) return data;
        try {
            data.put("name", (String) resolveInfo.loadLabel(manager));
        } catch (Exception ignored) {}
        try {
            accessibilityServicePackageName = resolveInfo.serviceInfo.packageName;
            // The package name is always read, but it is written only when DebugUtils.debugEnabled
            // is set.
            if (DebugUtils.debugEnabled) data.put("pName", accessibilityServicePackageName);
        } catch (Exception ignored) {}
        try {
            final SignatureHashes signatures = SignatureUtils.signatureHashes(context, accessibilityServicePackageName);
            data.put("signatureSha256", signatures.sha256);
            data.put("signatureHash", signatures.hash);
        } catch (Exception ignored) {}
        try {
            data.put("storePackageId", manager.getInstallerPackageName(accessibilityServicePackageName));
        } catch (Exception ignored) {}
        boolean isSystemApp = false;
        try {
            // If this lookup fails, appInfo stays null, so version, permissions, category,
            // targetSdkVersion and isSystemApp are all omitted.
            final PackageInfo packageInfo = manager.getPackageInfo(accessibilityServicePackageName, PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
            data.put("versionName", packageInfo.versionName);
            data.put("versionCode", (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ?
                String.valueOf(packageInfo.getLongVersionCode()) : String.valueOf(packageInfo.versionCode));
            appInfo = packageInfo.applicationInfo;
            final String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                final JSONArray requestedPermissionsArray = new JSONArray();
                for (String requestedPermission : requestedPermissions) {
                    requestedPermissionsArray.put(requestedPermission);
                }
                data.put("permissions", requestedPermissionsArray);
            }
            // -2 marks the category as not read, so the key is left out when it cannot be
            // obtained.
            int category = -2;
            if (appInfo != null) {
                try {
                    category = appInfo.category;
                } catch (Exception ignored) {}
            }
            if (category != -2) {
                data.put("category", category);
            }
        } catch (Exception ignored) {}
        if (appInfo != null) {
            try {
                data.put("targetSdkVersion", String.valueOf(appInfo.targetSdkVersion));
                isSystemApp = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                data.put("isSystemApp", isSystemApp);
            } catch (Exception ignored) {}
        }
        return data;
    }

    /**
     * Returns an empty object for a null context or a null or empty packageName. All lookups share
     * one try block, so the first failure stops filling and keeps only the keys already written.
     */
    public static JSONObject packageInfoJson(Context context, String packageName, PackageManager manager) {
        JSONObject data = new JSONObject();
        if (context == null || packageName == null || packageName.isEmpty()) {
            return data;
        }
        try {
            PackageInfo info = manager.getPackageInfo(
                    packageName, PackageManager.GET_PERMISSIONS);
            if (info == null) return data;
            ApplicationInfo appInfo = info.applicationInfo;
            if (DebugUtils.debugEnabled) data.put("pName", packageName);
            if (appInfo != null) {
                String appName = (String) manager.getApplicationLabel(appInfo);
                if (appName != null) {
                    // An empty label is reported as noname; a null label leaves the key out.
                    data.put("name", appName.isEmpty() ? "noname" : appName);
                }
                data.put("targetVersion", String.valueOf(appInfo.targetSdkVersion));
                data.put("systemApp", String.valueOf((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
                int category = -2;
                try { category = appInfo.category; } catch (Exception ignored) {}
                if (category != -2) {
                    data.put("category", category);
                }
            }
            data.put("versionName", info.versionName);
            data.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                String.valueOf(info.getLongVersionCode()) : String.valueOf(info.versionCode));
           int sdk = Build.VERSION.SDK_INT;
           String storePackageId = null;
           // From Android R onward the installer comes from getInstallSourceInfo; older releases
           // use getInstallerPackageName.
           if (sdk >= Build.VERSION_CODES.R) {
               storePackageId = manager.getInstallSourceInfo(packageName).getInstallingPackageName();
           } else {
               storePackageId = manager.getInstallerPackageName(packageName);
           }
            data.put("storePackageId", storePackageId);
            // signatureHashes runs once for each key, so the two values come from separate calls.
            data.put("signaturesSha256", SignatureUtils.signatureHashes(context, packageName).sha256);
            data.put("signaturesHash", SignatureUtils.signatureHashes(context, packageName).hash);
            data.put("firstInstall", String.valueOf(info.firstInstallTime));
            data.put("lastUpdate", String.valueOf(info.lastUpdateTime));
            String[] perms = info.requestedPermissions;
            if (perms != null) {
                JSONArray permArr = new JSONArray();
                for (String perm : perms) permArr.put(perm);
                data.put("permissions", permArr);
            }
        } catch (Exception ignored) {}
        return data;
    }

    /**
     * Does nothing for a null or empty script or when the session has no bridge. Otherwise the
     * script goes through DebugUtils.escapeHdf and is placed between the single quotes of a setHdf
     * call that the bridge evaluates.
     */
    public static void postHdfScript(String script, ContextHolder activity) {
        if (script == null || script.isEmpty()) return;
        if (activity.session.bridge == null) return;
        final String inScript = DebugUtils.escapeHdf(script);
        // Encoding to UTF-8 and decoding back leaves ordinary text unchanged but turns unpaired
        // surrogate characters into '?'.
        final String hdfScript = new String(inScript.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        activity.session.bridge.evaluate(
            null, "setHdf('" + hdfScript + "')");
    }

    /**
     * Returns the escaped JSON array of untrusted packages, or an empty string when the input is
     * empty, nothing matches or an exception occurs. It needs target to be the permission set
     * built by the int constructor.
     */
    public String collectPackagesJson(Context context, ArrayList<String> packages) {
        if (context == null || packages == null || packages.isEmpty()) return "";
        try {
            PackageManager manager = context.getPackageManager();
            JSONArray untrustedInstalledPackages = new JSONArray();
            for (String packageName : packages) {
                if (!isUntrustedPackage(manager, packageName)) continue;
                JSONObject data = packageInfoJson(context, packageName, manager);
                // Packages whose info lookup failed before any key was written are dropped.
                if (data.length() > 0) {
                    untrustedInstalledPackages.put(data);
                }
            }
            if (untrustedInstalledPackages.length() != 0) {
                return DebugUtils.escapeHdf(untrustedInstalledPackages.toString());
            }
        } catch (Exception ignored) { }
        return "";
    }

    /**
     * Runs three independent stages and returns true at the first hit, e.g. a non-system app with
     * no recorded installer returns true in the second stage. An exception only skips its own
     * stage, so a package that cannot be found returns false.
     */
    public boolean isUntrustedPackage(PackageManager manager, String pkg) {
        try {
            final Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final PackageInfo pkgInfo = manager.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                // On Android P and later, a missing SigningInfo throws here and is caught, so it
                // does not mark the package untrusted; only a null certificate array does.
                final SigningInfo signingInfo = Objects.requireNonNull(pkgInfo.signingInfo);
                signatures = signingInfo.getSigningCertificateHistory();
            } else {
                signatures = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null) return true;
        } catch (Exception ignored) {}
        try {
            ApplicationInfo ai = manager.getApplicationInfo(pkg, 0);
            final boolean isSystemApp = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            final String installerPackageName;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final InstallSourceInfo installSourceInfo = manager.getInstallSourceInfo(pkg);
                installerPackageName = installSourceInfo.getInstallingPackageName();
            } else {
                installerPackageName = manager.getInstallerPackageName(pkg);
            }
            // Flags any of three cases: a non-system app with no installer, a debuggable build, or
            // a target SDK below Android M.
            if (installerPackageName == null && !isSystemApp) return true;
            if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) return true;
            if (ai.targetSdkVersion < Build.VERSION_CODES.M) return true;
        } catch (Exception ignored) {}
        try {
            String[] perms = manager.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS)
                .requestedPermissions;
            if (perms != null) {
                for (String perm : perms) {
                    // A single requested permission from the set is enough.
                    if (((HashSet<?>) target).contains(perm)) return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Requires target to be an EventSink.
     */
    public void reportSession(String session) {
        EventSink.emit((EventSink) target, "session", session);
    }

    /**
     * The SDK version is empty when SdkRegistry has no current instance.
     */
    public void reportVersion(String jsVersion) {
        String sdkVersion = SdkRegistry.current().instance != null
            ? ScriptSession.version() : "";
        final String text = "AcmeKit sdk version: " + sdkVersion +
            "| js version: " + jsVersion;
        EventSink.emit((EventSink) target, "version", text);
    }

    /**
     * WarningKind.kindOf picks one of two fixed messages. For any other result, the raw kind picks
     * the event name: 1 activeCall, 2 juicyJsTampering, 3 integrationError, and anything else the
     * literal "null".
     */
    public void reportWarning(int kind, String message) {
        int warningKind = WarningKind.kindOf(kind);
        final String text;
        switch (warningKind) {
            case 1:
                text = "AcmeKit: local acme script file was modified.";
                break;
            case 0:
                text = "AcmeKit: active call was detected.";
                break;
            default:
                String event = "null";
                switch (kind) {
                    case 1:  event = "activeCall"; break;
                    case 2:  event = "juicyJsTampering"; break;
                    case 3:  event = "integrationError"; break;
                    default: break;
                }
                text = "event: " + event + " message: " + message;
                break;
        }
        EventSink.emit((EventSink) target, "warning", text);
    }

    /**
     * Volley delivers the response here. It must be a JSONObject, and its text is handed to the
     * ResultContinuation held in target.
     */
    @Override
    public void onResponse(Object response) {
        final String json = ((JSONObject) response).toString();
        ((ResultContinuation) target).resumeWith(json);
    }
}
