/*
 * Serializable holder for a plate abbreviation, with its id, its name and the list of City entries
 * under it. The public fields and no-argument constructors allow building it by field assignment
 * or by a parser.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;
import java.util.List;

/**
 * A plate prefix: the province abbreviation and the city letters under it.
 */
public class AbbreviateInfo implements Serializable {
    public int id;
    public String name;
    public List<City> cityList;

    public AbbreviateInfo() {
    }

    public AbbreviateInfo(int id, String name, List<City> cityList) {
        this.id = id;
        this.name = name;
        this.cityList = cityList;
    }

    /**
     * One city letter under the abbreviation. It is serializable so that a whole AbbreviateInfo
     * can be passed in a Bundle or Intent.
     */
    public static class City implements Serializable {
        public int id;
        public String name;

        public City() {
        }

        public City(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
