package com.mimerex.index.adapter.process

import androidx.camera.core.ImageProxy

import kotlinx.coroutines.channels.Channel

// Handles queued camera frames one by one, always closing each frame
internal suspend fun HsiProcess.processFrames(frameQueue: Channel<ImageProxy>) {
    // Loops until the channel is closed and drained.
    for (imageProxy in frameQueue) {
        try {
            getBitmap()
        } finally {
            // Runs even when getBitmap throws.
            imageProxy.close()
        }
    }
}
