// Stand-in for MultiType 2.x (me.drakeet.multitype.Item): what a MultiTypeAdapter shows.
package me.drakeet.multitype;

public interface Item {
}
