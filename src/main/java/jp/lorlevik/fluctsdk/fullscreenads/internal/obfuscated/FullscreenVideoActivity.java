/*
 * Picks up the ad that start left in a static map, builds the views in code, and starts the OM
 * session through OmsdkSessionInitializer. Only when the session is ready does it set the video
 * path, so every playback event reaches a running session. After the player is ready, a 250 ms
 * tick on the main thread drives the countdown, the quartile reports and the close button.
 * Completion, error and close each stop the tick. The activity ends by close, by error, or by back
 * once the ad may be closed.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.obfuscated;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;
import jp.lorlevik.fluctsdk.internal.obfuscated.VideoAdLoader;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

/**
 * Plays a loaded video ad full screen from its cached media file. A countdown shows the time
 * until the ad can be closed: the skip offset, or the end of a video that cannot be skipped; then
 * the close button appears. The ad's VAST tracking URLs are sent as playback passes each point,
 * the OM session that OmsdkSessionInitializer gives is told the same, and the listener hears
 * opened, started, the reward (rewarded ads at the video's end only), clicks, closed and
 * failed-to-play. A tap on the video opens the click-through URL.
 */
public class FullscreenVideoActivity extends Activity implements OmsdkSessionInitializer.InitListener {
    /**
     * The intent carries only the key into PLAYS, never the ad itself.
     */
    private static final String EXTRA_PLAY = "jp.lorlevik.fluctsdk.play";
    /**
     * Quartile reports and the close button can trail their point in the video by up to this
     * interval.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 250;
    /**
     * VAST tracking event names, looked up in linear.trackingEvents. The order fixes their index:
     * 0 is a quarter, 1 is half, 2 is three quarters.
     */
    private static final String[] QUARTILES = {"firstQuartile", "midpoint", "thirdQuartile"};

    /**
     * The ads handed to start, by the id in the intent; an activity takes its ad out once.
     */
    private static final Map<String, Play> PLAYS = new HashMap<>();

    /**
     * The ad, its file and its listener cannot travel in an Intent, so they travel in this object
     * through PLAYS.
     */
    private static class Play {
        final VastAd vastAd;
        final File mediaFile;
        final boolean rewarded;
        final VideoAdLoader.Listener listener;

        Play(VastAd vastAd, File mediaFile, boolean rewarded, VideoAdLoader.Listener listener) {
            this.vastAd = vastAd;
            this.mediaFile = mediaFile;
            this.rewarded = rewarded;
            this.listener = listener;
        }
    }

    VideoView videoView;
    TextView closeButton;
    FrameLayout countdownContainer;
    private Play play;
    private VastAd.Linear linear;
    private CountdownController countdown;
    /**
     * Replaced only by a successful initialization, so an ad that is not measured still calls the
     * same methods.
     */
    private OmsdkSession session = new NoOpOmsdkSession();
    private final AdEventTracker tracker = new AdEventTracker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first prepare. It keeps the start events from firing twice and gates pause and
     * resume.
     */
    private boolean started;
    /**
     * Set at the end of the video. It stops skip tracking in close and stops pause and resume.
     */
    private boolean completed;
    /**
     * The next quartile to report, an index into QUARTILES.
     */
    private int quartile;
    /**
     * Where playback stood when the activity was paused; the video goes on from there.
     */
    private int resumePosition;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            onProgress(videoView.getCurrentPosition());
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    /**
     * The random id keys the ad in PLAYS until onCreate takes it out.
     */
    public static void start(Context context, VastAd vastAd, File mediaFile, boolean rewarded, VideoAdLoader.Listener listener) {
        String id = UUID.randomUUID().toString();
        PLAYS.put(id, new Play(vastAd, mediaFile, rewarded, listener));
        Intent intent = new Intent(context, FullscreenVideoActivity.class).putExtra(EXTRA_PLAY, id);
        // Android requires a new task to start an activity from a context that is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove takes the ad once. A later onCreate for the same intent, as when the activity is
        // recreated, finds nothing and finishes.
        play = PLAYS.remove(getIntent().getStringExtra(EXTRA_PLAY));
        if (play == null) {
            finish();
            return;
        }
        linear = play.vastAd.creative.linear;

        // Children added later draw above earlier ones, so the countdown and the close button sit
        // over the video at the top end corner.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        countdownContainer = new FrameLayout(this);
        TextView countdownLabel = label("");
        countdownContainer.addView(countdownLabel);
        countdownContainer.setVisibility(View.GONE);
        root.addView(countdownContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        closeButton = label("\u2715");
        closeButton.setVisibility(View.GONE);
        root.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        countdown = new CountdownController(countdownContainer, countdownLabel);

        videoView.setOnPreparedListener(mediaPlayer -> onPrepared());
        videoView.setOnCompletionListener(mediaPlayer -> onCompletion());
        // Returning true tells VideoView the error is handled, so it shows no error dialog of its
        // own.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            onError(what, extra);
            return true;
        });
        videoView.setOnClickListener(view -> onClick());
        closeButton.setOnClickListener(view -> close());

