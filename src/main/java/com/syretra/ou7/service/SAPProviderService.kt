/*
 * Runs a Samsung Accessory provider agent that echoes each text message back to the peer that sent
 * it, with the local time appended. onCreate first puts the service in the foreground on API 26
 * and above, then initializes the accessory SDK, and only after that builds the SAMessage whose
 * onReceive drives the exchange. Replies go through sendData on a new thread, which reads the
 * shared mMessage field, so nothing can be sent until onCreate has assigned it. Local clients
 * reach the instance through the binder returned by onBind.
 */
package com.syretra.ou7.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.samsung.android.sdk.SsdkUnsupportedException
import com.samsung.android.sdk.accessory.SA
import com.samsung.android.sdk.accessory.SAAgent
import com.samsung.android.sdk.accessory.SAAuthenticationToken
import com.samsung.android.sdk.accessory.SAMessage
import com.samsung.android.sdk.accessory.SAPeerAgent
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

class SAPProviderService : SAAgent("HelloMessage(P)") {

    companion object {
        private const val TAG = "HelloMessage(P)"
    }

    private val mBinder: IBinder = this.LocalBinder()
    var mHandler: Handler = Handler()
    /**
     * Stays null when onCreate returns early on an aborting SDK exception, and sendData then
     * returns -1 for every call.
     */
    private var mMessage: SAMessage? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= 26) {
            val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel("sample_channel_01", "Accessory_SDK_Sample", NotificationManager.IMPORTANCE_LOW)
            mNotificationManager.createNotificationChannel(notificationChannel)
            val notification = Notification.Builder(baseContext, "sample_channel_01")
                .setContentTitle(TAG)
                .setContentText("")
                .setChannelId("sample_channel_01")
                .build()
            // Notification id 1 is posted on the channel created above, and onDestroy removes it
            // with stopForeground(true).
            startForeground(1, notification)
        }
        val mAccessory = SA()
        try {
            mAccessory.initialize(this)
        } catch (e1: SsdkUnsupportedException) {
            // Only LIBRARY_UPDATE_IS_RECOMMENDED yields false, which lets setup go on to create
            // the message handler; any other type returns true and ends onCreate here.
            if (processUnsupportedException(e1)) {
                return
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
            stopSelf()
        }
        mMessage = object : SAMessage(this@SAPProviderService) {
            override fun onSent(peerAgent: SAPeerAgent, id: Int) {
                Log.d(TAG, "onSent(), id: $id, ToAgent: ${peerAgent.peerId}")
            }

            override fun onError(peerAgent: SAPeerAgent, id: Int, errorCode: Int) {
                Log.d(TAG, "onError(), id: $id, ToAgent: ${peerAgent.peerId}, errorCode: $errorCode")
            }

            override fun onReceive(peerAgent: SAPeerAgent, message: ByteArray) {
                Log.d(TAG, "onReceive(), FromAgent : ${peerAgent.peerId} Message : ${String(message)}")
                val calendar = GregorianCalendar()
                // The pattern yields year.month.day, an AM/PM marker, then 12-hour time with
                // milliseconds, so a received "ping" is answered with "ping", a space and that
                // stamp.
                val sdf = SimpleDateFormat("yyyy.MM.dd aa hh:mm:ss.SSS")
                val strCurrentDate = " " + sdf.format(calendar.time)
                val str = String(message) + strCurrentDate

                // The reply is sent on its own thread rather than inside the receive callback, and
                // the sender's peer agent is passed along so the echo goes back to it.
                Thread(Runnable { sendData(peerAgent, str) }).start()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true)
        }
        super.onDestroy()
    }

    override fun onFindPeerAgentsResponse(peerAgents: Array<SAPeerAgent>, result: Int) {
        Log.d(TAG, "onFindPeerAgentResponse : result =$result")
    }

    override fun onAuthenticationResponse(peerAgent: SAPeerAgent, authToken: SAAuthenticationToken, error: Int) {}

    /**
     * Returns the transaction id from SAMessage.send, or -1 when mMessage is null or the send
     * throws IOException or IllegalArgumentException.
     */
    fun sendData(peerAgent: SAPeerAgent?, message: String): Int {
        var tId = -1
        try {
            // Encodes with the platform default charset, the same one String(message) uses to
            // decode in onReceive.
            val mSendData = message.toByteArray()
            if (mMessage != null) {
                tId = mMessage!!.send(peerAgent, mSendData)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return tId
    }

    private fun processUnsupportedException(e: SsdkUnsupportedException): Boolean {
        e.printStackTrace()
        // Starts true so that exception types not listed below also abort setup.
        var isAbort = true
        when (e.type) {
            SsdkUnsupportedException.DEVICE_NOT_SUPPORTED, SsdkUnsupportedException.VENDOR_NOT_SUPPORTED -> {
                isAbort = true
                stopSelf()
            }
            SsdkUnsupportedException.LIBRARY_NOT_INSTALLED -> {
                isAbort = true
                Log.e(TAG, "You need to install Samsung Accessory SDK to use this application.")
            }
            SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED -> {
                isAbort = true
                Log.e(TAG, "You need to update Samsung Accessory SDK to use this application.")
            }
            SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED -> {
                isAbort = false
                Log.e(TAG, "We recommend that you update your Samsung Accessory SDK before using this application.")
            }
        }
        return isAbort
    }


    /**
     * Hands bound clients the enclosing service instance itself, so they can call sendData on it
     * directly.
     */
    inner class LocalBinder : Binder() {
        val service: SAPProviderService
            get() = this@SAPProviderService
    }
}
