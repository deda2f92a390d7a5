package com.velrizo.base.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.data.GsonHelper;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.detail.Fixture;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.main.MainActivity;
import com.velrizo.main.WelcomeActivityTest;
import com.velrizo.main.view.VoiceInputNewViewInMain;
import com.velrizo.server.TestServer;
import com.velrizo.utils.ZXDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** On the first run, holding the main button that the voice tutorial shows and speaking opens the event editor with the parsed words. */
@RunWith(RobolectricTestRunner.class)
public class RecognizeAndNlpVoiceProcessorTest {

    @Test
    public void firstRunLongPressAndSpeakOpensEditorWithParse() throws Exception {
        TestServer.start();
        Intent next = WelcomeActivityTest.finishSplash(WelcomeActivityTest.launch());
        SharedPreferencesManager.getDefaultPreferences().putBoolean("calendar_view_switch_gduided", true);
        SharedPreferencesManager.getDefaultPreferences().putBoolean("main_voice_btn_gduided", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.voiceTutorialDialog.isShowing());
        VoiceInputNewViewInMain voiceButton = main.findViewById(R.id.mic_button_container);
        final List<RecognizeAndNlpResult> parsed = new ArrayList<>();
        voiceButton.addVoiceListener(new VoiceProcessListenerAdapter<RecognizeAndNlpResult>() {
            @Override
            public void onResult(RecognizeAndNlpResult result) {
                parsed.add(result);
            }
        });

        // the finger goes down on the "+" that the tutorial shows over the real one, in the tutorial's window
        View icon = main.voiceTutorialDialog.getDialog().findViewById(R.id.v_icon_guide_voice_in_main);
        float[] c = Fixture.centre(icon);
        float x = c[0];
        float y = c[1];
        View window = icon.getRootView();
        // hold past the 160 ms long press and the pressing animation, speak, then let go
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(com.iflytek.cloud.SpeechRecognizer.feedText("明天下午三点开会"));
        shadowOf(Looper.getMainLooper()).idle();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // the parse is asked of the server; the clock stands still so the 5 s offline fallback does not run
        TestServer.await(() -> !parsed.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // the tutorial's listener left as the result was handed out, and the tutorial is done
        assertTrue(main.voiceTutorialDialog == null);
        assertTrue(SharedPreferencesManager.getDefaultPreferences().getBoolean("main_voice_btn_gduided", false));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditEventActivity.class.getName(), started.getComponent().getClassName());
        RecognizeAndNlpResult extra = GsonHelper.fromJson(started.getStringExtra("recognize_and_nlp_result"),
                RecognizeAndNlpResult.class);
        assertEquals("明天下午三点开会", extra.getRecognizeResult().getText());
        ZXDate start = extra.getNlpResult().getStart();
        assertTrue(start.isSameDay(new ZXDate().addDays(1)));
        assertEquals(15, start.getHour());
    }
}
