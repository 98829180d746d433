/*
 * One selectable problem, with its id and name.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class ProblemInfo implements Serializable {
    public int id; //问题id
    public String name; //问题名称
}
