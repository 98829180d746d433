/*
 * Carries one set of temporary storage credentials: key id, secret, security token and its expiry
 * text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class OSSInfo implements Serializable {
    public String accessKeyId; //密钥id
    public String accessKeySecret; //密钥
    public String securityToken; //token
    public String expiration; //token有效期
}
