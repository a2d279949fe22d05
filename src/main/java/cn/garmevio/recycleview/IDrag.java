/*
 * Deprecated contract for an object whose drag can be started and stopped.
 */
package cn.garmevio.recycleview;

@Deprecated
interface IDrag {
    void startDrag();

    void stopDrag();
}
