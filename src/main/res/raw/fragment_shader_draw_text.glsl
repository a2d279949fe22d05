precision mediump float;
uniform sampler2D u_Texture;
uniform float u_alpha;
varying vec2 v_TextureCoordinates;

// The text picture, faded by u_alpha.
void main() {
    vec4 color = texture2D(u_Texture, v_TextureCoordinates);
    gl_FragColor = vec4(color.rgb, color.a * u_alpha);
}
