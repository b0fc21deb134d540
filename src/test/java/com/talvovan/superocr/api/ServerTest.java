/*
 * Calls the stub server through the app's own Retrofit services, built the way the app builds
 * them, and blocks on each reply. Login takes the code the server records, and the token is kept
 * in SpHelper. It also covers upload and sync with trash and restore, counting trial tries down to
 * zero, and an unpaid order. Each test gets a fresh server on port 18080, started in @Before and
 * stopped in @After.
 */
package com.talvovan.superocr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.talvovan.base.utils.SpHelper;
import com.talvovan.network.core.HttpHelper;
import com.talvovan.ocr.apiservice.ApiServer;
import com.talvovan.ocr.entity.CloudFileEntity;
import com.talvovan.ocr.entity.CloudListResp;
import com.talvovan.ocr.http.ApiRetrofit;
import com.talvovan.ocr.service.OcrService;
import com.talvovan.superocr.global.Constants;
import com.talvovan.superocr.mine.entity.LoginDataPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import stubserver.StubServer;

/** The stand-in server's state, through the app's own Retrofit interfaces as the app builds them. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private StubServer server;
    private UserService users;
    private ApiServer ocr;

    @Before
    public void start() throws Exception {
        server = StubServer.start(18080);
        // UserService is built with HttpHelper and the app's base URL, while ApiServer comes from
        // ApiRetrofit, just as the app gets them.
        users = HttpHelper.Companion.create(UserService.class, Constants.Companion.getBASE_URL());
        ocr = ApiRetrofit.Companion.getApiService();
    }

    @After
    public void stop() {
        server.stop();
    }

    private LoginDataPhone login(String mobile, String code) {
        HashMap<String, String> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("code", code);
        // blockingFirst waits for the first reply, so each call completes before the next line
        // runs.
        return users.loginByMobile(body).blockingFirst();
    }

    /**
     * Asks for a code, reads back the one the stub server recorded for this number, logs in, and
     * stores the token under "token" in SpHelper. It returns the mobile the server echoes.
     */
    private String loggedIn(String mobile) {
        users.getCode(mobile, "").blockingFirst();
        LoginDataPhone reply = login(mobile, StubServer.lastCode(mobile));
        SpHelper.INSTANCE.put("token", reply.getData().getToken());
        return reply.getData().getUser().getMobile();
    }

    @Test
    public void loginWithTheLoggedCodeThenMeAndAWrongCodeIsRefused() {
        users.getCode("13800000001", "").blockingFirst();
        // "000000" is taken as a wrong code, and any reply code other than "0" means the login was
        // refused.
        assertNotEquals("0", login("13800000001", "000000").getCode());
        assertEquals("13800000001", loggedIn("13800000001"));
        assertEquals("13800000001", users.getMineInfo().blockingFirst().getData().getUser().getMobile());
    }

    @Test
    public void uploadListTrashAndRestore() {
        loggedIn("13800000002");
        RequestBody png = RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3});
        // The upload's returned path becomes the title of the synced document, so the trash
        // listing below can be matched to it.
        String path = ocr.cloudUploadFile(new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "a.png", png).build()).blockingFirst().getData().getPath();
        CloudFileEntity doc = new CloudFileEntity();
        doc.setRequest_id("r1");
        doc.setTitle(path);
        doc.setCreate_time(1);
        doc.setUpdate_time(1);
        ocr.cloudSnyc(Collections.singletonMap("resources", Collections.singletonList(doc))).blockingFirst();
        Map<String, Object> ids = Collections.singletonMap("request_ids", Collections.singletonList("r1"));
        assertEquals(1, list(false).size());
        // Deleting moves r1 to the trash: it leaves the normal list and shows up in the trash list
        // until restoreFile brings it back.
        ocr.cloudDel(ids).blockingFirst();
        assertEquals(0, list(false).size());
        assertEquals(path, list(true).get(0).getTitle());
        ocr.restoreFile(ids).blockingFirst();
        assertEquals(1, list(false).size());
    }

    private List<CloudFileEntity> list(boolean trashed) {
        // Both listings use the same sort and paging arguments and differ only in the endpoint.
        CloudListResp reply = trashed ? ocr.getTrashList("desc", "update_time", 1, 20, 10000).blockingFirst()
                : ocr.getCloudList("desc", "update_time", 1, 20, 10000).blockingFirst();
        return reply.getData().getResult();
    }

    @Test
    public void trialCountsGoDownToZero() {
        // Each deduction must return the count one lower. Starting from 3, the replies are 2, 1,
        // 0, and one more deduction must fail with a non-zero code.
        int count = ocr.getTrialTimes("image2text").blockingFirst().getData().getResult().getCount();
        for (int i = count - 1; i >= 0; i--) {
            assertEquals(i, ocr.trialDeduction("image2text").blockingFirst().getData().getResult().getCount());
        }
        assertNotEquals(0, ocr.trialDeduction("image2text").blockingFirst().getCode());
    }

    @Test
    public void anUnpaidOrderLeavesTheUserNotVip() {
        loggedIn("13800000003");
        HashMap<String, String> order = new HashMap<>();
        order.put("packageId", "2");
        // Submitting the order succeeds with code "0", but without payment the user must not
        // become VIP.
        assertEquals("0", users.submitPay(order).blockingFirst().getCode());
        assertFalse(users.getMineInfo().blockingFirst().getData().getUser().isVip());
    }
}
