/*
 * Wraps the post-notification permission in a required, guided bundle whose icon and image use the
 * same drawable, and reads its grant state back. isPostNotificationGranted looks the item up on
 * every read. hasPendingPostNotification is its negation, so it is true both when the item is
 * refused and when it is missing.
 */
package com.belrivex.scanner.permission.bundle

import android.content.Context
import android.text.Html
import androidx.appcompat.content.res.AppCompatResources
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType

/**
 * 通知发送权限集合
 */
class PostNotificationBundle(context: Context) : PermissionBundle(
    context, PermissionType.PostNotification
) {
    init {
        items().forEach {
            if (it.permissionType() == PermissionType.PostNotification) {
                it.required(true).showGuide(true).icon(AppCompatResources.getDrawable(
                    context, R.mipmap.bk)
                ).image(AppCompatResources.getDrawable(
                    context, R.mipmap.bk)
                ).description(
                    Html.fromHtml(context.getString(R.string.r4))
                )
            }
        }
    }

    /**
     * 通知发送权限是否已授予。
     */
    val isPostNotificationGranted: Boolean
        get() = findItem(PermissionType.PostNotification).also {
            // A null from findItem passes through also, and comparing null with true gives false.
            clearState()
        }?.isGranted() == true

    fun clearState() {
    }

    /** Whether the notification permission is still to be asked for. */
    fun hasPendingPostNotification(): Boolean = !isPostNotificationGranted
}
