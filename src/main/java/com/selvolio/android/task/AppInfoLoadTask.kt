/*
 * Lists, off the main thread, the launcher apps that are not yet stored as quick launch entries
 * and hands them to loaded. doInBackground needs a Context as its first argument: it reads the
 * stored package names, queries and sorts MAIN/LAUNCHER activities, then filters and maps them.
 * onPostExecute then calls loaded on the main thread.
 */
package com.selvolio.android.task

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.AsyncTask

import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.data.quick_launch.App

class AppInfoLoadTask(private val packageManager: PackageManager, private val loaded: (List<App>) -> Unit) : AsyncTask<Context, Void, List<App>>() {

    public override fun doInBackground(vararg args: Context): List<App> {
        val targets = queryCurrentTargets(args[0]).map { it.packageName }
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val apps = packageManager.queryIntentActivities(intent, 0)
        // Sorting before filtering keeps the result in display-name order, and a package with two
        // launcher activities yields two App entries.
        apps.sortWith(ResolveInfo.DisplayNameComparator(packageManager))
        // launcher apps that are not quick launch targets yet
        return apps.filter { info -> !targets.contains(info.activityInfo.packageName) }.map { info ->
            val activityInfo = info.activityInfo
            val label = info.loadLabel(packageManager).toString()
            val logo = info.loadIcon(packageManager)
            App(activityInfo.packageName, label, logo)
        }
    }

    public override fun onPostExecute(result: List<App>) {
        loaded(result)
    }

    internal fun queryCurrentTargets(context: Context): List<QuickLaunch> {
        return VpnDatabase.getInstance(context).quickLaunchDao().list()
    }
}
