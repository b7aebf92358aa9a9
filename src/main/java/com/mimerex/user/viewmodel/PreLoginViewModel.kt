package com.mimerex.user.viewmodel

/** The landing page's guest login is the login screen's: one view model serves both. */
typealias PreLoginViewModel = LoginViewModel
