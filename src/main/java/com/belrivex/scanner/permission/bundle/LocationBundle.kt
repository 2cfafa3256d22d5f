/*
 * Wraps the single location permission in a bundle and marks it required, attaching an icon, an
 * image and an HTML-formatted description taken from app resources.
 */
package com.belrivex.scanner.permission.bundle

import android.content.Context
import android.text.Html
import androidx.appcompat.content.res.AppCompatResources
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType

/**
 * 位置信息权限集合
 */
class LocationBundle(context: Context) : PermissionBundle(
    context, listOf(PermissionType.Location)
) {
    init {
        items().forEach {
            // The type check matches the location item, which is the only type passed to the base
            // constructor.
            if (it.permissionType() == PermissionType.Location) {
                it.required(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.be))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bh))
                    .description(
                        Html.fromHtml(context.getString(R.string.mx))
                    )
            }
        }
    }
}
