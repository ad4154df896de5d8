package com.TalviMex.android.TCY_K12.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.TCY_K12.AppFlow;
import com.TalviMex.android.TCY_K12.R;
import com.TalviMex.android.TCY_K12.classes.B2CHomepage;
import com.TalviMex.android.TCY_K12.classes.BuyPacksNew;
import com.TalviMex.android.TCY_K12.classes.BuyProducts;
import com.TalviMex.android.TCY_K12.classes.MyPacks;
import com.TalviMex.android.TCY_K12.classes.MyWalletNew;
import com.TalviMex.android.TCY_K12.classes.PaymentWebview;
import com.TalviMex.android.TCY_K12.classes.TestList;
import com.TalviMex.android.TCY_K12.testplatform_new.TestInfo;
import com.TalviMex.android.TCY_K12.utils.CommonUtilities;
import com.TalviMex.android.TCY_K12.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.TalviMex.android.TCY_K12.AppTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import okhttp3.Request;
import stubserver.PacksApi;
import stubserver.StubServer;

/** Job 14: packs and credits, bought through the payment page. */
@RunWith(AppTestRunner.class)
public class PacksJobTest {
    @Before
    public void server() {
        AppFlow.server();
    }

    /**
     * A saved user's start, to the home screen. The user allowed the start's permissions on an
     * earlier run, so the start asks for none (AppFlow answers a prompt only if it came at once).
     */
    static B2CHomepage home(String user, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return AppFlow.startAs(user, password, B2CHomepage.class);
    }

