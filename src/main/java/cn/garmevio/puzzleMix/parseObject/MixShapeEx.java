/*
 * Records the geometry of a shape added while drawing: position, size, centre and rotation, all as
 * floats.
 */
package cn.garmevio.puzzleMix.parseObject;

import java.io.Serializable;

public class MixShapeEx implements Serializable
{
    /**
     * The fields are public, so callers can skip the accessors; both ways read and write the same
     * values.
     */
    public float m_x;
    public float m_y;
    public float m_w;
    public float m_h;
 
    /**
     * The centre is stored apart from x, y, w and h. Each setter updates only its own field, so
     * changing x or w leaves the centre as it was.
     */
    public float m_centerX;
    public float m_centerY;
 
    public float m_degree;
	public float getM_x() {
		return m_x;
	}
	public void setM_x(float m_x) {
		this.m_x = m_x;
	}
	public float getM_y() {
		return m_y;
	}
	public void setM_y(float m_y) {
		this.m_y = m_y;
	}
	public float getM_w() {
		return m_w;
	}
	public void setM_w(float m_w) {
		this.m_w = m_w;
	}
	public float getM_h() {
		return m_h;
	}
	public void setM_h(float m_h) {
		this.m_h = m_h;
	}
	public float getM_centerX() {
		return m_centerX;
	}
	public void setM_centerX(float m_centerX) {
		this.m_centerX = m_centerX;
	}
	public float getM_centerY() {
		return m_centerY;
	}
	public void setM_centerY(float m_centerY) {
		this.m_centerY = m_centerY;
	}
	public float getM_degree() {
		return m_degree;
	}
	public void setM_degree(float m_degree) {
		this.m_degree = m_degree;
	}
 
	
}
