// Stand-in for Apple MusicKit's media player (the playback AAR, vendor only, not served): a device
// that plays Apple Music catalog songs without sound. It takes a queue of catalog ids with each
// song's length, plays only while the TokenProvider it was made with holds a user token, and tells
// its listeners (on the main looper) of each change: its state, the current item, and a position
// that advances with SystemClock.elapsedRealtime while playing. At a song's end it goes on to the
// next; after the last one it stands ENDED at the end of the queue.
package com.apple.android.sdk.playback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.apple.android.sdk.authentication.TokenProvider;
import java.util.ArrayList;
import java.util.List;

public final class MediaPlayerController {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ENDED = 3;

    public interface Listener {
        void onPlaybackChanged(MediaPlayerController player);
    }

    private final TokenProvider tokens;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();
    private final List<Long> lengths = new ArrayList<>();
    private final Runnable songEnd = this::songEnded;
    private int state = STATE_STOPPED;
    private int index;
    // The position at `since` (elapsedRealtime); it runs on from there while playing.
    private long position;
    private long since;

    public MediaPlayerController(TokenProvider tokens) { this.tokens = tokens; }

    public void addListener(Listener listener) { listeners.add(listener); }

    /** Replaces the queue (a length of 0 or less: unknown, the song plays until skipped); stops at its start. */
    public void prepare(List<String> catalogIds, List<Long> lengthsMs) {
        queue.clear();
        queue.addAll(catalogIds);
        lengths.clear();
        lengths.addAll(lengthsMs);
        index = 0;
        change(STATE_STOPPED, 0);
    }

    /** Plays on from the position; refused (false, nothing changes) without a user token or a queue. */
    public boolean play() {
        String user = tokens.getUserToken();
        if (user == null || user.isEmpty() || queue.isEmpty()) return false;
        if (state == STATE_ENDED) index = 0;
        change(STATE_PLAYING, state == STATE_ENDED ? 0 : getCurrentPosition());
        return true;
    }

    public void pause() {
        if (state == STATE_PLAYING) change(STATE_PAUSED, getCurrentPosition());
    }

    public void stop() { change(STATE_STOPPED, 0); }

    public void seekTo(long positionMs) {
        long length = getDuration();
        change(state, Math.max(0, length > 0 ? Math.min(positionMs, length) : positionMs));
    }

    /** Moves to the song at [index] of the queue, from its start; false if there is none. */
    public boolean skipTo(int index) {
        if (index < 0 || index >= queue.size()) return false;
        this.index = index;
        change(state == STATE_ENDED ? STATE_PAUSED : state, 0);
        return true;
    }

    public boolean skipToNext() { return skipTo(index + 1); }

    public boolean skipToPrevious() { return skipTo(index - 1); }

    public int getPlaybackState() { return state; }

    public int getCurrentIndex() { return index; }

    public long getDuration() { return queue.isEmpty() ? 0 : lengths.get(index); }

    public long getCurrentPosition() {
        if (state != STATE_PLAYING) return position;
        long now = position + SystemClock.elapsedRealtime() - since;
        return getDuration() > 0 ? Math.min(now, getDuration()) : now;
    }

    public void release() {
        handler.removeCallbacks(songEnd);
        listeners.clear();
        state = STATE_STOPPED;
    }

    private void songEnded() {
        if (index + 1 < queue.size()) {
            index++;
            change(STATE_PLAYING, 0);
        } else {
            change(STATE_ENDED, getDuration());
        }
    }

    private void change(int state, long position) {
        this.state = state;
        this.position = position;
        since = SystemClock.elapsedRealtime();
        handler.removeCallbacks(songEnd);
        if (state == STATE_PLAYING && getDuration() > 0) handler.postDelayed(songEnd, getDuration() - position);
        for (Listener listener : new ArrayList<>(listeners)) listener.onPlaybackChanged(this);
    }
}
