/*
 * Serializable holder for a single numeric id.
 */
package com.elbezo.shareparking.model;

import java.io.Serializable;

public class SubmitInfo implements Serializable {

    public long id;

}
