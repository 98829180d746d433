/*
 * Groups remark options by star rating. Gson maps the JSON keys "5" to "1" onto five private
 * lists, each reached through a plain getter and setter. A rating key missing from the JSON leaves
 * its list null, so callers must check before iterating.
 */
package com.elbezo.shareparking.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RemarkModel implements Serializable {

    @SerializedName("5")
    private List<Remark> fiveStar;

    @SerializedName("4")
    private List<Remark> fourStar;

    @SerializedName("3")
    private List<Remark> threeStar;

    @SerializedName("2")
    private List<Remark> twoStar;

    @SerializedName("1")
    private List<Remark> oneStar;

    /**
     * Returns the same list object Gson built, so changing it changes this model.
     */
    public List<Remark> getFiveStar() {
        return fiveStar;
    }

    public List<Remark> getFourStar() {
        return fourStar;
    }

    public List<Remark> getOneStar() {
        return oneStar;
    }

    public List<Remark> getThreeStar() {
        return threeStar;
    }

    public List<Remark> getTwoStar() {
        return twoStar;
    }

    public void setFiveStar(List<Remark> fiveStar) {
        this.fiveStar = fiveStar;
    }

    public void setFourStar(List<Remark> fourStar) {
        this.fourStar = fourStar;
    }

    public void setOneStar(List<Remark> oneStar) {
        this.oneStar = oneStar;
    }

    public void setThreeStar(List<Remark> threeStar) {
        this.threeStar = threeStar;
    }

    public void setTwoStar(List<Remark> twoStar) {
        this.twoStar = twoStar;
    }

    /**
     * One remark option with an id and a name, held privately behind getters and setters.
     */
    public static class Remark implements Serializable {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
