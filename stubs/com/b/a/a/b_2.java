// Stand-in written for this project for an image-filter library that no registry serves:
// a channel mix. Each channel is blended with a pair of the other two channels:
// d, e, f (0..255) say how much of its pair goes into red, green, blue (0 = none, so all zero is
// the identity); a, b, c (0..255) balance each pair: red gets green..blue, green gets red..blue,
// blue gets red..green (0 = all the first, 255 = all the second).
package com.b.a.a;

public class b_2 {
    private int redPair, greenPair, bluePair, intoRed, intoGreen, intoBlue;

    public void a(int v) { redPair = v; }

    public void b(int v) { greenPair = v; }

    public void c(int v) { bluePair = v; }

    public void d(int v) { intoRed = v; }

    public void e(int v) { intoGreen = v; }

    public void f(int v) { intoBlue = v; }

    public int a(int x, int y, int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        int nr = mix(r, g, b, redPair, intoRed);
        int ng = mix(g, r, b, greenPair, intoGreen);
        int nb = mix(b, r, g, bluePair, intoBlue);
        return (argb & 0xff000000) | (nr << 16) | (ng << 8) | nb;
    }

    private static int mix(int own, int first, int second, int balance, int into) {
        int pair = (first * (255 - balance) + second * balance) / 255;
        return (own * (255 - into) + pair * into) / 255;
    }
}
