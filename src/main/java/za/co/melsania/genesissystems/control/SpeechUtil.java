/*
 * Wraps Android text-to-speech: ini creates the engine once, its init callback sets UK English and
 * marks it ready, StartSpeak speaks text, and release shuts the engine down so a later ini can
 * build a new one.
 */
package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class SpeechUtil {

    Context context;
    TextToSpeech myVoice;
    /**
     * Volatile because the engine's init callback sets it, possibly on another thread; it stays
     * false until that callback reports SUCCESS.
     */
    volatile boolean ready;

    public SpeechUtil(Context context) {

        try {

            ini(context);

        } catch (Exception ex) { ex.fillInStackTrace(); }

    }

    public void ini(Context context) {

        if (myVoice != null)
            return;

        try {

            this.context = context.getApplicationContext();
            ready = false;

            myVoice = new TextToSpeech(this.context, status -> {

                if (status != TextToSpeech.ERROR)
                    myVoice.setLanguage(Locale.UK);
                ready = status == TextToSpeech.SUCCESS;

            });

        } catch (Exception ex) { ex.fillInStackTrace(); }

    }

    public boolean IsReady() {

        return context != null && myVoice != null && ready;

    }

    public void release() {

        try {

            if (myVoice != null) {

                myVoice.stop();
                myVoice.shutdown();
                myVoice = null;

            }

        } catch (Exception ex) {

            ex.fillInStackTrace(); myVoice = null;

        }
    }

    public void StartSpeak(String Message) {

        try {

            // QUEUE_FLUSH drops any utterance still queued, so each call cuts off the previous
            // one.
            if (myVoice != null)
                myVoice.speak(Utils.getSpeech(Message), TextToSpeech.QUEUE_FLUSH, null, null);

        } catch (Exception ex) { ex.fillInStackTrace(); }

    }

}
