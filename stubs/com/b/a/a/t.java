// Stand-in written for this project for an image-filter library that no registry serves:
// a per-pixel sepia tint: R = .393r + .769g + .189b, G = .349r + .686g + .168b,
// B = .272r + .534g + .131b, each capped at 255. Alpha is kept.
package com.b.a.a;

public class t {
    public int a(int x, int y, int argb) {
        int r = (argb >> 16) & 0xff, g = (argb >> 8) & 0xff, b = argb & 0xff;
        int nr = Math.min(255, (int) (0.393f * r + 0.769f * g + 0.189f * b));
        int ng = Math.min(255, (int) (0.349f * r + 0.686f * g + 0.168f * b));
        int nb = Math.min(255, (int) (0.272f * r + 0.534f * g + 0.131f * b));
        return (argb & 0xff000000) | (nr << 16) | (ng << 8) | nb;
    }
}
