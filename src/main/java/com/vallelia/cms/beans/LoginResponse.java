package com.vallelia.cms.beans;

import com.vallelia.cms.enums.UserType;

/**
 * The Class LoginResponse: the user of a login reply, with the password typed on the login screen.
 */
public class LoginResponse extends BaseResponse {

    /**
     * The user name shown on screen.
     */
    private String userName;

    /**
     * The user code, which is also the login id.
     */
    private String userCode;

    /**
     * The user type.
     */
    private UserType userType;

    /**
     * The password.
     */
    private String password;

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the userCode
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @param userCode the userCode to set
     */
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * @return the userType
     */
    public UserType getUserType() {
        return userType;
    }

    /**
     * @param userType the userType to set
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

}
