/*
 * Hosts the app's home screen: a splash image fades in, and when the animation ends it is hidden
 * and the main content is shown, whose images open WebsActivity with a URL built from a string
 * resource. While the activity is resumed, a local broadcast receiver turns push broadcasts into a
 * system notification whose tap opens WebsActivity with the pushed text as its URL extra. A launch
 * or new intent carrying a URL extra is instead opened in an external viewer, and the activity
 * finishes. Pressing back twice within two seconds asks for confirmation before exiting.
 */
package com.alderen.princesslot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alderen.princesslot.common.Config
import com.alderen.princesslot.databinding.ActivityHomeBinding

class HomeActivity : AppCompatActivity(), Animation.AnimationListener {
    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later; while it is
     * true, another back press shows the exit dialog.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Assigned in onCreate, so the non-null assertions in onResume and onPause depend on onCreate
     * having run first.
     */
    private var mRegisterBroadcastReceiver: BroadcastReceiver? = null
    private lateinit var binding: ActivityHomeBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        mRegisterBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only STR_PUSH broadcasts produce a notification; the "registrationComplete"
                // broadcasts this receiver is also registered for fall through and are ignored.
                if (intent.action == Config.STR_PUSH) {
                    val msg = intent.getStringExtra(Config.STR_MESSAGE)
                    showNotification(getString(R.string.app_name), msg)
                }
            }
        }

        // The launch intent goes through the same URL handling as later intents; if it calls
        // finish(), onCreate still runs to its end.
        onNewIntent(intent)
        initViews()
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        binding.imgSplash.startAnimation(animation)
        // onAnimationEnd in this class swaps the splash image for the main content.
        animation.setAnimationListener(this)
    }

    override fun onResume() {
        super.onResume()
        try {
            // The same receiver is registered under two filters, so broadcasts reach it only
            // between onResume and onPause.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegisterBroadcastReceiver!!,
                IntentFilter("registrationComplete")
            )

            LocalBroadcastManager.getInstance(this).registerReceiver(
                mRegisterBroadcastReceiver!!,
                IntentFilter(Config.STR_PUSH)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // A single unregisterReceiver call removes this receiver from both filters registered
            // in onResume.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mRegisterBroadcastReceiver!!
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initViews() {
        // imgOrder and imgMain both pass "go1", so they open the same page.
        binding.imgOrder.setOnClickListener { clickEvent("go1") }

        binding.imgMain.setOnClickListener { clickEvent("go1") }

        binding.item1.setOnClickListener { clickEvent("go2") }

        binding.item2.setOnClickListener { clickEvent("go3") }
    }

    /**
     * R.string.link is used as a format string with go as its argument; for example, item1 passes
     * "go2". The result is sent under ARG_URL.
     */
    private fun clickEvent(go: String) {
        val intent = Intent(this, WebsActivity::class.java)
        intent.putExtra(
            ARG_URL, resources.getString(
                R.string.link,
                go
            )
        )
        startActivity(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getStringExtra(Config.STR_URL) != null) {
            var urlString = intent.getStringExtra(Config.STR_URL)
            if (!urlString!!.startsWith("http://") && !urlString.startsWith("https://"))
                urlString = "http://$urlString"
            val openUrlIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
            startActivity(openUrlIntent)
            finish()
            // Dropping the extra means this Intent object no longer triggers the redirect if it is
            // handled again.
            intent.removeExtra(Config.STR_URL)
        }
    }

    private fun showNotification(title: String, msg: String?) {
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val webIntent = Intent(baseContext, WebsActivity::class.java)
        // The pushed message itself is the URL extra that the notification's tap delivers.
        webIntent.putExtra(Config.STR_URL, msg)
        webIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // and replaces its extras with the latest message.
        val pendingIntent = PendingIntent.getActivity(
            baseContext, 0,
            webIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = getString(R.string.CHANNEL_ID)
        // Notification channels exist only from API 26, so the channel is created, or re-created,
        // on each call only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MAX
            val notificationChannel = NotificationChannel(
                channelId,
                getString(R.string.CHANNEL_NAME),
                importance
            )
            notificationChannel.description = getString(R.string.CHANNEL_DESC)
            notificationChannel.enableLights(true)
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 500 ms, then vibrates 1000 ms.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setContentText(msg)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .build()
        // The fixed id 1 makes each new push replace the previous notification rather than adding
        // another.
        notificationManager.notify(1, notification)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit_msg))
                .setPositiveButton(
                    getString(R.string.yes)
                ) { _, _ -> finish() }
                .setNegativeButton(getString(R.string.no), null)
                .show()
        } else {
            doubleBackToExitPressedOnce = true
            if (applicationContext == null) {
                return
            }
            Toast.makeText(this, getString(R.string.exit_tap_msg), Toast.LENGTH_SHORT).show()
            // The reset runs on the calling thread's looper, which here is the main thread.
            Handler(Looper.myLooper()!!).postDelayed({
                doubleBackToExitPressedOnce = false
            }, 2000)
        }
    }

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        binding.imgSplash.visibility = View.GONE
        binding.mainContent.visibility = View.VISIBLE
    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    companion object {
        /**
         * This is the extra key under which clickEvent passes the page URL to WebsActivity.
         */
        const val ARG_URL = "link"
    }
}
