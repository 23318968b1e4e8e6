/*
 * Starts a fresh JVM with this JVM's class path, runs JUnitCore on one test class, and captures
 * its stdout and stderr as one stream. Used for tests whose action ends the process, so the
 * calling test JVM survives and can check the child's exit code and output.
 */
package com.fennolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.runner.JUnitCore;

/**
 * Runs one test class in a JVM of its own, for jobs that end the process.
 */
public final class ChildProcess {
    public final int exitCode;
    public final String output;

    private ChildProcess(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /**
     * Runs probe, which prints "still running" after the call that must end its JVM, and checks
     * that the JVM ended normally having printed expected.
     */
    public static void assertEndsTheProcess(Class<?> probe, String expected) throws Exception {
        ChildProcess child = runTests(probe);
        // Each assertion shows the child's whole output as its message, so a failure shows the
        // child's log.
        assertEquals(child.output, 0, child.exitCode);
        assertTrue(child.output, child.output.contains(expected));
        // The probe prints "still running" only if the call that should end its JVM returns.
        assertFalse(child.output, child.output.contains("still running"));
    }

    private static ChildProcess runTests(Class<?> testClass) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(System.getProperty("java.home") + "/bin/java");
        // Copied so the child uses the same Robolectric jars and trust store; an unset property is
        // passed as the text "null".
        for (String name : new String[] {"robolectric.usePreinstrumentedJars", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword"}) {
            command.add("-D" + name + "=" + System.getProperty(name));
        }
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(JUnitCore.class.getName());
        command.add(testClass.getName());
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads the output to the end before waiting, so the child cannot block on a full pipe.
        try (InputStream in = process.getInputStream()) {
            in.transferTo(output);
        }
        // Waits up to 120 seconds after the output closes before killing the child.
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return new ChildProcess(process.exitValue(), output.toString("UTF-8"));
    }
}
