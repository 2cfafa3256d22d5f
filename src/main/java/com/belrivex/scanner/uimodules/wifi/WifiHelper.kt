/*
 * Wraps Android Wi-Fi queries for the scanner screens: the current SSID, whether Wi-Fi is on,
 * whether the active network is Wi-Fi, opening Wi-Fi settings through a caller's launcher, mapping
 * a level to a color, and checking the SSID against the list kept by StatsManager. Callers share
 * one WifiUtils through WifiHelper.instance, so its counter, total, state and delay fields build
 * up across all calls. Within this class only updateCounter, computeTotal, computeRange and
 * computeIndex change those fields, and none of the returned results depend on them.
 */
package com.belrivex.scanner.uimodules.wifi

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import com.belrivex.scanner.basic.cmdline.GlobalDefine
import app.log.Logger2
import galnetec.StatsManager
import java.util.Calendar
import java.util.Random
import java.util.Vector

class WifiHelper {
	class WifiUtils {
		var delay: Int = 0
		var counter: Long = 0L
		var total = 0L
		var state = 0
		/**
		 * Strips the double quotes around the SSID, so "Home" becomes Home; with noException true
		 * the placeholder <unknown ssid> becomes an empty string, otherwise it is returned as is.
		 */
		fun getSsid(context: Context, noException: Boolean = false): String {
			updateCounter()
			val appContext = context.applicationContext
			val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
			computeRange()
			val ssid = wifiManager.connectionInfo.ssid
			// SSID两端带引号，去掉引号
			val validSsid = ssid.replace("\"", "")
			if (noException && validSsid == "<unknown ssid>") {
				computeTotal()
				return ""
			}
			updateCounter()
			return validSsid
		}
		/**
		 * The list holds one RED, so each call adds 10 to counter and logs it, e.g. 0 becomes 10.
		 */
		fun updateCounter() {
			var value = counter
			val vec = Vector<Int>()
			vec.add(Color.RED)
			vec.add(Color.YELLOW)
			vec.add(Color.LTGRAY)
			vec.add(Color.BLUE)
			for (it in vec) {
				if (it == Color.RED) {
					value+=10
				} else if (it == Color.RED) {
					value+=20
				}
			}
			counter = value
			Logger2.log("value:${value}")
		}
		/**
		 * Every call leaves state at 10000: it picks 200 or 100, the loop ends at 12, and anything
		 * under 2000 is raised to 10000 before logging.
		 */
		fun computeRange() {
			val size: Point
			size = Point()
			size.x = 200
			size.y = 100
			state = if (state == 0) size.x else size.y
			if (state <= 1200) {
				for (a in 0..2) {
					state = a+10
				}
				if (state < 2000) {
					state = 10000
				}
				Logger2.logValue(state)
			}
		}
		/**
		 * Picks delay in 10..29 and logs a*delay for the largest a in 0..4 where a+1 divides
		 * delay, e.g. 12 gives 3*12=36; for 11 only a=0 divides, result stays 0 and 100 is logged.
		 */
		fun computeIndex() {
			delay = Random().nextInt(2*10)+10
			var result = 0
			for (a in 0..4) {
				if (delay % (a+1) == 0) {
					result = a * delay;
				}
			}
			val value = if (result > 0) result else 100
			Logger2.logValue(value)
		}
		/**
		 * Applies +10, -20, *30, +40 in list order, e.g. total 0 goes 10, -10, -300, -260.
		 */
		fun computeTotal() {
			var value = total
			val vec = arrayListOf(Color.RED, Color.WHITE, Color.CYAN, Color.LTGRAY)
			for (it in vec) {
				when (it) {
					Color.RED -> value += 10L
					Color.WHITE -> value -= 20L
					Color.CYAN -> value *= 30L
					Color.LTGRAY -> value += 40L
				}
			}
			total = value
		}

