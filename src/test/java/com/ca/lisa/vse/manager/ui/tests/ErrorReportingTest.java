/*
 * Checks how registry error answers become job statuses. One test deletes the forex service
 * through a direct call, then starts it from the view and reads the status of the resulting
 * InvokeVirtualServiceActionJob. The other builds Retrofit error responses with code 409 and three
 * content types and reads their messages through getStatus of an anonymous VSEManagerJob.
 */
package com.ca.lisa.vse.manager.ui.tests;

import static com.ca.lisa.vse.manager.ui.tests.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ca.lisa.vse.manager.ui.Messages;
import com.ca.lisa.vse.manager.ui.jobs.InvokeVirtualServiceActionJob;
import com.ca.lisa.vse.manager.ui.jobs.VSEManagerJob;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Response;

/** The registry's error answers become the status of the job. */
public class ErrorReportingTest {

    @BeforeClass
    public static void open() throws Exception {
        openView();
    }

    @AfterClass
    public static void close() {
        closeView();
    }

    /** The stand-in answers a call on a service it no longer has with the JSON error of a registry. */
    @Test
    public void startingAServiceGoneFromTheRegistryReportsItsMessage() throws Exception {
        assertEquals(200, call("DELETE", "VSE/forex", null));
        // The runnable cannot throw checked exceptions, so they are wrapped.
        IStatus status = jobResult(InvokeVirtualServiceActionJob.class, () -> {
            try {
                run("start", "forex");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("Virtual service not found: forex", status.getMessage());
    }

    /** The XML error body gives its AdditionalInformation, cut to the exception; any other body is quoted. */
    @Test
    public void xmlAndPlainErrorBodiesGiveTheirMessage() throws Exception {
        // From com.x.VseException: Port 8001 in use followed by a stack line, the expected message
        // is the part from Exception up to the line break.
        String xml = "<Error><AdditionalInformation>com.x.VseException: Port 8001 in use\n at com.x.Vse.start"
                + "</AdditionalInformation></Error>";
        assertEquals("Exception: Port 8001 in use", status("application/vnd.ca.lisaInvoke.virtualService+xml", xml).trim());
        // A plain body is quoted after the errorEncountered prefix, and a JSON body gives its
        // message field.
        assertEquals(Messages.VSEManagerJob_errorEncountered + "busy", status("text/plain", "busy"));
        assertEquals("gone", status("application/vnd.ca.lisaInvoke.virtualService+json", "{\"message\":\"gone\"}"));
    }

    private static String status(String contentType, String body) throws Exception {
        // Retrofit's Response.error needs an unsuccessful raw response, hence code 409 and a
        // request.
        okhttp3.Response raw = new okhttp3.Response.Builder().code(409).message("Conflict").protocol(Protocol.HTTP_1_1)
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .headers(Headers.of("Content-Type", contentType)).build();
        Response<?> response = Response.error(ResponseBody.create(MediaType.get(contentType), body), raw);
        // The anonymous subclass reaches the protected getStatus; message() is callable because
        // the expression keeps the anonymous type, and doRun is never run.
        return new VSEManagerJob("test") {
            protected IStatus doRun(IProgressMonitor monitor) {
                return null;
            }

            String message() throws Exception {
                return getStatus(response).getMessage();
            }
        }.message();
    }
}
