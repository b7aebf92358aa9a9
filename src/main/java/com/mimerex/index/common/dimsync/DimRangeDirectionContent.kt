/*
 * Wraps a single isLeft flag for a direction change event.
 */
package com.mimerex.index.common.dimsync

data class DimRangeDirectionContent(
    var isLeft : Boolean
)