        // Opened is reported at once, before the session or the video are ready.
        play.listener.onOpened();
        // This activity is the listener; nothing plays until onInitializeResult is called.
        new OmsdkSessionInitializer(getApplicationContext(), play.vastAd, tracker, new LogWriterImpl(null, null), this).start();
    }

    /**
     * The video starts once the session runs; without OMSDK (initialization failed) the ad plays
     * unmeasured.
     */
    @Override
    public void onInitializeResult(OmsdkSessionInitializer.InitResult result) {
        if (result instanceof OmsdkSessionInitializer.InitResult.SuccessResult) {
            session = ((OmsdkSessionInitializer.InitResult.SuccessResult) result).session;
        }
        session.start();
        session.registerAdView(videoView);
        session.addFriendlyObstruction(countdownContainer, FriendlyObstructionPurpose.OTHER);
        session.addFriendlyObstruction(closeButton, FriendlyObstructionPurpose.CLOSE_AD);
        // The ad counts as skippable exactly when it has a skip offset.
        session.notifyLoaded(linear.skipoffset != null);
        // Setting the path makes VideoView prepare the file; onPrepared follows.
        videoView.setVideoPath(play.mediaFile.getPath());
    }

    private TextView label(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(20);
        // The padding is in raw pixels, not dp.
        label.setPadding(32, 32, 32, 32);
        return label;
    }

    private void onPrepared() {
        // onPrepared can run again after the activity comes back; the seek then puts playback back
        // where onPause left it.
        if (resumePosition > 0) {
            videoView.seekTo(resumePosition);
        }
        videoView.start();
        // Only the first prepare reports start, the impression and the start URLs, and begins the
        // tick.
        if (started) {
            return;
        }
        started = true;
        play.listener.onStarted();
        session.notifyImpressionOccurred();
        // Reports full volume at start.
        session.notifyStarted(1.0f);
        track(play.vastAd.impressions);
        track(linear.trackingEvents.get("start"));
        countdown.show();
        handler.post(progress);
    }

    private void onProgress(long position) {
        long duration = linear.duration.toJvmMilliSeconds();
        // The close point. For example, a skip offset of 5 s gives 5000 ms; a 30 s video with no
        // skip offset gives 30000 ms, reached at the latest by onCompletion.
        long closable = linear.skipoffset != null ? linear.skipoffset.toJvmMilliSeconds() : duration;
        countdown.updateCountdown(position, closable);
        // Several quartiles can be reported in one pass. For a 20000 ms video the thresholds are
        // 5000, 10000 and 15000 ms, so a tick at 12000 ms with quartile 0 reports the first
        // quartile and the midpoint, and leaves quartile at 2.
        while (quartile < QUARTILES.length && position >= duration * (quartile + 1) / 4) {
            if (quartile == 0) {
                session.notifyFirstQuartile();
            } else if (quartile == 1) {
                session.notifyMidpoint();
            } else {
                session.notifyThirdQuartile();
            }
            track(linear.trackingEvents.get(QUARTILES[quartile++]));
        }
        if (position >= closable) {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The quartiles the progress checks have not seen yet are reported first.
     */
    private void onCompletion() {
        // Stops the tick so no later tick reads the player after the end.
        handler.removeCallbacks(progress);
        // Passing the full duration also shows the close button when the close point is the end.
        onProgress(linear.duration.toJvmMilliSeconds());
        completed = true;
        session.notifyComplete();
        track(linear.trackingEvents.get("complete"));
        // The reward is given only here, so closing before the end gives none.
        if (play.rewarded) {
            play.listener.onShouldReward();
        }
    }

    /**
     * The media could not be played: the ad's Error URLs get VAST error 405, and the verification
     * scripts are told they could not run.
     */
    private void onError(int what, int extra) {
        handler.removeCallbacks(progress);
        ErrorContainer error = new ErrorContainer(ErrorContainer.VastErrorCode.MEDIA_FILE_DISPLAY_ERROR, "MediaPlayer error " + what + ", " + extra);
        // Each send gets fresh basic macros; the error ones are merged in for these URLs only.
        MacroKeyValue macros = macros();
        MacroKeyValue.mergeError(macros, error);
        tracker.sendTrackingEvents(play.vastAd.errors, macros);
        session.reportError(ErrorType.VIDEO, error);
        session.finishWithLoadError();
        // Playback failures always reach the listener as UNKNOWN.
        play.listener.onFailedToPlay(LorlevikErrorCode.UNKNOWN);
        finish();
    }

    private void onClick() {
        // The click is tracked and reported even when the ad has no click-through URL.
        tracker.sendTrackingEvents(linear.clickTrackings, macros());
        session.notifyClickthrough();
        play.listener.onClicked();
        if (linear.clickThrough != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linear.clickThrough)));
            } catch (ActivityNotFoundException e) {
                // no browser: the click stays reported
            }
        }
    }

    /**
     * Closing before the end skips the video.
     */
    private void close() {
        handler.removeCallbacks(progress);
        // Closing before completion also sends the skip events; closeLinear is sent in every case.
        if (!completed) {
            session.notifySkipped();
            track(linear.trackingEvents.get("skip"));
        }
        track(linear.trackingEvents.get("closeLinear"));
        session.finishSession();
        play.listener.onClosed();
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does nothing until the close button is visible.
        if (closeButton.getVisibility() == View.VISIBLE) {
            close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video that is playing is paused, and its position is kept for onPrepared to
        // restore.
        if (started && !completed) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
            session.notifyPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only between the first start and completion, the same rule as onPause.
        if (started && !completed) {
            videoView.start();
            session.notifyResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick and ends the session even when the system destroys the activity without
        // close.
        handler.removeCallbacks(progress);
        session.finishSession();
    }

    private MacroKeyValue macros() {
        MacroKeyValue macros = new MacroKeyValue();
        MacroKeyValue.mergeBasic(macros);
        return macros;
    }

    /**
     * An event the ad has no URL for sends nothing.
     */
    private void track(List<String> urls) {
        if (urls != null) {
            tracker.sendTrackingEvents(urls, macros());
        }
    }
}
