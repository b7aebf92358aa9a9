package com.mimerex.common.widget.dialogv2

/** The v2 name of the one ListDialog (widget.dialog.ListDialog). */
typealias ListDialog = com.mimerex.common.widget.dialog.ListDialog
