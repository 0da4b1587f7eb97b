package com.ixlero.demo;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example game under Robolectric (see Session). Arguments: "taiwan" sets the country to Taiwan,
 * "googlebilling" turns Google billing on, before the game initialises the SDK.
 */
public class Launcher {

    public static void main(String[] args) {
        for (String arg : args) {
            if ("taiwan".equalsIgnoreCase(arg)) {
                System.setProperty("demo.country", "Taiwan");
            } else if ("googlebilling".equalsIgnoreCase(arg)) {
                System.setProperty("demo.googleBilling", "true");
            }
        }
        // Properties are set first so the game sees them when Session starts it.
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // 0 only when the run ended without failure, such as after quit.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
