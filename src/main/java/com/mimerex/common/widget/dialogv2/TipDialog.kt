package com.mimerex.common.widget.dialogv2

/** The v2 name of the one TipDialog (widget.dialog.TipDialog). */
typealias TipDialog = com.mimerex.common.widget.dialog.TipDialog
