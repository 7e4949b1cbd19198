/*
 * Sends a verification-code text message through the Alibaba Cloud SMS SDK and reports the outcome
 * to a callback. sentSms builds an RxJava Observable whose body creates the client, sends one
 * request and emits a single Boolean. That body runs on a new thread, and its result is observed
 * on the Android main thread. The observer passes the value to the callback from onNext, or false
 * from onError. It also keeps the subscription in a static field shared by all calls, which
 * onComplete clears.
 */
package com.zalnobex.blindchathelper.module.sms;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.zalnobex.common.utils.log.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AliSmsUtils {

    /**
     * Holds the latest call's subscription. A second call made before the first finishes
     * overwrites it.
     */
    private static Disposable disposable ;

    /**
     * Called on the main thread at most once per sentSms call.
     */
    public interface AliSmsCallback {
        void  onResult(final boolean success);
    }

    /**
     * Returns at once and the network work happens later on another thread. The catch around the
     * chain therefore only sees errors from building and subscribing, not from sending.
     */
    public static void sentSms(final String inSignName, final String inTemplateCode, final String inPhone,
                               final int inRandomNum, final AliSmsCallback inAliSmsCallback) {

        try {

            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {

                    //可自助调整超时时间
                    System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
                    // These JVM-wide properties set a 10-second connect timeout and a 60-second
                    // read timeout for URL connections, and they stay set for the rest of the
                    // process.
                    System.setProperty("sun.net.client.defaultReadTimeout", "60000");

                    final String product = "Dysmsapi";
                    //产品域名
                    final String domain = "dysmsapi.aliyuncs.com";

                    final String accessKeyId = "YOUR_ACCESS_KEY_ID";
                    final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";

                    //验证码须转成String
                    final String randomNum = Integer.toString(inRandomNum);

                    //初始化acsClient
                    DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", accessKeyId, accessKeySecret);
                    DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product, domain);
                    IAcsClient acsClient = new DefaultAcsClient(profile);

                    //组装请求对象
                    SendSmsRequest request = new SendSmsRequest();
                    // The code is sent as a JSON template parameter under the key code, so
                    // inRandomNum 4821 becomes {"code":"4821"}. Because an int keeps no leading
                    // zeros, a value of 42 is sent as "42".
                    request.setMethod(MethodType.POST);
                    //必填:待发送手机号
                    request.setPhoneNumbers(inPhone);
                    //必填:短信签名
                    request.setSignName(inSignName);
                    //必填:短信模板
                    request.setTemplateCode(inTemplateCode);
                    //模板中的变量替换JSON串，code须和模板中${code}对应上
                    request.setTemplateParam("{ \"code\":\"" + randomNum + "\"}");

                    LogUtils.d("Sms req:" + inPhone);

                    // Blocks this worker thread. An exception thrown here leaves subscribe, and
                    // RxJava routes it to onError, which reports false.
                    SendSmsResponse acsResponse = acsClient.getAcsResponse(request);
                    // Only a non-null response whose code equals "OK" counts as success. A null
                    // code throws here and also ends in onError.
                    if (acsResponse != null && acsResponse.getCode().equals("OK")) {
                        emitter.onNext(true);
                    }else {
                        emitter.onNext(false);
                    }
                    // Ends the stream after its single value, which leads to onComplete in the
                    // observer.
                    emitter.onComplete();

                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LogUtils.d(" onSubscribe: " + Thread.currentThread().getId());

                            // Stored so that onComplete can drop it.
                            disposable = d;
                        }

                        @Override
                        public void onNext(Boolean value) {
                            LogUtils.d(" onNext: " + Thread.currentThread().getId());

                            if( inAliSmsCallback != null){
                                // Runs on the main thread because of observeOn.
                                inAliSmsCallback.onResult(value);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.d(" onError: " + Thread.currentThread().getId());

                            if( inAliSmsCallback != null){
                                // Network and SDK failures report the same false as a reply that
                                // is not OK, so callers cannot tell them apart.
                                inAliSmsCallback.onResult(false);
                            }

                        }

                        // Clears the shared handle after the value has been delivered. This is not
                        // reached on the error path.
                        @Override
                        public void onComplete() {
                            if( disposable != null){
                                if( disposable.isDisposed()){
                                    disposable.dispose();
                                }

                                disposable = null;
                            }
                        }
                    });
        }catch (Exception e){
            LogUtils.d("Exception:" + e.toString());
        }

    }

}
