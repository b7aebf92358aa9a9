package com.mimerex.user.widget.dialog

/** The settings screen asks with the same background-running dialog as the home screen. */
typealias BackgroundRunDialog = com.mimerex.index.widget.dialog.BackgroundRunDialog