    /** The row of the screen's list (a RecyclerView) that shows this text, once it appears. */
    static View row(Activity screen, int list, String text) {
        View[] found = new View[1];
        AppFlow.waitUntil("a row " + text, () -> {
            // The list may be laid out only once the screen's answer has come.
            RecyclerView recycler = screen.findViewById(list);
            for (int i = 0; recycler != null && i < recycler.getChildCount(); i++)
                if (texts(recycler.getChildAt(i)).contains(text))
                    found[0] = recycler.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    /** The TextView under root that shows exactly this text, or null. */
    static TextView text(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Plays the payment page's part, which Robolectric's WebView does not load: fetches the page
     * the screen loaded and hands it to the JavaScript interface the screen registered, as the
     * page's script does, and waits for the screen's answer to it (its toast). Returns the page.
     */
    private static String payOn(PaymentWebview pay) throws Exception {
        WebView web = pay.findViewById(R.id.webpayment);
        String url = shadowOf(web).getLastLoadedUrl();
        String html = CommonUtilities.getUnsafeOkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        Object htmlOut = shadowOf(web).getJavascriptInterface("HTMLOUT");
        Method process = htmlOut.getClass().getDeclaredMethod("processHTML", String.class);
        process.setAccessible(true);
        int toasts = ShadowToast.shownToastCount();
        process.invoke(htmlOut, html);
        AppFlow.waitUntil("the page's answer", () -> ShadowToast.shownToastCount() > toasts && "getresponse ".equals(ShadowToast.getTextOfLatestToast()));
        return html;
    }

    /**
     * Buys "Class X Test Pack" for the user on the home screen with one payment the stand-in is
     * told to approve, through the app's buy flow: BuyProducts opened as a locked test's "Avail
     * Pack" dialog opens it (TestList; from the home screen a user with no pack reaches no
     * TestList), its Buy Now, the payment page. Returns the home screen that leaving the paid page
     * starts.
     */
    public static B2CHomepage buyTestPack(B2CHomepage home) {
        BuyProducts products = Robolectric.buildActivity(BuyProducts.class, new Intent(home, BuyProducts.class)
                .putExtra("Class_Id", "2").putExtra("Class_name", "Class X")).setup().get();
        ListView list = products.findViewById(R.id.product_list);
        AppFlow.waitUntil("the products", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buynow_btn).performClick();
        PaymentWebview pay = AppFlow.follow(products, PaymentWebview.class);
        PacksApi.approveNextPayment(SharedPrefManager.getPrefVal(home, "user_id"));
        String page;
        try {
            page = payOn(pay);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        assertTrue(page, page.contains("Class X Test Pack") && page.contains("PAY_SUCCESS_1"));
        pay.onBackPressed();
        return AppFlow.follow(pay, B2CHomepage.class);
    }

    /** Buys "Class X Test Pack" (buyTestPack) and opens it from the wallet: its chapters. */
    static MyPacks boughtPack(B2CHomepage home) {
        home = buyTestPack(home);
        home.findViewById(R.id.tcy_k12_account).performClick();
        MyWalletNew wallet = AppFlow.follow(home, MyWalletNew.class);
        row(wallet, R.id.recycler, "Class X Test Pack").performClick();
        return AppFlow.follow(wallet, MyPacks.class);
    }

    @Test
    public void aPaidCreditPackShowsInTheWallet() throws Exception {
        B2CHomepage home = home("student42", "pass1142");
        home.findViewById(R.id.tcy_k12_account).performClick();
        MyWalletNew wallet = AppFlow.follow(home, MyWalletNew.class);
        TextView empty = wallet.findViewById(R.id.error_message);
        AppFlow.waitUntil("the empty wallet", () -> empty.isShown());
        assertEquals("You have not bought a test pack yet. Tap Buy Now to choose one.", empty.getText().toString());
        wallet.findViewById(R.id.buy_now).performClick();
        BuyPacksNew packs = AppFlow.follow(wallet, BuyPacksNew.class);
        row(packs, R.id.recycler, "Value Pack").findViewById(R.id.banner).performClick();
        PaymentWebview pay = AppFlow.follow(packs, PaymentWebview.class);

        PacksApi.approveNextPayment("1142");
        int before = StubServer.data().credits("1142");
        String page = payOn(pay);
        assertTrue(page, page.contains("Value Pack") && page.contains("Rs 249") && page.contains("PAY_SUCCESS_1"));
        pay.onBackPressed();
        home = AppFlow.follow(pay, B2CHomepage.class);
        home.findViewById(R.id.tcy_k12_account).performClick();
        wallet = AppFlow.follow(home, MyWalletNew.class);
        row(wallet, R.id.recycler, "Value Pack: 25 + 5 free credits for Rs 249");
        assertEquals(" Balance: " + (before + 30), ((TextView) wallet.findViewById(R.id.my_credits)).getText().toString());
    }

    /**
     * The chapter's TestList as MyPacks leaves it when the chapter is chosen, for a user with no
     * test pack (from the home such a user reaches no TestList).
     */
    static TestList chapter(Activity home, long topicId, String name) {
        SharedPrefManager.setLongPrefVal(home, "topic_id", topicId);
        SharedPrefManager.setPrefVal(home, "topic_name", name);
        return Robolectric.buildActivity(TestList.class, new Intent(home, TestList.class)).setup().get();
    }

    /** Taps Real Numbers' test that costs credits, on its tab. */
    private static void tapPaidTest(TestList tests) {
        text(row(tests, R.id.recyclerView, "Practice Tests"), "Practice Tests").performClick();
        row(tests, R.id.recyclerView, "Real Numbers: Practice Test").findViewById(R.id.testname).performClick();
    }

    @Test
    public void aLockedTestOffersTheTestPacksUnpaidChangesNothingAndPaidTheTestOpens() throws Exception {
        B2CHomepage home = home("student43", "pass1143");
        TestList tests = chapter(home, 301, "Real Numbers");
        tapPaidTest(tests);
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.text);
        assertEquals("Renew your ExamPrep-K12 now and succeed test after test.", offer.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        BuyProducts products = AppFlow.follow(tests, BuyProducts.class);
        ListView list = products.findViewById(R.id.product_list);
        AppFlow.waitUntil("the products", () -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.buynow_btn).performClick();
        PaymentWebview pay = AppFlow.follow(products, PaymentWebview.class);

        int before = StubServer.data().credits("1143");
        String page = payOn(pay);
        assertTrue(page, page.contains("Class X Math Pack") && page.contains("Rs 799") && page.contains("PAY_FAILURE_0"));
        pay.onBackPressed();
        for (Intent next; (next = shadowOf(pay).getNextStartedActivity()) != null; )
            assertNull(next.getComponent());
        assertEquals(before, StubServer.data().credits("1143"));

        // Once a test pack holding the chapter is paid for, the same test opens.
        MyPacks pack = boughtPack(home);
        row(pack, R.id.recycler, "Real Numbers").performClick();
        TestList paid = AppFlow.follow(pack, TestList.class);
        tapPaidTest(paid);
        TestInfo info = AppFlow.follow(paid, TestInfo.class);
        AppFlow.waitFor("the test's details", () -> AppFlow.find(info, "Start") != null);
    }
}
