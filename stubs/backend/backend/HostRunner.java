package backend;

import android.os.Looper;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric, the app's host here, set up so that the Apache HTTP client the app uploads with
 * comes whole from httpclient, and not in part from the old org.apache.http classes that
 * android-all holds.
 */
public class HostRunner extends RobolectricTestRunner {
    private static final String[] ANDROID_ALL_HTTP = {"conn.ConnectTimeoutException", "conn.scheme.HostNameResolver",
            "conn.scheme.LayeredSocketFactory", "conn.scheme.SocketFactory", "conn.ssl.AbstractVerifier",
            "conn.ssl.AllowAllHostnameVerifier", "conn.ssl.AndroidDistinguishedNameParser",
            "conn.ssl.BrowserCompatHostnameVerifier", "conn.ssl.SSLSocketFactory", "conn.ssl.SSLSocketFactory$NoPreloadHolder",
            "conn.ssl.StrictHostnameVerifier", "conn.ssl.X509HostnameVerifier", "params.CoreConnectionPNames",
            "params.HttpConnectionParams", "params.HttpParams"};

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        builder.doNotAcquirePackage("org.apache.http.");
        for (String name : ANDROID_ALL_HTTP) {
            builder.doNotAcquireClass("org.apache.http." + name);
        }
        return builder.build();
    }

    /**
     * Runs the main looper in small steps of its clock until the condition holds: replies from
     * the network and background tasks come from other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
