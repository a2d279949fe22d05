precision mediump float;
uniform sampler2D u_texture_color;
uniform sampler2D u_lookupTexture;
uniform sampler2D u_maskImage0;
uniform sampler2D u_maskImage1;
uniform sampler2D u_maskImage2;
uniform float u_alpha[3];
uniform int u_comOp[3];
uniform float u_resultAlpha;
varying vec2 v_TextureCoordinates;

// A 512x512 lookup table of 8x8 cells of 64x64: blue picks the cell, red and green the texel.
vec3 lookup(vec3 c) {
    float b = c.b * 63.0;
    vec2 q1 = vec2(mod(floor(b), 8.0), floor(floor(b) / 8.0));
    vec2 q2 = vec2(mod(ceil(b), 8.0), floor(ceil(b) / 8.0));
    vec2 rg = 0.5 / 512.0 + (63.0 / 512.0) * c.rg;
    vec3 c1 = texture2D(u_lookupTexture, q1 * 0.125 + rg).rgb;
    vec3 c2 = texture2D(u_lookupTexture, q2 * 0.125 + rg).rgb;
    return mix(c1, c2, fract(b));
}

// Compose ops: 1 multiply, 2 screen, 3 overlay, 4 soft light, anything else normal.
vec3 blend(vec3 base, vec3 top, int op) {
    if (op == 1) return base * top;
    if (op == 2) return 1.0 - (1.0 - base) * (1.0 - top);
    if (op == 3) return mix(2.0 * base * top, 1.0 - 2.0 * (1.0 - base) * (1.0 - top), step(0.5, base));
    if (op == 4) return (1.0 - 2.0 * top) * base * base + 2.0 * top * base;
    return top;
}

// The lookup table (none bound reads black at its white corner: the colour stays), then the
// mask pictures, each by its op and alpha, the whole mask stage by u_resultAlpha; alphas stay 0
// when the filter has no masks.
vec4 applyFilter(vec4 src) {
    vec3 c = src.rgb;
    if (dot(texture2D(u_lookupTexture, vec2(0.999)).rgb, vec3(1.0)) > 0.01) c = lookup(c);
    vec3 m = mix(c, blend(c, texture2D(u_maskImage0, v_TextureCoordinates).rgb, u_comOp[0]), u_alpha[0]);
    m = mix(m, blend(m, texture2D(u_maskImage1, v_TextureCoordinates).rgb, u_comOp[1]), u_alpha[1]);
    m = mix(m, blend(m, texture2D(u_maskImage2, v_TextureCoordinates).rgb, u_comOp[2]), u_alpha[2]);
    return vec4(mix(c, m, u_resultAlpha), src.a);
}

// The frame through the filter set on this clip.
void main() {
    gl_FragColor = applyFilter(texture2D(u_texture_color, v_TextureCoordinates));
}
