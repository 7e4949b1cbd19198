/*
 * Holds one related contact as a username, nickname and remark, and turns lists of them into one
 * comma-separated string and back. doBeansToString writes every bean as three fields, each
 * followed by a comma. doStringToBeans reads that text back in groups of three, or as one username
 * per part when the text looks like a plain list of numbers. compare checks that two lists have
 * the same usernames and remarks in the same order.
 */
package com.zalnobex.blindchathelper.module.setting.user;

import android.text.TextUtils;

import com.zalnobex.common.utils.format.StringFormatUtils;
import com.zalnobex.common.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RelateBlindBean {

    /**
     * Fields start as empty strings, so getters on a bean built by the shorter constructors return
     * "" rather than null unless a setter stored null.
     */
    String username = "";
    String nickname = "";
    String remark = "";

    public RelateBlindBean(){

    }

    public RelateBlindBean(String username, String remark){
        this.username = username;
        this.remark = remark;
    }

    public RelateBlindBean(String username, String nickname, String remark) {
        this.username = username;
        this.nickname = nickname;
        this.remark = remark;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        return "RelateBlindBean{" +
                "username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }

    @Override
    public RelateBlindBean clone(){
        RelateBlindBean aRelateBlindBean = new RelateBlindBean();

        aRelateBlindBean.setNickname(this.nickname);
        aRelateBlindBean.setUsername(this.username);
        aRelateBlindBean.setRemark(this.remark);

        return aRelateBlindBean;
    }

    // The string is split into at most 300 parts.
    public static List<RelateBlindBean> doStringToBeans(String str)  {

        // This list is returned as is, still empty, when str is null or empty.
        List<RelateBlindBean> beans = new ArrayList<RelateBlindBean>();

        if( !TextUtils.isEmpty(str) ){

            int i;

            // 1. Split to String[]
            // "username,nickname,remark,"
            final String[] parts = str.split(",", 300);

            // A positive limit keeps trailing empty strings, so "a,b,c," yields four parts. Any
            // text past the 299th comma stays inside the last part.
            LogUtils.d("doStringToBeans:" + str + "|" +String.valueOf(parts.length));

            // 2. Compare
            if( parts.length < 3 || StringFormatUtils.isPhoneNumber(parts[1]) ){

                // the phone number style

                for( i = 0; i < parts.length; i++ ){

                    // Phone style is taken when there are fewer than three parts or the second
                    // part passes isPhoneNumber. Every part becomes one username with an empty
                    // nickname and remark, so "p1,p2" gives two beans.
                    RelateBlindBean aRelateBlindBean = new RelateBlindBean(
                            parts[i],
                            "",
                            "");

                    beans.add(aRelateBlindBean);
                }
            }
            else{
                // the relate style
                for( i = 0; i < (parts.length/3); i++ ){

                    // Relate style reads whole triples only. The four parts from "a,b,c," give 4/3
                    // = 1 bean (a, b, c) and the leftover part is dropped. The 300-part cap allows
                    // at most 100 beans.
                    RelateBlindBean aRelateBlindBean = new RelateBlindBean(
                            parts[i * 3 + 0],
                            parts[i * 3 + 1],
                            parts[i * 3 + 2]);

                    beans.add(aRelateBlindBean);
                }

            }


        }

        return beans;
    }

    public static String doBeansToString(List<RelateBlindBean> beans)  {

            // Each field is followed by a comma, which is the layout doStringToBeans reads back,
            // and a null list yields "". A comma inside any field shifts every later triple when
            // the text is parsed again, and a null field is written as the text "null".
            StringBuilder str = new StringBuilder();

            if( beans != null ){
                // the relate style
                for (RelateBlindBean bean: beans) {

                    // "username,nickname,remark,"
                    str.append(bean.getUsername());
                    str.append(",");
                    str.append(bean.getNickname());
                    str.append(",");
                    str.append(bean.getRemark());
                    str.append(",");
                }

            }


        return str.toString();
    }

    // Compares usernames and remarks in order; nicknames are ignored.
    public static  boolean compare(List<RelateBlindBean> first, List<RelateBlindBean> second)  {

        // Lists whose nullness differs are unequal. Two null lists pass both checks and both size
        // guards, so they count as equal.
        if ((first == null) && (second != null))
            return false;

        if ((first != null) && (second == null))
            return false;

        try {

            if ((first != null) && (first.size() != second.size())) {
                return false;
            }

            // The lists are compared index by index, so the same beans in another order compare
            // unequal.
            if ((first != null) && (first.size() == second.size())) {
                for (int i = 0; i < first.size(); i++) {

                    if (!first.get(i).getUsername().equals(second.get(i).getUsername())) {
                        return false;
                    }

                    if (!first.get(i).getRemark().equals(second.get(i).getRemark())) {
                        return false;
                    }
                }
            }


        }
        catch (Exception e){
            e.printStackTrace();
            return true;
        }

        return true ;
    }

}
