// Stand-in for a letter-drawable library's colour palette (shrunk b.a.a.a.ColorPalette): a few
// distinct colours dark enough for white letters, picked at random by Colors.random().
package b.a.a.a;

import java.util.Random;

public final class ColorPalette {
    private ColorPalette() {
    }

    public static final class Colors {
        private static final int[] PALETTE = {
                0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF1E88E5,
                0xFF00897B, 0xFF43A047, 0xFFF4511E, 0xFF6D4C41
        };
        private static final Random RANDOM = new Random();

        private Colors() {
        }

        public static int random() {
            return PALETTE[RANDOM.nextInt(PALETTE.length)];
        }
    }
}
