// Stand-in for the TextDrawable library's colour generator (com.amulyakhare.textdrawable.util.ColorGenerator):
// a few distinct colours dark enough for white letters, picked at random by getRandomColor().
package com.amulyakhare.textdrawable.util;

import java.util.Random;

public final class ColorGenerator {
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFE53935, 0xFF8E24AA, 0xFF3949AB, 0xFF1E88E5,
            0xFF00897B, 0xFF43A047, 0xFFF4511E, 0xFF6D4C41
    });

    private final int[] colors;
    private final Random random = new Random();

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getRandomColor() {
        return colors[random.nextInt(colors.length)];
    }
}