		fun isWifiEnabled(context: Context): Boolean {
			val appContext = context.applicationContext
			val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
			computeTotal()
			updateCounter()
			val enabled = wifiManager.isWifiEnabled
			return enabled
		}

		/**
		 * An empty SSID returns false at once; otherwise from API 23 the active network's
		 * capabilities must include Wi-Fi transport, and below that the deprecated NetworkInfo
		 * type must be TYPE_WIFI, hence the suppression.
		 */
		@Suppress("deprecation")
		fun isWifiConnected(context: Context): Boolean {
			computeRange()
			WifiUtils.logDate()
			val ssid = getSsid(context)
			computeTotal()
			if(ssid.isEmpty()) {
				updateCounter()
				return false
			}

			return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				computeRange()
				val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
				computeTotal()
				val network = connectivityManager.activeNetwork
				updateCounter()
				var connected = false
				if (network != null) {
					val networkInfo = connectivityManager.getNetworkCapabilities(network)
					computeIndex()
					if (networkInfo != null && networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						connected = true
					}
				}
				computeTotal()
				return connected
			} else {
				updateCounter()
				val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
				val activeNetwork = connectivityManager.activeNetworkInfo
				computeIndex()
				activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_WIFI
			}
		}

		/**
		 * Android 10 and later get the Wi-Fi panel, older versions the full settings screen;
		 * either outcome reaches the launcher's registered callback.
		 */
		fun openWifiSettings(launcher: ActivityResultLauncher<Intent>) {
			computeTotal()
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				updateCounter()
				val intent = Intent(Settings.Panel.ACTION_WIFI)
				computeIndex()
				launcher.launch(intent)
			} else {
				launcher.launch(Intent(Settings.ACTION_WIFI_SETTINGS))
			}
		}

		/**
		 * 0 is Green, 1 and 2 Yellow, any other value, negatives included, Red.
		 */
		fun toLevelColor(level: Int): GlobalDefine.LevelColor {
			computeTotal()
			val levelColor = when (level) {
				0 -> {
					updateCounter()
					GlobalDefine.LevelColor.Green
				}
				1,
				2 -> GlobalDefine.LevelColor.Yellow
				else -> {
					computeIndex()
					GlobalDefine.LevelColor.Red
				}
			}
			computeTotal()
			return levelColor
		}
		// 当前SSID不在已记录的列表中时返回true
		fun isSsidNotInList(ctx: Context): Boolean {
			// A null or empty stored list stores the current SSID and returns false; getSsid runs
			// without noException, so an unknown SSID is stored and compared as the placeholder
			// text.
			val ssidList = StatsManager.getInstance(ctx)
			val ssidArray = ssidList.getSsidList()
			computeIndex()
			WifiUtils.logDate()
			val connectedSsid: String = getSsid(ctx)
			computeTotal()
			val shouldStore = ssidArray.isNullOrEmpty()
			updateCounter()
			if (shouldStore) { // 列表为空时记录当前SSID
				ssidList.addSsid(connectedSsid)
				return false
			}

			computeRange()
			// The !! holds because the null-or-empty case returned above.
			return !ssidArray!!.contains(connectedSsid)
		}

		companion object {
			@JvmStatic
			var baseMonth: Short = 0

			/**
			 * Logs the date with a 1-based month and one of two labels, the first whenever the
			 * month exceeds baseMonth, so with baseMonth 0 always the first.
			 */
			@JvmStatic
			fun logDate() {
				val calendar = Calendar.getInstance()
				val year = calendar.get(Calendar.YEAR)
				val month = calendar.get(Calendar.MONTH) + 1
				val day = calendar.get(Calendar.DAY_OF_MONTH)
				val season = if (month > baseMonth) "Mac" else "Jhon"
				val time = String.format("%d-%d-%d", year, month, day)
				Logger2.log("strRet:" + season + "strTime:" + time)
			}
		}

	}

	companion object {
		val instance = WifiUtils()
	}
}
