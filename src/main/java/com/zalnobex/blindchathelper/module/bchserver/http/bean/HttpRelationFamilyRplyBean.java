/*
 * Reply holder for a username, a count in familyNum and a list of HttpUserExtraBean entries. It is
 * filled through setters because only the implicit no-argument constructor exists. Unset fields
 * read back as an empty string, zero and an empty list, and the count is stored separately from
 * the list, so the two can disagree.
 */
package com.zalnobex.blindchathelper.module.bchserver.http.bean;

import java.util.ArrayList;

public class HttpRelationFamilyRplyBean {

    private String username = "";

    private int familyNum = 0;

    private ArrayList<HttpUserExtraBean> relationFamily = new ArrayList<>();

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getFamilyNum() {
        return familyNum;
    }

    public void setFamilyNum(int familyNum) {
        this.familyNum = familyNum;
    }

    public ArrayList<HttpUserExtraBean> getRelationFamily() {
        return relationFamily;
    }

    public void setRelationFamily(ArrayList<HttpUserExtraBean> relationFamily) {
        this.relationFamily = relationFamily;
    }

    @Override
    public String toString() {
        // Prints the count inside quotes and the list bare, using the list's own toString.
        return "HttpRelationFamilyRplyBean{" +
                "username='" + username + '\'' +
                ", familyNum='" + familyNum + '\'' +
                ", relationFamily=" + relationFamily +
                '}';
    }
}
