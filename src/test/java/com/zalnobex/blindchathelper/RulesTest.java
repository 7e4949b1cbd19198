/*
 * Checks plain rules with no servers involved: how HttpExceptionEngine turns each kind of failure
 * into a code and display message, how a server status header maps to a code and a fallback
 * message, and how relation lists are turned into a string, read back, compared and copied by
 * clone.
 */
package com.zalnobex.blindchathelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParseException;
import com.zalnobex.blindchathelper.module.bchserver.http.HttpApiException;
import com.zalnobex.blindchathelper.module.bchserver.http.HttpCtException;
import com.zalnobex.blindchathelper.module.bchserver.http.HttpError;
import com.zalnobex.blindchathelper.module.bchserver.http.HttpExceptionEngine;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseHeader;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.blindchathelper.module.setting.user.UserInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/** The rules that the jobs rest on: how failures reach the screens, and how relations are kept. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds the status header that a server response carries; HttpCtException takes its code and
     * message from it.
     */
    private static HttpResponseHeader header(String status, String message) {
        HttpResponseHeader header = new HttpResponseHeader();
        header.setStatus(status);
        header.setResultMsg(message);
        return header;
    }

    /**
     * Runs one throwable through the engine and checks both the code and the text shown to the
     * user.
     */
    private static void assertMapped(Throwable error, int code, String message) {
        HttpApiException mapped = HttpExceptionEngine.handleException(error);
        assertEquals(code, mapped.getCode());
        assertEquals(message, mapped.getDisplayMessage());
    }

    @Test
    public void eachFailureMapsToItsCodeAndMessage() {
        assertMapped(new HttpException(Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), ""))),
                HttpError.HTTP_ERROR, "网络错误");
        // A server error keeps its own status as the code and its own message, unlike the fixed
        // codes of the other cases.
        assertMapped(new HttpCtException(header("10003", "账号或密码错误")), 10003, "账号或密码错误");
        assertMapped(new JsonParseException("bad"), HttpError.PARSE_ERROR, "解析错误");
        // ConnectException and UnknownHostException share NETWORD_ERROR but get different
        // messages.
        assertMapped(new ConnectException(), HttpError.NETWORD_ERROR, "连接服务器失败");
        assertMapped(new UnknownHostException(), HttpError.NETWORD_ERROR, "网络异常");
        assertMapped(new SocketTimeoutException(), HttpError.SOCKET_OUT_ERROR, "请求超时");
        assertMapped(new IllegalStateException(), HttpError.UNKNOWN, "未知错误");
    }

    @Test
    public void aServerErrorWithoutMessageTakesTheTipsOfItsStatus() {
        // An empty message falls back to the tip kept for status 10006, while the code is still
        // taken from the status.
        HttpCtException error = new HttpCtException(header("10006", ""));
        assertEquals("密钥错误", error.getMsg());
        assertEquals(10006, error.getCode());
        // A status that is not a number gives code 0.
        assertEquals(0, new HttpCtException(header("x", "")).getCode());
        assertTrue(header("0", "").isSuccess());
        assertFalse(header("10001", "").isSuccess());
    }

    @Test
    public void relationsSurviveTheirStringFormAndCompareByUsernameAndRemark() {
        List<RelateBlindBean> beans = Arrays.asList(new RelateBlindBean("13700000003", "王奶奶", "奶奶"),
                new RelateBlindBean("13700000004", "李爷爷", ""));
        List<RelateBlindBean> read = RelateBlindBean.doStringToBeans(RelateBlindBean.doBeansToString(beans));
        assertEquals(2, read.size());
        assertEquals("奶奶", read.get(0).getRemark());
        assertEquals("13700000004", read.get(1).getUsername());
        // compare matches on username and remark, so changing one remark or dropping an element
        // makes it false.
        assertTrue(RelateBlindBean.compare(beans, read));
        read.get(1).setRemark("爷爷");
        assertFalse(RelateBlindBean.compare(beans, read));
        assertFalse(RelateBlindBean.compare(beans, read.subList(0, 1)));
        // A null string reads as an empty list rather than null.
        assertTrue(RelateBlindBean.doStringToBeans(null).isEmpty());
    }

    @Test
    public void aClonedUserKeepsItsOwnRelations() {
        UserInfoBean user = new UserInfoBean();
        user.setUsername("13900000002");
        user.setRelationBlinds(new ArrayList<>(Arrays.asList(new RelateBlindBean("13700000003", "奶奶"))));
        UserInfoBean copy = user.clone();
        // The change and the clear on the copy must leave the original's list and beans alone, so
        // clone copies both the list and each bean.
        copy.getRelationBlinds().get(0).setRemark("外婆");
        copy.getRelationBlinds().clear();
        assertEquals("奶奶", user.getRelationBlinds().get(0).getRemark());
        assertEquals("13900000002", copy.getUsername());
    }
}
