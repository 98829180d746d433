// Stand-in for the one-click mobile sign-in SDK's auth-page look as the app names it (g.b.a.a.b_2, built by b_3);
// the SDK is not served. Not the vendor's code. It keeps each setting under the builder method's name.
package g.b.a.a;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, Object> settings;

    private b_2(Map<String, Object> settings) {
        this.settings = settings;
    }

    public static class b_3 {
        private final Map<String, Object> settings = new HashMap<>();

        private b_3 put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public b_3 Y(boolean v) {
            return put("Y", v);
        }

        public b_3 o0(int v) {
            return put("o0", v);
        }

        public b_3 q0(String v) {
            return put("q0", v);
        }

        public b_3 r0(int v) {
            return put("r0", v);
        }

        public b_3 p0(String v) {
            return put("p0", v);
        }

        public b_3 k0(String v) {
            return put("k0", v);
        }

        public b_3 n0(int v) {
            return put("n0", v);
        }

        public b_3 i0(int v) {
            return put("i0", v);
        }

        public b_3 j0(boolean v) {
            return put("j0", v);
        }

        public b_3 u0(int v) {
            return put("u0", v);
        }

        public b_3 v0(int v) {
            return put("v0", v);
        }

        public b_3 M0(int v) {
            return put("M0", v);
        }

        public b_3 L0(boolean v) {
            return put("L0", v);
        }

        public b_3 g0(String v) {
            return put("g0", v);
        }

        public b_3 h0(int v) {
            return put("h0", v);
        }

        public b_3 d0(String v) {
            return put("d0", v);
        }

        public b_3 X(String v) {
            return put("X", v);
        }

        public b_3 a0(int a, int b) {
            return put("a0", Arrays.asList(a, b));
        }

        public b_3 P0(String v) {
            return put("P0", v);
        }

        public b_3 Z(String v) {
            return put("Z", v);
        }

        public b_3 B0(int v) {
            return put("B0", v);
        }

        public b_3 l0(int v) {
            return put("l0", v);
        }

        public b_3 s0(int v) {
            return put("s0", v);
        }

        public b_3 z0(int v) {
            return put("z0", v);
        }

        public b_3 e0(int v) {
            return put("e0", v);
        }

        public b_3 N0(int v) {
            return put("N0", v);
        }

        public b_3 x0(int v) {
            return put("x0", v);
        }

        public b_3 G0(String v) {
            return put("G0", v);
        }

        public b_3 F0(String v) {
            return put("F0", v);
        }

        public b_3 H0(int v) {
            return put("H0", v);
        }

        public b_3 I0(String v) {
            return put("I0", v);
        }

        public b_3 E0(String v) {
            return put("E0", v);
        }

        public b_3 D0(int v) {
            return put("D0", v);
        }

        public b_3 J0(boolean v) {
            return put("J0", v);
        }

        public b_3 y0(boolean v) {
            return put("y0", v);
        }

        /**
         * Builds from a copy of the map, so later calls on this builder leave an already built b_2
         * unchanged; nothing in this stub reads the settings back, whereas the SDK's built config
         * styles its sign-in page.
         */
        public b_2 W() {
            return new b_2(new HashMap<>(settings));
        }
    }
}
