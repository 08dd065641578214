/*
 * Drives the single sign-on screen through the Host harness against a local test server. It covers
 * the first sign-in through the provider page, a silent sign-in that refreshes a refused access
 * token, a repeated page-finished notice, missing client credentials, a redirect without a code,
 * and tokens the server no longer knows. Tokens and client credentials sit in shared-preference
 * files as one encrypted entry under the empty key. The tests therefore seed and read them through
 * SimpleCrypto with the same key string.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnonia.model.FactoryClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SSOLoginTest {

	/**
	 * Both the values the tests seed and the decrypt calls in the asserts depend on this key
	 * string.
	 */
	private final SimpleCrypto crypto = new SimpleCrypto("YOUR_CRYPTO_KEY");
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Writes the entry the way the app's files hold it: one value under the empty key, encrypted.
	 * commit() writes synchronously, so the next launch already sees it.
	 */
	private void store(String file, String plain) {
		host.app().getSharedPreferences(file, 0).edit().putString("", crypto.encrypt(plain)).commit();
	}

	/** A stand-in that knows the client whose credentials the app has stored. */
	private void registeredClient() throws Exception {
		// Host.data edits the server's JSON data, here adding this client to the clients array so
		// the stored credentials are accepted.
		host = new Host(Host.data(data -> {
			JsonObject client = new JsonObject();
			client.addProperty("client_id", "client-test");
			client.addProperty("client_secret", "secret-test");
			data.getAsJsonArray("clients").add(client);
		}));
		store("ClientFile", "client-test");
		store("SecretFile", "secret-test");
	}

	@Test
	public void signInOnTheProviderPageOpensTheHomeScreenOfTheProviderUser() throws Exception {
		// Full first run: the splash screen registers the client and opens the chooser. The
		// provider button opens SSOLogin, and followRedirect completes the provider page, so the
		// code exchange signs in demo.user.
		host = new Host();
		host.launch(SplashScreen.class);
		host.waitFor(LoginChooser.class, 30000);
		host.click(R.id.btnProximusLogin);
		host.waitFor(SSOLogin.class, 5000);
		host.followRedirect();
		host.waitFor(HomeScrn.class, 30000);
		assertEquals("demo.user", FactoryClass.getUserName());
		assertTrue(host.texts().contains("Alex"));
		// The access token must be stored non-empty and encrypted, so its decrypted value differs
		// from the raw stored string.
		assertNotEquals("", crypto.decrypt(host.stored("ACCESSTOKENFile")));
		assertNotEquals(crypto.decrypt(host.stored("ACCESSTOKENFile")), host.stored("ACCESSTOKENFile"));
		assertNotEquals("", crypto.decrypt(host.stored("REFRESHTOKENFile")));
	}

	@Test
	public void laterStartSignsInSilentlyAndRefreshesARefusedAccessToken() throws Exception {
		// The first run stores both tokens. A refused access token is then seeded, so the second
		// launch has to refresh it without followRedirect.
		registeredClient();
		host.launch(SSOLogin.class);
		host.followRedirect();
		host.waitFor(HomeScrn.class, 30000);
		String refresh = crypto.decrypt(host.stored("REFRESHTOKENFile"));
		store("ACCESSTOKENFile", "refused-token");
		host.launch(SSOLogin.class);
		host.waitFor(HomeScrn.class, 30000);
		assertNotEquals("refused-token", crypto.decrypt(host.stored("ACCESSTOKENFile")));
		// Refreshing replaces only the access token; the refresh token stays the one from the
		// first sign-in.
		assertEquals(refresh, crypto.decrypt(host.stored("REFRESHTOKENFile")));
	}

	@Test
	public void theCallbackPageReportedFinishedAgainDuringTheCodeExchangeKeepsTheScreenUntilSignedIn() throws Exception {
		registeredClient();
		host.launch(SSOLogin.class);
		host.followRedirect();
		// A WebView may report the same page finished twice.
		host.pageFinished("https://home.provider.example/callbackmobile.aspx?code=" + ((SSOLogin) host.top()).authCode);
		assertTrue(host.top() instanceof SSOLogin);
		host.waitFor(HomeScrn.class, 30000);
	}

	@Test
	public void noClientCredentialsRegistersThroughSplashAndBackOrARedirectWithoutCodeReturnToTheChooser() throws Exception {
		host = new Host();
		// The provider login type is stored but no client credentials are, so SSOLogin shows its
		// cannot-contact dialog. Confirming it clears the stored login type and returns to the
		// chooser.
		host.app().getSharedPreferences("LoginTypeString", 0).edit().putString("", "proximus").commit();
		host.launch(SSOLogin.class);
		host.waitForDialog(host.app().getString(R.string.CannotContactProximus), 5000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		host.waitFor(LoginChooser.class, 30000);
		assertEquals("", host.stored("LoginTypeString"));
		host.click(R.id.btnProximusLogin);
		host.waitFor(SSOLogin.class, 5000);
		// Back on the provider page and a callback carrying an error instead of a code both lead
		// back to the chooser.
		host.pressBack();
		host.waitFor(LoginChooser.class, 5000);
		host.click(R.id.btnProximusLogin);
		host.waitFor(SSOLogin.class, 5000);
		host.pageFinished("https://home.provider.example/callbackmobile.aspx?error=access_denied");
		host.waitFor(LoginChooser.class, 5000);
	}

	@Test
	public void tokensTheServerNoLongerKnowsFallBackToTheProviderPage() throws Exception {
		// The server knows neither token, so the silent sign-in fails, a toast reports the expired
		// login, and the provider page follows.
		registeredClient();
		store("ACCESSTOKENFile", "old-access");
		store("REFRESHTOKENFile", "old-refresh");
		host.launch(SSOLogin.class);
		host.runUntil("the Loginexpired toast", 30000, () -> ShadowToast.getLatestToast() != null);
		// The toast uses a custom view, so its header text is read from tvToastHeader.
		assertEquals(host.app().getString(R.string.Loginexpired),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastHeader)).getText().toString());
		host.followRedirect();
		host.waitFor(HomeScrn.class, 30000);
		// The new sign-in on the provider page replaces the stale refresh token.
		assertNotEquals("old-refresh", crypto.decrypt(host.stored("REFRESHTOKENFile")));
	}
}
