/*
 * A fixed-capacity circular FIFO queue of objects. head points at the oldest element and end at
 * the newest, while size counts how many are held. push advances end and pop advances head, each
 * wrapping to 0 at the array length. Pushing when full, or popping or peeking when empty, throws a
 * plain Exception.
 */
package cn.garmevio.puzzleVideo.info;

/**
 * Describe: 队列控制类
 *
 */
public class Queue {

    private Object[] objs = null;
    private int head;
    private int end;
    private int size;

    //初始化定长
    public Queue(int queuelength){
        objs = new Object[queuelength];
        head = 0;
        // Starting at -1 makes the first push land at index 0.
        end = -1;
        size = 0;
    }

    //从队尾添加对象
    public void push(Object obj) throws Exception{
        if(size >= objs.length){
            throw new Exception("Queue is full!");
        }
        // Wraparound: with a length of 3, after end reaches 2 it is reset to -1, so the next push
        // writes index 0.
        if(end == objs.length-1){
            end = -1;
        }
        end++;
        objs[end] = obj;
        size++;
    }

    //取头部对象，出队列
    public Object pop() throws Exception{
        if(size == 0){
            throw new Exception("Queue is empty!");
        }
        // The popped slot keeps its reference until a later push overwrites it.
        Object obj = objs[head];
        if(++head == objs.length){
            head = 0;
        }
        size--;
        return obj;
    }

    //返回头部对象，但不出队列
    public Object peek() throws Exception{
        if(size==0){
            throw new Exception("Queue is empty!");
        }
        return objs[head];
    }

    public int size(){
        return size;
    }

    public boolean isEmpty(){
        if(size==0){
            return true;
        }else{
            return false;
        }
    }

    public boolean isFull(){
        if(size==objs.length){
            return true;
        }
        return false;
    }
}
