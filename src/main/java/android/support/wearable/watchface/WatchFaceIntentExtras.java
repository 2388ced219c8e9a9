package android.support.wearable.watchface;

/**
 * Extras for the {@link WatchFaceBaseActivity#ACTION_BIND_WATCH_FACE_SERVICE} intent.
 *
 * <p> Not to be confused with the other extras for
 * {@link WatchFaceBaseActivity#ACTION_BACKGROUND_ACTION} that
 * tell the activity about the state of the watch face.
 */
public final class WatchFaceIntentExtras {

    /**
     * Holds only constants; the private constructor prevents instances.
     */
    private WatchFaceIntentExtras() { }
    /**
     * Field containing the id of the peer.
     */
    public static final String EXTRA_PEER_ID =
            "com.google.android.wearable.watchface.extra.PEER_ID";
    /**
     * Field for the watch face activity.
     */
    public static final String EXTRA_WATCH_FACE_ACTIVITY =
            "com.google.android.wearable.watchface.extra.WATCH_FACE_ACTIVITY";
}
