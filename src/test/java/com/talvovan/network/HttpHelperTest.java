/*
 * Checks how RxSubscriber reports a trial-count request made through HttpHelper in three cases: a
 * reply from the stub server on port 18080, no server listening, and no active network. Each test
 * calls askTrial, which subscribes and then blocks until either callback has filled the shared
 * result. Only the first test starts a server, so the second reaches a closed port.
 */
package com.talvovan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talvovan.network.core.HttpHelper;
import com.talvovan.network.core.RxSubscriber;
import com.talvovan.ocr.apiservice.ApiServer;
import com.talvovan.ocr.entity.TrialTimesEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;
import testutil.Waits;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    private static final String URL = "http://127.0.0.1:18080/";

    /**
     * Holds whichever callback fires: a TrialTimesEntity on success, or a "message|code" string on
     * failure. JUnit makes a new instance per test, so it starts at null each time.
     */
    private final AtomicReference<Object> result = new AtomicReference<>();

    private void askTrial() {
        HttpHelper.Companion.create(ApiServer.class, URL).getTrialTimes("image2text")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<TrialTimesEntity>(null) {
                    @Override
                    public void onSuccess(TrialTimesEntity t) {
                        result.set(t);
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Joining message and code lets one string comparison check both, e.g.
                        // "网络连接失败|-1".
                        result.set(msg + "|" + code);
                    }
                });
        // Without this wait the assertions would run before the asynchronous reply arrives and
        // would read null.
        Waits.until(() -> result.get() != null);
    }

    @Test
    public void subscriberDeliversTheServersReply() throws Exception {
        StubServer server = StubServer.start(18080);
        try {
            askTrial();
        } finally {
            server.stop();
        }
        // The cast holds only if onSuccess ran; a failure string here would raise
        // ClassCastException instead of a plain assertion failure.
        TrialTimesEntity reply = (TrialTimesEntity) result.get();
        assertEquals(0, reply.getCode());
        assertFalse(reply.getData().getResult().getVip());
        assertTrue(reply.getData().getResult().getCount() > 0);
    }

    @Test
    public void subscriberReportsAFailedConnection() {
        // Nothing listens on port 18080 in this test, so the request cannot connect and the
        // failure message comes with code -1.
        askTrial();
        assertEquals("网络连接失败|-1", result.get());
    }

    @Test
    public void subscriberReportsNoNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network the expected message differs from the refused-connection case, so
        // the subscriber tells the two apart.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        askTrial();
        assertEquals("网络连接错误，请检查网络|-1", result.get());
    }
}
