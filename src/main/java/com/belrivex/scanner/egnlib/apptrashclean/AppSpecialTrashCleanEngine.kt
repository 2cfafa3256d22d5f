package com.belrivex.scanner.egnlib.apptrashclean

import android.content.Context
import android.content.pm.PackageManager

/**
 * The apps whose own junk (media caches, downloads) the cleaner knows. A reminder names one of
 * them by id ("security_pop_apkid"); ApkIdNull means no particular app.
 */
object AppSpecialTrashCleanEngine {

    enum class ApkID(private val id: Int, val packName: String) {
        ApkIdNull(0, ""),
        WhatsApp(1, "com.whatsapp"),
        Telegram(2, "org.telegram.messenger"),
        Facebook(3, "com.facebook.katana"),
        Instagram(4, "com.instagram.android"),
        TikTok(5, "com.zhiliaoapp.musically"),
        YouTube(6, "com.google.android.youtube"),
        Chrome(7, "com.android.chrome");

        fun toInt(): Int = id

        fun isAppInstalled(context: Context): Boolean {
            if (packName.isEmpty()) return false
            return try {
                context.packageManager.getPackageInfo(packName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /** The app with this id, or ApkIdNull for an unknown id. */
    @JvmStatic
    fun getApkById(id: Int): ApkID = ApkID.values().firstOrNull { it.toInt() == id } ?: ApkID.ApkIdNull

    /** Whether the cleaner handles this app's junk. */
    @JvmStatic
    fun isSupported(apkId: ApkID): Boolean = apkId != ApkID.ApkIdNull

    /** Whether packageName is one of the apps with app-specific junk. */
    @JvmStatic
    fun isSpecialTrashApp(packageName: String?): Boolean =
        !packageName.isNullOrEmpty() && ApkID.values().any { it != ApkID.ApkIdNull && it.packName == packageName }
}
