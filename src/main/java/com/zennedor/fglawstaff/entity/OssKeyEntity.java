/*
 * Holds a temporary-credential response as plain mutable fields: a request id, the assumed role
 * user, a credentials block, and msg and desc text. Every field starts null, and the getters and
 * setters pass values through with no checks. Callers must therefore handle a missing Credentials
 * or AssumedRoleUser themselves.
 */
package com.zennedor.fglawstaff.entity;

public class OssKeyEntity {

    private String RequestId;
    private AssumedRoleUserBean AssumedRoleUser;
    /**
     * Null until set, so check getCredentials before calling its getters.
     */
    private CredentialsBean Credentials;
    private String msg;
    /**
     * msg and desc are plain strings kept beside the credential data, with no link to the other
     * fields.
     */
    private String desc;

    public String getRequestId() {
        return RequestId;
    }

    public void setRequestId(String RequestId) {
        this.RequestId = RequestId;
    }

    public AssumedRoleUserBean getAssumedRoleUser() {
        return AssumedRoleUser;
    }

    public void setAssumedRoleUser(AssumedRoleUserBean AssumedRoleUser) {
        this.AssumedRoleUser = AssumedRoleUser;
    }

    public CredentialsBean getCredentials() {
        return Credentials;
    }

    public void setCredentials(CredentialsBean Credentials) {
        this.Credentials = Credentials;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Identity of the assumed role: an Arn string and an AssumedRoleId string, both stored
     * unparsed.
     */
    public static class AssumedRoleUserBean {

        private String Arn;
        private String AssumedRoleId;

        public String getArn() {
            return Arn;
        }

        public void setArn(String Arn) {
            this.Arn = Arn;
        }

        public String getAssumedRoleId() {
            return AssumedRoleId;
        }

        public void setAssumedRoleId(String AssumedRoleId) {
            this.AssumedRoleId = AssumedRoleId;
        }
    }

    /**
     * Groups the temporary key values: the security token, the access key id and secret, and the
     * expiration.
     */
    public static class CredentialsBean {

        private String SecurityToken;
        private String AccessKeyId;
        private String AccessKeySecret;
        /**
         * Expiration is kept as the raw string; nothing here parses or compares it, so callers
         * decide when the keys are stale.
         */
        private String Expiration;

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }
    }
}
