/*
 * Base server URLs as string constants: a default public and private pair, plus separate formal
 * and test pairs. Each one ends with a slash, so relative endpoint paths such as help/family
 * resolve beneath it.
 */
package com.zalnobex.blindchathelper.module.bchserver.http;

public class BchHttpUrl {
    public static final String BCH_PUBLIC_SERVER_URL = "http://api.server.example:8888/travelhelper/app/public/";

    public static final String BCH_PRIVATE_SERVER_URL = "http://api.server.example:8888/travelhelper/app/private/";

    /** 正式环境:服务器地址 */
    public static final String BCH_FORMAL_PUBLIC_SERVER_URL = "http://api.server.example:8888/travelhelper/app/public/";
    public static final String BCH_FORMAL_PRIVATE_SERVER_URL = "http://api.server.example:8888/travelhelper/app/private/";

    /** 测试环境:服务器地址 */
    public static final String BCH_TEST_PUBLIC_SERVER_URL = "http://203.0.113.10:8888/travelhelper/app/public/";
    public static final String BCH_TEST_PRIVATE_SERVER_URL = "http://203.0.113.10:8888/travelhelper/app/private/";


}
