#extension GL_OES_EGL_image_external : require
precision mediump float;
uniform samplerExternalOES u_texture_color;
varying vec2 v_TextureCoordinates;

// The decoder's frame as it is.
void main() {
    gl_FragColor = texture2D(u_texture_color, v_TextureCoordinates);
}
