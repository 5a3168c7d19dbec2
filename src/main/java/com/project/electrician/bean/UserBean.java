/*
 * Holds the logged-in user's fields as public members. MyEsb.mUserBean holds the current instance,
 * and OrdersListFragment reads its mId.
 */
package com.project.electrician.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    public long mId;
    public String mMobile, mName, mCompany, mAddress, mReferralCode, mDescription, mToken;
    public String idCard, idcardUrl, workerCardUrl;
    public long mLoginCount, mScore, mCreateTime;
    public int mState, mUserType;
}
