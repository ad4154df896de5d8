package com.TalviMex.android.TCY_K12.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.TalviMex.android.TCY_K12.TCYK12;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.TalviMex.android.TCY_K12.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

import okhttp3.FormBody;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class CallAddrTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void answerComesBackThroughTheListenerWithAValidToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String[] got = new String[1];
        CommonUtilities.SERVICE_TYPE[] type = new CommonUtilities.SERVICE_TYPE[1];
        FormBody.Builder body = new FormBody.Builder().add("platform", "android");
        new CallAddr(context, "https://www.portal-host.example/app/common_services/module_common_services.php/common_url",
                body, CommonUtilities.SERVICE_TYPE.COMMON_URL, (result, serviceType) -> {
                    got[0] = result;
                    type[0] = serviceType;
                }).execute();
        for (int i = 0; i < 400 && got[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CommonUtilities.SERVICE_TYPE.COMMON_URL, type[0]);
        JSONObject answer = new JSONObject(got[0]);
        assertEquals(1, answer.getInt("success"));
        assertTrue(answer.getString("domain1").startsWith("https://"));
        assertTrue(CommonUtilities.isValidEnc(context, TCYK12.token));
    }
}
