/*
 * Represents one shopping-bag line (goods, sku, quantity, prices, check and shelf state) that can
 * pass between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the same twenty values in one fixed order, which differs from the field declaration order.
 * CREATOR rebuilds instances through that constructor. compareTo orders items by gmtModified,
 * newest first.
 */
package com.elnenor.beautymall.bean.shopbag;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class GoodsInShopBag implements Parcelable, Comparable<GoodsInShopBag> {

    /**
     * The order in which fields are declared here has no effect on parceling. Only the shared
     * sequence in writeToParcel and the Parcel constructor matters.
     */
    private boolean isChecked;
    private int stockNumber;
    private int quantity;
    private long gmtModified;
    private long skuId;
    private int costType;
    private long cartId;
    private long bizId;
    private String skuSpec;
    private long userId;
    private long gmtCreated;
    /**
     * costCredit and leastCredit are ints while costMoney is a double, and each is parceled with
     * the matching read and write width.
     */
    private int costCredit;
    private double costMoney;
    private int leastCredit;
    private String goodsIconUrl;
    private long goodsId;
    private String businessName;
    private String goodsName;
    private int status;
    private boolean isUpshelf;

    public GoodsInShopBag() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A Parcel carries no field names,
     * so reading one value out of order shifts every later value into the wrong field. A new field
     * must be added at the same position in both methods.
     */
    protected GoodsInShopBag(Parcel in) {
        // Booleans travel as a single byte. Any nonzero byte reads back as true, which matches the
        // 1 or 0 that writeToParcel writes.
        isChecked = in.readByte() != 0;
        stockNumber = in.readInt();
        quantity = in.readInt();
        cartId = in.readLong();
        userId = in.readLong();
        goodsId = in.readLong();
        skuId = in.readLong();
        businessName = in.readString();
        bizId = in.readLong();
        status = in.readInt();
        gmtCreated = in.readLong();
        gmtModified = in.readLong();
        skuSpec = in.readString();
        costType = in.readInt();
        costMoney = in.readDouble();
        leastCredit = in.readInt();
        costCredit = in.readInt();
        goodsIconUrl = in.readString();
        goodsName = in.readString();
        isUpshelf = in.readByte() != 0;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getLeastCredit() {
        return leastCredit;
    }

    public void setLeastCredit(int leastCredit) {
        this.leastCredit = leastCredit;
    }

    public int getStockNumber() {
        return stockNumber;
    }

    public void setStockNumber(int stockNumber) {
        this.stockNumber = stockNumber;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getCartId() {
        return cartId;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getSkuId() {
        return skuId;
    }

    public void setSkuId(long skuId) {
        this.skuId = skuId;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public long getBizId() {
        return bizId;
    }

    public void setBizId(long bizId) {
        this.bizId = bizId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(long gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public String getSkuSpec() {
        return skuSpec;
    }

    public void setSkuSpec(String skuSpec) {
        this.skuSpec = skuSpec;
    }

    public int getCostType() {
        return costType;
    }

    public void setCostType(int costType) {
        this.costType = costType;
    }

    public double getCostMoney() {
        return costMoney;
    }

    public void setCostMoney(double costMoney) {
        this.costMoney = costMoney;
    }

    public int getCostCredit() {
        return costCredit;
    }

    public void setCostCredit(int costCredit) {
        this.costCredit = costCredit;
    }

    public String getGoodsIconUrl() {
        return goodsIconUrl;
    }

    public void setGoodsIconUrl(String goodsIconUrl) {
        this.goodsIconUrl = goodsIconUrl;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public boolean isIsUpshelf() {
        return isUpshelf;
    }

    public void setIsUpshelf(boolean isUpshelf) {
        this.isUpshelf = isUpshelf;
    }

    /**
     * Lists every field except leastCredit.
     */
    @Override
    public String toString() {
        return "GoodsInShopBag{" +
                "isChecked=" + isChecked +
                ", stockNumber=" + stockNumber +
                ", quantity=" + quantity +
                ", cartId=" + cartId +
                ", userId=" + userId +
                ", goodsId=" + goodsId +
                ", skuId=" + skuId +
                ", businessName='" + businessName + '\'' +
                ", bizId=" + bizId +
                ", status=" + status +
                ", gmtCreated=" + gmtCreated +
                ", gmtModified=" + gmtModified +
                ", skuSpec='" + skuSpec + '\'' +
                ", costType=" + costType +
                ", costMoney=" + costMoney +
                ", costCredit=" + costCredit +
                ", goodsIconUrl=" + goodsIconUrl +
                ", goodsName='" + goodsName + '\'' +
                ", isUpshelf=" + isUpshelf +
                '}';
    }

    /**
     * Compares the argument against this, so a larger gmtModified sorts first: an item modified at
     * 200 comes before one modified at 100. Equal timestamps give 0, and a stable sort keeps those
     * items in their input order.
     */
    @Override
    public int compareTo(@NonNull GoodsInShopBag goodsInShopBag) {
        return Long.valueOf(goodsInShopBag.gmtModified).compareTo(Long.valueOf(this.gmtModified));
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each write must stay in step with the matching read in the Parcel constructor, including
        // its width. Parcel reads fixed sizes, so writing a long and reading an int would misalign
        // every value after it.
        parcel.writeByte((byte) (isChecked ? 1 : 0));
        parcel.writeInt(stockNumber);
        parcel.writeInt(quantity);
        parcel.writeLong(cartId);
        parcel.writeLong(userId);
        parcel.writeLong(goodsId);
        parcel.writeLong(skuId);
        parcel.writeString(businessName);
        parcel.writeLong(bizId);
        parcel.writeInt(status);
        parcel.writeLong(gmtCreated);
        parcel.writeLong(gmtModified);
        parcel.writeString(skuSpec);
        parcel.writeInt(costType);
        parcel.writeDouble(costMoney);
        parcel.writeInt(leastCredit);
        parcel.writeInt(costCredit);
        parcel.writeString(goodsIconUrl);
        parcel.writeString(goodsName);
        parcel.writeByte((byte) (isUpshelf ? 1 : 0));
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static, final
     * and named CREATOR. createFromParcel defers to the Parcel constructor, and newArray only
     * allocates an array of nulls.
     */
    public static final Creator<GoodsInShopBag> CREATOR = new Creator<GoodsInShopBag>() {
        @Override
        public GoodsInShopBag createFromParcel(Parcel in) {
            return new GoodsInShopBag(in);
        }

        @Override
        public GoodsInShopBag[] newArray(int size) {
            return new GoodsInShopBag[size];
        }
    };
}
