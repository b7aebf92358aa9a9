package com.mimerex.index.viewmodel

import com.mimerex.base.base.BaseViewModel

/**
 * AddDeviceAty only chooses the way to add a fixture; it keeps no data of its own.
 */
class AddDeviceViewModel : BaseViewModel()
