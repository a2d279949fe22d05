/*
 * Wraps a CardInfo that holds a name, a value and a key, and adds a selected flag, an editable
 * flag and a tab number that live only on the wrapper. Every name, value and key accessor checks
 * cardInfo for null, because setCardInfo can replace it with null. When it is null, the getters
 * fall back to "" for the name and null for the value and key, and the setters do nothing.
 * setSelected writes the flag both here and into cardInfo.isSel, but the constructor that takes
 * selected sets only the wrapper's flag.
 */
package cn.garmevio.cardpage;

public class ItemInfo {
	private CardInfo cardInfo;
	private boolean selected = false;// 是否被选中
	private boolean editable = true;// 是否编辑
	/**
	 * Stored only on the wrapper, never in CardInfo, and 0 unless setTab is called.
	 */
	private int tab = 0;
	
	public ItemInfo(){
		cardInfo = new CardInfo();
	}
	public ItemInfo(String itemName, String itemValue, String key){
		cardInfo = new CardInfo();
		if(cardInfo != null){
			cardInfo.itemName = itemName;
			cardInfo.itemValue = itemValue;
			cardInfo.key = key;
		}
	}
	public ItemInfo(String itemName, String itemValue, String key, boolean selected){
		cardInfo = new CardInfo();
		this.selected = selected;
		if(cardInfo != null){
			cardInfo.itemName = itemName;
			cardInfo.itemValue = itemValue;
			cardInfo.key = key;
		}
	}
	public int getTab() {
		return tab;
	}
	public void setTab(int tab) {
		this.tab = tab;
	}
	public String getItemName() {
		// Unlike the value and key getters, this returns "" rather than null when there is no
		// CardInfo.
		return cardInfo != null?cardInfo.itemName:"";
	}
	public void setItemName(String itemName) {
		if(cardInfo != null){
			cardInfo.itemName = itemName;
		}
	}
	public String getItemValue() {
		return cardInfo != null?cardInfo.itemValue:null;
	}
	public void setItemValue(String itemValue) {
		if(cardInfo != null){
			cardInfo.itemValue = itemValue;
		}
	}
	public String getKey() {
		return cardInfo != null?cardInfo.key:null;
	}
	public void setKey(String key) {
		if(cardInfo != null){
			cardInfo.key = key;
		}
	}
	public boolean isSelected() {
		return selected;
	}
	/**
	 * Keeps the wrapper flag and CardInfo.isSel in step, but isSelected reads only the wrapper's
	 * copy.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if(cardInfo != null){
			cardInfo.isSel = selected;
		}
	}
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public CardInfo getCardInfo() {
		return cardInfo;
	}
	/**
	 * Replaces the backing object outright, so later name, value and key calls read and write the
	 * new CardInfo, or fall back to the null defaults.
	 */
	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}
	@Override
	public String toString() {
		// Prints the literal text "null" for each card field when no CardInfo is attached.
		return "ItemInfo [itemName=" + (cardInfo != null?cardInfo.itemName:"null")
				+ ", itemValue=" + (cardInfo != null?cardInfo.itemValue:"null")
				+ ", tab=" + (cardInfo != null?cardInfo.key:"null")
				+ ", selected=" + selected +", editable=" + editable + "]";
	}
}
