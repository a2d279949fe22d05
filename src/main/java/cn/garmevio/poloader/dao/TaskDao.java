/*
 * Storage operations for TaskInfo records: insert, update, delete by id, and lookups by id, URL,
 * file name, state or chunk count.
 */
package cn.garmevio.poloader.dao;

import cn.garmevio.poloader.entity.TaskInfo;

import java.util.List;

public interface TaskDao extends BaseDao {

    long insert(TaskInfo task);

    List<TaskInfo> queryByFileName(String fileName);

    boolean deleteTask(int taskId);

    TaskInfo queryById(int taskId);

    TaskInfo findByUrl(String url);

    boolean update(final TaskInfo task);

    List<TaskInfo> queryByState(int state);

    boolean existsByUrl(String url);

    List<TaskInfo> queryByChunkCount(int chunks);
}
