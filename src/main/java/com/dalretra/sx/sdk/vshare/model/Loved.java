/*
 * Pairs a user id with a creation time, both set only by the constructor and exposed through
 * getters.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.util.Date;

public class Loved {

    String userId;
    Date createDate;

    public Loved(String userId, Date createDate) {
        this.userId = userId;
        this.createDate = createDate;
    }

    public String getUserId() {
        return userId;
    }

    public Date getCreateDate() {
        return createDate;
    }

}
