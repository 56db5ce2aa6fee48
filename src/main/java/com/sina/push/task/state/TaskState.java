package com.sina.push.task.state;

/**
 * One state of the push task. execute runs the state once and returns a code that PushTask acts
 * on: 0 go on, 1 interrupted, 33 login refused, 48 io/data error, 49 host or reply error,
 * 64 server asked not to reconnect, 80 parse error.
 */
public interface TaskState {
    int execute();
}
