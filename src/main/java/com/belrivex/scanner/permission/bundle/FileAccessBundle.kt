/*
 * Builds a permission bundle over all-files access and media permissions. Once the base class has
 * created their items, it marks both as required and gives each an icon, an image and an
 * HTML-formatted description from app resources. Unlike the other bundles here, neither item gets
 * the guide flag.
 */
package com.belrivex.scanner.permission.bundle

import android.content.Context
import android.text.Html
import androidx.appcompat.content.res.AppCompatResources
import com.belrivex.scanner.R
import com.belrivex.scanner.permission.request.PermissionItem.PermissionType

/**
 * 文件读取权限集合
 */
class FileAccessBundle(context: Context) : PermissionBundle(
    context, listOf(PermissionType.AllFilesAccess, PermissionType.Media)
) {
    init {
        items().forEach {
            // Both types share the same icon and image drawables and differ only in their
            // description string.
            if (it.permissionType() == PermissionType.AllFilesAccess) {
                it.required(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.ba))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bd))
                    .description(
                        Html.fromHtml(context.getString(R.string.mw))
                    )
            }
            if (it.permissionType() == PermissionType.Media) {
                it.required(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.ba))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bd))
                    .description(
                        Html.fromHtml(context.getString(R.string.my))
                    )
            }
        }
    }
}
