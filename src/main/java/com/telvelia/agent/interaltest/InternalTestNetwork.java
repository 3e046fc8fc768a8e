/*
 * Builds OkHttp clients for the internal-test requests from the anonymous NetProvider that the
 * singleton holds. That provider sets 15-second connect and read timeouts, no cookie jar, a
 * handler interceptor, TestingCodecInterceptor and logging. getNetworkClient creates a new client
 * on every call, so InternalApi gets a separate client per request. The stored Application is used
 * only by setSSl, which opens a bundled certificate from assets.
 */
package com.telvelia.agent.interaltest;

import android.app.Application;

import com.telvelia.agent.net.NesunHandler;
import com.nesun.xdroidmvp.kit.Kits;
import com.nesun.xdroidmvp.net.LogInterceptor;
import com.nesun.xdroidmvp.net.NetError;
import com.nesun.xdroidmvp.net.NetProvider;
import com.nesun.xdroidmvp.net.RequestHandler;
import com.nesun.xdroidmvp.net.XInterceptor;
import com.nesun.xdroidmvp.net.progress.ProgressHelper;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class InternalTestNetwork {
    private Application application;
    private static volatile InternalTestNetwork instance;
    /**
     * Fallbacks apply only when the provider returns 0 for a timeout; this provider returns 15000
     * ms, so these 10-second values are not used.
     */
    public static final long connectTimeoutMills = 1000 * 10L;
    public static final long readTimeoutMills = 1000 * 10L;
    /**
     * A single source for every setting that getNetworkClient reads; changing a value here changes
     * each client built afterwards.
     */
    private NetProvider provider = new NetProvider() {
        @Override
        public Interceptor[] configInterceptors() {
            // Added after the handler interceptor and before the log interceptor, so it sees
            // requests before logging and responses after it.
            return new Interceptor[]{new TestingCodecInterceptor()};
        }

        @Override
        public RequestHandler configHandler() {
            // Wrapped in an XInterceptor and added before every other interceptor.
            return new NesunHandler();
        }

        @Override
        public long configConnectTimeoutMills() {
            return 1000 * 15L;
        }

        @Override
        public CookieJar configCookie() {
            // Returning null makes getNetworkClient skip cookieJar, so the builder keeps OkHttp's
            // default of no cookies.
            return null;
        }

        // Leaves the builder's default TLS trust settings in place.
        @Override
        public void configHttps(OkHttpClient.Builder builder) {

        }

        @Override
        public boolean configLogEnable() {
            // The log interceptor is added last, so it runs inside TestingCodecInterceptor and
            // sees the encoded request and the undecoded reply.
            return true;
        }

        @Override
        public long configReadTimeoutMills() {
            return 1000 * 15L;
        }

        @Override
        public boolean dispatchProgressEnable() {
            // False, so no progress interceptor is added.
            return false;
        }

        @Override
        public boolean handleError(NetError error) {
            return false;
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private InternalTestNetwork() {

    }

    public static InternalTestNetwork getInstance() {
        if (instance == null) {
            synchronized (InternalTestNetwork.class) {
                if (instance == null) {
                    instance = new InternalTestNetwork();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public OkHttpClient getNetworkClient() {
        if (provider == null) {
            throw new IllegalStateException("must register provider first");
        }
        // Application interceptors run in the order they are added, which is the handler, then
        // progress, then custom, then log; reordering these blocks changes what each interceptor
        // sees.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 连接超时
        builder.connectTimeout(provider.configConnectTimeoutMills() != 0 ?
                provider.configConnectTimeoutMills() : connectTimeoutMills, TimeUnit.MILLISECONDS);
        // 阅读超时
        builder.readTimeout(provider.configReadTimeoutMills() != 0
                    ? provider.configReadTimeoutMills() : readTimeoutMills,
                    TimeUnit.MILLISECONDS);
        // cookie
        CookieJar cookieJar = provider.configCookie();
        // A null jar skips the call and leaves the builder's default.
        if (cookieJar != null) builder.cookieJar(cookieJar);
        // https
        provider.configHttps(builder);
        // 放在Interceptors前面
        RequestHandler handler = provider.configHandler();
        if (handler != null) builder.addInterceptor(new XInterceptor(handler));
        // 上传下载进度监听 可选择
        if (provider.dispatchProgressEnable()) {
            builder.addInterceptor(ProgressHelper.get().getInterceptor());
        }
        // 自定义的interceptor
        Interceptor[] interceptors = provider.configInterceptors();
        if (!Kits.Empty.check(interceptors)) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        // 添加log
        if (provider.configLogEnable()) {
            builder.addInterceptor(new LogInterceptor());
        }
        return builder.build();
    }

    /**
     * Loads the X.509 certificate from assets into an empty KeyStore under the alias "ca", builds
     * trust managers from that store, and installs a TLS socket factory on builder. The builder is
     * changed only at the last step, so any earlier failure leaves it untouched.
     */
    private void setSSl(OkHttpClient.Builder builder) {
        try {
            InputStream is = application.getAssets().open("ai.nesun.cn_bundle.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            try {
                ca = cf.generateCertificate(is);
            } finally {
                is.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty store, which setCertificateEntry requires before
            // it can be used.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            // Create a TrustManager that trusts the CAs in our keyStore
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Create an SSLContext  that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            // The builder overload needs an X509TrustManager, so the first manager from the
            // factory is cast to that type.
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (Exception e) {
            // Any failure is swallowed here, and the builder keeps its default trust.
            e.getMessage();
        }
    }
}
