/*
 * Robolectric tests of the splash screen and of MainActivity. They cover the splash delay and
 * phrase, how the start URL is built from saved preferences and intent extras, what Login
 * receives, and how Login's result codes and the params answer change the loaded page, plus two
 * helper checks. Each activity is built only after its preferences are written, and each page is
 * read back as the shadow WebView's last loaded URL.
 */
package me.obberel.obberelAPP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.transition.ViewUtilsApi23$$ExternalSyntheticApiModelOutline0;

import com.google.android.material.appbar.AppBarLayout;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.streams.jdk8.StreamOutlineKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String BASE = "https://loja.example/";

    @Before
    public void setUp() {
        // Login.status is static, and MainActivity only opens Login while it is false, so each
        // test starts signed out. TestKeyStore lets SenhaSegura find an "AndroidKeyStore" provider
        // under Robolectric.
        Login.status = false;
        TestKeyStore.install();
    }

    private void save(String key, String value) {
        // commit writes synchronously, so the next activity built already sees the value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    private static String loadedUrl(MainActivity home) {
        return shadowOf(home.webView).getLastLoadedUrl();
    }

    @Test
    public void splashShowsPhraseThenOpensHomeWithLoginOnTop() {
        save("novaFraseSplash", "Promoção hoje");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertFalse(splash.getSupportActionBar().isShowing());
        assertEquals("Promoção hoje", ((TextView) splash.findViewById(R.id.splashTvFrase)).getText().toString());

        // Nothing may start within 1400 ms, but MainActivity must start by 1500 ms, which holds
        // the splash delay inside that window; the splash then finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The splash intent carries no action, so the page is "?action=home" on the default base
        // URL, with Login opened on top.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(BASE + "?action=home", loadedUrl(main));
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A phrase of only spaces must count as none, so the default greeting shows.
        save("novaFraseSplash", "  ");
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Bem-vindo!", ((TextView) splash.findViewById(R.id.splashTvFrase)).getText().toString());
    }

    @Test
    public void homeOpensActionPageAndSignsSavedUserIn() {
        save("novaURLAPP", "http://nova.example/");
        save("userLogin", "ana");
        // The password is stored encrypted, so the "123" that Login receives below proves the
        // decrypt round trip in MainActivity.
        save("userPass", SenhaSegura.cifrar("123"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("action", "consultaPedidos");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://nova.example/?action=consultaPedidos", loadedUrl(home));

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals("http://nova.example/", login.getStringExtra("baseURL"));
        assertEquals("ana", login.getStringExtra("userLogin"));
        assertEquals("123", login.getStringExtra("userPass"));
    }

    @Test
    public void homeActsOnLoginResults() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = shadowOf(home).getNextStartedActivity();

        shadowOf(home).receiveResult(login, 10, new Intent());
        assertEquals(BASE + "?action=senha", loadedUrl(home));
        shadowOf(home).receiveResult(login, 20, new Intent());
        assertEquals(BASE + "?action=cadastro", loadedUrl(home));
        // Code 30 replaces only the base URL, and the action stays "cadastro" from the previous
        // result.
        shadowOf(home).receiveResult(login, 30, new Intent().putExtra("baseURL", "http://outra.example/"));
        assertEquals("http://outra.example/?action=cadastro", loadedUrl(home));
    }

    @Test
    public void homeTakesNewSystemUrlOrWarns() throws Exception {
        save("novaFraseErro", "Voltamos logo");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A URL that differs from the current base is adopted and loaded with the current action,
        // with no dialog. The same URL a second time falls through to the warning, whose message
        // ends with the saved error phrase.
        home.processFinish(new JSONObject().put("url_sistema", "http://nova.example/"));
        assertEquals("http://nova.example/?action=home", loadedUrl(home));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        home.processFinish(new JSONObject().put("url_sistema", "http://nova.example/"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith("Sem conexão com o servidor, aguarde e tente novamente!"));
        assertTrue(message.endsWith("Voltamos logo"));

        ShadowAlertDialog.reset();
        // This runs the AsyncTask's background work on the calling thread, and idle() then
        // delivers the result posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Only isForMainFrame matters to MainActivity's client, and the null error is never read.
        // The params lookup that this call starts must end in the warning dialog here.
        shadowOf(home.webView).getWebViewClient().onReceivedError(home.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(loadedUrl(home)); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void streamOfGivesOneItemPerElement() {
        Object[] items = {"a", null, 3};
        // Elements come out in order with nulls included, and an empty array gives an empty
        // stream.
        assertEquals(Arrays.asList(items), StreamOutlineKt.streamOf(items).collect(Collectors.toList()));
        assertEquals(0, StreamOutlineKt.streamOf(new Object[0]).count());
    }

    @Test
    public void apiOutlineCallsTheGivenView() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppBarLayout bar = new AppBarLayout(home);
        ViewUtilsApi23$$ExternalSyntheticApiModelOutline0.m(bar, true);
        assertTrue(bar.isKeyboardNavigationCluster());
    }
}
