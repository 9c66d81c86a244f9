/*
 * Boots the IDE workbench application and, once the workbench is up, runs the chosen JUnit classes
 * in its UI thread through the workbench's testable object. The harness lambda stores the JUnit
 * Result in a one-element array, which start reads after the workbench has returned. start then
 * prints each failure and a count line, and returns the exit code.
 */
package com.ca.lisa.vse.manager.ui.tests;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the IDE workbench and, once it is up, the tests (AllTests, or the classes of -Dvse.tests) in its UI thread;
 * prints "N passed, N failed" and exits 0 when all passed.
 */
public class UiTestApplication implements IApplication {

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // vse.tests is a comma-separated list of class names; "A, B" gives two classes once each
        // name is trimmed.
        String names = System.getProperty("vse.tests", AllTests.class.getName());
        Class<?>[] classes = new Class<?>[names.split(",").length];
        for (int i = 0; i < classes.length; i++) {
            classes[i] = Class.forName(names.split(",")[i].trim());
        }
        Result[] result = new Result[1];
        TestableObject testable = PlatformUI.getTestableObject();
        // The workbench calls the harness when it is ready; runTest runs the tests in the UI
        // thread, which the SWT calls in the tests require.
        testable.setTestHarness(() -> {
            testable.testingStarting();
            testable.runTest(() -> result[0] = new JUnitCore().run(classes));
            testable.testingFinished();
        });
        // Takes the class of the "run" element of the IDE workbench application and starts it;
        // that call returns only when the workbench ends.
        IConfigurationElement run = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME,
                Platform.PT_APPLICATIONS, "org.eclipse.ui.ide.workbench").getConfigurationElements()[0].getChildren("run")[0];
        ((IApplication) run.createExecutableExtension("class")).start(context);
        // A null result means the harness never ran, which exit code 2 separates from ordinary
        // test failures.
        if (result[0] == null) {
            System.out.println("0 passed, 1 failed (the workbench did not run the tests)");
            return Integer.valueOf(2);
        }
        for (Failure failure : result[0].getFailures()) {
            System.out.println("FAILED: " + failure.getTestHeader() + ": " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        int failed = result[0].getFailureCount();
        // For example, 12 run with 1 failure prints "11 passed, 1 failed" and returns 1.
        System.out.println((result[0].getRunCount() - failed) + " passed, " + failed + " failed");
        return Integer.valueOf(failed == 0 ? 0 : 1);
    }

    @Override
    public void stop() {
    }
}
