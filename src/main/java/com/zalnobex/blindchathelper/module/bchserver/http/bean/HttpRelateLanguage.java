/*
 * Pairs a username with a language string. Both start as empty strings, and the two-argument
 * constructor stores its arguments as given, so null replaces the default.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

public class HttpRelateLanguage {

    private String username = "";

    private String language = "";

    /**
     * Leaves both fields empty until the setters run.
     */
    public HttpRelateLanguage() {
    }

    public HttpRelateLanguage(String username, String language) {
        this.username = username;
        this.language = language;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public String toString() {
        return "HttpRelateLanguage{" +
                "username='" + username + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
