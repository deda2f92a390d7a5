/*
 * Signs up a new user against the test server, writes a 2 KB file to the cache directory, and
 * uploads it through OssUploadManager. The test then waits for either callback and checks that the
 * returned URL lies under "/u<userId>/". The numeric-address shadow makes the OSS client treat the
 * local storage host by name, as on a device.
 */
package com.velrizo.base.thirdparty.alibaba;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velrizo.Configuration;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A file is uploaded to object storage with the credentials the server hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNumericAddresses.class)
public class OssUploadManagerTest {

    @Test
    public void fileIsUploadedUnderTheUsersDir() throws Exception {
        ApiServer server = TestServer.start();
        // The bucket is the app's "source" setting.
        System.setProperty("velrizo." + Configuration.KEY_SOURCE, "velrizo");
        Context context = RuntimeEnvironment.getApplication();
        // 11 digits: "138" plus a number from 10000000 to 99999998, new on each run, so sign-up
        // does not hit an existing account.
        String phone = "138" + (10000000 + (long) (Math.random() * 89999999));
        Reply code = new Reply();
        UserRequest.getVerifyCode(phone, code);
        assertNotNull(code.await());
        Reply signUp = new Reply();
        // The verification code is the one the server just issued for this phone.
        UserRequest.signUp(phone, "secret1", "Li Lei", server.lastCode(phone), signUp);
        assertTrue(AccountManager.saveLoginResponse(context, signUp.await()));

        File file = new File(context.getCacheDir(), "memo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // Single-element arrays let the anonymous callback write results the test thread then
        // reads.
        final String[] url = new String[1];
        final boolean[] failed = new boolean[1];
        OssUploadManager.getInstance().uploadRandomNamed(file.getAbsolutePath(), new UploadCallback() {
            @Override
            public void onSuccess(String u) {
                url[0] = u;
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }

            @Override
            public void onProgress(int percent) {
            }
        });
        // Waits for either outcome, so a failure ends the wait instead of stalling until a
        // timeout.
        TestServer.await(() -> url[0] != null || failed[0]);

        assertNotNull(url[0]);
        assertTrue(url[0].contains("/u" + server.userId(phone) + "/"));
    }
}
