package com.velrizo.detail;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import com.velrizo.attendee.activity.DeleteMemberActivity;
import com.velrizo.models.CalendarInstance;
import com.velrizo.server.TestServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DbgTmpTest {
    @Test
    public void dbg() throws Exception {
        Fixture f = Fixture.invitation("Retreat");
        f.login(f.owner);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DeleteMemberActivity.start(host, f.local(), CalendarInstance.fromEventModel(f.local()));
        Activity list = Fixture.open(shadowOf(host).getNextStartedActivity());
        TestServer.await(() -> Fixture.showsText(list.getWindow().getDecorView(), "Guest"));
        System.out.println("DBG found guest; owner shown=" + Fixture.showsText(list.getWindow().getDecorView(), "Owner"));
        Fixture.click(list.getWindow().getDecorView(), "Guest");
        android.view.View del = Fixture.find(list.getWindow().getDecorView(), "删除");
        System.out.println("DBG del=" + del + " click=" + (del==null?null:del.isClickable()));
        Fixture.click(list.getWindow().getDecorView(), "删除");
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DBG dialog=" + d + " showing=" + (d==null?null:d.isShowing()));
        Fixture.click(d.getWindow().getDecorView(), "删除");
        TestServer.await(() -> true);
        Thread.sleep(1000);
        TestServer.await(() -> true);
        System.out.println("DBG status=" + f.serverStatus(f.guest) + " json=" + f.server.events().event(f.event.uid, 0));
    }
}
