/*
 * Shows full-screen images and muted videos on a secondary display as an Android Presentation,
 * driving two independent playback loops through one ImageView, one PlayerView and one ExoPlayer.
 * The display-deck loop starts in updateDisplayDeck, which loads a device's media list on a
 * background executor and then steps through it with playDisplayDeckSequentially; each item's
 * completion or error callback from updateImage or updateVideo starts the next item, wrapping by
 * list size. The ads loop starts in playLoopAds, which loads today's ads and walks them with
 * playSequentially, advancing from Glide load listeners, delayed handler posts or the player's
 * end-of-playback event. An image step hides the player view and a video step hides the image
 * view, so whichever step ran last owns the screen. onCreate must run first, since it obtains both
 * database helpers and builds the player, and onStop releases that player.
 */
package za.co.melsania.genesissystems.views.ui.secondarydisplay;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AdsDisplay;
import za.co.melsania.genesissystems.model.DisplayDeckDisplay;
import za.co.melsania.genesissystems.model.DisplayDeckMedia;

/**
 * The fields imgMain, playerView and player are shared by both loops and by every update method,
 * so a step from one loop can replace what the other loop is showing.
 */
@SuppressWarnings({"unchecked", "ConstantConditions", "rawtypes"})
public class MovieActivity extends Presentation {


    // Set by stopLoopAds and cleared by playLoopAds. playSequentially reads it only when it is
    // about to start the next ad, so the ad on screen always finishes first; the loop then ends
    // and the presentation is dismissed.
    private boolean STOP_ADS = false;
    // True while the ad loop is running. It keeps playLoopAds from starting the loop twice.
    private boolean adsLoopRunning = false;
    // Static, so every instance shares one worker thread. Display deck database reads run here,
    // off the main thread, one at a time and in the order they were submitted.
    private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    // Replaced as a whole by each playLoopAds call, even while the loop runs. playSequentially
    // checks the index against the current size at each step, so a shorter new list makes the loop
    // wrap to 0 instead of reading past the end.
    List<AdsDisplay> ads_list = new ArrayList<>();

    // =========================================================
// One location for ALL Display Deck media
// =========================================================
    private List<DisplayDeckMedia> displayDeckMediaList = new ArrayList<>();
    // Keeps updateDisplayDeck from starting a second chain while one is running; a later call then
    // only swaps the list. It is cleared when the presentation is not showing, the list is empty,
    // or a step throws, and any of these lets the next updateDisplayDeck restart the chain.
    private boolean displayDeckLoopRunning = false;

    CountDownTimer countDown;
    ImageView imgMain;
    private PlayerView       playerView;
    private ExoPlayer player;
    Presentation curPresentation;

    TextView txtNoMedia;

    private hubDB myDB;
    private sysimgDB imgDB;

    // Device identity for the current deck, written on the executor thread by updateDisplayDeck
    // and read at each step to send the heartbeat.
    private DisplayDeckDisplay display;

    // The Context and Display go to Presentation, which puts this window on that display; no view
    // or player exists until onCreate runs.
    public MovieActivity(Context context, Display display) {
        super(context, display);
    }


