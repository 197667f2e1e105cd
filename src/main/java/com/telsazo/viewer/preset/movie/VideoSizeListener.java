/*
 * Keeps the owning MovieView's surface buffer at the video's size: each change stores the reported
 * width and height, and only when both are nonzero fixes the holder size and requests a new
 * layout, since MediaPlayer reports zero before a size is known or when there is no video track.
 */
package com.telsazo.viewer.preset.movie;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{
    final MovieView owner;
    
    VideoSizeListener(final MovieView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int n, final int n2) {
        this.owner.videoWidth = mediaPlayer.getVideoWidth();
        this.owner.videoHeight = mediaPlayer.getVideoHeight();
        if (this.owner.videoWidth != 0 && this.owner.videoHeight != 0) {
            this.owner.getHolder().setFixedSize(this.owner.videoWidth, this.owner.videoHeight);
            this.owner.requestLayout();
        }
    }
}
