/*
 * Wraps the server endpoints that need no token: registration, login and password reset, as RxJava
 * Observables. Each request bean is serialized to JSON with fastjson and posted through
 * BchPublicHttpService and the inherited observe. Transport errors are converted by
 * HttpExceptionEngine, and a response whose header reports failure becomes an error from an
 * HttpCtException. The role-specific register methods build an HttpRegisterReqBean with a fixed
 * category string and delegate to register(HttpRegisterReqBean), so they all share one pipeline.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginReqBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpRegisterReqBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResetPwdReqBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpResponseBody;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BchPublicHttpInterface extends HttpInterface {

    /**
     * Obtained from the BchPublicHttpMethods singleton in the constructor.
     */
    private BchPublicHttpService mBchPublicHttpService;

    public BchPublicHttpInterface() {
        mBchPublicHttpService = BchPublicHttpMethods.getInstance().getBchPublicHttpService();
    }

    /**
     * 注册
     * @param httpRegisterReqBean
     * @return
     */
    public Observable<Boolean> register(HttpRegisterReqBean httpRegisterReqBean){
        // The caller's bean is serialized as it stands; nothing is validated here.
        JSONObject jsonObject= (JSONObject)JSON.toJSON(httpRegisterReqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        // onErrorResumeNext comes before map, so the header check below throws its converted
        // exception straight to the subscriber.
        return observe(mBchPublicHttpService.registerCommon(body))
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
                        // Success is reported only as true; any failure arrives through onError.
                        return true;
                    }
                });
    }


    /**
     * The category int becomes its decimal string, for example 4 becomes "4".
     */
    public Observable<Boolean> register(String username, String password, String name, int categroy){
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name, String.valueOf(categroy));
        return register(httpRegisterReqBean);
    }

    public Observable<Boolean> registerBlind(String username, String password, String name){
        // Sends category "1".
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name, String.valueOf(1));
        return register(httpRegisterReqBean);
    }

    public Observable<Boolean> registerFamily(String username, String password, String name){
        // Sends category "2".
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name, String.valueOf(2));
        return register(httpRegisterReqBean);
    }

    public Observable<Boolean> registerFamilyAndVolunteer(String username, String password, String name){
        // Sends category "6".
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name,
                String.valueOf(6));
        return register(httpRegisterReqBean);
    }

    public Observable<Boolean> registerVolunteer(String username, String password, String name){
        // Sends category "4".
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name, String.valueOf(4));
        return register(httpRegisterReqBean);
    }

    public Observable<Boolean> registerService(String username, String password, String name, String staffId){
        // Sends category "8". This is the only variant that also sets a staff id, which is added
        // after construction.
        HttpRegisterReqBean httpRegisterReqBean = new HttpRegisterReqBean(username, password, name, String.valueOf(8));
        httpRegisterReqBean.setStaffId(staffId);
        return register(httpRegisterReqBean);
    }

    /**
     * The category is sent as a decimal string alongside the credentials. Success emits the
     * payload of the reply body.
     */
    public Observable<HttpLoginRplyBean> login(String userName, String password, int category){
        HttpLoginReqBean httpLoginReqBean = new HttpLoginReqBean(userName, password, String.valueOf(category));
        JSONObject jsonObject= (JSONObject)JSON.toJSON(httpLoginReqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        return observe(mBchPublicHttpService.loginCommon(body))
                .onErrorResumeNext(new Function<Throwable, Observable<? extends HttpResponseBody<HttpLoginRplyBean>>>() {
                    @Override
                    public Observable<? extends HttpResponseBody<HttpLoginRplyBean>> apply(Throwable throwable) {
                        return Observable.error(HttpExceptionEngine.handleException(throwable));
                    }
                }).map(new Function<HttpResponseBody<HttpLoginRplyBean>, HttpLoginRplyBean>() {
                    @Override
                    public HttpLoginRplyBean apply(HttpResponseBody<HttpLoginRplyBean> response)
                            throws HttpApiException {
                        if (!response.getHeader().isSuccess()) {
                            throw HttpExceptionEngine.handleException(new HttpCtException(response.getHeader()));
                        }
                        // In RxJava 2, a null payload here becomes a NullPointerException error
                        // rather than an emission.
                        return response.getData();
                    }
                });
    }

    /**
     * The request carries the user name, the new password and the category, and no token. Success
     * emits true.
     */
    public Observable<Boolean> resetPassword(String userName, String password, int category){
        HttpResetPwdReqBean httpResetPwdReqBean = new HttpResetPwdReqBean(userName, password, String.valueOf(category));
        JSONObject jsonObject= (JSONObject)JSON.toJSON(httpResetPwdReqBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),jsonObject.toString());

        return observe(mBchPublicHttpService.resetPassword(body))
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
