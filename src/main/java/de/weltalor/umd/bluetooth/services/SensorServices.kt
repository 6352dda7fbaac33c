/*
 * Holds one AccountSwitcher and one Notifier for the whole process. AccountSwitcher makes the
 * account with an advertised serial the current one through AppDao.makeCurrent. It publishes
 * USER_CHANGED only when the current account really changed. Notifier posts notifications on a
 * fixed channel.
 */
package de.weltalor.umd.bluetooth.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import de.weltalor.umd.R
import de.weltalor.umd.account.AccountProvider
import de.weltalor.umd.data.db.AppDatabase
import de.weltalor.umd.statehandler.EnvironmentStateEvent
import de.weltalor.umd.statehandler.EnvironmentStateHandler

/** Services the scan thread uses around a found sensor. */
object SensorServices {
    val accountSwitcher = AccountSwitcher()

    val notifier = Notifier()

    class AccountSwitcher {
        /**
         * Makes the stored account with [accountSerial] the current one and publishes USER_CHANGED.
         *
         * @return whether the current account changed
         */
        fun switchAccount(context: Context, accountSerial: Int): Boolean {
            // Returns false in two cases: the current account already has this serial, so no
            // update runs, or makeCurrent changed no rows because no account has it. For example,
            // a current serial of 7 with accountSerial 7 returns false at once. Serial 9 with no
            // such account returns false after the update.
            if (AccountProvider.getInstance().getCurrentAccount(context)?.serial == accountSerial ||
                AppDatabase.get(context).appDao().makeCurrent(accountSerial) == 0
            ) {
                return false
            }
            EnvironmentStateHandler.getInstance().publishEvent(context, EnvironmentStateEvent.USER_CHANGED)
            return true
        }
    }

    class Notifier {
        fun showNotification(context: Context, title: String, text: String) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // Creating a channel that already exists only updates its name, so this can run on
            // every call.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
            val notification = Notification.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(title)
                .setContentText(text)
                .build()
            // The notification id comes from the title, so a new notification with the same title
            // replaces the one already shown.
            manager.notify(title.hashCode(), notification)
        }

        private companion object {
            const val CHANNEL = "sensor"
        }
    }
}
