/*
 * Groups all-files access, the Android data folder permission and media into one bundle, then
 * configures each item after the base class creates them. All three show a guide. All-files access
 * and media are required, while the Android data item is optional. Only the first two get main and
 * sub titles.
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
class StorageBundle(context: Context) : PermissionBundle(
    context, listOf(PermissionType.AllFilesAccess, PermissionType.AndroidData, PermissionType.Media)
) {
    init {
        items().forEach {
            if (it.permissionType() == PermissionType.AllFilesAccess) {
                it.required(true).showGuide(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.ba))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bd))
                    .description(
                        Html.fromHtml(context.getString(R.string.mv))
                    )
                    .mainTitle(context.getString(R.string.i7))
                    .subTitle(context.getString(R.string.i8))
            }
            if (it.permissionType() == PermissionType.AndroidData) {
                // This is the only item among these bundles set with required(false).
                it.required(false).showGuide(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.b9))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.b_))
                    .description(
                        Html.fromHtml(context.getString(R.string.mu))
                    )
                    .mainTitle(context.getString(R.string.i9))
                    .subTitle(context.getString(R.string.i_))
            }
            if (it.permissionType() == PermissionType.Media) {
                // Unlike the media item in FileAccessBundle, this one uses the bc icon drawable
                // and shows a guide.
                it.required(true).showGuide(true)
                    .icon(AppCompatResources.getDrawable(context, R.mipmap.bc))
                    .image(AppCompatResources.getDrawable(context, R.mipmap.bd))
                    .description(
                        Html.fromHtml(context.getString(R.string.mz))
                    )
            }
        }
    }

}
