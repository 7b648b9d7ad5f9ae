package standin.webservice;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the stand-in web service before the first test class, so the app's URLs point at it in every class. */
public class StartStandIn extends RunListener {
    /**
     * JUnit calls this once per run, before any test class starts.
     */
    @Override
    public void testRunStarted(Description description) {
        WebService.startForApp();
    }
}
