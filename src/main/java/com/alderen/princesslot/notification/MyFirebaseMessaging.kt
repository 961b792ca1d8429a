/*
 * Relays each Firebase data message to the app as a local broadcast. The value under the STR_URL
 * data key becomes the STR_MESSAGE extra of an STR_PUSH broadcast, which HomeActivity turns into a
 * notification while it is resumed. New tokens are only logged.
 */
package com.alderen.princesslot.notification

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.alderen.princesslot.common.Config

class MyFirebaseMessaging : FirebaseMessagingService() {
    companion object {
        private const val TAG = "NOTIFICATION"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // If the key is absent, the broadcast is still sent, with a null message.
        handleMessage(remoteMessage.data[Config.STR_URL])
    }

    private fun handleMessage(msg: String?) {
        val pushNotification = Intent(Config.STR_PUSH)
        pushNotification.putExtra(Config.STR_MESSAGE, msg)
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "onNewToken: $token")
    }
}
