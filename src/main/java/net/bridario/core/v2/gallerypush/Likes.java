/*
 * Maps each like state to a fixed integer code and back.
 */
package net.bridario.core.v2.gallerypush;

public class Likes {

    public enum Like {
        None(0),
        Liked(1),
        Disliked(2);

        public final int value;

        private Like(int v) {
            value = v;
        }

        /**
         * Linear search over the three constants: fromValue(2) gives Disliked, while an unknown
         * code such as 3 gives null.
         */
        public static Like fromValue(int v) {
            for (Like l : values()) {
                if (l.value == v) {
                    return l;
                }
            }
            return null;
        }
    }

}
