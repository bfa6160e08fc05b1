/*
 * Checks the App-Secret header that EncryptInterceptor adds to requests, in two ways. The first
 * test runs a request through an OkHttp client whose last interceptor captures the header and
 * answers locally. It then compares the header with an MD5 computed here from the expected sign
 * string. The second test sends a real video-detail call to Backend through Retrofit with
 * different interceptor chains, and checks which replies are accepted and which are refused.
 */
package com.pelvavo.ishow.repository.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.baselibrary.Constants;
import com.pelvavo.ishow.repository.network.request.VideoRequest;
import com.pelvavo.ishow.repository.network.response.VideoDetailResponse;
import com.pelvavo.ishow.repository.network.service.VideoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class EncryptInterceptorTest {
    /**
     * Media type for every body built here, both the signed posts and the empty local replies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** App-Secret = md5("k=v&" over the keys in sorted order, or "&" with none, + salt + "&" + millis / 100000). */
    @Test
    public void signsSortedKeysAndEmptyBody() throws Exception {
        // The expected keys run B, a, b, c because ordinary string order puts upper case first.
        // The string value appears without quotes, while the nested object keeps its JSON text.
        // assertSigned appends the time bucket after the trailing "&".
        assertSigned("{\"b\":2,\"a\":\"戏\",\"B\":true,\"c\":{\"k\":1}}", "B=true&a=戏&b=2&c={\"k\":1}&YOUR_SIGN_SALT&");
        // An empty object and an empty body both reduce to a lone "&" before the salt.
        assertSigned("{}", "&YOUR_SIGN_SALT&");
        assertSigned("", "&YOUR_SIGN_SALT&");
        // A request with no body gets an empty App-Secret rather than a hash of the salt.
        assertEquals("", secret(new Request.Builder().url("http://127.0.0.1/x").build()));
    }

    /** The stand-in refuses a request whose body no longer matches its signature, or that has none. */
    @Test
    public void backendRefusesWrongSignature() throws Exception {
        // Unlike the first test, this one needs Backend running, because the calls below go over
        // the network.
        Backend.start();
        // Added after EncryptInterceptor, this interceptor swaps the body for one naming another
        // video only after the signature has been computed.
        Interceptor tamper = chain -> chain.proceed(chain.request().newBuilder()
                .post(RequestBody.create(JSON, "{\"videoIdCode\":\"V2\"}")).build());
        // HeaderInterceptor goes before EncryptInterceptor, so the signer sees the request with
        // its headers already set.
        VideoDetailResponse signed = detail(new HeaderInterceptor(), new EncryptInterceptor());
        VideoDetailResponse changed = detail(new HeaderInterceptor(), new EncryptInterceptor(), tamper);
        // Without EncryptInterceptor the request carries no App-Secret at all.
        VideoDetailResponse unsigned = detail(new HeaderInterceptor());
        assertEquals(0, signed.getErrorCode());
        assertEquals("V1", signed.getData().getVideoIdCode());
        for (VideoDetailResponse refused : Arrays.asList(changed, unsigned)) {
            // Both the tampered call and the unsigned call must be refused with this same error
            // code and no data.
            assertEquals(1000006, refused.getErrorCode());
            assertNull(refused.getData());
        }
    }

    /**
     * Builds a fresh Retrofit client with the given interceptors in order. It runs the V1 detail
     * call synchronously and returns the parsed body.
     */
    private static VideoDetailResponse detail(Interceptor... interceptors) throws Exception {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) client.addInterceptor(interceptor);
        return new Retrofit.Builder().baseUrl(Constants.INSTANCE.getHost() + "/")
                .addConverterFactory(GsonConverterFactory.create()).client(client.build()).build()
                .create(VideoService.class).getVideoDetail(new VideoRequest("V1")).execute().body();
    }

    /**
     * The sign string ends in millis / 100000, a 100-second bucket, read both before and after the
     * call. If the call crosses a boundary, for example bucket 12345678 at the start and 12345679
     * at the end, either hash is accepted.
     */
    private static void assertSigned(String body, String origin) throws Exception {
        long before = System.currentTimeMillis() / 100000;
        String secret = secret(new Request.Builder().url("http://127.0.0.1/x").post(RequestBody.create(JSON, body)).build());
        long after = System.currentTimeMillis() / 100000;
        assertTrue(body, secret.equals(hash(origin + before)) || secret.equals(hash(origin + after)));
    }

    private static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros, so %032x pads back to 32 hex digits; a digest
            // starting with byte 0x0a would otherwise print only 31.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Wraps the checked exception; MD5 is a standard algorithm on Java platforms.
            throw new RuntimeException(e);
        }
    }

    /** The App-Secret header EncryptInterceptor adds to this request. */
    private static String secret(Request request) throws Exception {
        // A one-slot array, because the lambda can only capture an effectively final local.
        String[] header = new String[1];
        // EncryptInterceptor comes first, so the capturing interceptor sees the signed request.
        // That interceptor never calls proceed and builds its own 200 reply, so no request leaves
        // the process.
        new OkHttpClient.Builder().addInterceptor(new EncryptInterceptor()).addInterceptor(chain -> {
            header[0] = chain.request().header("App-Secret");
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(JSON, "")).build();
        }).build().newCall(request).execute().close();
        return header[0];
    }
}
