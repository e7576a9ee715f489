package com.syderio.media.musicmp3;

interface IMediaPlaybackService {
    boolean isPlaying();
    void pause();
    String getTrackName();
    String getArtistName();
    void setQueuePosition(int index);
}
