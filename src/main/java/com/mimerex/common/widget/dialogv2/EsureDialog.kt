package com.mimerex.common.widget.dialogv2

/** The v2 name of the one EsureDialog (widget.dialog.EsureDialog). */
typealias EsureDialog = com.mimerex.common.widget.dialog.EsureDialog
