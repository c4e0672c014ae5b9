package host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: each runs on a fresh app with the host's stand-ins and leaves the app's
 * files outside the build folder as they were.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostCase {

    @Before
    public void setUpHost() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDownHost() throws Exception {
        Host.tearDown();
    }
}
