package cn.garmevio.poloader.dao;

import cn.garmevio.poloader.entity.ChunkInfo;
import cn.garmevio.poloader.entity.TaskInfo;

import java.util.List;

/**
 * Persistence for the byte ranges of the tasks.
 */
public interface ChunkDao {

    void open(DBHelper dbHelper);

    /** Splits the task into its chunks and stores them; returns the first chunk's id. */
    int insertChunks(TaskInfo task);

    List<ChunkInfo> getChunks(int taskId);

    boolean deleteChunk(int chunkId);

    void close();
}
