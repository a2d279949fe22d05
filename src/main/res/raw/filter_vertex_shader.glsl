uniform mat4 u_Matrix;
uniform mat4 u_TexMatrix;
attribute vec4 a_Position;
attribute vec2 a_TextureCoordinates;
varying vec2 v_TextureCoordinates;

// Places the quad; the frame's own texture transform maps its coordinates.
void main() {
    gl_Position = u_Matrix * a_Position;
    v_TextureCoordinates = (u_TexMatrix * vec4(a_TextureCoordinates, 0.0, 1.0)).xy;
}
