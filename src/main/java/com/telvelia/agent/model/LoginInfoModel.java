/*
 * Stores the signed-in user's id, account and token as one row of the ORM table login_info, keyed
 * by userId. It is a plain bean that the ORM reads and writes through its fields.
 */
package com.telvelia.agent.model;

import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;

/** The stored login record of the signed-in user. */
@Table("login_info")
public class LoginInfoModel {
    /**
     * With BY_MYSELF the caller assigns the key, so userId must be set before the record is saved.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String userId;
    private String account;
    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
