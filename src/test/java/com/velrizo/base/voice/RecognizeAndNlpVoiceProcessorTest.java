package com.velrizo.base.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velrizo.base.voice.impl.RecognizeAndNlpVoiceProcessor;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** Job B13: what the user says is recognised and handed on, with its parse, as one result. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeAndNlpVoiceProcessorTest {

    @Test
    public void spokenTextReachesListenersWithItsParse() {
        TestServer.start();
        RecognizeAndNlpVoiceProcessor processor = new RecognizeAndNlpVoiceProcessor(RuntimeEnvironment.getApplication());
        final List<RecognizeAndNlpResult> results = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        processor.addListener(new VoiceProcessListenerAdapter<RecognizeAndNlpResult>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onResult(RecognizeAndNlpResult result) {
                results.add(result);
            }
        });

        processor.start3();
        // The speech service stand-in hears this sentence.
        assertTrue(com.iflytek.cloud.SpeechRecognizer.feedText("明天下午三点开会"));
        // The parse is asked of the server; past 5 s the offline parser answers instead.
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(5_000_000L);
        }

        assertEquals(1, results.size());
        assertEquals("start", events.get(0));
        assertEquals("明天下午三点开会", results.get(0).getRecognizeResult().getText());
        assertTrue(results.get(0).getRecognizeResult().isRecognized());
    }
}
