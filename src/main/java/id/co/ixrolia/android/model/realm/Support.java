/*
 * Support holds three strings, read by Gson from the cs_telephone, cs_email and cs_operational
 * keys and stored in Realm. It has no primary key, and its getters and setters only read or
 * replace fields.
 */
package id.co.ixrolia.android.model.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Support extends RealmObject {

    @SerializedName("cs_telephone")
    String csTelephone;
    @SerializedName("cs_email")
    String csEmail;
    @SerializedName("cs_operational")
    String csOperational;

    /**
     * Realm needs this public no-arg constructor to create instances.
     */
    public Support() {}

    public String getCsTelephone() {
        return csTelephone;
    }

    public void setCsTelephone(String csTelephone) {
        this.csTelephone = csTelephone;
    }

    public String getCsEmail() {
        return csEmail;
    }

    public void setCsEmail(String csEmail) {
        this.csEmail = csEmail;
    }

    public String getCsOperational() {
        return csOperational;
    }

    public void setCsOperational(String csOperational) {
        this.csOperational = csOperational;
    }

}
