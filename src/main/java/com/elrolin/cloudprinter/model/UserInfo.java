/*
 * Profile record loaded for EditUserInfoActivity, which fills and sends only userName, realName
 * and studentNumber.
 */
package com.elrolin.cloudprinter.model;

public class UserInfo {
    /**
     * A long here, while CRUserInfo and the preferences hold the user id as a string.
     */
    private long userId;
    private String userName;
    /**
     * Not shown or edited on the edit screen.
     */
    private String userPhone;
    private String realName;
    private String studentNumber;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }
}
