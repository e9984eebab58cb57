package tv.danmaku.ijk.media.player;

/**
 * Stand-in (see IjkMediaPlayer): what getMediaInfo() tells of the prepared source.
 */
public class MediaInfo {
    public Meta mMeta = new Meta();

    public static class Meta {
        public long mDurationUS;
    }
}
