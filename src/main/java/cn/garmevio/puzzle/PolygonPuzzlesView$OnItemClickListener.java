package cn.garmevio.puzzle;

import cn.garmevio.cardpage.CardInfo;

import java.util.List;

/**
 * Callbacks for taps and long presses on a puzzle item, a card within an item, or a QR-code item.
 */
public abstract interface PolygonPuzzlesView$OnItemClickListener
{
  public abstract void onItemClick(int index);
  
  public abstract void onItemLongClick(int index);
  
  public abstract void onItemCardClick(int index, int cardIndex,List<CardInfo> cardInfos);

  public abstract void onQRCodeClick(int index);
}
