/*
 * Checks Repo's rule for success and failure, then a crew round trip against BackendServer.
 * successRule runs Repo against a local HttpServer whose status and body each case sets, with Repo
 * built through reflection on that server's url. It then stops the server to see the result when
 * the connection fails. crewCreateThenList logs in, adds a crew under a unique name, finds it in
 * the user's list and changes its status.
 */
package com.pelvavo.ishow.repository.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pelvavo.ishow.Backend;
import com.pelvavo.ishow.repository.network.request.BasePageRequest;
import com.pelvavo.ishow.repository.network.request.filmcrew.CrewStatusRequest;
import com.pelvavo.ishow.repository.network.response.BaseResponse;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewBean;
import com.pelvavo.ishow.repository.network.response.filmcrew.CrewListResponse;
import com.pelvavo.ishow.repository.network.response.filmcrew.NoticeListResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RepoTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Success is HTTP 2xx, a body and errorCode 0 or 200; else the server's code and message, or -1 and "". */
    @Test
    public void successRule() throws Exception {
        // A one-element holder lets the handler lambda read the case the loop sets. Each case is
        // {status, body, expected code, expected message}, and a null expected code means success.
        Object[][] reply = new Object[1][];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A null body is sent with length -1, which HttpServer treats as no response body at
            // all.
            byte[] body = reply[0][1] == null ? new byte[0] : ((String) reply[0][1]).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders((Integer) reply[0][0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Reaches the constructor that takes a base url, so this Repo talks to the local server
        // instead of the configured host.
        Constructor<Repo> constructor = Repo.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        Repo repo = constructor.newInstance("http://127.0.0.1:" + server.getAddress().getPort() + "/");

        // errorCode 0 and 200 both succeed. errorCode 5 fails with 5 and "busy". A 500 fails with
        // -1 and "" even though its body says 0, and a 204 with no body also gives -1 and "".
        Object[][] cases = {
                {200, "{\"errorCode\":0,\"message\":\"\",\"data\":{\"list\":[{\"notice\":\"n\"}]}}", null, null},
                {200, "{\"errorCode\":200,\"message\":\"ok\"}", null, null},
                {200, "{\"errorCode\":5,\"message\":\"busy\"}", 5, "busy"},
                {500, "{\"errorCode\":0,\"message\":\"x\"}", -1, ""},
                {204, null, -1, ""},
        };
        for (Object[] c : cases) {
            reply[0] = c;
            Result<NoticeListResponse> result = new Result<>();
            repo.crewNoticeList(result);
            result.await();
            if (c[2] == null) {
                assertNotNull(c[1] + "", result.data);
                // Only the first case has a list, and its single notice must be "n".
                if (c == cases[0]) assertEquals("n", result.data.getData().getList().get(0).getNotice());
            } else {
                assertNull(result.data);
                assertEquals(c[1] + "", c[2], result.code);
                assertEquals(c[3], result.msg);
            }
        }
        // Once the server is stopped the call cannot connect, and the result is again -1 with an
        // empty message.
        server.stop(0);
        Result<NoticeListResponse> down = new Result<>();
        repo.crewNoticeList(down);
        assertEquals(-1, down.await().code);
        assertEquals("", down.msg);
    }

    @Test
    public void crewCreateThenList() {
        // Adding a crew is a logged-in call, so a seed user logs in first.
        Backend.logIn("13800000003");
        CrewBean bean = new CrewBean();
        // The nanoTime suffix makes the name unique among crews left by earlier tests, so find()
        // matches only this one.
        bean.setFilmCrewName("夏至" + System.nanoTime());
        bean.setRepertoireCategory("电影");
        bean.setMasterMemberList("[]");
        Result<BaseResponse> added = new Result<>();
        Repo.Companion.getInstance().addFilmCrew(bean, added);
        added.ok();

        CrewBean mine = find(bean.getFilmCrewName());
        // A new crew is listed with status 1. After updateCrewStatus it must read 2 on a fresh
        // listing.
        assertEquals(1, (int) mine.getStatus());
        assertEquals("电影", mine.getRepertoireCategory());
        assertNotNull(mine.getFilmCrewLinkUrl());

        Result<BaseResponse> published = new Result<>();
        Repo.Companion.getInstance().updateCrewStatus(new CrewStatusRequest(mine.getFilmCrewIdCode(), 2), published);
        published.ok();
        assertEquals(2, (int) find(bean.getFilmCrewName()).getStatus());
    }

    /**
     * Looks only at page 1 of the user's crews and keeps the last entry whose name matches. It
     * fails the test if none does.
     */
    private CrewBean find(String name) {
        Result<CrewListResponse> listed = new Result<>();
        Repo.Companion.getInstance().userFilmCrewList(new BasePageRequest(1), listed);
        CrewBean found = null;
        for (CrewBean c : listed.ok().getData().getList()) if (name.equals(c.getFilmCrewName())) found = c;
        assertNotNull(found);
        return found;
    }
}
