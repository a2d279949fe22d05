precision mediump float;
uniform sampler2D u_texture_color;
uniform sampler2D u_texture_color_mask;
varying vec2 v_TextureCoordinates;

// The template's colour frame laid over what is below, as opaque as its mask frame is bright.
void main() {
    vec3 color = texture2D(u_texture_color, v_TextureCoordinates).rgb;
    float alpha = texture2D(u_texture_color_mask, v_TextureCoordinates).r;
    gl_FragColor = vec4(color, alpha);
}
