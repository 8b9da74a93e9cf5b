/*
 * A data holder for a login answer's status code and message and its account fields; apart from
 * token and usertype, every field can only be written through this class.
 */
package com.entity;

/**
 * The logged-in user as the platform's login answer gives it.
 */
public class UserInfo {
    private int code;
    private String message;
    private String accountid;
    private String token;
    private int usertype;
    private String email;
    private int isbind;
    private int isbindemail;
    private String mobile;
    private String nickname;
    private String realaccountname;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getToken() {
        return token;
    }

    /**
     * Setters store values as given, with no null or range checks; a field never set keeps its
     * default, null for strings and 0 for ints.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsbind(int isbind) {
        this.isbind = isbind;
    }

    public void setIsbindemail(int isbindemail) {
        this.isbindemail = isbindemail;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRealaccountname(String realaccountname) {
        this.realaccountname = realaccountname;
    }
}
