/*
 * Robolectric tests for AppPackageInspector's scanning, parsing and reporting helpers. Tests
 * install fake packages through the shadow PackageManager, write temporary zips or a hand-built
 * binary manifest, and compare the exact maps, JSON or strings returned. The shared inspector
 * records each event as name|text, in order, in events.
 */
package app.packagescan

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import callbacks.ResultContinuation
import events.EventSink
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.ContextHolder
import sdk.DebugUtils
import sdk.ScriptBridge
import sdk.ScriptSession
import sdk.SdkRegistry
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import java.util.TreeMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class AppPackageInspectorTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = app.packageManager
    private val events = ArrayList<String>()
    private val sink = AppPackageInspector(object : EventSink {
        override fun onEvent(name: String, text: String) {
            events.add("$name|$text")
        }
    })

    @After
    fun reset() {
        DebugUtils.debugEnabled = false
        SdkRegistry.current().instance = null
    }

    /**
     * The hex SHA-256 of a string's bytes, which matches what the zip helper stores as each
     * entry's content.
     */
    private fun sha256(text: String) = AppPackageInspector.toHex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))

    /**
     * Each entry holds its own name as its content; a name ending in / becomes an empty directory
     * entry.
     */
    private fun zip(vararg names: String): String {
        val file = File.createTempFile("scan", ".apk")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            names.forEach {
                zip.putNextEntry(ZipEntry(it))
                if (!it.endsWith("/")) zip.write(it.toByteArray())
            }
        }
        return file.path
    }

    /** Installs a package that passes every check unless the block changes it. */
    private fun install(name: String, change: PackageInfo.() -> Unit = {}): PackageInfo {
        val info = PackageInfo()
        info.packageName = name
        info.versionName = "1.2"
        info.longVersionCode = 12
        info.signatures = arrayOf(Signature("0102"))
        info.signingInfo = SigningInfo()
        // The signing info carries the same 0102 signature as info.signatures.
        shadowOf(info.signingInfo).setSignatures(info.signatures)
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = name
        info.applicationInfo!!.nonLocalizedLabel = "Label"
        info.applicationInfo!!.targetSdkVersion = 34
        info.change()
        shadowOf(pm).installPackage(info)
        // Every package records com.android.vending as its install source and installer, which is
        // why storePackageId reads that name.
        shadowOf(pm).setInstallSourceInfo(name, "com.android.vending", "com.android.vending")
        pm.setInstallerPackageName(name, "com.android.vending")
        return info
    }

    @Test
    fun hashZipEntriesHashesManifestDexAndLibsAndCountsFiles() {
        val result = AppPackageInspector.hashZipEntries(zip("AndroidManifest.xml", "classes.dex", "lib/x86/b.so", "lib/arm/a.so", "res/", "res/a.png"))
        // Library hashes sit in a TreeMap sorted by path, and together they make the single lib
        // digest.
        val libs = TreeMap(mapOf("lib/arm/a.so" to sha256("lib/arm/a.so"), "lib/x86/b.so" to sha256("lib/x86/b.so")))
        assertEquals(mapOf("AndroidManifest.xml" to sha256("AndroidManifest.xml"), "classes.dex" to sha256("classes.dex"),
            "lib" to AppPackageInspector.digestMap(libs)), result.hashes)
        // res/ is a folder and is not counted, so six entries give 5.
        assertEquals(5, result.fileCount)
        // Reordering the files, or dropping res, leaves the map unchanged, because lib paths are
        // sorted and res is not hashed.
        assertEquals(result.hashes, AppPackageInspector.hashZipEntries(zip("lib/arm/a.so", "AndroidManifest.xml", "lib/x86/b.so", "classes.dex")).hashes)
        // Each pair is hashed as key:value followed by a semicolon.
        assertEquals(sha256("lib/a.so:ab;"), AppPackageInspector.digestMap(TreeMap(mapOf("lib/a.so" to "ab"))))
        // An unreadable path gives count 0 rather than throwing.
        assertEquals(0, AppPackageInspector.hashZipEntries("/no/such.apk").fileCount)
    }

    @Test
    fun readIntLEReadsLittleEndianAndTheLastWordNearTheEnd() {
        // The bytes 1, 2, 3, 4 are read low byte first, giving 0x04030201.
        assertEquals(0x04030201, AppPackageInspector.readIntLE(0, byteArrayOf(1, 2, 3, 4)))
        // Offset 8 leaves only two bytes, yet the result is bytes 6 to 9, so a read near the end
        // takes the last four bytes.
        assertEquals(0x09080706, AppPackageInspector.readIntLE(8, byteArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9)))
        // The int is signed: four 0xFF bytes give -1.
        assertEquals(-1, AppPackageInspector.readIntLE(0, byteArrayOf(-1, -1, -1, -1)))
        // An array shorter than four bytes throws.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { AppPackageInspector.readIntLE(0, byteArrayOf(1, 2)) }
    }

    /**
     * Writes, little-endian, an 8-byte header, a pool of five UTF-16 strings, and three element
     * records that name a string index and list attribute values.
     */
    private fun binaryManifest(): ByteArray {
        val strings = listOf("manifest", "package", "name", "com.example.a", "com.example.b")
        val b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN)
        b.putInt(0x00080003).putInt(0)
        // The pool's seven header ints start at byte 8: the third is the string count, and the
        // sixth, 28 + 5 * 4 = 48, puts the string data at byte 56.
        b.putInt(0x001C0001).putInt(0).putInt(strings.size).putInt(0).putInt(0).putInt(28 + strings.size * 4).putInt(0)
        var offset = 0
        // Each string takes 4 + 2 * length bytes, so manifest starts at 0 and package at 20.
        strings.forEach { b.putInt(offset); offset += 4 + it.length * 2 }
        strings.forEach { s -> b.putShort(s.length.toShort()); s.forEach { b.putChar(it) }; b.putShort(0) }
        // The int at byte 12 is set to the pool's length, counted from byte 8 to here.
        b.putInt(12, b.position() - 8)
        fun element(name: Int, vararg values: Int) {
            b.putInt(0x00100102).putInt(36 + 20 * values.size).putInt(1).putInt(-1).putInt(-1).putInt(name)
                .putInt(0x00140014).putInt(values.size).putInt(0)
            // A value of -1 carries 0x7f010001 as its data, and the reader gives it back as
            // resourceID text.
            values.forEach { b.putInt(-1).putInt(2).putInt(it).putInt(0x03000008).putInt(if (it == -1) 0x7f010001 else it) }
            b.putInt(0x00100103).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(name)
        }
        // Name index 0 is manifest and 1 is package.
        element(0, 3)
        element(1, 3)
        element(1, 4, 3, -1)
        return b.array().copyOf(b.position())
    }

    @Test
    fun readManifestPackagesGivesAttributeValuesOfPackageElements() {
        val data = binaryManifest()
        // Index 4, read from the string data at byte 56, is com.example.b.
        assertEquals("com.example.b", AppPackageInspector.readManifestString(data, 36 + 5 * 4, 4))
        // com.example.a appears in two package elements but only once here, so each value is kept
        // once, in first-seen order.
        assertEquals(listOf("com.example.a", "com.example.b", "resourceID 0x7f010001"),
            AppPackageInspector.readManifestPackages(null, data).toList())
    }

    @Test
    fun getAppLabelTriesLabelResourceThenNonLocalizedLabelThenPackageName() {
        val info = ApplicationInfo(app.applicationInfo)
        info.nonLocalizedLabel = "Notes"
        info.labelRes = android.R.string.ok
        // A label resource wins first, and android.R.string.ok resolves to OK.
        assertEquals("OK", AppPackageInspector.getAppLabel(pm, info, app.packageName))
        info.labelRes = 0
        assertEquals("Notes", AppPackageInspector.getAppLabel(pm, info, "com.example.notes"))
        info.nonLocalizedLabel = null
        // With neither label, the part after the package name's last dot is used.
        assertEquals("notes", AppPackageInspector.getAppLabel(pm, info, "com.example.notes"))
        info.nonLocalizedLabel = "noname"
        // With a PackageManager, the label noname gives way to the package name, returned whole
        // here because plain has no dot.
        assertEquals("plain", AppPackageInspector.getAppLabel(pm, info, "plain"))
        // Without a PackageManager, the same label is returned as it stands.
        assertEquals("noname", AppPackageInspector.getAppLabel(null, info, "com.example.notes"))
    }

    @Test
    fun buildEntryJsonLeavesOutCategoryMinusTwo() {
        // Keys come out in the order name, sha256, hash, category.
        assertEquals("""{"name":"n","sha256":"s","hash":"h","category":3}""", AppPackageInspector.buildEntryJson(3, "n", "s", "h").toString())
        // Category -2 is left out while the other keys stay.
        assertFalse(AppPackageInspector.buildEntryJson(-2, "n", "s", "h").has("category"))
    }

    @Test
    fun packageInfoJsonDescribesAnInstalledPackage() {
        install("com.example.notes") { requestedPermissions = arrayOf("android.permission.READ_SMS"); firstInstallTime = 5 }
        // Debug mode adds pName to the JSON.
        DebugUtils.debugEnabled = true
        val json = AppPackageInspector.packageInfoJson(app, "com.example.notes", pm)
        assertEquals("com.example.notes", json.getString("pName"))
        assertEquals("Label", json.getString("name"))
        assertEquals("34", json.getString("targetVersion"))
        assertEquals("false", json.getString("systemApp"))
        assertEquals("12", json.getString("versionCode"))
        assertEquals("com.android.vending", json.getString("storePackageId"))
        assertEquals(AppPackageInspector.toHex(MessageDigest.getInstance("SHA-256").digest(byteArrayOf(1, 2))), json.getString("signaturesSha256"))
        assertEquals(Signature("0102").hashCode().toString(), json.getString("signaturesHash"))
        assertEquals("5", json.getString("firstInstall"))
        assertEquals("android.permission.READ_SMS", json.getJSONArray("permissions").getString(0))
        // An empty name and an unknown package both give an empty object instead of an exception.
        assertEquals(0, AppPackageInspector.packageInfoJson(app, "", pm).length())
        assertEquals(0, AppPackageInspector.packageInfoJson(app, "com.example.missing", pm).length())
    }

    @Test
    fun accessibilityServiceJsonDescribesTheService() {
        install("com.example.reader") { applicationInfo!!.flags = ApplicationInfo.FLAG_SYSTEM }
        val resolve = ResolveInfo()
        // The name comes from the resolve info's label, while version, signature and SDK come from
        // the package named in serviceInfo.
        resolve.nonLocalizedLabel = "Reader"
        resolve.serviceInfo = ServiceInfo()
        resolve.serviceInfo.packageName = "com.example.reader"
        val info = AccessibilityServiceInfo()
        info.setResolveInfo(resolve)
        val json = AppPackageInspector.accessibilityServiceJson(app, info, pm)
        assertEquals("Reader", json.getString("name"))
        assertEquals("com.android.vending", json.getString("storePackageId"))
        assertEquals("12", json.getString("versionCode"))
        assertEquals(Signature("0102").hashCode().toString(), json.getString("signatureHash"))
        assertEquals("34", json.getString("targetSdkVersion"))
        assertTrue(json.getBoolean("isSystemApp"))
        // An info without resolve info gives an empty object.
        assertEquals(0, AppPackageInspector.accessibilityServiceJson(app, AccessibilityServiceInfo(), pm).length())
    }

    @Test
    fun isUntrustedPackageFlagsEachReasonAndPassesACleanPackage() {
        val inspector = AppPackageInspector(1)
        install("com.example.clean")
        // A package with every default passes: signed, not debuggable, target 34, no READ_SMS,
        // installed from com.android.vending.
        assertFalse(inspector.isUntrustedPackage(pm, "com.example.clean"))
        assertFalse(inspector.isUntrustedPackage(pm, "com.example.missing"))
        // Each package below changes one default, so each reason is shown to flag on its own.
        install("com.example.unsigned") { signingInfo = SigningInfo() }
        install("com.example.debuggable") { applicationInfo!!.flags = ApplicationInfo.FLAG_DEBUGGABLE }
        install("com.example.old") { applicationInfo!!.targetSdkVersion = 22 }
        install("com.example.sms") { requestedPermissions = arrayOf("android.permission.INTERNET", "android.permission.READ_SMS") }
        install("com.example.sideloaded")
        // Only the install source info is cleared, and that alone flags the package.
        shadowOf(pm).setInstallSourceInfo("com.example.sideloaded", null, null)
        for (name in listOf("unsigned", "debuggable", "old", "sms", "sideloaded")) {
            assertTrue(name, inspector.isUntrustedPackage(pm, "com.example.$name"))
        }
        // An inspector made with 4 does not flag READ_SMS, so the checks that apply depend on the
        // constructor number.
        assertFalse(AppPackageInspector(4).isUntrustedPackage(pm, "com.example.sms"))
    }

    @Test
    fun collectPackagesJsonKeepsTheUntrustedOnes() {
        install("com.example.clean")
        // The old target flags this package, and the quote in its label tests the escaping.
        install("com.example.old") { applicationInfo!!.targetSdkVersion = 22; applicationInfo!!.nonLocalizedLabel = "It's" }
        val inspector = AppPackageInspector(1)
        val text = inspector.collectPackagesJson(app, arrayListOf("com.example.clean", "com.example.old"))
        // The quote in the name comes out escaped with a backslash, as setHdf needs.
        assertTrue(text, text.startsWith("""[{"name":"It\'s","targetVersion":"22""""))
        // When no package is flagged, or the list is empty, the result is an empty string.
        assertEquals("", inspector.collectPackagesJson(app, arrayListOf("com.example.clean")))
        assertEquals("", inspector.collectPackagesJson(app, arrayListOf()))
    }

    @Test
    fun postHdfScriptRunsTheEscapedScriptInTheSessionWebView() {
        val webView = WebView(app)
        val holder = ContextHolder()
        holder.session = ScriptSession()
        holder.session.bridge = ScriptBridge(webView)
        AppPackageInspector.postHdfScript("a'b\\c\nd", holder)
        // The quote, backslash and newline each gain a backslash inside setHdf('...').
        assertEquals("setHdf('a\\'b\\\\c\\nd')", shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun reportsReachTheEventSink() {
        sink.reportSession("s1")
        sink.reportVersion("2.0")
        SdkRegistry.current().instance = ScriptSession()
        sink.reportVersion("2.0")
        for (kind in listOf(1, 2, 3, 7)) sink.reportWarning(kind, "m")
        // With no session registered, the sdk version part is empty. Warning kinds 1 and 2 give
        // fixed texts, 3 names integrationError, and 7 prints null, each followed by m.
        assertEquals(listOf("session|s1", "version|AcmeKit sdk version: | js version: 2.0",
            "version|AcmeKit sdk version: ${ScriptSession.VERSION}| js version: 2.0",
            "warning|AcmeKit: active call was detected.", "warning|AcmeKit: local acme script file was modified.",
            "warning|event: integrationError message: m", "warning|event: null message: m"), events)
    }

    @Test
    fun onResponseResumesTheContinuationWithTheJsonText() {
        var resumed: Any? = null
        AppPackageInspector(object : ResultContinuation {
            override fun resumeWith(result: Any?) {
                resumed = result
            }
        }).onResponse(JSONObject("""{"ok":true}"""))
        // The continuation receives the JSON text as a String, not the JSONObject.
        assertEquals("""{"ok":true}""", resumed)
    }

    @Test
    fun lifecycleStateMapMapsStopAndStart() {
        val map = LifecycleStateMap.`$EnumSwitchMapping$0`
        // Indexed by the ordinals of Lifecycle.Event, which run ON_CREATE, ON_START, ON_RESUME,
        // ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY. So ON_START gives 2, ON_STOP gives 1, and every
        // other event gives 0.
        assertEquals(listOf(0, 2, 0, 0, 1, 0, 0), Lifecycle.Event.values().map { map[it.ordinal] })
    }
}
