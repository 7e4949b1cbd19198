/*
 * Wraps the token-authenticated server endpoints as RxJava Observables. Each method turns a
 * request bean into JSON with fastjson and sends it as an application/json body. The call goes to
 * the matching BchPrivateHttpService method with the token, then through observe, inherited from
 * HttpInterface. Transport errors pass through HttpExceptionEngine.handleException. A response
 * whose header reports failure becomes an error the same way, built from an HttpCtException.
 * Otherwise the payload, or true, is emitted. The service comes from the BchPrivateHttpMethods
 * singleton when the object is constructed.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelateBlindReqBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelateLanguage;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelationBlindRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelationFamilyRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRelationInfoReqBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseBody;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserExtraBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserInfoRplyBean;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BchPrivateHttpInterface extends HttpInterface {

    /**
     * Fetched once in the constructor; every request in this class goes through it.
     */
    private BchPrivateHttpService mBchPrivateHttpService;

    public BchPrivateHttpInterface() {
        mBchPrivateHttpService = BchPrivateHttpMethods.getInstance().getBchPrivateHttpService();
    }

    public Observable<HttpRelationFamilyRplyBean> getRelationFamily(String username, String token){
        HttpRelationInfoReqBean reqBean = new HttpRelationInfoReqBean(username);
        // JSON.toJSON returns a JSONObject for a bean, which is then serialized to a string for
        // the request body.
        JSONObject jsonObject= (JSONObject)JSON.toJSON(reqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        // The token travels in the request header, and the body carries only the username.
        return observe(mBchPrivateHttpService.getRelationFamily(token,body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody<HttpRelationFamilyRplyBean>>>() {
                    @Override
                    public Observable<? extends HttpResponseBody<HttpRelationFamilyRplyBean>> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody<HttpRelationFamilyRplyBean>, HttpRelationFamilyRplyBean>() {
                    @Override
                    public HttpRelationFamilyRplyBean apply(HttpResponseBody<HttpRelationFamilyRplyBean> response)
                            throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        // In RxJava 2, a null payload returned from map is signalled as a
                        // NullPointerException error instead of being emitted.
                        return response.getData();
                    }
                });
    }

    /**
     * Same pipeline as getRelationFamily, against the relation/blind endpoint.
     */
    public Observable<HttpRelationBlindRplyBean> getRelationBlind(String username, String token){
        HttpRelationInfoReqBean reqBean = new HttpRelationInfoReqBean(username);
        JSONObject jsonObject= (JSONObject) JSON.toJSON(reqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        return observe(mBchPrivateHttpService.getRelationBlind(token,body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody<HttpRelationBlindRplyBean>>>() {
                    @Override
                    public Observable<? extends HttpResponseBody<HttpRelationBlindRplyBean>> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody<HttpRelationBlindRplyBean>, HttpRelationBlindRplyBean>() {
                    @Override
                    public HttpRelationBlindRplyBean apply(HttpResponseBody<HttpRelationBlindRplyBean> response)
                            throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        return response.getData();
                    }
                });
    }

    /**
     * Same pipeline as getRelationFamily, against the userinfo endpoint.
     */
    public Observable<HttpUserInfoRplyBean> getUserInfo(String username, String token){
        HttpRelationInfoReqBean reqBean = new HttpRelationInfoReqBean(username);
        JSONObject jsonObject= (JSONObject) JSON.toJSON(reqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        return observe(mBchPrivateHttpService.getUserInfo(token,body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody<HttpUserInfoRplyBean>>>() {
                    @Override
                    public Observable<? extends HttpResponseBody<HttpUserInfoRplyBean>> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody<HttpUserInfoRplyBean>, HttpUserInfoRplyBean>() {
                    @Override
                    public HttpUserInfoRplyBean apply(HttpResponseBody<HttpUserInfoRplyBean> response)
                            throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        return response.getData();
                    }
                });
    }

    /**
     * 关联盲人用户
     * @param username
     * @param relateBlinds
     * @param token
     * @return
     */
    public Observable<Boolean> relateBlind(String username, List<RelateBlindBean> relateBlinds, String token){
        // A null list is sent as an empty list. Each RelateBlindBean is reduced to its username
        // and remark, so any other fields it carries are not sent.
        ArrayList<HttpUserExtraBean> httpUserExtraBeans = new ArrayList<>();
        if(relateBlinds != null){
            for (RelateBlindBean relateBlind:relateBlinds) {
                HttpUserExtraBean httpUserExtraBean = new HttpUserExtraBean();
                httpUserExtraBean.setUsername(relateBlind.getUsername());
                httpUserExtraBean.setRemark(relateBlind.getRemark());
                httpUserExtraBeans.add(httpUserExtraBean);
            }
        }
        HttpRelateBlindReqBean reqBean = new HttpRelateBlindReqBean(username, httpUserExtraBeans);
        JSONObject jsonObject= (JSONObject)JSON.toJSON(reqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        // The raw HttpResponseBody type is used because only the header is checked and no payload
        // is read.
        return observe(mBchPrivateHttpService.relateBlind(token, body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody>>() {
                    @Override
                    public Observable<? extends HttpResponseBody> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(HttpResponseBody response) throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        // Never emits false; failure arrives only as onError.
                        return true;
                    }
                });
    }

    /**
     * 关联志愿者的接单方言
     * @param username
     * @param relateLanguage
     * @param token
     * @return
     */
    public Observable<Boolean> relateLanguage(String username, String relateLanguage, String token){
        // The language string is sent exactly as given.
        HttpRelateLanguage reqBean = new HttpRelateLanguage(username, relateLanguage);
        JSONObject jsonObject= (JSONObject)JSON.toJSON(reqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        return observe(mBchPrivateHttpService.relateLanguage(token, body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody>>() {
                    @Override
                    public Observable<? extends HttpResponseBody> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(HttpResponseBody response) throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        return true;
                    }
                });
    }
}
