/*
 * Wraps a park selection response: result and desc strings plus a nested Data object holding the
 * park's id and name.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

/**
 * 类描述: 选择停车场信息实体类
 */
public class GetTicketParkInfo implements Serializable {

    public String result;
    public String desc;
    public Data data;

    public static class Data implements Serializable {

        public String id;
        public String name;

    }
}
