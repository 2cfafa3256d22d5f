package com.belrivex.scanner.uimodules.mainui.factory.funtionentrance

import android.content.Context
import app.brinonex.FunctionKey
import com.belrivex.scanner.basic.cmdline.GlobalDefine

/** Builds the entry of a function in the main screen's function list. */
class FunctionEntranceFactory private constructor() {

    fun create(context: Context, funcId: GlobalDefine.SFunctionId): FunctionKey = FunctionKey(context, funcId)

    companion object {
        @JvmField
        val factory = FunctionEntranceFactory()
    }
}
