/*
 * Calls JSONSerializer directly, with no backend, on the three answer shapes the server gives:
 * alert lists, login answers and registration answers.
 */
package ts.sipl.robbooker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONSerializerTest {

	private final JSONSerializer serializer = new JSONSerializer(RuntimeEnvironment.getApplication());

	@Test
	public void alertsAcceptDataAsStringAndMissingKeys() throws Exception {
		// Here data is a string that holds a JSON array, and the alert has no url key. Both are
		// expected to parse, with the missing url giving null. An answer with no data gives an
		// empty list, and non-JSON throws.
		ArrayList<Feed> feeds = serializer.getFeedObjectFromJSONString(
				"{\"data\":\"[{\\\"id\\\":\\\"5\\\",\\\"message\\\":\\\"hi\\\"}]\"}");
		assertEquals(1, feeds.size());
		assertEquals("5", feeds.get(0).getId());
		assertEquals("hi", feeds.get(0).getMessage());
		assertNull(feeds.get(0).getUrl());
		assertTrue(serializer.getFeedObjectFromJSONString("{\"status\":\"none\"}").isEmpty());
		try {
			serializer.getFeedObjectFromJSONString("<html>");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void loginReadsIdFromDataOrRefuses() throws Exception {
		// The id is taken from data, again sent as a string. A success without data gives -1, and
		// another message throws InvalidLoginException carrying that message.
		assertEquals(42, serializer.isAuthenticated("[{\"message\":\"Success\",\"data\":\"{\\\"id\\\":\\\"42\\\"}\"}]", "message", "Success"));
		assertEquals(-1, serializer.isAuthenticated("[{\"message\":\"Success\"}]", "message", "Success"));
		try {
			serializer.isAuthenticated("[{\"message\":\"Account locked\",\"data\":{\"id\":\"42\"}}]", "message", "Success");
			fail();
		} catch (InvalidLoginException expected) {
			assertEquals("Account locked", expected.getMessage());
		}
	}

	@Test
	public void registrationFailsOnlyOnAnotherStatus() throws Exception {
		// An answer with no message key counts as complete.
		assertTrue(serializer.isRegistrationComplete("[{}]", "message", "Success"));
		assertFalse(serializer.isRegistrationComplete("[{\"message\":\"No device id given\"}]", "message", "Success"));
	}
}
