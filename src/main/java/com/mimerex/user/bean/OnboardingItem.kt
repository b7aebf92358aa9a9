package com.mimerex.user.bean

/** One onboarding page: title picture, picture, and start button (0 = none), all drawable ids. */
class OnboardingItem(val title: Int, val img: Int, val btn: Int = 0)
