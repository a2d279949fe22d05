/*
 * Holds the same contact fields as BusinessCardInfo, but each is an ItemInfo object rather than a
 * String, while selectedTags stays a String that starts empty. Every field has a plain getter and
 * setter with no checks. toString lists all fields in one line.
 */
package cn.garmevio.cardpage;

public class BusinessCardInfo1 {
    /**
     * Every ItemInfo field starts null until its setter is called; getters return the stored
     * reference as is.
     */
    private ItemInfo name;//姓名
    private ItemInfo mobilePhone;//手机
    private ItemInfo phoneOrFax;//电话，传真
    private ItemInfo QQ;//QQ
    private ItemInfo company;//公司名称
    private ItemInfo address;//公司地址
    private ItemInfo email;//电子邮箱
    private ItemInfo personalHomepage;//个人主页
    private ItemInfo taobaoHomepage;//淘宝主页
    private ItemInfo weidianHomepage;//微店主页
    private ItemInfo weiboNum;//微博号
    private ItemInfo weixinNum;//微信号
    private String selectedTags = "";

    public ItemInfo getName() {
        return name;
    }
    public void setName(ItemInfo name) {
        this.name = name;
    }
    public ItemInfo getMobilePhone() {
        return mobilePhone;
    }
    public void setMobilePhone(ItemInfo mobilePhone) {
        this.mobilePhone = mobilePhone;
    }
    public ItemInfo getPhoneOrFax() {
        return phoneOrFax;
    }
    public void setPhoneOrFax(ItemInfo phoneOrFax) {
        this.phoneOrFax = phoneOrFax;
    }
    public ItemInfo getQQ() {
        return QQ;
    }
    public void setQQ(ItemInfo QQ) {
        this.QQ = QQ;
    }
    public ItemInfo getCompany() {
        return company;
    }
    public void setCompany(ItemInfo company) {
        this.company = company;
    }
    public ItemInfo getAddress() {
        return address;
    }
    public void setAddress(ItemInfo address) {
        this.address = address;
    }
    public ItemInfo getEmail() {
        return email;
    }
    public void setEmail(ItemInfo email) {
        this.email = email;
    }
    public ItemInfo getPersonalHomepage() {
        return personalHomepage;
    }
    public void setPersonalHomepage(ItemInfo personalHomepage) {
        this.personalHomepage = personalHomepage;
    }
    public ItemInfo getTaobaoHomepage() {
        return taobaoHomepage;
    }
    public void setTaobaoHomepage(ItemInfo taobaoHomepage) {
        this.taobaoHomepage = taobaoHomepage;
    }
    public ItemInfo getWeidianHomepage() {
        return weidianHomepage;
    }
    public void setWeidianHomepage(ItemInfo weidianHomepage) {
        this.weidianHomepage = weidianHomepage;
    }
    public ItemInfo getWeiboNum() {
        return weiboNum;
    }
    public void setWeiboNum(ItemInfo weiboNum) {
        this.weiboNum = weiboNum;
    }
    public ItemInfo getWeixinNum() {
        return weixinNum;
    }
    public void setWeixinNum(ItemInfo weixinNum) {
        this.weixinNum = weixinNum;
    }
    public String getSelectedTags() {
        return selectedTags;
    }
    public void setSelectedTags(String selectedTags) {
        this.selectedTags = selectedTags;
    }

    @Override
    public String toString() {
        // Each ItemInfo field is printed through its own toString, or as "null" when unset.
        return "BusinessCardInfo1 [name=" + name + ", mobilePhone="
                + mobilePhone + ", phoneOrFax=" + phoneOrFax + ", QQ=" + QQ
                + ", company=" + company + ", address=" + address + ", email="
                + email + ", personalHomepage=" + personalHomepage
                + ", taobaoHomepage=" + taobaoHomepage + ", weidianHomepage="
                + weidianHomepage + ", weiboNum=" + weiboNum + ", weixinNum="
                + weixinNum + ", selectedTags=" + selectedTags + "]";
    }

}
