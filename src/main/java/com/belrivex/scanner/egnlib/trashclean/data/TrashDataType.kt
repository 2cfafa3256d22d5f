package com.belrivex.scanner.egnlib.trashclean.data

/**
 * Trash-clean type constants: result categories, their sub-categories, and scan state.
 */
object TrashDataType {
    enum class CategoryType { UNKNOWN, SYSTEM_CACHE, APP_RESIDUE, APK_FILE, ADVERTISEMENT, DEEPEN }

    enum class SubCategoryType { SYSTEM_CACHE, APP_RESIDUE, APK_FILE, ADVERTISEMENT, SD_CARD_CACHE, TEMP_FOLDER }

    enum class Status { Normal, Scanning, ScanOver }
}
