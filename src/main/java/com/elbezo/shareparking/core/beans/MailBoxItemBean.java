/*
 * Models one inbox message for display and editing: its owner, id, title, type, category, time
 * window and content, an optional link to a function module for reminders, and client-side state.
 * That state covers edit mode, pending deletion, read, starred and expanded flags, plus a side bar
 * colour. It is a plain JavaBean, so each field is reached only through its getter and setter, and
 * no method validates or derives anything.
 */
package com.elbezo.shareparking.core.beans;

import java.io.Serializable;

/**
 * 功能：收件箱实体信息
 */
public class MailBoxItemBean implements Serializable {
    /**
     * A serialVersionUID of 1 is fixed, so serialized copies stay readable after recompiling while
     * the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;
    /** 由哪个手机所有*/
    private String mailBelongPhone;
    /** 当前信件Id,每条信息只有一个*/
    private String mailId;
    /** 当前信件标题*/
    private String title;
    /** 当前信件内容类型*/
    private String mailType;
    /** 开始时间*/
    private String beginTime;
    /** 结束时间*/
    private String endTime;
    /** 信件类型：0:系统消息，1：停车消息，2：其它*/
    private String mailCategory;
    /** 提供给客户端使用的格式文本*/
    private String content;
    /** （提醒）功能模块Code*/
    private String funcCode;
    /** （提醒）功能模块Id*/
    private String funcId;
    /** 是否是停车提醒。0：用户自定义提醒，1：系统第三方停车提醒*/
    private String remindType;
    /** 信件创建时间*/
    private long createdTime;
    /** 是否已经准备删除了*/
    private boolean isReadyDelete;
    /** 收到是否正处于编辑模态*/
    private boolean isOnEdit = false;
    /** 侧边栏颜色*/
    private int sideBarColor;
    /** 是否收藏*/
    private boolean isStored;
    /** 是否已读*/
    private boolean isReaded;
    /** 是否已经关注*/
    private boolean isSpread = false;

    /**
     * Boolean fields named with an is prefix expose accessors without it, so bean-based mappers
     * see properties named spread, readyDelete, onEdit, stored and readed.
     */
    public boolean isSpread() {
        return isSpread;
    }

    public void setSpread(boolean isSpread) {
        this.isSpread = isSpread;
    }

    public String getMailBelongPhone() {
        return mailBelongPhone;
    }

    public void setMailBelongPhone(String mailBelongPhone) {
        this.mailBelongPhone = mailBelongPhone;
    }

    public String getMailId() {
        return mailId;
    }

    public void setMailId(String mailId) {
        this.mailId = mailId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMailType() {
        return mailType;
    }

    public void setMailType(String mailType) {
        this.mailType = mailType;
    }

    /**
     * The begin and end times are kept as unparsed strings, while createdTime is a long; convert
     * them to a common form before comparing.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMailCategory() {
        return mailCategory;
    }

    public void setMailCategory(String mailCategory) {
        this.mailCategory = mailCategory;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getRemindType() {
        return remindType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    /**
     * createdTime stays 0 until it is set, so an unset item sorts before any real timestamp.
     */
    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Only isOnEdit and isSpread are given explicit initial values; the other flags start false by
     * Java default, so a new item reads as unread, unstarred and not marked for deletion.
     */
    public boolean isReadyDelete() {
        return isReadyDelete;
    }

    public void setReadyDelete(boolean isReadyDelete) {
        this.isReadyDelete = isReadyDelete;
    }

    public boolean isOnEdit() {
        return isOnEdit;
    }

    public void setOnEdit(boolean isOnEdit) {
        this.isOnEdit = isOnEdit;
    }

    public int getSideBarColor() {
        return sideBarColor;
    }

    public void setSideBarColor(int sideBarColor) {
        this.sideBarColor = sideBarColor;
    }

    public boolean isStored() {
        return isStored;
    }

    public void setStored(boolean isStored) {
        this.isStored = isStored;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }
}
