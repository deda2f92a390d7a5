/*
 * Signs up a new account against the test server, uploads a four-byte temporary picture through
 * UploadManager, and then names that upload as the user's avatar. The login response is saved
 * before the upload starts. The upload result reaches the test only through the UploadHandler
 * callbacks, which fill one-element arrays that the await loop polls.
 */
package com.velrizo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.server.ApiServer;
import com.velrizo.server.TestServer;
import com.velrizo.server.TestServer.Reply;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A picked picture is uploaded, then named as the user's avatar (the account screen's path). */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {

    @Test
    public void uploadedFileBecomesAvatar() throws Exception {
        ApiServer server = TestServer.start();
        // Math.random() is below 1, so the suffix stays within 10000000..99999998 and the number
        // always has eleven digits.
        String phone = "134" + (10000000 + (long) (Math.random() * 89999999));
        UserRequest.getVerifyCode(phone, new Reply());
        // The code arrives asynchronously, so the test waits until the server has recorded one for
        // this phone before reading it at sign-up.
        TestServer.await(() -> server.lastCode(phone) != null);
        Reply signUp = new Reply();
        UserRequest.signUp(phone, "pw", "Pic", server.lastCode(phone), signUp);
        AccountManager.saveLoginResponse(RuntimeEnvironment.getApplication(), signUp.await());

        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        // Locals captured by the anonymous handler must be effectively final, so one-element
        // arrays carry the result out; a failed value of 0 means no failure yet.
        final JSONObject[] uploaded = {null};
        final int[] failed = {0};
        UploadManager manager = UploadManager.getInstance();
        manager.setUploadHandler(new UploadHandler() {
            @Override
            public void onSelected(String id) {
            }

            @Override
            public void onProgress(String id, int progress) {
            }

            @Override
            public void onSuccess(String id, JSONObject result) {
                uploaded[0] = result;
            }

            @Override
            public void onFailure(String id, int errorCode) {
                failed[0] = errorCode;
            }
        });
        manager.select(picture.getPath());
        // The wait ends on either callback, and the size check then expects exactly the four bytes
        // written above.
        TestServer.await(() -> uploaded[0] != null || failed[0] != 0);
        assertEquals(4, uploaded[0].getInt("size"));

        Reply avatar = new Reply();
        // The size is read as a string from the same JSON value that was checked as the int 4.
        UserRequest.pushAvatarName("Pic", uploaded[0].getString("oss_key"), uploaded[0].getString("size"), avatar);
        // The avatar the server returns for the user must equal the URL returned by the upload.
        assertEquals(uploaded[0].getString("url"), avatar.await().getJSONObject("user").getString("avatar"));
        assertTrue(picture.delete());
    }
}
