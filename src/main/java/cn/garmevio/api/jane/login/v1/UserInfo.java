/*
 * Profile record with BaseMsg status; the birthday is held as separate year, month and day ints,
 * and the mobile sits beside its zone number.
 */
package cn.garmevio.api.jane.login.v1;

public class UserInfo extends BaseMsg
{
	public String m_id;
	public String m_nickName;
	public String m_sex;
	public long m_locationId;
	public int m_birthdayYear;
	public int m_birthdayMonth;
	public int m_birthdayDay;
	public String m_intro;
	public String m_mobile;
	public String m_zoneNum;
	public String m_thumbUrl;
	public int m_points; //用户积分
}
