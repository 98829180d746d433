/*
 * Wraps one boolean result in a serializable object; it reads false until setResult is called.
 */
package app.ad.config;

import java.io.Serializable;

public class ResultFlag implements Serializable {
    private boolean result;

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
