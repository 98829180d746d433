/*
 * Holds a parsed reply (ret, desc, value) together with the command and parameter of the request
 * that produced it.
 */
package com.elbezo.shareparking.core.beans;

public class ParseDataBean {
    public String ret = "";
    public String desc = "";
    public String value = "";

    /** 请求参数*/
    private String requestValue = "";

    /** 请求命令字*/
    private String requestCommand = "";

    public String getRequestCommand() {
        return requestCommand;
    }

    public String getRequestValue() {
        return requestValue;
    }

    /**
     * Both setters return this so they can be chained; all five fields start empty rather than
     * null.
     */
    public ParseDataBean setRequestValue(String requestValue) {
        this.requestValue = requestValue;
        return this;
    }

    public ParseDataBean setRequestCommand(String requestCommand) {
        this.requestCommand = requestCommand;
        return this;
    }
}
