package com.mimerex.common.adapter

/** The name ListDialog uses for the one dialog-row adapter (DialogListAdapter). */
typealias DialogListV2Adapter = DialogListAdapter