    // Colors the root view R.id.main. With setting 750 empty or "Y" and a non-null bitmap, it uses
    // the bitmap's average color; in all other cases it uses setting 751 as a color, or the
    // theme's colorBackground resource if that gives null. The video methods pass null to force
    // the fixed color.
    private void updateBackgroundColor(Bitmap bitmap) {


        try {

            View mainLayout = findViewById(R.id.main);

            if (mainLayout != null) {
                // Example: setting 750 equal to "y" passes equalsIgnoreCase and takes the
                // average-color path; "N" falls through to the fixed color even when a bitmap is
                // given.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 750).isEmpty() || Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 750).equalsIgnoreCase("Y")) {

                    if (bitmap != null) {

                        mainLayout.setBackgroundColor(Utils.getAverageColor(bitmap));
                        return;
                    }


                }


                // Apply a default background color
                Integer sysColor = Utils.String2Color(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,751));

                // String2Color returning null is the only case that falls back to the
                // colorBackground resource.
                if (sysColor != null) {
                    mainLayout.setBackgroundColor(sysColor);
                } else {
                    mainLayout.setBackgroundColor(Utils.getColor(getContext(), R.color.colorBackground).toArgb());
                }


            }
        } catch (Exception ex) {
            // fillInStackTrace only records the trace into the exception; nothing is logged or
            // rethrown, so a failed update leaves the previous background in place.
            ex.fillInStackTrace();
        }
    }

    // Method to display an image from a Bitmap
    public void updateImage(Bitmap _image) {
        try {


            if (imgMain != null && this.isShowing()) {
                imgMain.setImageBitmap(_image);
                imgMain.setVisibility(View.VISIBLE);
                if (playerView != null) {
                    playerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    // Method to display an image from a Drawable

    public void updateImage(Drawable _image) {
        try {


            if (imgMain != null && this.isShowing()) {
                imgMain.setImageDrawable(_image);
                imgMain.setVisibility(View.VISIBLE);
                if (playerView != null) {
                    playerView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }


    }


    // Used by the display deck for still images. On the main thread it fades the image out over
    // 300 ms, loads the URL, fades back in and hides the video, then starts a timer of
    // durationSeconds and reports completion when it ends. Example: durationSeconds 15 gives a 300
    // ms fade-out followed by a 15 000 ms timer. The fade-in runs alongside the timer, so the item
    // lasts about 15.3 s.
    public void updateImage(String _url, int durationSeconds, ActionListenerCallback callback) {
        try {


            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                 // Reads the field once, looks the view up again if it is still null, and caches
                 // the result. A call made before onCreate bound the view can still find it.
                 ImageView currentImg = imgMain;
                try {

                    if (currentImg == null) {
                        currentImg = findViewById(R.id.imgMain);
                        imgMain = currentImg;
                    }

                    // This return calls neither callback, so a display-deck chain that reaches a
                    // dismissed presentation stops advancing here.
                    if (currentImg == null || !this.isShowing()) {
                        // Dismissed / torn down while posted; swallow safely.
                        return;
                    }

                    // Cancelling drops the end action of any fade still in progress;
                    // ViewPropertyAnimator runs withEndAction only on a normal end. An earlier
                    // item therefore cannot load its URL or start its own timer on top of this
                    // one.
                    currentImg.animate().cancel(); // kill any running animation
                    currentImg.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(() -> {
                                // The end action reads the imgMain field, which the lookup above
                                // has already set. updateBackgroundColor is passed as the callback
                                // so the background can follow the image.
                                Utils.DisplayImage_noAnimations(imgMain.getContext(), _url, imgMain,this::updateBackgroundColor);
                                imgMain.setVisibility(View.VISIBLE);

                                imgMain.animate()
                                        .alpha(1f)
                                        .setDuration(300)
                                        .start();
                                try {
                                    if(playerView!=null) {
                                        if (playerView.getVisibility() == View.VISIBLE) {
                                            playerView.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }

                                // isShown needs the view and all its ancestors visible and
                                // attached. If that is false, no timer starts and no callback
                                // fires, so the chain waits.
                                if(imgMain.isShown()) {
                                    Log.e("MOVIE-ACTIVITY", "IMAGE[" + durationSeconds + "]:" + _url);

                                    // The timer is created inside the end action, which runs on
                                    // the main thread, so onFinish also runs there. The 1000L
                                    // factor keeps the multiplication in long; for example, 10
                                    // gives 10 000 ms. onTick is empty, so the 1 s interval has no
                                    // effect.
                                    new CountDownTimer(durationSeconds * 1000L, 1000L) {
                                        @Override
                                        public void onTick(long l) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            Log.e("MOVIE-ACTIVITY", "IMAGE:DONE");

                                            // Every success result in this class uses key 0 for a
                                            // status ("0" for success, "X" when the player is not
                                            // set up) and key 1 for text. The display deck's next
                                            // callback ignores both values.
                                            SparseArray<String> data = new SparseArray<>();
                                            data.put(0, "0");
                                            data.put(1, "Done");
                                            callback.onActionComplete(data);

                                        }
                                    }.start();
                                }
                            })
                            .start();

                } catch (Exception e) {
                    Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

                    e.fillInStackTrace();

                    // The display deck treats onActionError the same as completion and moves on to
                    // the next item.
                    callback.onActionError(e);
                }
            });
        } catch (Exception e) {
            Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

            e.fillInStackTrace();

            callback.onActionError(e);
        }


    }

    // Shows the image with no fade-out and no timer. The callback fires right after the load is
    // started, not after the image appears. It fires even when the view is missing or the
    // presentation is not showing, because the completion sits outside that check.
    public void updateImage(String _url, ActionListenerCallback callback) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    ImageView currentImg = imgMain;

                    if (currentImg == null) {
                        currentImg = findViewById(R.id.imgMain);
                        imgMain = currentImg;
                    }

                    if (currentImg != null && this.isShowing()) {
                        Utils.DisplayImage_noAnimations(currentImg.getContext(), _url, currentImg,this::updateBackgroundColor);
                        currentImg.setVisibility(View.VISIBLE);
                        currentImg.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .start();

                        try {
                            if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
                                playerView.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }
                    }

                    SparseArray<String> data = new SparseArray();
                    data.put(0, "0");
                    data.put(1, "Done");
                    callback.onActionComplete(data);


                } catch (Exception e) {
                    Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

                    e.fillInStackTrace();

                    callback.onActionError(e);
                }
            });


        } catch (Exception e) {
            Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

            e.fillInStackTrace();

            callback.onActionError(e);
        }


    }

    // =========================================================
