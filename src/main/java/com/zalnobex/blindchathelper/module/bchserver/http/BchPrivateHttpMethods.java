/*
 * Holds one Retrofit service for the private server URL. The service is built by the same
 * createService as the public one and handed out through a holder-class singleton.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

public class BchPrivateHttpMethods {

    private final BchPrivateHttpService mBchPrivateHttpService;

    /*************** 单例 ***************/

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, when the JVM initializes this holder class.
         */
        static BchPrivateHttpMethods instance = new BchPrivateHttpMethods();
    }

    public static BchPrivateHttpMethods getInstance() {
        return InstanceHolder.instance;
    }

    private BchPrivateHttpMethods() {
        mBchPrivateHttpService = BchPublicHttpMethods.createService(BchHttpUrl.BCH_PRIVATE_SERVER_URL,
                BchPrivateHttpService.class);
    }

    public BchPrivateHttpService getBchPrivateHttpService() {
        return mBchPrivateHttpService;
    }
}
