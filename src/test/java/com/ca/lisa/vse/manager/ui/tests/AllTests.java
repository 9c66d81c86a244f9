/*
 * Runs the six UI test classes as one JUnit suite, in the order listed.
 */
package com.ca.lisa.vse.manager.ui.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({ VSEManagerViewTest.class, ServiceActionsTest.class, ErrorReportingTest.class, ViewStateTest.class, DeployAndCreateTest.class, PreferencesTest.class })
public class AllTests {
}