// ENTRY POINT: update Display Deck (first load or refresh)
// =========================================================
    public void updateDisplayDeck(DisplayDeckDisplay _display, ActionListenerCallback callback) {
        // A null display or a DEVICEID of zero or less returns at once with no callback. Otherwise
        // the callback is made on the executor thread, not the main thread.
        try {

            if (_display == null || _display.DEVICEID <= 0) return;


            dbExecutor.execute(() -> {
                try {
                    // display is assigned before the list, so the first heartbeat of a new chain
                    // already sees the new device.
                    display = _display;

                    // The result replaces the list the chain reads. A running chain picks it up at
                    // its next step, and its position is taken modulo the new size.
                    displayDeckMediaList = imgDB.searchDisplayDeckMedia_ByDisplay(_display.DEVICEID, "", 0, 0);

                    if (displayDeckMediaList.isEmpty()) {
                        // A running chain is not stopped here. It ends at its next step, when
                        // playDisplayDeckSequentially finds the empty list.
                        showNoMediaMessage("No media files or campaign found for this display.");
                    } else {
                        if (!displayDeckLoopRunning) {
                            displayDeckLoopRunning = true;
                            // This first step runs on the executor thread; later steps run from
                            // main-thread callbacks. updateImage and updateVideo post their view
                            // work to the main looper.
                            playDisplayDeckSequentially(0);
                        }
                    }

                    SparseArray<String> data = new SparseArray();
                    data.put(0, "0");
                    data.put(1, "Done");
                    // Completion here means the list was loaded and the loop was started or kept
                    // running. It does not mean playback has finished.
                    callback.onActionComplete(data);

                } catch (Exception e) {
                    Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

                    e.fillInStackTrace();

                    callback.onActionError(e);

                }
            });


        } catch (Exception e) {
            Log.e("MOVIE-ACTIVITY", "IMAGE:" + e.getMessage());

            e.fillInStackTrace();

            callback.onActionError(e);
        }
    }

    // Posts to the main thread, shows the message, and hides both the image and the video. The
    // lookup also caches txtNoMedia, which playDisplayDeckSequentially needs before it can hide
    // the message again.
    private void showNoMediaMessage(String msg) {
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(() -> {
            try {
                TextView noMediaText = txtNoMedia;
                if (noMediaText == null) {
                    noMediaText = findViewById(R.id.txtNoMedia);
                    txtNoMedia = noMediaText;
                }

                if (noMediaText != null && this.isShowing()) {
                    noMediaText.setText(msg);
                    noMediaText.setVisibility(View.VISIBLE);
                }

                if (imgMain != null) imgMain.setVisibility(View.GONE);
                if (playerView != null) playerView.setVisibility(View.GONE);

            } catch (Exception e) {
                e.fillInStackTrace();
            }
        });
    }


    // =========================================================
