/*
 * Checks that auto cloud sync of a saved FileEntity depends on the user's state. The first
 * autoCloudOne call, made without a login, must leave isCloud at 0. The test then logs in and buys
 * a package through the stub server's HTTP API, and writes the token and flags into SpHelper. A
 * second call must raise isCloud to 2, post sticky event 1030, and put the document on the
 * server's cloud list.
 */
package com.talvovan.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.talvovan.base.entity.EventMessage;
import com.talvovan.base.utils.SpHelper;
import com.talvovan.ocr.db.FileEntity;
import com.talvovan.ocr.db.HttpImage;
import com.talvovan.ocr.db.ObjectBox;
import com.talvovan.ocr.utils.CloudManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import stubserver.TestPayments;
import testutil.Waits;

/** Cloud sync after a save: only a logged-in VIP's documents are uploaded and synced. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends Flow {
    private static final String BASE = "http://127.0.0.1:18080";
    private final OkHttpClient http = new OkHttpClient();
    /**
     * Sends a request with the token header and returns the body text. form is a flat list of
     * name/value pairs, so call(path, token, "mobile", "13800000000") posts mobile=13800000000.
     * With no pairs the request stays a GET, and an odd count would index past the array.
     */
    private String call(String path, String token, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(BASE + path).header("token", token);
        if (form.length > 0) request.post(body.build());
        return http.newCall(request.build()).execute().body().string();
    }

    @Test
    public void aVipsSavedDocumentIsUploadedAndSynced() throws Exception {
        String page = Flow.page("CLOUD").getPath();
        FileEntity doc = FileEntity.Companion.create(page, "云文档", 1, 0);
        doc.getHttpImage().add(HttpImage.Companion.create(page));
        ObjectBox.INSTANCE.save(FileEntity.class, doc);
        CloudManager.INSTANCE.autoCloudOne(RuntimeEnvironment.getApplication(), doc); // not logged in
        // Runs any main-thread work the call posted, so a sync it might have started would show up
        // before the check for 0.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ObjectBox.INSTANCE.queryById(FileEntity.class, doc.getId()).isCloud());

        call("/api/msg/send", "", "mobile", "13800000000");
        // lastCode reads the code the server issued for this number, so login succeeds without any
        // message being delivered.
        String login = call("/api/auth/mobile", "", "mobile", "13800000000", "code", StubServer.lastCode("13800000000"));
        // The login reply carries the token at data.token.
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        call("/api/pay/order/alipay", token, "packageId", "2");
        // Marks the order just placed as paid on the server, so the account holds the package
        // bought with packageId 2.
        TestPayments.markPaid(server, server.lastOrder());
        // The client keeps its own state, so the token, login, VIP and auto-cloud flags are
        // written to SpHelper to match the server.
        SpHelper.INSTANCE.put("token", token);
        SpHelper.INSTANCE.put("login_state", true);
        SpHelper.INSTANCE.put("isVip", true);
        SpHelper.INSTANCE.put("cloudAutoAny", true);

        CloudManager.INSTANCE.autoCloudOne(RuntimeEnvironment.getApplication(), doc);
        // The upload runs asynchronously, so the test polls the database until isCloud reaches 2.
        Waits.until(() -> ObjectBox.INSTANCE.queryById(FileEntity.class, doc.getId()).isCloud() == 2);
        assertEquals(1030, ((EventMessage<?>) EventBus.getDefault().getStickyEvent(EventMessage.class)).getCode());
        // The server's own listing, read with the same token, must include the document name,
        // which shows the upload arrived.
        assertTrue(call("/api/cloud_storage/list?page=1&pageSize=20", token).contains("云文档"));
    }
}
