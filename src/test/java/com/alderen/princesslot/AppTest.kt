/*
 * Runs the app under Robolectric and checks its behaviour end to end: the launcher entry, the
 * splash fade, how HomeActivity handles a pushed address, the exit prompt on back press, the
 * tiles, WebsActivity loading, and the notifications and logging of MyFirebaseMessaging. The
 * helpers build HomeActivity from the real launch intent, drive it through its lifecycle and read
 * which address a WebsActivity loaded. The companion keeps the last HomeActivity controller built,
 * so that create can pause it before building the next one.
 */
package com.alderen.princesslot

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.*
import android.view.animation.AlphaAnimation
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.alderen.princesslot.common.Config
import com.alderen.princesslot.notification.MyFirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Its package manager resolves the manifest's launcher activity, activities and services for
     * the checks below.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Creates HomeActivity as the launcher does, after pausing the one that an earlier test left resumed. */
    private fun create(url: String? = null): ActivityController<HomeActivity> {
        // Pauses the HomeActivity built before, whether in an earlier test or earlier in this one,
        // so it is not left resumed beside the new one.
        started?.pause()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Proves that the manifest's launcher entry is HomeActivity, so each test starts what the
        // launcher would start.
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        // The address travels under Config.STR_URL, the same extra that the notification's tap
        // intent carries in the push test.
        url?.let { intent.putExtra(Config.STR_URL, it) }
        // Only onCreate runs here, so a caller can check the state before start; the controller is
        // kept for the next create to pause.
        return Robolectric.buildActivity(HomeActivity::class.java, intent).create().also { started = it }
    }

    private fun launch(url: String? = null) = create(url).start().postCreate(null).resume().visible()

    /**
     * WebsActivity sets its WebView as the content view, so it is the first child of
     * android.R.id.content, and its shadow records the last address passed to loadUrl.
     */
    private fun loadedUrl(web: Activity) =
        shadowOf(web.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView).lastLoadedUrl

    private fun tapDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Lets the work that the click posts to the main looper run before the test checks the
        // outcome.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun splashFadesIntoSecureHomeScreen() {
        val controller = create()
        val home = controller.get()
        // FLAG_SECURE must already be set once onCreate has run.
        assertNotEquals(0, home.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        val splash = home.findViewById<View>(R.id.img_splash)!!
        val content = home.findViewById<View>(R.id.main_content)!!
        assertTrue(splash.animation is AlphaAnimation)
        assertEquals(View.GONE, content.visibility)
        controller.start().postCreate(null).resume().visible()
        // Moves the main looper clock three seconds ahead, enough for the splash to give way to
        // the content.
        ShadowLooper.idleMainLooper(3, SECONDS)
        assertEquals(View.GONE, splash.visibility)
        assertEquals(View.VISIBLE, content.visibility)
    }

    @Test
    fun webUrlOpensBrowserAtLaunchAndLater() {
        val first = launch("example.org/a").get()
        val view = shadowOf(first).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://example.org/a", view.dataString)
        assertTrue(first.isFinishing)

        val controller = launch()
        val home = controller.get()
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(home.isFinishing)
        // The manifest's singleTop mode lets a later intent reach this running instance through
        // onNewIntent, which controller.newIntent then simulates.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, home.packageManager.getActivityInfo(home.componentName, 0).launchMode)
        controller.newIntent(Intent().putExtra(Config.STR_URL, "https://example.org/b"))
        assertEquals("https://example.org/b", shadowOf(home).nextStartedActivity.dataString)
        assertTrue(home.isFinishing)
    }

    @Test
    fun secondBackPressWithinTwoSecondsAsksBeforeExit() {
        val home = launch().get()
        // The first press only shows the exit toast and opens no dialog.
        home.onBackPressed()
        assertEquals(home.getString(R.string.exit_tap_msg), ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        // A second press inside the window opens the dialog, and its negative button keeps the
        // activity open.
        home.onBackPressed()
        tapDialog(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(home.isFinishing)

        // Two seconds on the clock close the window, so the next press shows a toast again; the
        // reset lets getLatestDialog see only new dialogs.
        ShadowLooper.idleMainLooper(2, SECONDS)
        ShadowDialog.reset()
        home.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(ShadowDialog.getLatestDialog())
        home.onBackPressed()
        tapDialog(AlertDialog.BUTTON_POSITIVE)
        assertTrue(home.isFinishing)
    }

    @Test
    fun tilesOpenTheirPagesInWebsActivity() {
        val home = launch().get()
        // Waits out the splash so the tiles are shown before they are clicked.
        ShadowLooper.idleMainLooper(3, SECONDS)
        // img_order and img_main both lead to go1.
        for ((tile, page) in mapOf(R.id.img_order to "go1", R.id.img_main to "go1", R.id.item1 to "go2", R.id.item2 to "go3")) {
            home.findViewById<View>(tile)!!.performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(WebsActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
            // setup runs the lifecycle through resume, so the page from the tile's intent is
            // already loaded.
            val web = Robolectric.buildActivity(WebsActivity::class.java, intent).setup().get()
            assertEquals("https://princesslot.example.com/$page", loadedUrl(web))
        }
    }

    @Test
    fun websActivityLoadsPushedAddressAndTheNextOne() {
        // A copy of this intent keeps its component and flag and swaps only the address.
        val intent = Intent(app, WebsActivity::class.java)
            .putExtra(Config.STR_URL, "https://example.org/x").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val controller = Robolectric.buildActivity(WebsActivity::class.java, intent).setup()
        assertEquals("https://example.org/x", loadedUrl(controller.get()))
        // The same instance gets the second intent, so its one WebView loads the new address.
        controller.newIntent(Intent(intent).putExtra(Config.STR_URL, "https://example.org/y"))
        assertEquals("https://example.org/y", loadedUrl(controller.get()))
    }

    @Test
    fun pushBecomesNotificationWhileHomeIsInFront() {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The Firebase messaging action must resolve to MyFirebaseMessaging through its manifest
        // intent filter.
        assertEquals(MyFirebaseMessaging::class.java.name, app.packageManager.resolveService(event, 0)!!.serviceInfo.name)
        val service = Robolectric.buildService(MyFirebaseMessaging::class.java).create().get()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        fun push(url: String) {
            // Builds a RemoteMessage whose data holds only the address, then lets posted
            // main-thread work run.
            service.onMessageReceived(RemoteMessage(Bundle().apply { putString(Config.STR_URL, url) }))
            ShadowLooper.idleMainLooper()
        }
        val home = launch()
        for (url in listOf("https://example.org/x", "https://example.org/y")) {
            push(url)
            // There is exactly one notification with id 1 after each push, so the second push
            // replaces the first rather than adding one.
            val posted = manager.activeNotifications.single()
            assertEquals(1, posted.id)
            assertEquals(app.getString(R.string.CHANNEL_ID), posted.notification.channelId)
            assertEquals(app.getString(R.string.app_name), posted.notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(url, posted.notification.extras.getString(Notification.EXTRA_TEXT))
            // The saved intent is what a tap on the notification would start.
            val tap = shadowOf(posted.notification.contentIntent).savedIntent
            assertEquals(WebsActivity::class.java.name, tap.component!!.className)
            assertEquals(url, tap.getStringExtra(Config.STR_URL))
        }
        val channel = manager.getNotificationChannel(app.getString(R.string.CHANNEL_ID))
        assertEquals(app.getString(R.string.CHANNEL_NAME), channel.name)
        assertEquals(app.getString(R.string.CHANNEL_DESC), channel.description)

        // With HomeActivity paused and earlier notifications cleared, a count of zero shows that
        // this push posted nothing.
        home.pause()
        manager.cancelAll()
        push("https://example.org/z")
        assertEquals(0, manager.activeNotifications.size)
    }

    @Test
    fun newTokenIsLogged() {
        Robolectric.buildService(MyFirebaseMessaging::class.java).create().get().onNewToken("token-1")
        // The token is logged under the NOTIFICATION tag in this exact format.
        assertEquals("onNewToken: token-1", ShadowLog.getLogsForTag("NOTIFICATION").single().msg)
    }

    companion object {
        private var started: ActivityController<HomeActivity>? = null
    }
}
