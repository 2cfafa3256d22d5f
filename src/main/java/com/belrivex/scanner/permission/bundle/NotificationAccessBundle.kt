/*
 * Wraps notification access in a bundle, passing it as a single type rather than a list, and marks
 * it required with a guide shown, plus an icon, an image and an HTML description from resources.
 */
package com.belrivex.scanner.permission.bundle

import android.content.Context
import android.text.Html
import androidx.appcompat.content.res.AppCompatResources
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType

/**
 * 消息提醒权限集合
 */
class NotificationAccessBundle(context: Context) : PermissionBundle(
    context, PermissionType.NotificationAccess
) {
    init {
        items().forEach {
            if (it.permissionType() == PermissionType.NotificationAccess) {
                // Unlike the file and location bundles, this item is flagged to show a guide.
                it.required(true).showGuide(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.bk))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bn))
                    .description(
                        Html.fromHtml(context.getString(R.string.n0))
                    )
            }
        }
    }
}