// Play Display Deck media sequentially (image/video)
// =========================================================
    private void playDisplayDeckSequentially(int index) {
        // One step of the display-deck chain. The next callback calls back here with position + 1
        // whether the item completed or failed, so the chain moves on only when an item reports
        // back. Those reports come from later main-thread events, so the stack does not grow.
        try {

            // Checked at every step, so dismissing the presentation ends the chain at its next
            // step and clears the running flag.
            if (!this.isShowing()) {
                displayDeckLoopRunning = false;
                return;
            }

            if (displayDeckMediaList.isEmpty()) {
                displayDeckLoopRunning = false;
                return;
            }

            // Only a message that showNoMediaMessage has already looked up can be hidden here,
            // since a null field skips this step.
            if (txtNoMedia != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (txtNoMedia.getVisibility() == View.VISIBLE) {
                        txtNoMedia.setVisibility(View.GONE);
                    }
                });
            }

            int size = displayDeckMediaList.size();
            // Example: with 3 items, index 3 gives position 0 and index 2 gives 2. Because next
            // passes position + 1 rather than index + 1, the index never exceeds the list size and
            // cannot overflow. If the list shrinks from 5 to 2 while position is 4, the next index
            // 5 gives 5 % 2 = 1.
            int position = index % size; // loop forever

            DisplayDeckMedia item = displayDeckMediaList.get(position);

            ActionListenerCallback next = new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> values) {
                    playDisplayDeckSequentially(position + 1);
                }

                @Override
                public void onActionError(Throwable error) {
                    playDisplayDeckSequentially(position + 1);
                }
            };

            // Sent before the item is shown. It carries the device's id, token and hardware id
            // with the item's campaign and media file ids; the final argument is always 0.
            DisplayUtils.SecondaryDisplayDeckHeartBeat(  getContext(),
                    display.DEVICEID,display.TOKEN, display.HARDWAREID, item.CAMPAIGNID, item.MEDIAFILEID, 0);


            String mime = Utils.getMimeType(item.FILEURL);
            // A MIME type starting with "video", in any case, plays as video. A null or any other
            // type is shown as an image.
            if (mime != null && mime.toLowerCase().startsWith("video")) {
                updateVideo(item.FILEURL, next);
            } else {
                // Example: DURATION 0 becomes 10, then max(10, 10) = 10; DURATION 4 stays 4, then
                // max gives 10; DURATION 25 stays 25. Every image therefore shows for at least 10
                // seconds.
                int duration = item.DURATION > 0 ? item.DURATION : 10; // safety fallback
                updateImage(item.FILEURL, Math.max(duration, 10), next);
            }

        } catch (Exception e) {
            // Clearing the flag lets the next updateDisplayDeck start a new chain after a failed
            // step.
            e.fillInStackTrace();
            displayDeckLoopRunning = false;
        }
    }


    // Runs on the caller's thread and needs the player built in onCreate. If the player is missing
    // or the presentation is not showing, it silently does nothing; it has no completion callback.
    public void updateVideo(Uri _uri, boolean isLooping) {
        try {
            if (player != null && playerView != null && this.isShowing()) {
                updateBackgroundColor(null);
                MediaItem mediaItem = MediaItem.fromUri(_uri);
                player.setMediaItem(mediaItem);
                player.setVolume(0);

                // Repeat mode is set only here and in the String overload, and nothing in this
                // class turns it off. Once a looping call has run, later videos on this player
                // repeat too and never reach the ended state that the callback overloads wait for.
                if (isLooping) {
                    player.setRepeatMode(Player.REPEAT_MODE_ALL); // Loop the video
                }

                player.prepare();
                playerView.setVisibility(View.VISIBLE);
                player.play();
                if (imgMain != null) {
                    imgMain.setVisibility(View.GONE);
                }

            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    // Unlike the Uri overload, the background is reset before the showing check, so it changes
    // even when nothing plays.
    public void updateVideo(String _url, boolean isLooping) {
        updateBackgroundColor(null);
        try {
            if (player != null && playerView != null && this.isShowing()) {
                MediaItem mediaItem = MediaItem.fromUri(_url);
                player.setMediaItem(mediaItem);
                player.setVolume(0);

                if (isLooping) {
                    player.setRepeatMode(Player.REPEAT_MODE_ALL); // Loop the video
                }

                player.prepare();
                playerView.setVisibility(View.VISIBLE);
                player.play();
                if (imgMain != null) {
                    imgMain.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    // Used by the display deck for videos. On the main thread it creates the view and player if
    // needed, stops and clears any current item, plays the URL muted, and reports completion once
    // playback reaches its end.
    public void updateVideo(String _url, ActionListenerCallback callback) {
        updateBackgroundColor(null);

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    // If the layout has no playerView, the setPlayer call below throws. The catch
                    // then reports it through onActionError.
                    if (playerView == null) {
                        playerView = findViewById(R.id.playerView);
                    }

                    if (player == null) {
                        player = (new ExoPlayer.Builder(this.getContext())).build();
                        playerView.setPlayer(player);
                    }

                    // A missing player or a dismissed presentation is reported as completion with
                    // status "X", not as an error. Either way the display deck advances.
                    if (player == null || playerView == null || !this.isShowing()) {
                        SparseArray<String> data = new SparseArray();
                        data.put(0, "X");
                        data.put(1, "Player Not Setup");
                        callback.onActionComplete(data);
                        return;
                    }

                    // Clears whatever an ad or an earlier deck item left in the shared player
                    // before loading the new item.
                    try {
                        if (player.isPlaying()) {
                            player.stop();
                        }

                        player.clearMediaItems();
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    MediaItem mediaItem = MediaItem.fromUri(_url);
                    player.setMediaItem(mediaItem);
                    player.setVolume(0.0F);
                    player.prepare();
                    playerView.setVisibility(View.VISIBLE);
                    player.play();

                    try {
                        if (imgMain != null) {
                            imgMain.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    // The listener is added only when the player view is actually on screen.
                    // Otherwise the video still plays, but no callback ever fires, and a
                    // display-deck chain stops here.
                    if (playerView.isShown()) {
                        Log.e("MOVIE-ACTIVITY", "VIDEO:" + _url);
                        // Adding the listener after play() still catches the end, because the
                        // player was built on the main thread and delivers its events later on
                        // that looper. Each listener removes itself on end or error, so finished
                        // videos do not pile up listeners.
                        player.addListener(new Player.Listener() {
                            public void onPlaybackStateChanged(int state) {
                                // 3 is Player.STATE_READY, which is only logged here.
                                if (state == 3) {
                                    Log.e("MOVIE-ACTIVITY", "VIDEO:READY");
                                }

                                // 4 is Player.STATE_ENDED.
                                if (state == 4) {
                                    // Removed before the callback runs, because the callback can
                                    // start the next video on this same player. This listener must
                                    // not react to that video's events.
                                    player.removeListener(this);

                                    try {
                                        if (player.isPlaying()) {
                                            player.stop();
                                        }

                                        player.clearMediaItems();
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }

                                    Log.e("MOVIE-ACTIVITY", "VIDEO:DONE");
                                    SparseArray<String> data = new SparseArray();
                                    data.put(0, "0");
                                    data.put(1, "Done");
                                    callback.onActionComplete(data);
                                }

                            }

                            @Override
                            public void onPlayerError(@NonNull PlaybackException error) {
                                player.removeListener(this);
                                callback.onActionError(error);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e("MOVIE-ACTIVITY", "VIDEO:" + e.getMessage());
                    Log.e("GENESIS-SYSTEMS", e.getMessage());
                    callback.onActionError(e);
                }
            });
        } catch (Exception e) {
            Log.e("MOVIE-ACTIVITY", "VIDEO:" + e.getMessage());
            e.fillInStackTrace();
            callback.onActionError(e);
        }

    }

    // Runs on the caller's thread and does not stop or clear the current item first. If the player
    // is missing or the presentation is not showing, it reports status "X" and then dismisses the
    // presentation.
    public void updateVideo(Uri _uri, ActionListenerCallback callback) {
        updateBackgroundColor(null);

        try {
            if (player != null && playerView != null && this.isShowing()) {
                MediaItem mediaItem = MediaItem.fromUri(_uri);
                player.setMediaItem(mediaItem);
                player.setVolume(0.0F);
                player.prepare();
                playerView.setVisibility(View.VISIBLE);
                player.play();
                if (imgMain != null) {
                    imgMain.setVisibility(View.GONE);
                }

                // Added with no isShown check, unlike the String overload; it reacts only to
                // STATE_ENDED (4), not to errors.
                player.addListener(new Player.Listener() {
                    public void onPlaybackStateChanged(int playbackState) {
                        if (playbackState == 4) {
                            player.removeListener(this);
                            SparseArray<String> data = new SparseArray();
                            data.put(0, "0");
                            data.put(1, "Done");
                            callback.onActionComplete(data);
                        }

                    }
                });
            } else {
                SparseArray<String> data = new SparseArray();
                data.put(0, "X");
                data.put(1, "Player Not Setup");
                callback.onActionComplete(data);
                this.dismiss();
            }
        } catch (Exception e) {
            callback.onActionError(e);
        }

    }

    // Starts the ads loop. The callback is used only for errors; a successful start is never
    // reported. myDB is set only in onCreate, so calling this earlier throws, and the exception
    // goes to onActionError.
    public void playLoopAds(String AD_TYPE,ActionListenerCallback callback) {
        try {

            // Cleared before the list is loaded, so a stop requested earlier does not end the new
            // loop.
            STOP_ADS = false;

            // The same formatted date is passed as both date arguments of the search.
            String currentDate = GENESIS.dateFormat.format(new Date());

            // The query uses the current profile's company and branch. Its result replaces the
            // list even while the loop runs, and the loop reads the new list from its next step
            // on.
            ads_list = myDB.searchAdsDisplay(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, AD_TYPE, currentDate, currentDate, "", 0, 0);


        // Ads play only when setting 951 is "Y" and at least one ad was found. Otherwise nothing
        // starts and no callback is made. A loop already running picks up the new list instead.
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 951).equalsIgnoreCase("Y")) {
            if (!ads_list.isEmpty() && !adsLoopRunning) {
                adsLoopRunning = true;
                playSequentially(0);
            }
        }
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }



    // One step of the ads loop. The checks run on the caller's thread and the actual work is
    // posted to the main thread. Each ad advances with index + 1 from a load listener, a delayed
    // post or the video's end event, and an index past the end wraps to 0.
    private void playSequentially(int index) {
        if (ads_list.isEmpty()) {
            adsLoopRunning = false;
            return;
        }

        // Example: with 3 ads, index 3 restarts at 0; an index of 5 after the list shrank to 2
        // also restarts at 0.
        if (index >= ads_list.size()) {
            playSequentially(0); // Restart from the first ad
            return;
        }

        // dismiss ends the dialog, which runs onStop and releases the player.
        if (STOP_ADS) {
            adsLoopRunning = false;
            this.dismiss();
            return;
        }

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                try {
                    // Checked again because the list may have been replaced between the post and
                    // this run.
                    if (index >= ads_list.size()) {
                     playSequentially(0); // Restart from the first ad
                     return;
                    }

                    AdsDisplay currentAd = ads_list.get(index);

                    Log.e("MOVIE-ACTIVITY", "PLAYING:" + currentAd.DESCRIPTION);

                    // The switch is case-sensitive, so TYPE must be exactly "IMAGE" or "VIDEO".
                    // Any other value ends the loop with no next step; a null TYPE throws, and the
                    // catch below also ends the loop.
                    switch (currentAd.TYPE) {
                        case "IMAGE":
                            // LIVE "Y", in any case, loads the remote URL; any other value loads
                            // LOCAL_PATH. An empty source is skipped at once.
                            if (currentAd.LIVE.equalsIgnoreCase("Y")) {
                                if (!currentAd.URL.isEmpty()) {
                                    if (imgMain != null) {
                                        // Glide caches the decoded resource on disk, fits the
                                        // image to the center with a cross-fade, and shows
                                        // power_logo_64 when the load fails. The listener then
                                        // schedules the next ad.
                                        Glide.with(getContext())
                                                .load(currentAd.URL)
                                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                                .fitCenter()
                                                .transition(DrawableTransitionOptions.withCrossFade())
                                                .error(R.drawable.power_logo_64)
                                                .listener(new RequestListener<Drawable>() {

                                                    @Override
                                                    public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                                        // A failed live load still waits the ad's timeout,
                                                        // so the error drawable stays up for that time.
                                                        // Example: TIMEOUT_SECONDS 8 gives an 8000 ms delay;
                                                        // 0 or less advances at once.
                                                        if (currentAd.TIMEOUT_SECONDS > 0) {
                                                            new Handler(Looper.getMainLooper())
                                                                    .postDelayed(() -> playSequentially(index + 1), currentAd.TIMEOUT_SECONDS * 1000L);
                                                        } else {
                                                            playSequentially(index + 1);
                                                        }
                                                        // Returning false lets Glide go on to place the
                                                        // error drawable, or the resource on success, into
                                                        // imgMain.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Drawable resource, @Nullable Object model, @NonNull Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                        if (currentAd.TIMEOUT_SECONDS > 0) {
                                                            new Handler(Looper.getMainLooper())
                                                                    .postDelayed(() -> playSequentially(index + 1), currentAd.TIMEOUT_SECONDS * 1000L);
                                                        } else {
                                                            playSequentially(index + 1);
                                                        }
                                                        return false;
                                                    }
                                                })
                                                .into(imgMain);
                                        // The view is made visible as soon as the load starts,
                                        // before Glide delivers the image.
                                        imgMain.setVisibility(View.VISIBLE);
                                        if (playerView != null) {
                                            playerView.setVisibility(View.GONE);
                                            return;
                                        }

                                        return;
                                    } else {
                                        playSequentially(index + 1);
                                    }
                                } else {
                                    playSequentially(index + 1);
                                }
                            } else if (!currentAd.LOCAL_PATH.isEmpty()) {
                                if (imgMain != null) {
                                    Glide.with(getContext())
                                            .load(currentAd.LOCAL_PATH)
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .fitCenter()
                                            .transition(DrawableTransitionOptions.withCrossFade())
                                            .listener(new RequestListener<Drawable>() {

                                                // A failed local load advances at once without
                                                // waiting the timeout, unlike the live branch, and
                                                // has no error drawable.
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @NonNull Target<Drawable> target, boolean isFirstResource) {
                                                    playSequentially(index + 1);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, @Nullable Object model, @NonNull Target<Drawable> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                                                    // With TIMEOUT_SECONDS 0 or less, the next ad starts
                                                    // as soon as this image is ready, so it is replaced
                                                    // almost at once.
                                                    if (currentAd.TIMEOUT_SECONDS > 0) {
                                                        new Handler(Looper.getMainLooper())
                                                                .postDelayed(() -> playSequentially(index + 1), currentAd.TIMEOUT_SECONDS * 1000L);
                                                    } else {
                                                        playSequentially(index + 1);
                                                    }
                                                    return false;
                                                }
                                            })
                                            .into(imgMain);
                                    imgMain.setVisibility(View.VISIBLE);
                                    if (playerView != null) {
                                        playerView.setVisibility(View.GONE);
                                        return;
                                    }

                                    return;
                                } else {
                                    playSequentially(index + 1);
                                }
                            } else {
                                playSequentially(index + 1);
                            }
                            break;
                        case "VIDEO":
                            // Video ads play muted and advance only on STATE_ENDED (4). The
                            // listener reacts to nothing else, and the repeat-mode note on
                            // updateVideo applies here as well.
                            if (currentAd.LIVE.equalsIgnoreCase("Y")) {
                                if (currentAd.URL.isEmpty()) {
                                    playSequentially(index + 1);
                                } else if (player != null && playerView != null) {
                                    MediaItem mediaItem = MediaItem.fromUri(currentAd.URL);
                                    player.setMediaItem(mediaItem);
                                    player.setVolume(0.0F);
                                    player.prepare();
                                    player.play();
                                    playerView.setVisibility(View.VISIBLE);
                                    if (imgMain != null) {
                                        imgMain.setVisibility(View.GONE);
                                    }

                                    player.addListener(new Player.Listener() {
                                        public void onPlaybackStateChanged(int state) {
                                            if (state == 4) {
                                                // Removed before advancing so this listener cannot
                                                // fire again for the next ad's video on the same
                                                // player.
                                                player.removeListener(this);

                                                try {
                                                    player.clearMediaItems();
                                                } catch (Exception ex) {
                                                    ex.fillInStackTrace();
                                                }

                                                playSequentially(index + 1);
                                            }

                                        }
                                    });
                                } else {
                                    playSequentially(index + 1);
                                }
                            } else if (currentAd.LOCAL_PATH.isEmpty()) {
                                playSequentially(index + 1);
                            } else if (player != null && playerView != null) {
                                MediaItem mediaItem = MediaItem.fromUri(currentAd.LOCAL_PATH);
                                player.setMediaItem(mediaItem);
                                player.setVolume(0.0F);
                                player.prepare();
                                player.play();
                                playerView.setVisibility(View.VISIBLE);
                                if (imgMain != null) {
                                    imgMain.setVisibility(View.GONE);
                                }

                                player.addListener(new Player.Listener() {
                                    public void onPlaybackStateChanged(int state) {
                                        if (state == 4) {
                                            player.removeListener(this);

                                            try {
                                                player.clearMediaItems();
                                            } catch (Exception ex) {
                                                ex.fillInStackTrace();
                                            }

                                            playSequentially(index + 1);
                                        }

                                    }
                                });
                            } else {
                                playSequentially(index + 1);
                            }
                            break;
                        default:
                            // Clearing the flag without scheduling a step ends the loop; a later
                            // playLoopAds call can start it again.
                            adsLoopRunning = false;
                            break;
                    }
                } catch (Exception e) {
                    // Any exception in the posted step ends the loop the same way, by clearing the
                    // flag.
                    e.fillInStackTrace();
                    adsLoopRunning = false;
                }

            });
        } catch (Exception ex) {
            ex.fillInStackTrace();
            adsLoopRunning = false;
        }
    }


    // Takes effect only when the ads loop next calls playSequentially; the display-deck chain is
    // not affected.
    public void stopLoopAds() {
        STOP_ADS = true;
    }

    // Hides the status and navigation bars, with immersive-sticky mode so that after a swipe the
    // bars hide again by themselves.
    private void setFullscreen() {
        try {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", e.getMessage());
        }
    }

    // Runs when the presentation is shown. It must run before any update method, because it is the
    // only place that gets the database helpers and binds the views. Any failure here is logged
    // and dismisses the presentation.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the window flags are in place before the layout is
        // added.
        setFullscreen(); // <-- Auto fullscreen
       setContentView(R.layout.activity_movie);

       try {
           curPresentation=this;


           if(myDB==null){
               myDB=hubDB.getInstance(getContext());
           }

           if(imgDB==null){
               imgDB=sysimgDB.getInstance(getContext());
           }


           imgMain = findViewById(R.id.imgMain);
           playerView = findViewById(R.id.playerView);
           // Built on the main thread, so the player's events and listeners run on the main
           // looper. The updateVideo(String, callback) and ad paths rely on this.
           player = (new ExoPlayer.Builder(this.getContext())).build();
           playerView.setPlayer(player);

       }catch (Exception ex) {
           Log.e("GENESIS-SYSTEMS",ex.getMessage());

           this.dismiss();
       }
    }


    // Clears the items and the video surface before releasing the player. Unlike the rest of this
    // class, a failure here is rethrown as a RuntimeException.
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (player != null) {
                player.clearMediaItems();
                player.clearVideoSurface();
                player.release();
            }
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
