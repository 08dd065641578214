/*
 * Exercises FactoryClass directly against a StandInServer on a free port. It covers signing in,
 * refused sign-ins, a command seen in the next read, and a panel read without a session. Setup
 * points FactoryClass at the server through a system property. Teardown clears the shared instance
 * and the property, so each test starts without a session.
 */
package com.obnonia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The client layer against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FactoryClassServerTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and url() gives the address built on it.
		server = StandInServer.start(0);
		System.setProperty(FactoryClass.SERVER_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		FactoryClass.setInstance(null);
		System.clearProperty(FactoryClass.SERVER_PROPERTY);
		server.stop();
	}

	/**
	 * getInstance with the user's credentials builds the shared session, and getUserDetails
	 * returns the user record with its response code.
	 */
	private static UserDetails signIn(String user, String password) throws Exception {
		return FactoryClass.getInstance(user, password, "", RuntimeEnvironment.getApplication()).getUserDetails(true);
	}

	@Test
	public void signInFillsTheSession() throws Exception {
		UserDetails user = signIn("demo.user", "demo1234");
		assertEquals(200, user.ApiResponseCoe);
		assertEquals("Alex", user.FirstName);
		assertEquals("100234", FactoryClass.AccountID);
		assertEquals("demo.user", FactoryClass.getUserName());
		assertEquals("5001", FactoryClass.getInstance().getProperties(true).propertiesElementsList.get(0).PropertyID);
	}

	@Test
	public void refusedSignInsGiveTheirErrorNumber() throws Exception {
		// A wrong password gives 30004 and a locked account gives 30006.
		assertEquals(30004, signIn("demo.user", "wrong").ApiResponseCoe);
		assertEquals(30006, signIn("locked.user", "locked1234").ApiResponseCoe);
	}

	@Test
	public void aCommandShowsInTheNextRead() throws Exception {
		signIn("demo.user", "demo1234");
		// The selected property is a static field, set before the panel calls that work on it.
		FactoryClass.WhichPropertySelected = "5001";
		FactoryClass factory = FactoryClass.getInstance();
		// Panel status starts at 0. PutAlarm with 2 returns 200, and the next read, called with
		// false, shows status 2.
		assertEquals(0, factory.getAlarmPanel(true).PanelStatus);
		assertEquals(200, factory.PutAlarm(true, 2, true));
		assertEquals(2, factory.getAlarmPanel(false).PanelStatus);
	}

	@Test
	public void anUnreadablePanelIsNull() throws Exception {
		// A wrong password leaves no working session, so the panel read returns null instead of a
		// panel.
		FactoryClass.getInstance("demo.user", "wrong", "", RuntimeEnvironment.getApplication());
		FactoryClass.WhichPropertySelected = "5001";
		assertNull(FactoryClass.getInstance().getAlarmPanel(true));
	}
}
