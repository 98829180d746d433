/*
 * Wraps one page of activity entries by adding a data list to BaseListResult. Each entry is a
 * public-field record of links, title, summary and a creation time kept as text.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

public class NoticeActivityModel extends BaseListResult {
    public List<ActivityInfo> data;

    public static class ActivityInfo implements Serializable {
        public long id;
        public String outLink; // 外链 无分享 点击跳转http
        public String imageLink; //系统活动图片 点击跳转http
        public String shareLink; //分享链接

        public String title; //活动标题
        public String summary; //活动详情
        public String createdDate; //公告发布时间
    }
}
