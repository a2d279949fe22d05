/*
 * Mutable holder for one business card's contact details, each stored as a plain String with a
 * getter and setter. selectedTags starts as an empty string while every other field starts null.
 * toString prints all fields in one line.
 */
package cn.garmevio.cardpage;

public class BusinessCardInfo {
    private String name;//姓名
    private String mobilePhone;//手机
    private String phoneOrFax;//电话，传真
    private String QQ;//QQ
    private String company;//公司名称
    private String address;//公司地址
    private String email;//电子邮箱
    private String personalHomepage;//个人主页
    private String taobaoHomepage;//淘宝主页
    private String weidianHomepage;//微店主页
    private String weiboNum;//微博号
    private String weixinNum;//微信号
    /**
     * Initialised to "" rather than null, so it reads as empty before any setter call, unlike the
     * contact fields.
     */
    private String selectedTags = "";

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getMobilePhone() {
        return mobilePhone;
    }
    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
    public String getPhoneOrFax() {
        return phoneOrFax;
    }
    public void setPhoneOrFax(String phoneOrFax) {
        this.phoneOrFax = phoneOrFax;
    }
    public String getQQ() {
        return QQ;
    }
    public void setQQ(String QQ) {
        this.QQ = QQ;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getPersonalHomepage() {
        return personalHomepage;
    }
    public void setPersonalHomepage(String personalHomepage) {
        this.personalHomepage = personalHomepage;
    }
    public String getTaobaoHomepage() {
        return taobaoHomepage;
    }
    public void setTaobaoHomepage(String taobaoHomepage) {
        this.taobaoHomepage = taobaoHomepage;
    }
    public String getWeidianHomepage() {
        return weidianHomepage;
    }
    public void setWeidianHomepage(String weidianHomepage) {
        this.weidianHomepage = weidianHomepage;
    }
    public String getWeiboNum() {
        return weiboNum;
    }
    public void setWeiboNum(String weiboNum) {
        this.weiboNum = weiboNum;
    }
    public String getWeixinNum() {
        return weixinNum;
    }
    public void setWeixinNum(String weixinNum) {
        this.weixinNum = weixinNum;
    }
    public String getSelectedTags() {
        return selectedTags;
    }
    public void setSelectedTags(String selectedTags) {
        this.selectedTags = selectedTags;
    }

    /**
     * Concatenation turns unset fields into the text "null", so an empty card still prints every
     * field name.
     */
    @Override
    public String toString() {
        return "BusinessCardInfo [name=" + name + ", mobilePhone="
                + mobilePhone + ", phoneOrFax=" + phoneOrFax + ", QQ=" + QQ
                + ", company=" + company + ", address=" + address + ", email="
                + email + ", personalHomepage=" + personalHomepage
                + ", taobaoHomepage=" + taobaoHomepage + ", weidianHomepage="
                + weidianHomepage + ", weiboNum=" + weiboNum + ", weixinNum="
                + weixinNum + ", selectedTags=" + selectedTags + "]";
    }

}
