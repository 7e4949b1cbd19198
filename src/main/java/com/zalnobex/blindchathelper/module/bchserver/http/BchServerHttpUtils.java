/*
 * Wraps each server call in one static method that starts the request and turns its reactive
 * result into calls on a BchServerHttpCallback. Registration, login and password reset go through
 * a public interface object, while relating blind users and fetching user info go through a
 * private one that also takes a user token. Both objects are created lazily on first use and then
 * shared by every later call. Every method repeats the same observer: it forwards the Disposable,
 * passes each emitted value to onSuccess, and reduces any error to a code and display message for
 * onFailed.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpLoginRplyBean;
import com.zalnobex.blindchathelper.module.bchserver.http.bean.HttpUserInfoRplyBean;
import com.zalnobex.blindchathelper.module.setting.user.RelateBlindBean;
import com.zalnobex.common.utils.log.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class BchServerHttpUtils {

    //私有接口对象
    private static BchPrivateHttpInterface mBchPrivateHttpInterface;
    //公开接口对象
    private static BchPublicHttpInterface mBchPublicHttpInterface;

    /*1.注册*/
    public static void doRegister(String phone, String password, final String username, final int userType, final BchServerHttpCallback callback) {
        // Created on the first public call and reused afterwards, so the register, login and reset
        // methods all share one instance.
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // Subscribing is what starts the request; the anonymous Observer only relays events and
        // keeps no state of its own.
        mBchPublicHttpInterface.register(phone, password, username, userType).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // A null callback is allowed in every hook; the request still runs, but its result
                // and any error are dropped.
                if (callback != null) {
                    // Passing the Disposable out lets the caller cancel the request, for example
                    // when its screen closes.
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean registerState) {
                if (callback != null) {
                    // The Boolean is forwarded unchanged, so deciding what a false result means is
                    // left to the callback.
                    callback.onSuccess(registerState);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only this method logs the error message before mapping it; the other methods map
                // it without logging.
                LogUtils.d("onError:" + e.getMessage());
                if (callback != null) {
                    // These defaults hold for any error that is not an HttpApiException; for
                    // example, an IllegalStateException reaching here gives onFailed(0, "未知错误").
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        // The code and display message come from the HttpApiException, such as
                        // those built by HttpExceptionEngine, so the callback gets a message it
                        // can show to the user.
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            // Success is reported only from onNext, so a stream that completes without emitting
            // calls neither onSuccess nor onFailed.
            @Override
            public void onComplete() {

            }
        });
    }

    /*2.注册家属*/
    public static void doFamilyRegister(String phone, String password, String username, final BchServerHttpCallback callback) {
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // Unlike register, this call takes no user type; the endpoint itself fixes the kind of
        // account.
        mBchPublicHttpInterface.registerFamily(phone, password, username).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean registerState) {
                if (callback != null) {
                    callback.onSuccess(registerState);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*3.注册志愿者*/
    public static void doVolunteerRegister(String phone, String password, String username, final BchServerHttpCallback callback) {
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // Same flow as the family registration, but it uses the volunteer endpoint.
        mBchPublicHttpInterface.registerVolunteer(phone, password, username).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean registerState) {
                if (callback != null) {
                    callback.onSuccess(registerState);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*4.注册家属和志愿者*/
    public static void doFamilyAndVolunteerRegister(String phone, String password, String username, final BchServerHttpCallback callback) {
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // Registers one account under both roles in a single request, rather than making two
        // separate calls.
        mBchPublicHttpInterface.registerFamilyAndVolunteer(phone, password, username).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean registerState) {
                if (callback != null) {
                    callback.onSuccess(registerState);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*5.登录*/
    public static void doLogin(String phone, String password, int verifyType, final BchServerHttpCallback callback){
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // The observer is typed to HttpLoginRplyBean, and the reply bean goes to onSuccess as
        // received; verifyType is forwarded unchanged to the interface.
        mBchPublicHttpInterface.login(phone, password, verifyType).subscribe(new Observer<HttpLoginRplyBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(HttpLoginRplyBean loginRplyBean) {
                if (callback != null) {
                    callback.onSuccess(loginRplyBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*6.重置密码*/
    public static void doResetPassword(String phone, String newPassword, int verifyType, final BchServerHttpCallback callback){
        if (mBchPublicHttpInterface == null) {
            mBchPublicHttpInterface = new BchPublicHttpInterface();
        }

        // Resetting the password takes the phone number and new password only, with no token,
        // which is why it uses the public interface.
        mBchPublicHttpInterface.resetPassword(phone, newPassword, verifyType).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean resetPwdState) {
                if (callback != null) {
                    callback.onSuccess(resetPwdState);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*7.关联盲人*/
    public static void doRelateBlind(String userId, List<RelateBlindBean> blindFriends, String userToken, final BchServerHttpCallback callback) {
        // The private interface has its own lazily created instance, separate from the public one,
        // and both token-bearing methods share it.
        if (mBchPrivateHttpInterface == null) {
            mBchPrivateHttpInterface = new BchPrivateHttpInterface();
        }

        // The user id, the list of blind friends and the token are forwarded unchanged; this
        // method does not check whether the list is empty.
        mBchPrivateHttpInterface.relateBlind(userId, blindFriends, userToken).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(Boolean relatedState) {
                if (callback != null) {
                    callback.onSuccess(relatedState);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /*8.获取用户信息*/
    public static void doGetUserInfo(String phone, String userToken, final BchServerHttpCallback callback){
        if (mBchPrivateHttpInterface == null) {
            mBchPrivateHttpInterface = new BchPrivateHttpInterface();
        }

        // Unlike the Boolean calls, this one emits an HttpUserInfoRplyBean, which is passed whole
        // to onSuccess.
        mBchPrivateHttpInterface.getUserInfo(phone, userToken).subscribe(new Observer<HttpUserInfoRplyBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                if (callback != null) {
                    callback.onSubscribe(d);
                }
            }

            @Override
            public void onNext(HttpUserInfoRplyBean userInfoRplyBean) {
                if (callback != null) {
                    callback.onSuccess(userInfoRplyBean);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    int errorCode = 0;
                    String errorMsg = "未知错误";
                    if (e instanceof HttpApiException) {
                        HttpApiException httpApiExceptional = (HttpApiException) e;
                        errorCode = httpApiExceptional.getCode();
                        errorMsg = httpApiExceptional.getDisplayMessage();
                    }
                    callback.onFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
