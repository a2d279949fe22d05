/*
 * Shared DAO lifecycle: attach binds a DBHelper, release ends that use.
 */
package cn.garmevio.poloader.dao;

public interface BaseDao {

    void release();

    void attach(DBHelper helper);
}
