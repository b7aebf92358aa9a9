package com.mimerex.common.widget.dialogv2

/** The v2 name of the one InputDialog (widget.dialog.InputDialog). */
typealias InputDialog = com.mimerex.common.widget.dialog.InputDialog
