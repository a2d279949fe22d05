uniform mat4 u_Matrix;
uniform float u_Radian;
uniform float u_Center_X;
uniform float u_Center_Y;
attribute vec4 a_Position;
attribute vec2 a_TextureCoordinates;
varying vec2 v_TextureCoordinates;

// Turns the quad by u_Radian about its center, then projects it.
void main() {
    float c = cos(u_Radian);
    float s = sin(u_Radian);
    vec2 d = a_Position.xy - vec2(u_Center_X, u_Center_Y);
    vec2 p = vec2(u_Center_X + d.x * c - d.y * s, u_Center_Y + d.x * s + d.y * c);
    gl_Position = u_Matrix * vec4(p, 0.0, 1.0);
    v_TextureCoordinates = a_TextureCoordinates;
}
