/*
 * Pairs a time string with any Serializable payload, so both can be stored or passed as one
 * serializable object. The format of the time string is not checked here.
 */
package app.ad.config;

import java.io.Serializable;

/**
 * 带时间标记的缓存数据
 */
public class TimedData implements Serializable {

    /**
     * 时间标记
     */
    private String time;

    /**
     * 缓存的数据
     */
    private Serializable data;


    /**
     * Leaves data null until setData is called.
     */
    public TimedData(String time){
        this.time = time;
    }

    public TimedData(String time, Serializable data) {
        this.time = time;
        this.data = data;
    }

    public Serializable getData() {
        return data;
    }

    public String getTime() {
        return time;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
