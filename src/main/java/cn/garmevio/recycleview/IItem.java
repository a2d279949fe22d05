/*
 * Contract for an item that can refresh, show and hide itself.
 */
package cn.garmevio.recycleview;

interface IItem {

    void refresh();

    void show();

    void hide();

}
