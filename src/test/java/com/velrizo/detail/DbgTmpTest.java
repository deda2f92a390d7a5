package com.velrizo.detail;

import com.velrizo.detail.activity.DetailActivity;
import com.velrizo.server.TestServer;
import com.velrizo.calendar.CalendarManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTmpTest {
    @Test
    public void dbg() throws Exception {
        Fixture f = Fixture.invitation("Board meeting");
        System.out.println("DBG status before=" + f.serverStatus(f.guest) + " own=" + f.local().isOwnEvent() + " org=" + f.local().organizerId + " self=" + f.local().selfAttendeeStatus);
        DetailActivity a = f.openDetail();
        System.out.println("DBG mode=" + ((com.velrizo.detail.vm.EventDetailContentFragmentVM) a.ensureAppInitialized().getContentFragmentVM()).getOriginalEvent());
        android.view.View v = Fixture.find(a.getWindow().getDecorView(), "接受");
        System.out.println("DBG view=" + v + " clickable=" + (v == null ? null : v.isClickable()) + " parent=" + (v == null ? null : v.getParent()));
        a.ensureAppInitialized().getContentFragmentVM().joinEvent();
        TestServer.await(() -> true);
        Thread.sleep(2000);
        TestServer.await(() -> true);
        System.out.println("DBG status after=" + f.serverStatus(f.guest) + " json=" + f.server.events().event(f.event.uid, f.event.originalTime));
    }
}
