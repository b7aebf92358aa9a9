package com.mimerex.base.bean

/** EventBus payload: the event code (see EventBusType) and its data. */
class NormalEventBean(val type: Int, val data: Any?)
