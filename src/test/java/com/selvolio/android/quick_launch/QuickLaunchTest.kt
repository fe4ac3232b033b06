/*
 * Tests the quick launch list: seeding the defaults through QuickLaunchProvider, adding launcher
 * apps through AppInfoLoadTask and SaveQuickLaunchTask, and keeping saved rows across a database
 * upgrade. Before each test the VpnDatabase singleton is closed and cleared so that it gets
 * reopened, and database work runs through offMainThread. installLauncherApp, forgetDatabase and
 * offMainThread are top-level functions so that other test files can reuse them.
 */
package com.selvolio.android.quick_launch

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.quick_launch.QuickLaunchDefault
import com.selvolio.android.task.AppInfoLoadTask
import com.selvolio.android.task.SaveQuickLaunchTask
import com.selvolio.android.util.QuickLaunchProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickLaunchTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so each access asks whichever VpnDatabase instance is current, including
     * one reopened after forgetDatabase.
     */
    private val dao get() = VpnDatabase.getInstance(context).quickLaunchDao()

    @Before
    fun freshDatabase() = forgetDatabase()

    @Test
    fun theProviderSeedsTheDefaultsOnceAndListsThemByRank() {
        var listed: List<QuickLaunch>? = null
        var error: Exception? = null
        val callback = object : QuickLaunchProvider.ReadyCallback {
            override fun onReady(targets: List<QuickLaunch>) { listed = targets }
            override fun onError(e: Exception) { error = e }
        }
        QuickLaunchProvider(context, callback).findQuickLaunchTargets()
        // On the test's main thread the lookup fails, and the failure reaches onError as an
        // IllegalStateException.
        assertTrue(error is IllegalStateException)

        // Runs twice on a worker thread. The second run must not seed the defaults again, so the
        // list holds each default only once.
        offMainThread { repeat(2) { QuickLaunchProvider(context, callback).findQuickLaunchTargets() } }
        // The expected order is the defaults sorted by defaultOverallRank.
        assertEquals(QuickLaunchDefault.values().sortedBy { it.defaultOverallRank }.map { it.packageName },
                listed!!.map { it.packageName })
    }

    @Test
    fun addedAppsAreListedOnceAndSavedAtRankZero() {
        // This app is saved before the scan and also installed, and the scan must leave it out.
        offMainThread { dao.save(QuickLaunch("Old", "com.example.old", "", 0, null)) }
        val appIcon = BitmapDrawable(context.resources, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))
        val adaptiveIcon = AdaptiveIconDrawable(ColorDrawable(Color.WHITE),
                BitmapDrawable(context.resources, Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888)))
        installLauncherApp(context, "com.example.old", "Old", appIcon)
        installLauncherApp(context, "com.example.mail", "Mail", appIcon)
        installLauncherApp(context, "com.example.maps", "Maps", adaptiveIcon)

        // The app itself is a launcher app too.
        val apps = AppInfoLoadTask(context.packageManager) {}.execute(context).get().filter { it.packageName != context.packageName }
        // Old is missing because AppInfoLoadTask lists only the installed launcher apps that are
        // not already saved.
        assertEquals(listOf("Mail", "Maps"), apps.map { it.label })

        apps.forEach { app ->
            var saved = false
            // get() waits for the background save. Idling the main looper then lets a callback
            // posted there run before saved is checked.
            SaveQuickLaunchTask(app) { saved = true }.execute(context).get()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(saved)
        }
        val targets = offMainThread { dao.list() }
        // Each save goes in at rank 0 and pushes the others down. After Mail is saved, Mail is 0
        // and Old is 1; after Maps, Maps is 0, Mail is 1 and Old is 2.
        assertEquals(listOf("com.example.maps", "com.example.mail", "com.example.old"), targets.map { it.packageName })
        assertEquals(listOf(0, 1, 2), targets.map { it.rank })
        // The URI is also passed as the failure message, so a wrong one shows up in the report.
        assertTrue(targets[0].iconUri, targets[0].iconUri.startsWith("content://com.selvolio.android.provider/"))
    }

    @Test
    fun upgradeFromVersionFiveKeepsTheQuickLaunches() {
        // Builds a version 5 database file by hand under the name the app opens.
        val v5 = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("vpn-database").apply { parentFile!!.mkdirs() }, null)
        v5.execSQL("CREATE TABLE `regions` (`id` INTEGER NOT NULL, `region_id` TEXT NOT NULL, `name` TEXT NOT NULL, `host_name` TEXT NOT NULL, `country_code` TEXT NOT NULL, `auto` TEXT NOT NULL, PRIMARY KEY(`id`))")
        v5.execSQL("CREATE TABLE `quick_launches` (`id` INTEGER NOT NULL, `app_name` TEXT NOT NULL, `package_name` TEXT NOT NULL, `icon_uri` TEXT NOT NULL DEFAULT '', `fallback_url` TEXT, `rank` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))")
        v5.execSQL("INSERT INTO quick_launches (app_name, package_name, rank) VALUES ('Mine', 'com.example.mine', 0)")
        // Sets SQLite's user version, which Room compares with its own version to decide to
        // migrate from 5.
        v5.version = 5
        v5.close()

        offMainThread {
            dao.save(QuickLaunch("New", "com.example.new", "", 1, null))
            assertEquals(listOf("com.example.mine", "com.example.new"), dao.list().map { it.packageName })
            // After the upgrade, the game tier table must exist and be empty.
            assertEquals(0, VpnDatabase.getInstance(context).gameTierDao().list().size)
        }
    }
}

fun installLauncherApp(context: Context, packageName: String, label: String, icon: android.graphics.drawable.Drawable) {
    // Registers an activity named packageName.Main for MAIN with LAUNCHER, labelled through
    // nonLocalizedLabel, and gives the package the drawable as its application icon.
    val info = ResolveInfo()
    info.activityInfo = ActivityInfo().apply {
        this.packageName = packageName
        name = "$packageName.Main"
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
    }
    info.nonLocalizedLabel = label
    info.icon = 0
    shadowOf(context.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info)
    shadowOf(context.packageManager).setApplicationIcon(packageName, icon)
}

/** The database is a process-wide singleton; each test opens its own file. */
fun forgetDatabase() {
    // Reads the private static field database by reflection, closes any instance that is open, and
    // then clears the field so the next getInstance opens a new one.
    val field = VpnDatabase::class.java.getDeclaredField("database").apply { isAccessible = true }
    (field.get(null) as VpnDatabase?)?.close()
    field.set(null, null)
}

/** Room refuses the main thread, as the app's own callers know; they run on worker threads. */
fun <T> offMainThread(body: () -> T): T {
    var result: T? = null
    var failure: Throwable? = null
    // Anything the body throws is caught on the thread and rethrown to the caller after join, so a
    // failed assertion inside the body still fails the test.
    val thread = Thread { try { result = body() } catch (t: Throwable) { failure = t } }
    thread.start(); thread.join()
    failure?.let { throw it }
    // If the body returns null, the cast yields null for a nullable T.
    @Suppress("UNCHECKED_CAST")
    return result as T
}
