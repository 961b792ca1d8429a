/*
 * Shared broadcast action and extra keys for push notification and URL handling.
 */
package com.alderen.princesslot.common

object Config {
    const val STR_PUSH = "pushNotification"
    const val STR_MESSAGE = "message"
    const val STR_URL = "webUrl"
}
