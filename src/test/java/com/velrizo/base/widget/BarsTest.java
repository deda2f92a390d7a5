/*
 * Exercises TopBar, BottomBar and the quick editor's voice button only through words on screen.
 * Fixture finds and clicks views by text, so each check passes through what a user reads. The
 * qualifiers fix a 360×640 dp xhdpi screen, so positions such as "right of the middle" are stable.
 * Handlers append names to taps, and the assertions compare the whole sequence, so both which
 * handler ran and in what order are checked. root always points at the decor view of the latest
 * activity shown.
 */
package com.velrizo.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.cloud.SpeechRecognizer;
import com.velrizo.R;
import com.velrizo.base.widget.bottombar.BottomBarViewModel;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.Fixture;
import com.velrizo.editevent.EditEventActivity;
import com.velrizo.message.MessageJobsTest;
import com.velrizo.server.TestServer;
import com.velrizo.utils.ZXDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared bars and the voice button as a user meets them: each icon shows its word, and a touch on each word reaches its handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BarsTest {
    /**
     * Filled in click order. JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    private final List<String> taps = new ArrayList<>();
    private View root;

    private View.OnClickListener record(String name) {
        return v -> taps.add(name);
    }

    /**
     * The bar is built with another activity's context. Only its parent and window come from the
     * visible activity made here, which is what gives it a real on-screen size.
     */
    private <T extends View> T show(T bar) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().visible().get();
        LinearLayout content = new LinearLayout(a);
        content.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        a.setContentView(content);
        root = a.getWindow().getDecorView();
        return bar;
    }

    @Test
    public void topBarIconsShowTheirWordsAndATapOnAWordReachesItsIcon() {
        TopBar bar = show(new TopBar(Robolectric.buildActivity(Activity.class).get()));
        // A close icon on the left, a title, and a save icon on the right, each with its own
        // recorded handler.
        TopBarViewModel vm = TopBarViewModel.Factory.create(R.drawable.icon_close_gray, "标题", record("close"), record("save"));
        bar.bindViewModel(vm);
        // The words clicked here are the icons' words, not the title.
        Fixture.click(root, "关闭");
        Fixture.click(root, "保存");
        assertEquals(Arrays.asList("close", "save"), taps);

        // A text item in place of the icon: the icon's word goes with it, and the text stands at the right.
        vm.setRightItem(new TopBarItemVM.TopBarTextItemVM("编辑", record("edit")));
        // Changing the right item does not redraw the bar by itself, so onUiRefresh is called
        // before checking.
        bar.onUiRefresh();
        assertFalse(Fixture.showsText(root, "保存"));
        Fixture.click(root, "编辑");
        // A left edge past half the bar's width means the text sits on the right side.
        assertTrue(Fixture.find(root, "编辑").getLeft() > bar.getWidth() / 2);
        assertEquals("edit", taps.get(2));
    }

    @Test
    public void eachBottomBarStyleIsReachedByATapOnItsWords() {
        BottomBar bar = show(new BottomBar(Robolectric.buildActivity(Activity.class).get()));
        BottomBarViewModel icons = threeIconButtons();
        bar.bindViewModel(icons);
        Fixture.click(root, "邀请好友");
        Fixture.click(root, "分享");
        Fixture.click(root, "参与讨论");

        // Rebinding the same bar to another style must replace the previous buttons' handlers.
        // Otherwise the recorded sequence would gain extra or missing names.
        BottomBarViewModel colors = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.FULL_COLOR_BUTTONS);
        colors.addItem(new BottomBarViewModel.FullColorButtonItemVM("拒绝", 0xFF333333, 0xFFFFFFFF, record("decline")));
        colors.addItem(new BottomBarViewModel.FullColorButtonItemVM("接受", 0xFFFFFFFF, 0xFF3D8BF2, record("accept")));
        bar.bindViewModel(colors);
        Fixture.click(root, "拒绝");
        Fixture.click(root, "接受");

        BottomBarViewModel single = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.SINGLE_BUTTON);
        single.addItem(new BottomBarViewModel.SingleButtonItemVM("退出共享日历", 0xFFFF0000, 0xFFFFFFFF, record("quit")));
        bar.bindViewModel(single);
        Fixture.click(root, "退出共享日历");
        assertEquals(Arrays.asList("invite", "share", "discuss", "decline", "accept", "quit"), taps);
    }

    /** 邀请好友, 分享 and 参与讨论 as icon-and-word buttons, each recording its tap. */
    private BottomBarViewModel threeIconButtons() {
        // Each call builds a new view model with fresh listeners recording into the same taps
        // list.
        BottomBarViewModel icons = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);
        icons.addItem(new BottomBarViewModel.IconTextButtonItemVM(R.drawable.icon_people_plus, "邀请好友", record("invite")));
        icons.addItem(new BottomBarViewModel.IconTextButtonItemVM(R.drawable.icon_share, "分享", record("share")));
        icons.addItem(new BottomBarViewModel.IconTextButtonItemVM(R.drawable.icon_discuss, "参与讨论", record("discuss")));
        return icons;
    }

    @Test
    public void bottomBarBoundAgainWithMoreButtonsShowsThemAll() {
        BottomBar bar = show(new BottomBar(Robolectric.buildActivity(Activity.class).get()));
        BottomBarViewModel one = new BottomBarViewModel(BottomBarViewModel.BottomBarStyle.ICON_TEXT_BUTTONS);
        one.addItem(new BottomBarViewModel.IconTextButtonItemVM(R.drawable.icon_people_plus, "邀请好友", record("invite")));
        bar.bindViewModel(one);
        // Bound to one button, the bar must not show the words of buttons it was never given.
        assertFalse(Fixture.showsText(root, "分享"));

        BottomBarViewModel three = threeIconButtons();
        // Binding a model with more items must add views for the extra buttons, not reuse only the
        // one already made.
        bar.bindViewModel(three);
        Fixture.click(root, "分享");
        Fixture.click(root, "参与讨论");
        assertEquals(Arrays.asList("share", "discuss"), taps);
    }

    @Test
    public void quickEditorsVoiceButtonIsHeldByItsWordAndWhatIsSaidFillsTheEvent() {
        // The server parses the spoken words, so it is started before the editor opens.
        TestServer.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditEventActivity.startAddEvent(host, new ZXDate().getTimeInSeconds(), null);
        Activity editor = Fixture.open(shadowOf(host).getNextStartedActivity());
        root = editor.getWindow().getDecorView();
        assertTrue(Fixture.showsText(root, "按住按钮说出日程"));
        // The finger goes down on the centre of the word under the button, not on an icon.
        View word = Fixture.find(root, "按住说话");
        float[] c = Fixture.centre(word);
        float x = c[0];
        float y = c[1];
        // While the finger is down, frames wait for the clock (the button's wave animation restarts itself).
        ShadowChoreographer.setPaused(true);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One second of held time passes the long press and starts listening.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(Fixture.showsText(root, "正在聆听…"));
        assertTrue(SpeechRecognizer.feedText("明天下午三点开会"));
        // Frames are resumed before lifting so the release and what follows are drawn.
        ShadowChoreographer.setPaused(false);
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // the words are parsed by the server; the event's bar on the time axis then shows its title and time
        MessageJobsTest.until(() -> Fixture.find(root, "开会") != null);
        assertTrue(Fixture.find(root, "15:00") != null);
    }
}
