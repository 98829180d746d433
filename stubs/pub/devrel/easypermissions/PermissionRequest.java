// Stand-in for easypermissions' PermissionRequest (easypermissions 3 is served only built on androidx); not the vendor's code.
package pub.devrel.easypermissions;

import android.app.Activity;

/**
 * Holds what its Builder collects; unset texts default to an empty rationale, OK and Cancel here,
 * while easypermissions takes them from string resources.
 */
public final class PermissionRequest {
    final Activity host;
    final int requestCode;
    final String[] perms;
    final String rationale;
    final String positiveButtonText;
    final String negativeButtonText;

    private PermissionRequest(Builder b) {
        host = b.host;
        requestCode = b.requestCode;
        perms = b.perms;
        rationale = b.rationale;
        positiveButtonText = b.positiveButtonText;
        negativeButtonText = b.negativeButtonText;
    }

    public static final class Builder {
        private final Activity host;
        private final int requestCode;
        private final String[] perms;
        private String rationale = "";
        private String positiveButtonText = "OK";
        private String negativeButtonText = "Cancel";

        public Builder(Activity activity, int requestCode, String... perms) {
            this.host = activity;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
